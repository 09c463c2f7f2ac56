/*
 * Binder interface that attaches or detaches a session callback for a named remote service class
 * and process id, each returning a callback.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import remote.ServiceCallback;

public interface IRemoteSessionExtras extends IInterface {


    ServiceCallback attachSession(ServiceCallback serviceCallback, String remoteServiceClassName, int pid, ServiceCallback sessionCallback) throws RemoteException;

    ServiceCallback detachSession(ServiceCallback serviceCallback, String remoteServiceClassName, int pid, ServiceCallback sessionCallback) throws RemoteException;
}
