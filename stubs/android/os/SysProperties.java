// Stand-in for the display platform's android.os.SysProperties: hands on to the hidden android.os.SystemProperties.
package android.os;

public final class SysProperties {
    private SysProperties() {
    }

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    /** False when the property cannot be written. */
    public static boolean setString(String key, String value) {
        try {
            SystemProperties.set(key, value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean setBoolean(String key, boolean value) {
        return setString(key, value ? "true" : "false");
    }
}
