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
        ProviderInfo provider = new ProviderInfo();
        provider.authority = StandInSettingsProvider.AUTHORITY;
        provider.name = StandInSettingsProvider.class.getName();
        provider.packageName = PACKAGE;
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PACKAGE;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{provider};
        shadowOf(context.getPackageManager()).installPackage(pkg);
        return Robolectric.buildContentProvider(StandInSettingsProvider.class).create(provider).get();
    }
}
