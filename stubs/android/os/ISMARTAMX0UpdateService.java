// Stand-in for the display platform's AIDL update service android.os.ISMARTAMX0UpdateService ("SMARTAMX0UpdateService").
package android.os;

import com.norletor.commonframework.SMARTPendingIntent;

public interface ISMARTAMX0UpdateService extends IInterface {
    void acquireWakeLock(IBinder token, int flags, String tag, String packageName) throws RemoteException;

    void releaseWakeLock(IBinder token) throws RemoteException;

    boolean isWakeLockHeld(int flags) throws RemoteException;

    void setAlarmListener(int alarmFlags, long triggerAtMillis, ISMARTAlarmListener listener, String tag, String packageName) throws RemoteException;

    void setAlarmOperation(int alarmFlags, long triggerAtMillis, SMARTPendingIntent operation, String tag, String packageName) throws RemoteException;

    void setInactivityAlarmListener(int alarmFlags, int inactivityType, long triggerAtMillis, ISMARTAlarmListener listener, String tag, String packageName) throws RemoteException;

    void setInactivityAlarmOperation(int alarmFlags, int inactivityType, long triggerAtMillis, SMARTPendingIntent operation, String tag, String packageName) throws RemoteException;

    void cancelAlarmListener(ISMARTAlarmListener listener) throws RemoteException;

    void cancelAlarmOperation(SMARTPendingIntent operation) throws RemoteException;

    void setAlarmListenerPriority(ISMARTAlarmListener listener, int priority) throws RemoteException;

    void setAlarmOperationPriority(SMARTPendingIntent operation, int priority) throws RemoteException;

    long getAlarmScheduledTime(SMARTPendingIntent operation) throws RemoteException;

    void setWakeLockChangeAlarm(int flags, ISMARTAlarmListener listener) throws RemoteException;

    void cancelWakeLockChangeAlarm(ISMARTAlarmListener listener) throws RemoteException;

    void subscribeUserActivity(int activityType, ISMARTAlarmListener listener) throws RemoteException;

    void unsubscribeUserActivity(ISMARTAlarmListener listener) throws RemoteException;

    void triggerUserActivity(int activityType) throws RemoteException;

    void onBeforeSleep(int milliseconds) throws RemoteException;

    boolean isBootUpdatesCompleted() throws RemoteException;

    void sendBootUpdatesCompleted(IBinder client) throws RemoteException;

    void setAutoSendBootUpdatesOnCrash(IBinder client, boolean enabled) throws RemoteException;

    boolean isUpdatePowerState() throws RemoteException;

    boolean sendBsqFirmwareUpdate(String packageName) throws RemoteException;

    boolean sendPendingUpdate() throws RemoteException;

    boolean sendPendingUserUpdate() throws RemoteException;

    boolean sendUpdateCompleted(boolean returnToUi) throws RemoteException;

    boolean sendUpdateProceed(boolean keepPendingUpdate) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTAMX0UpdateService {
        private static final String DESCRIPTOR = "android.os.ISMARTAMX0UpdateService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISMARTAMX0UpdateService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null in this stub, where generated AIDL code
            // wraps it in a proxy.
            return iin instanceof ISMARTAMX0UpdateService ? (ISMARTAMX0UpdateService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
