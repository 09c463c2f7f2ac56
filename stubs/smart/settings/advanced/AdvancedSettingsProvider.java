// Stand-in for the device's advanced settings provider (authority smart.settings.advanced.AdvancedSettingsProvider).
package smart.settings.advanced;

import com.norletor.commonframework.hardware.settings.HardwareSettingProvider;
import com.norletor.commonframework.hardware.settings.InMemoryHardwareSetting;
import com.norletor.commonframework.provider.AdvancedSettings;

/**
 * One in-memory setting per field that AdvancedSettings reads from its provider. Sharing data
 * usage starts opted out.
 */
public class AdvancedSettingsProvider extends HardwareSettingProvider {
    public static final String AUTHORITY = "smart.settings.advanced.AdvancedSettingsProvider";

    public AdvancedSettingsProvider() {
        super(AUTHORITY);
        addSettings(InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_SHARE_DATA_USAGE, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_RESTORE_LAUNCHER_IQ_PRO, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_RESET_BROWSER, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_RESET_OTHER_APPS, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_ENABLE_SHARED_WHITEBOARD, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_SHORT_UPDATE_TESTING, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_ENABLE_ALPHA_CHANNEL, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_ALLOW_MANUAL_APPS_INSTALLATION, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_SHOW_ALL_APPS, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_SPOTLIGHT_ENABLED_KEY, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_MAGIC_PEN_ENABLED_KEY, false),
                InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_WHITEBOARD_LIBRARY_STATE, true),
                InMemoryHardwareSetting.createIntegerSetting(AdvancedSettings.FIELD_SELECTED_UPDATE_CHANNEL, 0),
                InMemoryHardwareSetting.createIntegerSetting(AdvancedSettings.FIELD_SMALL_UPDATE_DIALOG_DELAY, 0),
                InMemoryHardwareSetting.createIntegerSetting(AdvancedSettings.FIELD_CLEAN_UP_POLICY, AdvancedSettings.CLEANUP_POLICY_DISABLED),
                InMemoryHardwareSetting.createStringSetting(AdvancedSettings.FIELD_BOARD_NAME, "Board"),
                InMemoryHardwareSetting.createStringSetting(AdvancedSettings.FIELD_COUNTRY, ""),
                InMemoryHardwareSetting.createStringSetting(AdvancedSettings.FIELD_MIXPANEL_TOKEN, ""),
                InMemoryHardwareSetting.createStringSetting(AdvancedSettings.FIELD_MIXPANEL_USER_ID, ""),
                InMemoryHardwareSetting.createStringSetting(AdvancedSettings.FIELD_WEBSERVICE_SUBDOMAIN, ""),
                InMemoryHardwareSetting.createStringSetting(AdvancedSettings.LOBBY_SETTING_RETENTION_POLICY, ""));
    }
}
