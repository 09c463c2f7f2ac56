// Stand-in for the display platform's USB storage device access (SMARTUsbStorage): a mounted USB drive is its folder.
package com.norletor.commonframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.storage.StorageVolume;

import java.io.File;

public final class SMARTUsbStorage {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCELLED = 2;
    public static final int RESULT_TIMEOUT = 3;

    private final Context mContext;

    public SMARTUsbStorage(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The folder of a mounted USB volume, or null. */
    public static File getUsbStorageDir(StorageVolume volume) {
        return SMARTUsbStoragePlatform.getUsbStorageDir(volume);
    }

    /** The name the user knows the volume by, or null. */
    public static String getUsbStorageName(Context context, StorageVolume volume) {
        return volume.getDescription(context);
    }

    /**
     * Runs the operation on the handler: up to maxAttempts attempts, delayMillis apart, until one
     * goes through; then tells the operation whether one did.
     */
    public void executeOperation(final IMountOperation operation, final Handler handler, final int maxAttempts, final long delayMillis) {
        handler.post(new Runnable() {
            private int mAttempts;

            @Override
            public void run() {
                if (operation.attempt()) {
                    operation.onAttemptsDone(true);
                } else if (++mAttempts < maxAttempts) {
                    handler.postDelayed(this, delayMillis);
                } else {
                    operation.onAttemptsDone(false);
                }
            }
        });
    }

    public interface IMountOperation {
        /** One try; true when it went through. */
        boolean attempt();

        void onAttemptsDone(boolean succeeded);

        interface IResult {
            /** reason: RESULT_OK, RESULT_FAILED, RESULT_CANCELLED or RESULT_TIMEOUT. */
            void onMountOperationResult(MountOperation operation, int reason);
        }
    }

    /** An operation on one mount point; its result reaches the listener once, on the handler. */
    public abstract static class MountOperation implements IMountOperation {
        public final String mountPoint;
        protected final Context context;
        private final IResult mListener;
        final Handler mHandler;
        private boolean mDelivered;

        protected MountOperation(Context context, String mountPoint, IResult listener, Handler handler) {
            this.context = context;
            this.mountPoint = mountPoint;
            mListener = listener;
            mHandler = handler;
        }

        @Override
        public void onAttemptsDone(boolean succeeded) {
            deliver(succeeded ? RESULT_OK : RESULT_FAILED);
        }

        synchronized void deliver(final int reason) {
            if (mDelivered) {
                return;
            }
            mDelivered = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onMountOperationResult(MountOperation.this, reason);
                }
            });
        }
    }

    /**
     * Unmounts the drive at mountPoint: it goes through while the folder is there, and the
     * platform then broadcasts ACTION_MEDIA_UNMOUNTED for it. A folder has no open files to
     * check, so force changes nothing here.
     */
    public static class UnmountOperation extends MountOperation {
        public final boolean force;

        public UnmountOperation(Context context, String mountPoint, boolean force, IResult listener, Handler handler) {
            super(context, mountPoint, listener, handler);
            this.force = force;
        }

        @Override
        public boolean attempt() {
            File dir = new File(mountPoint);
            if (!dir.isDirectory()) {
                return false;
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dir)));
            return true;
        }
    }

    /**
     * An unmount that reports success only once ACTION_MEDIA_UNMOUNTED for its mount point
     * arrives, RESULT_TIMEOUT when it does not within the timeout, RESULT_CANCELLED on close().
     */
    public static class WaitingUnmountOperation implements IMountOperation {
        private final Context mContext;
        private final UnmountOperation mOperation;
        private final long mTimeoutMillis;
        private final Handler mHandler;
        private boolean mRegistered;
        private final Runnable mTimeout = new Runnable() {
            @Override
            public void run() {
                finish(RESULT_TIMEOUT);
            }
        };
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null && new File(mOperation.mountPoint).equals(new File(data.getPath()))) {
                    finish(RESULT_OK);
                }
            }
        };

        public WaitingUnmountOperation(Context context, UnmountOperation operation, long timeoutMillis) {
            mContext = context;
            mOperation = operation;
            mTimeoutMillis = timeoutMillis;
            mHandler = operation.mHandler;
        }

        @Override
        public synchronized boolean attempt() {
            if (!mRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addDataScheme("file");
                mContext.registerReceiver(mReceiver, filter, null, mHandler);
                mRegistered = true;
            }
            return mOperation.attempt();
        }

        @Override
        public void onAttemptsDone(boolean succeeded) {
            if (succeeded) {
                mHandler.postDelayed(mTimeout, mTimeoutMillis);
            } else {
                finish(RESULT_FAILED);
            }
        }

        public void close() {
            finish(RESULT_CANCELLED);
        }

        private synchronized void finish(int reason) {
            mHandler.removeCallbacks(mTimeout);
            if (mRegistered) {
                mContext.unregisterReceiver(mReceiver);
                mRegistered = false;
            }
            mOperation.deliver(reason);
        }
    }
}
