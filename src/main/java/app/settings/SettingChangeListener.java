package app.settings;

import attributes.SettingAttribute;

/**
 * Callback invoked when a watched setting changes.
 */
public interface SettingChangeListener {
    /**
     * Called when a setting has changed.
     *
     * @param key       the key of the setting that changed
     * @param attribute which part of the setting changed
     */
    void onSettingChanged(String key, SettingAttribute attribute);
}
