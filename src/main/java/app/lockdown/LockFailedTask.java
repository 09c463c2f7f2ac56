/*
 * Main-thread step that reports a failed unmount as onLocked with the listener's lock id and
 * false, skipped when no callback is set.
 */
package app.lockdown;

class LockFailedTask implements Runnable {
    final UnmountResultListener listener;

    LockFailedTask(UnmountResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.lockdownManager.callback != null) {
            this.listener.lockdownManager.callback.onLocked(this.listener.lockId, false);
        }

    }
}
