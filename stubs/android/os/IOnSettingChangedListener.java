// Stand-in for the display platform's AIDL callback android.os.IOnSettingChangedListener of the board settings service.
package android.os;

public interface IOnSettingChangedListener extends IInterface {
    void onChanged(SettingsMessage data) throws RemoteException;

    abstract class Stub extends Binder implements IOnSettingChangedListener {
        private static final String DESCRIPTOR = "android.os.IOnSettingChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnSettingChangedListener asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null in this stub, where generated AIDL code
            // wraps it in a proxy.
            return iin instanceof IOnSettingChangedListener ? (IOnSettingChangedListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
