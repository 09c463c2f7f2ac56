package app.settings.model;

import com.google.auto.value.AutoValue;

/**
 * One key/value pair, such as a library name and its version.
 */
@AutoValue
public abstract class SettingEntry {

    public static SettingEntry create(String key, String value) {
        return new AutoValue_SettingEntry(key, value);
    }

    public abstract String getKey();

    public abstract String getValue();
}
