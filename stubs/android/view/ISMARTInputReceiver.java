// Stand-in for the display platform's AIDL callback android.view.ISMARTInputReceiver that input events are delivered to.
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISMARTInputReceiver extends IInterface {
    abstract class Stub extends Binder implements ISMARTInputReceiver {
        private static final String DESCRIPTOR = "android.view.ISMARTInputReceiver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null; generated AIDL code wraps them in a proxy.
         */
        public static ISMARTInputReceiver asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISMARTInputReceiver ? (ISMARTInputReceiver) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
