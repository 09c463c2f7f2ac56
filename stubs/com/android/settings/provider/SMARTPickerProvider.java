// Stand-in for the device settings app's picker provider (authority com.android.settings.provider.SMARTPickerProvider).
package com.android.settings.provider;

import com.norletor.commonframework.hardware.settings.HardwareSettingProvider;
import com.norletor.commonframework.hardware.settings.InMemoryHardwareSetting;

/**
 * Serves screenshare_channel, whether the screen-share channel is offered, as one name/value row
 * under that path (the Screen sharing tile is enabled on "true"); it starts on and is stored
 * through update.
 */
public class SMARTPickerProvider extends HardwareSettingProvider {
    public static final String AUTHORITY = "com.android.settings.provider.SMARTPickerProvider";

    public SMARTPickerProvider() {
        super(AUTHORITY);
        addSetting(InMemoryHardwareSetting.createBooleanSetting("screenshare_channel", true));
    }
}
