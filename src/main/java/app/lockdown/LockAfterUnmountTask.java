/*
 * Worker-thread step after a successful unmount: passes the unmounted mount point and the
 * listener's lock id and storage key to LockdownManager.lockAfterUnmount.
 */
package app.lockdown;

import com.norletor.commonframework.SMARTUsbStorage;

class LockAfterUnmountTask implements Runnable {
    final SMARTUsbStorage.MountOperation operation;
    final UnmountResultListener listener;

    LockAfterUnmountTask(UnmountResultListener listener, SMARTUsbStorage.MountOperation operation) {
        this.listener = listener;
        this.operation = operation;
    }

    @Override
    public void run() {
        this.listener.lockdownManager.lockAfterUnmount(this.operation.mountPoint, this.listener.lockId, this.listener.storageKey);
    }
}
