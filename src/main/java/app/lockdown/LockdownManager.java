/*
 * Locks and unlocks a USB storage volume by doing the work on a dedicated worker thread and
 * reporting each result to the current callback on the main thread. A start-lockdown broadcast
 * runs the unlock task flow if the device is locked and the lock task flow otherwise; USB mount
 * and detach broadcasts become onReset and onCleared. Locking runs in stages: store a storage key
 * for the volume, unmount the volume through SMARTUsbStorage, then persist the lockdown through
 * UnmountResultListener and LockAfterUnmountTask. start and stop pair the receiver registrations,
 * and close also ends the pending unmount and quits the worker thread.
 */
package app.lockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonframework.SMARTUsbStorage;
import com.norletor.commonsettings.ProviderManager;

import lockdown.DeviceLockUtils;
import locking.LockTask;
import app.settings2.SettingsAccessor;
import app.dialog.SettingsStore;
import unlocking.UnlockTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockdownManager implements LockdownController {
    private UsbEventListener usbListener;

    private final SMARTUsbStorage usbStorage;

    private final Handler mainHandler;
    private final Handler workerHandler;

    private final Context context;
    private final ProviderManager commonSettings;
    private final SettingsStore settingsStorage;
    private final com.norletor.settingsprovider.lockdown.LockdownManager lockdownManager;
    private final HandlerThread lockThread;

    private final IntentFilter filter;

    /**
     * Package-private so LockFailedTask can read it; may be null, so every delivery checks it
     * first, and results with no callback set are dropped.
     */
    LockdownCallback callback;
    private BroadcastReceiver lockdownReceiver;
    /**
     * Only the latest unmount is kept here; close closes it so a pending wait does not outlive the
     * manager.
     */
    private SMARTUsbStorage.WaitingUnmountOperation pendingUnmount;

    public LockdownManager(Context context, ProviderManager settingsManager, SettingsStore settingsStorage, com.norletor.settingsprovider.lockdown.LockdownManager lockdownManager) {
        // Receivers are registered on the application context, so the manager does not hold on to
        // the caller's context.
        this.context = context.getApplicationContext();
        this.commonSettings = settingsManager;
        this.settingsStorage = settingsStorage;
        this.lockdownManager = lockdownManager;
        this.usbStorage = new SMARTUsbStorage(this.context);

        // The thread is started here so its looper exists before the worker handler is built;
        // lock, unlock, settings and scan work run on it, and the main handler only delivers
        // callbacks.
        this.lockThread = new HandlerThread("LockdownManager Thread");
        this.lockThread.start();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.workerHandler = new Handler(this.lockThread.getLooper());

        this.filter = new IntentFilter();
        this.filter.addAction("norletor.action.common_settings_ui.start_lockdown");
    }

    /**
     * Each call registers new receivers and stores them; stop unregisters only the ones last
     * stored.
     */
    public void start() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.d("LockdownManager", "lockdownStartReceiver: lockdown action");
                // Chooses the flow from the lock state read at broadcast time, so one action
                // toggles between locking and unlocking.
                if (LockdownManager.this.isLocked()) {
                    LockdownManager.this.startUnlock();
                } else {
                    LockdownManager.this.startLock();
                }

            }
        };
        this.lockdownReceiver = receiver;
        this.context.registerReceiver(receiver, this.filter);

        this.usbListener = (new LockdownManager.UsbEventListener() {
            public void onDeviceDetached() {
                if (LockdownManager.this.callback != null) {
                    LockdownManager.this.callback.onCleared();

                }
            }

            public void onStorageMounted() {
                if (LockdownManager.this.callback != null) {
                    LockdownManager.this.callback.onReset();
                }

            }
        });
        this.usbListener.register(this.context);
    }

    /**
     * The null checks and resets let stop run twice, or run inside close after an earlier stop,
     * without unregistering a receiver again.
     */
    public void stop() {
        if (this.lockdownReceiver != null) {
            this.context.unregisterReceiver(this.lockdownReceiver);
            this.lockdownReceiver = null;
        }

        if (this.usbListener != null) {
            this.usbListener.unregister(this.context);
            this.usbListener = null;
        }

    }

    public boolean isLocked() {
        return this.lockdownManager.isLocked();
    }

    /**
     * Listeners go first so no broadcast posts new work while the queues are being emptied; the
     * null token passed to removeCallbacksAndMessages removes every queued runnable and message.
     */
    public void close() {
        this.stop();
        if (this.pendingUnmount != null) {
            this.pendingUnmount.close();
            this.pendingUnmount = null;
        }

        this.workerHandler.removeCallbacksAndMessages(null);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.lockThread.quitSafely();
    }

    public static boolean isLockdownAvailable(Context context) {
        return DeviceLockUtils.isLockdownAvailable(context);
    }

    /**
     * The task becomes the callback, so the results of the work it starts come back to that task.
     */
    private void startUnlock() {
        UnlockTask task = new UnlockTask(this.context, this, this.settingsStorage);
        this.setCallback(task);
        task.start();
    }

    private void startLock() {
        LockTask task = new LockTask(this.context, this, this.settingsStorage);
        this.setCallback(task);
        task.start();
    }

    @Override
    public void unlock() {
        Log.d("LockdownManager", "unlock: Common Settings unlock");
        // Already unlocked: reports at once, on the calling thread, with a null lock id and false,
        // and posts no work.
        if (!this.isLocked()) {
            Log.w("LockdownManager", "Already unlocked");
            if (this.callback != null) {
                this.callback.onUnlocked(null, false);
            }
        } else {
            this.post(new Runnable() {
                public void run() {
                    final String lockId = LockdownManager.this.lockdownManager.getLockId();
                    // Tries the stored lock id against the storage keys of the volumes mounted at
                    // run time, not at call time.
                    final boolean unlocked = LockdownManager.this.lockdownManager.unlockWithStorageKey(LockdownManager.this.findMountedVolumes().keySet(), lockId);
                    if (unlocked) {
                        Log.d("LockdownManager", "unlock: unlock successful");
                    }

                    LockdownManager.this.runOnMain(new Runnable() {
                        public void run() {
                            if (LockdownManager.this.callback != null) {
                                LockdownManager.this.callback.onUnlocked(lockId, unlocked);
                            }

                        }
                    });
                }
            });
        }
    }

    @Override
    public void lock(String mountPoint, String lockId, boolean overwrite) {
        Log.d("LockdownManager", "lock: Common Settings Lock");
        // Already locked: reports at once with a null lock id and false, without posting work.
        if (this.isLocked()) {
            Log.w("LockdownManager", "Already locked");
            if (this.callback != null) {
                this.callback.onLocked(null, false);
            }

        } else {
            this.post(new Runnable() {
                public void run() {
                    String storageKey = LockdownManager.this.lockdownManager.lockWithStorageKey(mountPoint, lockId, overwrite);
                    // A null or empty key means no key was stored, so failure is reported right
                    // away; otherwise success is reported later, from lockAfterUnmount, once the
                    // volume is unmounted.
                    if (!TextUtils.isEmpty(storageKey)) {
                        LockdownManager.this.unmountVolume(mountPoint, lockId, storageKey);
                    } else {
                        LockdownManager.this.runOnMain(new Runnable() {
                            public void run() {
                                if (LockdownManager.this.callback != null) {
                                    LockdownManager.this.callback.onLocked(lockId, false);
                                }

                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void loadSettings(final String key) {
        this.post(new Runnable() {
            public void run() {
                // The list from lockWithKey goes unchanged to onSettingsLoaded along with the same
                // key.
                List<String> result = LockdownManager.this.lockdownManager.lockWithKey(key);
                LockdownManager.this.runOnMain(new Runnable() {
                    public void run() {
                        if (LockdownManager.this.callback != null) {
                            LockdownManager.this.callback.onSettingsLoaded(key, result);
                        }

                    }
                });
            }
        });
    }

    public void setCallback(LockdownCallback callback) {
        this.callback = callback;
    }

    @Override
    public void clearCallback() {
        this.setCallback(null);
    }

    /**
     * Every worker post is delayed; for example, work posted by unlock starts no sooner than 200
     * ms after the call.
     */
    protected void post(Runnable r) {
        this.postDelayed(r, 200L);
    }

    protected void postDelayed(Runnable r, long delay) {
        this.workerHandler.postDelayed(r, delay);
    }

    protected void runOnMain(Runnable r) {
        this.mainHandler.post(r);
    }

    /**
     * Each unmount gets its own listener carrying the lock id and storage key, and reports on the
     * worker handler, so the next lock step also runs there. The wrapper replaces any earlier
     * pendingUnmount reference.
     */
    protected void unmountVolume(String mountPoint, String lockId, String storageKey) {
        UnmountResultListener listener = new UnmountResultListener(this, lockId, storageKey);
        SMARTUsbStorage.UnmountOperation operation = new SMARTUsbStorage.UnmountOperation(this.context, mountPoint, false, listener, this.workerHandler);
        this.pendingUnmount = new SMARTUsbStorage.WaitingUnmountOperation(this.context, operation, 120000L);
        this.usbStorage.executeOperation(this.pendingUnmount, this.workerHandler, 10, 500L);
    }

    /**
     * Kept as one instance so scheduleCheck can find and remove a queued run.
     */
    Runnable volumeScanner = new Runnable() {
        public void run() {
            Map<String, CharSequence> volumes = LockdownManager.this.findMountedVolumes();
            LockdownManager.this.runOnMain(new Runnable() {
                public void run() {
                    if (LockdownManager.this.callback != null) {
                        LockdownManager.this.callback.onVolumesFound(volumes);
                    }

                }
            });
        }
    };

    @Override
    public void scheduleCheck() {
        // Removing before posting means repeated calls leave one scan, 1000 ms after the last
        // call; calls at 0 ms and 600 ms give a single scan at 1600 ms.
        this.workerHandler.removeCallbacks(this.volumeScanner);
        this.postDelayed(this.volumeScanner, 1000L);
    }

    /**
     * Keeps only volumes that have both a USB storage directory and a name, keyed by the
     * directory's absolute path; with none, the map is empty. Runs on the worker thread when
     * called from posted work.
     */
    protected Map<String, CharSequence> findMountedVolumes() {
        Map<String, CharSequence> volumes = new HashMap<>();
        StorageManager sm = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : sm.getStorageVolumes()) {
            File driverDir = SMARTUsbStorage.getUsbStorageDir(volume);
            if (driverDir != null) {
                String name = SMARTUsbStorage.getUsbStorageName(this.context, volume);
                if (name != null) {
                    volumes.put(driverDir.getAbsolutePath(), name);
                    Log.d("LockdownManager", "Mounted storage " + name + " in " + driverDir);
                }
            }
        }

        return volumes;
    }

    /**
     * Runs on the worker thread from LockAfterUnmountTask. The Wi-Fi and Bluetooth state is saved
     * first, but its result is ignored, so success depends only on persistLockdown.
     */
    protected void lockAfterUnmount(String mountPoint, String lockId, String storageKey) {
        checkNetworkState();
        final boolean locked = this.lockdownManager.persistLockdown(lockId, storageKey);
        if (locked) {
            Log.d("LockdownManager", "lock: lock successful");
        }

        this.runOnMain(new Runnable() {
            public void run() {
                if (LockdownManager.this.callback != null) {
                    LockdownManager.this.callback.onLocked(lockId, locked);
                }

            }
        });
    }

    /**
     * Returns false when the provider is missing or a save fails; both flags default to false if
     * absent. Because && short-circuits, the Bluetooth state is not saved when saving the Wi-Fi
     * state fails.
     */
    private boolean checkNetworkState() {
        SettingsAccessor networkSettings = this.commonSettings.getProviderSettings("com.norletor.networksettingsprovider.status");
        if (networkSettings == null) {
            Log.w("LockdownManager", "Failed to save lockdown common state: no Wi-Fi network provider");
            return false;
        } else {
            boolean connected = networkSettings.getBooleanOrDefault("WifiEnabled", false);
            boolean bluetooth = networkSettings.getBooleanOrDefault("BluetoothEnabled", false);
            return DeviceLockUtils.saveWifiEnabled(this.context, connected) && DeviceLockUtils.saveBluetoothEnabled(this.context, bluetooth);
        }
    }

    /**
     * Each receiver checks the action again and ignores null intents, so only the matching
     * broadcast reaches its abstract hook.
     */
    private abstract static class UsbEventListener {
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "com.norletor.intent.USB_STORAGE_MOUNTED".equals(intent.getAction())) {
                    UsbEventListener.this.onStorageMounted();
                }

            }
        };
        private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
                    UsbEventListener.this.onDeviceDetached();
                }

            }
        };

        UsbEventListener() {
        }

        /**
         * Both receivers are registered together because unregister removes both; Android throws
         * IllegalArgumentException when unregistering a receiver that is not registered.
         */
        public void register(Context context) {
            context.registerReceiver(this.receiver, new IntentFilter("com.norletor.intent.USB_STORAGE_MOUNTED"));
            context.registerReceiver(this.detachReceiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this.receiver);
            context.unregisterReceiver(this.detachReceiver);
        }

        public abstract void onDeviceDetached();

        public abstract void onStorageMounted();

    }
}
