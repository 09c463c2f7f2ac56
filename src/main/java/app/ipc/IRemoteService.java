/*
 * Binder interface to a remote service. Clients register or unregister a callback under a context
 * id, obtain or open sessions of a given type, and read the service version.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import remote.ServiceCallback;

public interface IRemoteService extends IInterface {
    int registerClient(ServiceCallback callback, String contextId, boolean flag) throws RemoteException;

    ServiceCallback obtainSession(ServiceCallback callback, String contextId, int sessionType) throws RemoteException;

    int getVersion() throws RemoteException;

    ServiceCallback openSession(ServiceCallback callback, String contextId, int sessionType) throws RemoteException;

    int unregisterClient(ServiceCallback callback, String contextId, boolean flag) throws RemoteException;
}
