package com.norletor.smartsettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Installs the stand-in settings provider the way the device has a provider app installed: an
 * exported provider of an installed package (which ProviderManager's package scan reads), served
 * by a live ContentProvider.
 */
public final class StandInSettings {
    public static final String PACKAGE = "com.norletor.smartsettings";

    private StandInSettings() {
    }

    public static StandInSettingsProvider install(Context context) {
        return Robolectric.buildContentProvider(StandInSettingsProvider.class)
                .create(installPackage(context, PACKAGE, StandInSettingsProvider.AUTHORITY, StandInSettingsProvider.class)).get();
    }

    /** Installs a package whose one exported provider serves the authority; the provider is created from what it returns. */
    public static ProviderInfo installPackage(Context context, String packageName, String authority, Class<?> providerClass) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.name = providerClass.getName();
        provider.packageName = packageName;
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{provider};
        shadowOf(context.getPackageManager()).installPackage(pkg);
        return provider;
    }
}
