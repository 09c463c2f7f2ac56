/*
 * Client for a binder system service that provides alarms, wake locks, user-activity subscriptions
 * and signals for the update flow. Most methods forward one call and, on RemoteException, log it
 * and return a fallback or nothing. WakeLock is different: it counts nested acquires, calls the
 * service only on the first acquire and the last release, identifies itself with its own Binder
 * token, and rethrows remote failures unchecked. AlarmListener wraps a callback stub that the
 * service calls; the same stub object identifies the registration in later set, priority and
 * cancel calls. The static name helpers turn the flag integers defined at the end into readable
 * text.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ISMARTAMX0UpdateService;
import android.os.ISMARTAlarmListener;
import android.os.RemoteException;
import android.util.Log;

import java.util.Locale;

public final class SMARTUpdateService {

    /**
     * The mToken object serves both as the identity sent to the service and as the monitor that
     * guards mCount, mHeld and mHandler.
     */
    public static final class WakeLock {

        /**
         * Adds one count and schedules one release after delayMillis. A later timed acquire
         * cancels the earlier pending release: two calls to acquire(h, 1000) leave mCount at 2,
         * and after one second it only falls to 1, so the lock stays held.
         */
        public void acquire(Handler handler, long delayMillis) {
            synchronized (mToken) {
                acquireLocked();

                if (mHandler != null) {
                    mHandler.removeCallbacks(mReleaseRunnable);
                }
                mHandler = handler;
                mHandler.postDelayed(mReleaseRunnable, delayMillis);
            }
        }

        /**
         * There is no timer here, so each call must be matched by a release.
         */
        public void acquire() {
            synchronized (mToken) {
                acquireLocked();
            }
        }

        /**
         * Releases the lock on the service when an object is collected while still held; mCount is
         * not adjusted.
         */
        @Override
        protected void finalize() {
            synchronized (mToken) {
                if (mHeld) {
                    Log.wtf(TAG, "WakeLock finalized while still held: " + mTag);
                    try {
                        mService.releaseWakeLock(mToken);
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        public boolean isHeld() {
            synchronized (mToken) {
                return mHeld;
            }
        }

        public void release() {
            synchronized (mToken) {
                releaseLocked();
            }
        }

        /**
         * Does nothing when mHeld already matches. Forcing a release sets mCount to 1 so that a
         * single releaseLocked reaches 0 and unlocks however many acquires were outstanding; for
         * example, with three nested acquires one call to setHeldState(false) releases the lock.
         */
        public void setHeldState(boolean isHeld) {
            synchronized (mToken) {
                if (mHeld != isHeld) {
                    if (isHeld) {
                        acquireLocked();
                    } else {
                        mCount = 1;
                        releaseLocked();
                    }
                }
            }
        }

        @Override
        public String toString() {
            return String.format(
                    Locale.US,
                    "WakeLock{flags=%s, tag='%s', packageName='%s'}",
                    getWakelockName(mFlags),
                    mTag,
                    mPackageName);
        }

        /**
         * Private, so instances come only from newWakeLock, which supplies the service proxy and
         * the package name.
         */
        private WakeLock(ISMARTAMX0UpdateService mService, int flags, String tag, String packageName) {
            this.mService = mService;
            this.mFlags = flags;
            this.mTag = tag;
            this.mPackageName = packageName;
        }

        /**
         * The caller must hold the mToken monitor. Because of the post-increment, only the 0 to 1
         * step contacts the service, and any pending timed release is cancelled so it cannot
         * decrement this new hold.
         */
        private void acquireLocked() {
            if (mCount++ == 0) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mReleaseRunnable);
                }
                try {
                    mService.acquireWakeLock(mToken, mFlags, mTag, mPackageName);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
                mHeld = true;
            }
        }

        /**
         * The caller must hold the mToken monitor. Only the 1 to 0 step cancels the timer and
         * releases on the service, and the service is called only if mHeld is true. Releasing more
         * than was acquired throws: after one acquire and two releases, the second call takes
         * mCount from 0 to -1 and throws "WakeLock under-locked" followed by the tag, with mCount
         * left at -1.
         */
        private void releaseLocked() {
            if (--mCount == 0) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mReleaseRunnable);
                }
                if (mHeld) {
                    try {
                        mService.releaseWakeLock(mToken);
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                    mHeld = false;
                }
            }
            if (mCount < 0) {
                throw new RuntimeException("WakeLock under-locked " + mTag);
            }
        }

        /**
         * Number of acquires not yet released; the lock is held on the service only while it is
         * above 0.
         */
        private int mCount;
        /**
         * The handler from the most recent timed acquire, kept so that its pending release can be
         * cancelled.
         */
        private Handler mHandler;
        private boolean mHeld;
        private final int mFlags;
        private final String mTag;
        private final String mPackageName;
        private final ISMARTAMX0UpdateService mService;
        private final IBinder mToken = new Binder();
        /**
         * Goes through the public release and so takes the mToken monitor itself when the handler
         * runs it.
         */
        private final Runnable mReleaseRunnable = new Runnable() {
            @Override
            public void run() {
                release();
            }
        };
    }

    public SMARTUpdateService(Context context, ISMARTAMX0UpdateService service) {
        mContext = context;
        mService = service;
    }

    /**
     * Returns null when the named system service is not registered; callers must check before use.
     */
    public static SMARTUpdateService create(Context context) {
        final ISMARTAMX0UpdateService service = ISMARTAMX0UpdateService.Stub.asInterface(
                (IBinder)context.getSystemService("SMARTAMX0UpdateService"));

        if (service != null) {
            return new SMARTUpdateService(context, service);
        } else {
            return null;
        }
    }

    /**
     * The low byte selects exactly one type, and any other type returns the whole value in hex
     * with no flag names. For example, 0x101 gives "ELAPSED_REALTIME|WAKEUP" and 0 gives "RTC".
     * Bits outside the four named flags, such as those in ALARM_CALL_MASK, are silently ignored.
     */
    public static String getAlarmName(int alarmFlags) {
        final StringBuilder sb = new StringBuilder();
        switch (alarmFlags & ALARM_TYPE_MASK) {
        case RTC_ALARM:
            sb.append("RTC");
            break;

        case ELAPSED_REALTIME_ALARM:
            sb.append("ELAPSED_REALTIME");
            break;

        case INACTIVITY_ALARM:
            sb.append("INACTIVITY");
            break;

        default:
            return String.format(Locale.US, "UNKNOWN (0x%08X)", alarmFlags);
        }

        // A type name is always appended before this point, so each flag gets a '|' separator.
        if ((alarmFlags & WAKEUP_ALARM) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("WAKEUP");
        }
        if ((alarmFlags & CANCEL_ON_SHUTDOWN_ALARM) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("CANCEL_ON_SHUTDOWN");
        }
        if ((alarmFlags & FROM_USER_ACTIVITY_ALARM) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("FROM_USER_ACTIVITY");
        }
        if ((alarmFlags & USER_INTERACTION_ALARM) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("USER_INTERACTION");
        }

        return sb.toString();
    }

    /**
     * The low byte is matched as a whole level: 0, PARTIAL (1) or FULL (0xFF), and any other value
     * gives UNKNOWN. Modifiers are then appended, so 0x201 gives "PARTIAL|MUTE_AUDIO" and
     * 0x80000000 gives "STD_ANDROID".
     */
    public static String getWakelockName(int flags) {
        final StringBuilder sb = new StringBuilder();
        switch (flags & 0xFF) {
        case 0:
            // No base lock level; only the modifier flags are named
            break;

        case PARTIAL_WAKE_LOCK:
            sb.append("PARTIAL");
            break;

        case FULL_WAKE_LOCK:
            sb.append("FULL");
            break;

        default:
            return String.format(Locale.US, "UNKNOWN (0x%08X)", flags);
        }

        if ((flags & BLOCK_UI_ALARMS_WAKE_LOCK) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("BLOCK_UI_ALARMS");
        }
        if ((flags & MUTE_AUDIO_WAKE_LOCK) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("MUTE_AUDIO");
        }
        if ((flags & BLOCK_HW_BUTTONS_WAKE_LOCK) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("BLOCK_HW_BUTTONS");
        }
        if ((flags & BLOCK_ALL_ALARMS_WAKE_LOCK) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("BLOCK_ALL_ALARMS");
        }
        if ((flags & DISABLE_NFC_WAKE_LOCK) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("DISABLE_NFC");
        }
        if ((flags & STD_ANDROID_WAKE_LOCK) != 0) {
            if (sb.length() != 0) sb.append('|');
            sb.append("STD_ANDROID");
        }

        // The builder is empty only when the level is 0 and no modifier is recognised; for
        // example, flags 0 gives "UNKNOWN (0x00000000)".
        if (sb.length() != 0) {
            return sb.toString();
        } else {
            return String.format(Locale.US, "UNKNOWN (0x%08X)", flags);
        }
    }

    /**
     * Subclasses implement onAlarm. Registration and cancellation are matched by this object's
     * stub, so a cancel must pass the same listener instance that was registered.
     */
    public abstract static class AlarmListener {

        public AlarmListener() {
            this.mHandler = null;
        }

        public AlarmListener(Handler handler) {
            this.mHandler = handler;
        }

        public abstract void onAlarm();

        private final Handler mHandler;
        /**
         * The service calls this on a binder thread. With a Handler, the work is posted to that
         * handler's thread; without one, the subclass's onAlarm runs directly on the binder
         * thread.
         */
        private final ISMARTAlarmListener.Stub mListener = new ISMARTAlarmListener.Stub() {
            @Override
            public final void onAlarm() {
                if (mHandler != null) {
                    mHandler.post(mAlarmRunnable);
                } else {
                    mAlarmRunnable.run();
                }
            }
        };
        private final Runnable mAlarmRunnable = new Runnable() {
            @Override
            public void run() {
                onAlarm();
            }
        };
    }

    /**
     * The alarm is identified by the listener's stub, and a failure is only logged, so the caller
     * cannot tell whether the cancel took effect.
     */
    public void cancelAlarm(AlarmListener listener) {
        try {
            mService.cancelAlarmListener(listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed cancel alarm: ", e);
        }
    }

    public void cancelAlarm(SMARTPendingIntent alarmOperation) {
        try {
            mService.cancelAlarmOperation(alarmOperation);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed cancel alarm: ", e);
        }
    }

    public void cancelWakeLockChangeAlarm(AlarmListener listener) {
        try {
            mService.cancelWakeLockChangeAlarm(listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set wake lock alarm: ", e);
        }
    }

    /**
     * -1 is returned when the remote call fails.
     */
    public long getAlarmScheduledTime(SMARTPendingIntent alarmOperation) {
        try {
            return mService.getAlarmScheduledTime(alarmOperation);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed cancel alarm: ", e);
            return -1;
        }
    }

    public boolean isBootUpdatesCompleted() {
        try {
            return mService.isBootUpdatesCompleted();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed isBootUpdatesCompleted: ", e);
            return false;
        }
    }

    public boolean isUpdatePowerState() {
        try {
            return mService.isUpdatePowerState();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed isUpdatePowerState: ", e);
            return false;
        }
    }

    public boolean isWakeLockHeld(int flags) {
        try {
            return mService.isWakeLockHeld(flags);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed isWakeLockHeld: ", e);
            return false;
        }
    }

    /**
     * The lock is tagged with this Context's package name; the overload near the end takes an
     * explicit package name instead.
     */
    public WakeLock newWakeLock(int flags, String tag) {
        return new WakeLock(mService, flags, tag, mContext.getPackageName());
    }

    public void onBeforeSleep(int milliseconds) {
        try {
            mService.onBeforeSleep(milliseconds);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed handle before sleep: ", e);
        }
    }

    /**
     * mClientBinder identifies this client instance to the service; setAutoSendBootUpdatesOnCrash
     * sends the same binder, so both calls refer to one client.
     */
    public void sendBootUpdatesCompleted() {
        try {
            mService.sendBootUpdatesCompleted(mClientBinder);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed sendBootUpdatesCompleted: ", e);
        }
    }

    public boolean sendBsqFirmwareUpdate(String packageName) {
        try {
            return mService.sendBsqFirmwareUpdate(packageName);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed sendBsqFirmwareUpdate: ", e);
            return false;
        }
    }

    public boolean sendPendingUpdate() {
        try {
            return mService.sendPendingUpdate();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed sendPendingUpdate: ", e);
            return false;
        }
    }

    public boolean sendPendingUserUpdate() {
        try {
            return mService.sendPendingUserUpdate();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed sendPendingUserUpdate: ", e);
            return false;
        }
    }

    public boolean sendUpdateCompleted(boolean returnToUi) {
        try {
            return mService.sendUpdateCompleted(returnToUi);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed sendUpdateCompleted: ", e);
            return false;
        }
    }

    public boolean sendUpdateProceed(boolean keepPendingUpdate) {
        try {
            return mService.sendUpdateProceed(keepPendingUpdate);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed sendUpdateProceed: ", e);
            return false;
        }
    }

    /**
     * alarmFlags packs a type in the low byte with flag bits above it, in the layout that
     * getAlarmName decodes.
     */
    public void setAlarm(int alarmFlags, long triggerAtMillis, String tag,
                         AlarmListener listener) {
        try {
            mService.setAlarmListener(alarmFlags,
                    triggerAtMillis,
                    listener.mListener,
                    tag,
                    mContext.getPackageName());
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set alarm: ", e);
        }
    }

    public void setAlarm(int alarmFlags, long triggerAtMillis, String tag,
                         SMARTPendingIntent alarmOperation) {
        try {
            mService.setAlarmOperation(alarmFlags,
                    triggerAtMillis,
                    alarmOperation,
                    tag,
                    mContext.getPackageName());
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set alarm: ", e);
        }
    }

    public void setAlarmPriority(AlarmListener listener, int priority) {
        try {
            mService.setAlarmListenerPriority(listener.mListener, priority);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set alarm priority: " + priority, e);
        }
    }

    public void setAlarmPriority(SMARTPendingIntent alarmOperation, int priority) {
        try {
            mService.setAlarmOperationPriority(alarmOperation, priority);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set alarm priority: " + priority, e);
        }
    }

    public void setAutoSendBootUpdatesOnCrash(boolean enabled) {
        try {
            mService.setAutoSendBootUpdatesOnCrash(mClientBinder, enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed setAutoSendBootUpdatesOnCrash: ", e);
        }
    }

    public void setInactivityAlarm(int alarmFlags, int inactivityType, long triggerAtMillis,
                                   String tag, AlarmListener listener) {
        try {
            mService.setInactivityAlarmListener(alarmFlags,
                    inactivityType,
                    triggerAtMillis,
                    listener.mListener,
                    tag,
                    mContext.getPackageName());
        }  catch (RemoteException e) {
            Log.e(TAG, "Failed set inactivity alarm: ", e);
        }
    }

    public void setInactivityAlarm(int alarmFlags, int inactivityType, long triggerAtMillis,
                                   String tag, SMARTPendingIntent alarmOperation) {
        try {
            mService.setInactivityAlarmOperation(alarmFlags,
                    inactivityType,
                    triggerAtMillis,
                    alarmOperation,
                    tag,
                    mContext.getPackageName());
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set inactivity alarm: ", e);
        }
    }

    /**
     * Passes -1, an int with every bit set, as the flags value.
     */
    public void setWakeLockChangeAlarm(AlarmListener listener) {
        setWakeLockChangeAlarm(-1, listener);
    }

    public void setWakeLockChangeAlarm(int flags, AlarmListener listener) {
        try {
            mService.setWakeLockChangeAlarm(flags, listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed set wake lock alarm: " + flags, e);
        }
    }

    /**
     * activityType takes the *_ACTIVITY values declared below; the subscription is keyed by the
     * listener's stub, the same stub unsubscribeUserActivity passes.
     */
    public void subscribeUserActivity(int activityType, AlarmListener listener) {
        try {
            mService.subscribeUserActivity(activityType, listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed subscribe user activity: " + activityType, e);
        }
    }

    public void triggerUserActivity(int activityType) {
        try {
            mService.triggerUserActivity(activityType);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed trigger user activity: ", e);
        }
    }

    public void unsubscribeUserActivity(AlarmListener listener) {
        try {
            mService.unsubscribeUserActivity(listener.mListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed unsubscribe user activity: ", e);
        }
    }

    public WakeLock newWakeLock(int flags, String tag, String packageName) {
        return new WakeLock(mService, flags, tag, packageName);
    }

    private static final String TAG = "SMARTUpdateService";

    /**
     * Alarm types are whole values in the low byte that ALARM_TYPE_MASK selects, not separate
     * bits.
     */
    public static final int RTC_ALARM               = 0;
    public static final int ELAPSED_REALTIME_ALARM  = 1;
    public static final int INACTIVITY_ALARM        = 2;
    public static final int ALARM_TYPE_MASK         = 0x000000FF;
    /**
     * Flag bits sit above the type byte, inside ALARM_FLAG_MASK.
     */
    public static final int WAKEUP_ALARM            = 0x00000100;
    public static final int CANCEL_ON_SHUTDOWN_ALARM = 0x00000200;
    public static final int FROM_USER_ACTIVITY_ALARM = 0x00000400;
    public static final int USER_INTERACTION_ALARM   = 0x00000800;
    public static final int ALARM_FLAG_MASK         = 0x0FFFFF00;
    public static final int ALARM_CALL_MASK         = 0xF0000000;

    /**
     * Priority values passed to the setAlarmPriority overloads.
     */
    public static final int DEFAULT_PRIORITY   = 0;
    public static final int HIGH_PRIORITY      =  1000;
    public static final int LOW_PRIORITY       = -1000;

    /**
     * Each user-activity type is a single distinct bit.
     */
    public static final int TOUCH_ACTIVITY     = 0x00000001;
    public static final int KEY_PRESS_ACTIVITY = 0x00000002;
    public static final int TOOL_PEN_ACTIVITY  = 0x00000004;
    public static final int PROXIMITY_ACTIVITY = 0x00000008;
    public static final int CONTINUOUS_ACTIVITY = 0x00000010;

    /**
     * Lock levels fill the low byte; FULL is 0xFF, the whole byte, which is why getWakelockName
     * compares the level for equality instead of testing bits.
     */
    public static final int PARTIAL_WAKE_LOCK        = 0x00000001;
    public static final int FULL_WAKE_LOCK           = 0x000000FF;

    /**
     * Modifiers occupy bits above the level byte; STD_ANDROID_WAKE_LOCK is the sign bit, so it
     * prints as 0x80000000 but is negative as an int.
     */
    public static final int BLOCK_UI_ALARMS_WAKE_LOCK    = 0x00000100;
    public static final int MUTE_AUDIO_WAKE_LOCK         = 0x00000200;
    public static final int BLOCK_HW_BUTTONS_WAKE_LOCK   = 0x00000400;
    public static final int BLOCK_ALL_ALARMS_WAKE_LOCK   = 0x00000800;
    public static final int DISABLE_NFC_WAKE_LOCK        = 0x00001000;
    public static final int STD_ANDROID_WAKE_LOCK        = 0x80000000;

    public static final int NONE_RESPONSE_CODE       = 0;
    public static final int WAKEUP_RESPONSE_CODE     = 1;

    /**
     * Has the same value as STD_ANDROID_WAKE_LOCK and falls inside ALARM_CALL_MASK.
     */
    public static final int DO_NOT_UPDATE_ALARM = 0x80000000;

    private final Context mContext;
    private final ISMARTAMX0UpdateService mService;
    /**
     * One binder per instance, used as the client identity in the boot-update calls.
     */
    private final Binder mClientBinder = new Binder();
}
