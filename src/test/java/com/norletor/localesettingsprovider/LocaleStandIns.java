package com.norletor.localesettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Registers the country, language and remote-control stand-ins as the device has them. The
 * remote-control provider is an exported provider of an installed package, so the package scan
 * finds its tile under TILE_AUTHORITY; the same instance also serves AUTHORITY.
 */
public final class LocaleStandIns {
    private LocaleStandIns() {
    }

    public static void install(Context context) {
        Robolectric.setupContentProvider(CountrySettingsProvider.class, CountrySettingsProvider.AUTHORITY);
        Robolectric.setupContentProvider(LanguageSettingsProvider.class, LanguageSettingsProvider.AUTHORITY);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = RemoteControlSettingsProvider.TILE_AUTHORITY;
        provider.name = RemoteControlSettingsProvider.class.getName();
        provider.packageName = "com.norletor.remotecontrolsettingsprovider";
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = provider.packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[] { provider };
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ShadowContentResolver.registerProviderInternal(RemoteControlSettingsProvider.AUTHORITY,
                Robolectric.buildContentProvider(RemoteControlSettingsProvider.class).create(provider).get());
    }
}
