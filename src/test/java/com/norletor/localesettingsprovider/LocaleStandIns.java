package com.norletor.localesettingsprovider;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider;
import com.norletor.smartsettings.StandInSettings;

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

        ProviderInfo provider = StandInSettings.installPackage(context, "com.norletor.remotecontrolsettingsprovider",
                RemoteControlSettingsProvider.TILE_AUTHORITY, RemoteControlSettingsProvider.class);
        ShadowContentResolver.registerProviderInternal(RemoteControlSettingsProvider.AUTHORITY,
                Robolectric.buildContentProvider(RemoteControlSettingsProvider.class).create(provider).get());
    }
}
