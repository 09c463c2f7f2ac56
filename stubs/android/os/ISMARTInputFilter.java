// Stand-in for the display platform's AIDL input filter service android.os.ISMARTInputFilter ("SMARTInputFilter").
package android.os;

import android.view.ISMARTInputReceiver;

import com.norletor.commonframework.input.InputEventFilter;

public interface ISMARTInputFilter extends IInterface {
    /** A null filter delivers every input event. */
    void registerInputReceiver(ISMARTInputReceiver receiver, InputEventFilter filter) throws RemoteException;

    void unregisterInputReceiver(ISMARTInputReceiver receiver) throws RemoteException;

    abstract class Stub extends Binder implements ISMARTInputFilter {
        private static final String DESCRIPTOR = "android.os.ISMARTInputFilter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null; generated AIDL code wraps them in a proxy.
         */
        public static ISMARTInputFilter asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISMARTInputFilter ? (ISMARTInputFilter) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
