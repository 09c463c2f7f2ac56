package app.settings.model;

public class SettingDescriptors {

    /**
     * Wraps a single key/value pair as a SettingEntry of that type.
     */
    public static z1.d_2<?> describe(String key, String value) {
        return z1.d_2.g(
                SettingEntry.create(key, value), SettingEntry.class);
    }
}
