/*
 * Handles the unmount result for one lock attempt and carries its lock id and storage key forward.
 * A cancelled result is dropped with no callback. A success posts LockAfterUnmountTask to the
 * worker thread to persist the lock, and any other result posts LockFailedTask to the main thread
 * to report failure.
 */
package app.lockdown;

import android.util.Log;

import com.norletor.commonframework.SMARTUsbStorage;

class UnmountResultListener implements SMARTUsbStorage.IMountOperation.IResult {
    final LockdownManager lockdownManager;
    final String lockId;
    final String storageKey;

    UnmountResultListener(LockdownManager lockdownManager, String lockId, String storageKey) {
        this.lockdownManager = lockdownManager;
        this.lockId = lockId;
        this.storageKey = storageKey;
    }

    @Override
    public void onMountOperationResult(SMARTUsbStorage.MountOperation operation, int reason) {
        Log.i("LockdownManager", "unmount volume: " + operation.mountPoint + " with status - " + reason);
        if (reason != SMARTUsbStorage.RESULT_CANCELLED) {
            if (reason == SMARTUsbStorage.RESULT_OK) {
                this.lockdownManager.post(new LockAfterUnmountTask(this, operation));
            } else {
                this.lockdownManager.runOnMain(new LockFailedTask(this));
            }
        }
    }
}
