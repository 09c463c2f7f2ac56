package com.norletor.commonframework.input;

import android.content.Context;
import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.os.RemoteException;
import android.util.Log;
import android.view.ISMARTInputReceiver;

/**
 * An object that allows a client to register an input receiver with the system,
 * so as to allow notification of input events.
 */
public final class SMARTInputReceiver {

    private static final String TAG = "SMARTInputReceiver";

    private final ISMARTInputFilter mService;

    public SMARTInputReceiver(ISMARTInputFilter service) {
        mService = service;
    }

    /**
     * Retrieve the system input filter service and wrap it.
     * @param context context used to look up the service
     * @return a new receiver helper, or null if the service is not available
     */
    public static SMARTInputReceiver create(Context context) {
        SMARTInputReceiver inst = null;
        // The service is looked up by the name "SMARTInputFilter", and the result is cast directly
        // to IBinder.
        IBinder binder = (IBinder) context.getSystemService("SMARTInputFilter");

        // asInterface returns null for a null binder. When the service is absent, create returns
        // null instead of throwing.
        ISMARTInputFilter service = ISMARTInputFilter.Stub.asInterface(binder);

        if (service != null) {
            inst = new SMARTInputReceiver(service);
        }

        return inst;
    }

    /**
     * Register an implementation for receiving all input events from the system.
     *
     * @param receiver receiver of the input events
     */
    public void register(ISMARTInputReceiver receiver) {
        try {
            // A null filter asks the service for every input event.
            mService.registerInputReceiver(receiver, null);
        } catch (RemoteException re) {
            // Remote failures are logged and swallowed, so the caller cannot tell that
            // registration did not happen.
            Log.e(TAG, "registerReceiver: ", re);
        }
    }

    public void unregister(ISMARTInputReceiver receiver) {
        try {
            mService.unregisterInputReceiver(receiver);
        } catch (RemoteException re) {
            Log.e(TAG, "unregisterReceiver: ", re);
        }
    }

    /**
     * Register an implementation for receiving the input events allowed by the given
     * filter. A filter that allows nothing unregisters the receiver instead; a filter
     * that allows everything registers without a filter.
     *
     * @param receiver receiver of the input events
     * @param limitedInputs filter of the KeyEvent and MotionEvent events to deliver
     */
    public void register(ISMARTInputReceiver receiver, InputEventFilter limitedInputs) {
        try {
            // limitedInputs must be non-null. To receive everything, use register(receiver).
            if (limitedInputs.isAllowedNothing()) {
                Log.w(TAG, "registerReceiver: filter allow nothing");
                mService.unregisterInputReceiver(receiver);
            } else {
                mService.registerInputReceiver(receiver,
                    limitedInputs.isAllowedEverything() ? null : limitedInputs);
            }
        } catch (RemoteException re) {
            Log.e(TAG, "registerReceiver: ", re);
        }
    }
}
