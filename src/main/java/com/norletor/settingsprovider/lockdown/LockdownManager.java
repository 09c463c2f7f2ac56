/*
 * Connects KeyManager to DeviceLockUtils. Each key operation builds a fresh KeyManager bound to
 * the device serial and loads it from a storage path, so no key state outlives a call. Locking
 * takes two calls: lockWithStorageKey creates or reuses a key in storage and returns its hash,
 * then persistLockdown stores the lock id and that hash, first turning off developer settings and
 * ADB on builds other than userdebug. unlockWithStorageKey looks through the given paths for the
 * named key whose hash matches the stored lock hash, and clears the lock data on a match.
 */
package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Set;

import lockdown.DeviceLockUtils;

public class LockdownManager {
    private static final String TAG = "LockdownManager";

    private final Context context;
    // Developer settings are only turned off when the build is not userdebug.
    private static boolean isUserBuild = !Build.TYPE.equals("userdebug");

    public LockdownManager(Context context) {
        this.context = context;
    }

    private static KeyManager createKeyManager() {
        // Because the serial goes into every hash, the same key file yields a different hash on
        // another device.
        return new KeyManager(Build.getSerial());
    }

    public String getLockId() {
        return DeviceLockUtils.getLockId(this.context);
    }

    /**
     * Only lists the key names found in storagePath without changing lock state; null when the
     * directory cannot be listed.
     */
    public List<String> lockWithKey(String storagePath) {
        KeyManager keyManager = createKeyManager();
        if (keyManager.initFromPath(storagePath))
            return keyManager.getKeys();

        Log.e(TAG, "lockWithKey: Failed to init key manager");
        return null;
    }

    public boolean isLocked() {
        return DeviceLockUtils.isLocked(this.context);
    }

    public boolean disableDeveloperSettings() {
        boolean developerSettingsDisabled = Settings.Global.putInt(this.context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        boolean adbDisabled = Settings.Global.putInt(this.context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // Both writes always run; the result is true only if both succeed.
        return developerSettingsDisabled && adbDisabled;
    }

    public String lockWithStorageKey(String storagePath, String keyName, boolean overwrite) {
        KeyManager keyManager = createKeyManager();
        if (!keyManager.initFromPath(storagePath)) {
            Log.e(TAG, "lockWithStorageKey: Failed to init key manager");
            return null;
        }
        // With overwrite, the old file is deleted and a new random secret is made, so a hash
        // issued earlier no longer validates; without it, an existing key is reused and its hash
        // stays the same.
        if (keyManager.hasKey(keyName) && overwrite) {
            Log.d(TAG, "lockWithStorageKey: remove old key " + keyName);
            if (!keyManager.removeKey(keyName)) {
                Log.e(TAG, "lockWithStorageKey: Failed to remove old key");
                return null;
            }
        }
        if (!keyManager.hasKey(keyName)) {
            Log.d(TAG, "lockWithStorageKey: Creating new key " + keyName);
            if (!keyManager.createKey(keyName)) {
                Log.e(TAG, "lockWithStorageKey: Failed to create a key");
                return null;
            }
        }
        return keyManager.getKeyHash(keyName);

    }

    public boolean persistLockdown(String lockId, String keyHash) {
        if (TextUtils.isEmpty(lockId) || TextUtils.isEmpty(keyHash)) {
            Log.e(TAG, "persistLockdown: invalid lock key name or hash");
            return false;
        }
        // Refuses to lock twice, so a second call cannot replace the stored hash.
        if (DeviceLockUtils.isLocked(this.context)) {
            Log.e(TAG, "persistLockdown: failed to lock already locked board");
            return false;
        }
        // The short-circuit skips disabling developer settings entirely on userdebug builds.
        if (isUserBuild && !disableDeveloperSettings()) {
            Log.e(TAG, "persistLockdown: failed to lock board");
            return false;
        }
        if (!DeviceLockUtils.storeLockData(this.context, lockId, keyHash)) {
            Log.e(TAG, "persistLockdown: failed to store lock data");
            return false;
        }
        return true;
    }


    public boolean unlockWithStorageKey(Set<String> storagePaths, String keyName) {
        if (storagePaths.isEmpty()) {
            Log.w(TAG, "unlockWithStorageKey: no storage paths");
            return false;
        }
        // The hash stored by persistLockdown, compared below with each candidate key.
        String lockHash = DeviceLockUtils.getLockHash(this.context);
        KeyManager keyManager = createKeyManager();
        for (String storagePath : storagePaths) {
            // initFromPath reloads the same manager for each path, so only the current path's keys
            // count; paths that fail to load or lack the key are skipped.
            if (keyManager.initFromPath(storagePath) && keyManager.hasKey(keyName)) {
                if (keyManager.validate(keyName, lockHash)) {
                    // Clearing the stored lock data unlocks the board
                    if (DeviceLockUtils.storeLockData(this.context, null, null))
                        return true;

                    Log.e(TAG, "unlockWithStorageKey: failed to store unlock data");
                    return false;
                }
                // A mismatch does not stop the search; the next path is tried.
                Log.e(TAG, "unlockWithStorageKey: failed to validate with key " + keyName);
            }
        }
        Log.w(TAG, "unlockWithStorageKey: no key found");
        return false;
    }

}
