// Stand-in for the display platform's AIDL persistence storage service ISMARTPersistenceStorageService ("SMARTPersistenceStorageService").
package com.norletor.commonframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISMARTPersistenceStorageService extends IInterface {
    ModuleType getModuleType() throws RemoteException;

    int getSystemUpdateChannelId() throws RemoteException;

    boolean setSystemUpdateChannelId(int channelId) throws RemoteException;

    boolean isBluetoothRadioEnabled() throws RemoteException;

    boolean isEthernetEnabled() throws RemoteException;

    boolean isIqDisabled() throws RemoteException;

    boolean isMicArrayEnabled() throws RemoteException;

    boolean isNfcEnabled() throws RemoteException;

    boolean isUsbMassStorageEnabled() throws RemoteException;

    boolean isWifiRadioEnabled() throws RemoteException;

    boolean refreshCache() throws RemoteException;

    /**
     * Lacks the generated onTransact, so calls from other processes reach no method.
     */
    abstract class Stub extends Binder implements ISMARTPersistenceStorageService {
        private static final String DESCRIPTOR = "com.norletor.commonframework.ISMARTPersistenceStorageService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null; generated AIDL code wraps them in a proxy.
         */
        public static ISMARTPersistenceStorageService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISMARTPersistenceStorageService ? (ISMARTPersistenceStorageService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
