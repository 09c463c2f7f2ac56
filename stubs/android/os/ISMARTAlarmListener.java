// Stand-in for the display platform's AIDL callback android.os.ISMARTAlarmListener of the update service.
package android.os;

public interface ISMARTAlarmListener extends IInterface {
    void onAlarm() throws RemoteException;

    abstract class Stub extends Binder implements ISMARTAlarmListener {
        private static final String DESCRIPTOR = "android.os.ISMARTAlarmListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null; generated AIDL code wraps them in a proxy.
         */
        public static ISMARTAlarmListener asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISMARTAlarmListener ? (ISMARTAlarmListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
