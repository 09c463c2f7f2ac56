package lockdown;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * The board's lock state: the id and hash of the key that locked it, and the network state saved
 * when it was locked. Kept in Settings.Global, so every reader sees one state; each call reads it
 * there, so it answers the same before and after initialize. A change is broadcast as
 * {@link #ACTION_LOCKDOWN_CHANGE}.
 */
public final class DeviceLockUtils {
    private static final String TAG = "DeviceLockUtils";
    public static final String ACTION_LOCKDOWN_CHANGE = "norletor.action.common_settings_ui.lockdown_change";
    static final String LOCK_ID = "norletor_lockdown_id";
    static final String LOCK_HASH = "norletor_lockdown_hash";
    static final String WIFI_ENABLED = "norletor_lockdown_wifi_enabled";
    static final String BLUETOOTH_ENABLED = "norletor_lockdown_bluetooth_enabled";

    private DeviceLockUtils() {
    }

    public static void initialize(Context context) {
        Log.d(TAG, "Lockdown state at start: " + (isLocked(context) ? "locked" : "unlocked"));
    }

    public static boolean isLocked(Context context) {
        return !TextUtils.isEmpty(getLockHash(context));
    }

    public static boolean isDeviceLocked(Context context) {
        return isLocked(context);
    }

    public static boolean isLockdownEnabled(Context context) {
        return isLocked(context);
    }

    /**
     * Every board these settings run on can be locked with a USB key.
     */
    public static boolean isLockdownAvailable(Context context) {
        return true;
    }

    public static String getLockId(Context context) {
        return Settings.Global.getString(context.getContentResolver(), LOCK_ID);
    }

    public static String getLockHash(Context context) {
        return Settings.Global.getString(context.getContentResolver(), LOCK_HASH);
    }

    /**
     * Stores the key that locks the board; null for both unlocks it.
     */
    public static boolean storeLockData(Context context, String lockId, String lockHash) {
        ContentResolver resolver = context.getContentResolver();
        boolean stored = Settings.Global.putString(resolver, LOCK_ID, lockId)
                && Settings.Global.putString(resolver, LOCK_HASH, lockHash);
        if (stored) {
            context.sendBroadcast(new Intent(ACTION_LOCKDOWN_CHANGE).setPackage(context.getPackageName()));
        }
        return stored;
    }

    public static boolean saveWifiEnabled(Context context, boolean enabled) {
        return Settings.Global.putInt(context.getContentResolver(), WIFI_ENABLED, enabled ? 1 : 0);
    }

    public static boolean saveBluetoothEnabled(Context context, boolean enabled) {
        return Settings.Global.putInt(context.getContentResolver(), BLUETOOTH_ENABLED, enabled ? 1 : 0);
    }
}
