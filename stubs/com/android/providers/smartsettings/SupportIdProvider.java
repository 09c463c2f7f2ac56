// Stand-in for the device's settings provider that holds the support id (authority com.android.providers.smartsettings).
package com.android.providers.smartsettings;

import com.norletor.commonframework.hardware.settings.HardwareSettingProvider;
import com.norletor.commonframework.hardware.settings.InMemoryHardwareSetting;

/**
 * Serves the support id as one name/value row under the path "supprot_id", the spelling
 * SupportIdReader queries; the device writes the id through update. None is assigned at first.
 */
public class SupportIdProvider extends HardwareSettingProvider {
    public static final String AUTHORITY = "com.android.providers.smartsettings";
    public static final String SUPPORT_ID = "supprot_id";

    public SupportIdProvider() {
        super(AUTHORITY);
        addSetting(InMemoryHardwareSetting.createStringSetting(SUPPORT_ID, ""));
    }
}
