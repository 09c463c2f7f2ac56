package app.lockdown;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Operations for locking and unlocking, clearing the callback and loading settings.
 */
public interface LockdownController {

    /**
     * Clears any existing callback.
     */
    void clearCallback();

    /**
     * Starts locking; the result is reported through {@link LockdownCallback#onLocked}.
     *
     * @param mountPoint The mount point of the volume to unmount.
     * @param lockId     The lock id reported back in the callback.
     * @param overwrite  Whether the lockdown store replaces a key of that id already on the volume.
     */
    void lock(String mountPoint, String lockId, boolean overwrite);

    /**
     * Loads settings for the given key; the result is reported through
     * {@link LockdownCallback#onSettingsLoaded}.
     *
     * @param key The key to load settings for.
     */
    void loadSettings(String key);

    /**
     * Schedules a scan of mounted volumes; the result is reported through
     * {@link LockdownCallback#onVolumesFound}.
     */
    void scheduleCheck();

    /**
     * Starts unlocking; the result is reported through {@link LockdownCallback#onUnlocked}.
     */
    void unlock();

    /**
     * Starts listening for the start-lockdown broadcast and USB events.
     */
    void start();

    /**
     * Stops listening; {@link #start} listens again.
     */
    void stop();

    /**
     * Stops listening and ends pending work for good.
     */
    void close();

    static boolean isLockdownAvailable(Context context) {
        return LockdownManager.isLockdownAvailable(context);
    }

    /**
     * Callbacks for lockdown events.
     */
    interface LockdownCallback {
        /**
         * Called when a USB device has been detached.
         */
        void onCleared();

        /**
         * Called when settings have been loaded.
         *
         * @param key    The key the settings were loaded for.
         * @param values The loaded values.
         */
        void onSettingsLoaded(String key, List<String> values);

        /**
         * Called when locking has finished.
         *
         * @param lockId    The lock id, or null if already locked.
         * @param isSuccess A boolean value indicating whether the lockdown was successful.
         */
        void onLocked(String lockId, boolean isSuccess);

        /**
         * Called when USB storage has been mounted.
         */
        void onReset();

        /**
         * Called when unlocking has finished.
         *
         * @param lockId    The lock id, or null if already unlocked.
         * @param isSuccess A boolean value indicating whether the unlocking was successful.
         */
        void onUnlocked(String lockId, boolean isSuccess);

        /**
         * Called with the mounted volumes found.
         *
         * @param volumes A map from the volumes' absolute paths to their names.
         */
        void onVolumesFound(Map<String, CharSequence> volumes);
    }
}
