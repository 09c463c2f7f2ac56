/*
 * Wraps a binder service that is looked up through Context.getSystemService under a fixed string
 * name. Each instance method forwards one call to that service; when the call throws
 * RemoteException it logs the error and returns a fixed fallback instead. On failure the
 * hardware-enable queries report true, while isIqDisabled, refreshCache and
 * setSystemUpdateChannelId report false. The static getModuleType chains create and the instance
 * call, so it works without the caller holding an instance.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class SMARTPersistenceStorage {

    private static final String TAG = "SMARTPersistenceStorage";

    /**
     * Only create checks for a missing service; the public constructor stores whatever proxy it is
     * given.
     */
    private final ISMARTPersistenceStorageService mService;

    public SMARTPersistenceStorage(ISMARTPersistenceStorageService mService) {
        this.mService = mService;
    }

    /**
     * Stub.asInterface yields null for a null binder, so a missing system service makes this
     * return null, and callers must check before use.
     */
    public static SMARTPersistenceStorage create(Context context) {
        final ISMARTPersistenceStorageService service = ISMARTPersistenceStorageService.Stub.asInterface(
                (IBinder)context.getSystemService("SMARTPersistenceStorageService"));

        if (service != null) {
            return new SMARTPersistenceStorage(service);
        } else {
            return null;
        }
    }

    public ModuleType getModuleType() {
        try {
            return mService.getModuleType();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get module type: ", e);
            // A failed remote call reports Unknown, the same value the static overload returns
            // when no service exists.
            return ModuleType.Unknown;
        }
    }

    public int getSystemUpdateChannelId() {
        try {
            return mService.getSystemUpdateChannelId();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get system update channel: ", e);
            // -1 comes back here only when the remote call fails.
            return -1;
        }
    }

    public boolean isBluetoothRadioEnabled() {
        try {
            return mService.isBluetoothRadioEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get Bluetooth state: ", e);
            // A failure reports the radio as enabled; the Ethernet, MicArray, NFC, USB mass
            // storage and WiFi queries below use the same true fallback.
            return true;
        }
    }

    public boolean isEthernetEnabled() {
        try {
            return mService.isEthernetEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get Ethernet state: ", e);
            return true;
        }
    }

    public boolean isIqDisabled() {
        try {
            return mService.isIqDisabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get IQ mode: ", e);
            // The fallback is false, so a failure reads as IQ not disabled, matching the
            // enabled-by-default choice of the other queries.
            return false;
        }
    }

    public boolean isMicArrayEnabled() {
        try {
            return mService.isMicArrayEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get MicArray state: ", e);
            return true;
        }
    }

    public boolean isNfcEnabled() {
        try {
            return mService.isNfcEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get NFC state: ", e);
            return true;
        }
    }

    public boolean isUsbMassStorageEnabled() {
        try {
            return mService.isUsbMassStorageEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get USB Mass storage state: ", e);
            return true;
        }
    }

    public boolean isWifiRadioEnabled() {
        try {
            return mService.isWifiRadioEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed get WiFi state: ", e);
            return true;
        }
    }

    public boolean refreshCache() {
        try {
            return mService.refreshCache();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed refresh cache: ", e);
            return false;
        }
    }

    /**
     * False here means either the service refused the change or the remote call failed; the two
     * cases are not told apart.
     */
    public boolean setSystemUpdateChannelId(int channelId) {
        try {
            return mService.setSystemUpdateChannelId(channelId);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed change system update channel: ", e);
            return false;
        }
    }

    /**
     * Creates a new wrapper on each call; if the service is missing, it returns Unknown without
     * making any remote call.
     */
    public static ModuleType getModuleType(Context context) {
        final SMARTPersistenceStorage storage = create(context);
        if (storage != null) {
            return storage.getModuleType();
        } else {
            return ModuleType.Unknown;
        }
    }
}
