/*
 * Wraps one key/value pair as a SettingEntry component added into the set that SettingsDescriptor
 * collects through its dependency.
 */
package app.settings.model;

import com.google.firebase.components.Component;

public class SettingDescriptors {

    public static Component<?> describe(String key, String value) {
        return Component.intoSet(
                SettingEntry.create(key, value), SettingEntry.class);
    }
}
