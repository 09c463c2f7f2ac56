// Stand-in for the display platform's AIDL board settings service android.os.ISMARTSettingsBSqService ("SMARTSettingsBSqService").
package android.os;

public interface ISMARTSettingsBSqService extends IInterface {
    String getDeviceType() throws RemoteException;

    SettingsMessage getOption(String key) throws RemoteException;

    void setOption(SettingsMessage message) throws RemoteException;

    void registerListener(IOnSettingChangedListener listener) throws RemoteException;

    void unregisterListener(IOnSettingChangedListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTSettingsBSqService {
        private static final String DESCRIPTOR = "android.os.ISMARTSettingsBSqService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null; generated AIDL code wraps them in a proxy.
         */
        public static ISMARTSettingsBSqService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISMARTSettingsBSqService ? (ISMARTSettingsBSqService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
