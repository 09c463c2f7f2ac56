package com.norletor.commonsettings;

import android.app.Application;
import android.os.SMARTBuild;
import android.os.SystemProperties;

import com.android.providers.smartsettings.SupportIdProvider;
import com.android.settings.provider.SMARTPickerProvider;
import com.norletor.avsettingsprovider.PowerSettingsProvider;
import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.localesettingsprovider.LocaleStandIns;
import com.norletor.networksettingsprovider.NetworkStatusProvider;
import com.norletor.settingsprovider.display.DisplaySettingsProvider;
import com.norletor.smartsettings.StandInSettings;
import com.squareup.picasso.PicassoProvider;

import smart.settings.advanced.AdvancedSettingsProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

/**
 * The device's side of a start: a scaler board in an eco country with its serial and hw.json, and
 * the other apps' providers (stubs/) installed and registered the way the device has them.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void install(Application app) throws Exception {
        ShadowBuild.setSerial("SN4711");
        SystemProperties.set("ro.smart.model", "iQV811");
        SMARTBuild.class.getField("MODEL").set(null, ModelType.iQV811); // read once per run, so set as well
        SystemProperties.set("persist.country.code.state", "DE");
        Hardware.adoptRoot(Hardware.parseFile(new File(StandIns.class.getResource("/hw.json").toURI()).getPath()));
        StandInSettings.install(app);
        LocaleStandIns.install(app);
        // the display provider is an installed package's, which ProviderSupport resolves
        Robolectric.buildContentProvider(DisplaySettingsProvider.class).create(StandInSettings.installPackage(app,
                "com.norletor.settingsprovider", "com.norletor.settingsprovider.display", DisplaySettingsProvider.class));
        Robolectric.buildContentProvider(PowerSettingsProvider.class).create("com.norletor.avsettingsprovider.PowerSettingsProvider");
        Robolectric.setupContentProvider(NetworkStatusProvider.class, NetworkStatusProvider.AUTHORITY);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(AdvancedSettingsProvider.class, AdvancedSettingsProvider.AUTHORITY);
        Robolectric.setupContentProvider(SupportIdProvider.class, SupportIdProvider.AUTHORITY);
        Robolectric.setupContentProvider(SMARTPickerProvider.class, SMARTPickerProvider.AUTHORITY);
    }
}
