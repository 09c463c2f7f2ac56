/*
 * Wraps a binder settings service obtained under the name "SMARTSettingsBSqService", exposing
 * board info such as model, product id and device type, typed option get and set calls keyed by
 * the SYSINFO names, and change subscriptions. Every remote call catches RemoteException, logs it
 * and returns a fallback (null, a default, 0 or DEV_TYPE_NA) rather than throwing, so callers must
 * treat those values as possibly meaning a failed call. Listeners subclass
 * OnSettingChangedListener, whose binder stub unwraps each SettingsMessage into a key and value.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.IBinder;
import android.os.IOnSettingChangedListener;
import android.os.ISMARTSettingsBSqService;
import android.os.RemoteException;
import android.os.SettingsMessage;
import android.util.Log;

public final class SMARTBoardSettings {

    private static final String TAG = "SMARTBoardSettings";

    public static final String DEV_TYPE_BSQ = "BSq";
    public static final String DEV_TYPE_GEN5 = "Gen5";
    public static final String DEV_TYPE_MX = "MX";
    public static final String DEV_TYPE_UNKNOWN = "Unknown";
    public static final String DEV_TYPE_NA = "N/A";

    public static final String SYSINFO_BOARD_MODEL = "SMART_SYSINFO_BOARD_MODEL";
    public static final String SYSINFO_BOARD_PRODUCT_ID = "SMART_SYSINFO_BOARD_PRODUCT_ID";
    public static final String SYSINFO_BOARD_SET_DEFAULT_REQ = "SMART_SYSINFO_BOARD_SET_DEFAULT_REQ";
    public static final String SYSINFO_PENTRAY_VERSION = "SMART_SYSINFO_PENTRAY_VERSION";
    public static final String SYSINFO_MCU_VERSION = "SMART_SYSINFO_MCU_VERSION";
    public static final String SYSINFO_TOUCH_CONTROLLER_VERSION = "SMART_SYSINFO_TOUCH_CONTROLLER_VERSION";
    public static final String SYSINFO_SCALER_VERSION = "SMART_SYSINFO_SCALER_VERSION";
    public static final String SYSINFO_SCALER_IP_ADDR = "SMART_SYSINFO_SCALER_IP_ADDR";
    public static final String SYSINFO_SCALER_MAC_ADDR = "SMART_SYSINFO_SCALER_MAC_ADDR";
    public static final String SYSINFO_SCALER_LIC_OPEN_SRC = "SMART_SYSINFO_SCALER_LIC_OPEN_SRC";
    public static final String SYSINFO_SCALER_LIC_IP = "SMART_SYSINFO_SCALER_LIC_IP";
    public static final String SYSINFO_UPDATE_REQ = "SMART_SYSINFO_UPDATE_REQ";
    public static final String SYSINFO_SETTINGS_OOBE_HANDOFF = "SETTINGS_OOBE_HANDOFF";
    public static final String SYSINFO_SETTINGS_OOBE_REPORT = "SETTINGS_OOBE_REPORT";

    private final ISMARTSettingsBSqService mService;

    /**
     * Returns null when the system service is unavailable, so callers must null-check before use,
     * as isBsqPanelType does.
     */
    public static SMARTBoardSettings create(Context context) {
        ISMARTSettingsBSqService service =
                ISMARTSettingsBSqService.Stub.asInterface((IBinder) context.getSystemService("SMARTSettingsBSqService"));
        if(service != null)
           return new SMARTBoardSettings(service);

        return null;
    }

    public SMARTBoardSettings(ISMARTSettingsBSqService service) {
        mService = service;
    }

    public String getBoardModel() {
        // Casts the raw option; a non-String value would throw ClassCastException, and a missing
        // option or a failed call yields null.
        return (String) getOption(SYSINFO_BOARD_MODEL);
    }

    public int getBoardPid() {
        // A missing option or a failed call gives null, which maps to 0; a non-Integer value would
        // fail the cast.
        Integer value = (Integer) getOption(SYSINFO_BOARD_PRODUCT_ID);
        return value != null ? value.intValue() : 0;
    }

    public String getDeviceType() {
        try {
            return mService.getDeviceType();
        } catch (RemoteException err) {
            Log.e(TAG, "Failed get get device type: ", err);
        }

        return DEV_TYPE_NA;
    }

    /**
     * Unlike getOption(String), a null message or a null payload both fall back to defaultValue,
     * as does a RemoteException.
     */
    public Object getOption(String key, Object defaultValue) {
        try {
            SettingsMessage msg = mService.getOption(key);
            if (msg != null) {
                Object value = msg.getObject();
                if (value != null)
                    return value;
            }
        } catch (RemoteException err) {
            Log.e(TAG, "Failed get option object for key: " + key, err);
        }

        return defaultValue;
    }

    public void requestDefaultBoardPid() {
        try {
            // Writes the set-default request key with an integer payload of 0; nothing is
            // returned, and a failure is only logged.
            mService.setOption(new SettingsMessage(SYSINFO_BOARD_SET_DEFAULT_REQ, 0));
        } catch (RemoteException err) {
            Log.e(TAG, "Failed requestDefaultBoardPid: ", err);
        }
    }

    public void setOption(String key, String value) {
        try {
            mService.setOption(new SettingsMessage(key, value));
        } catch (RemoteException err) {
            Log.e(TAG, "Failed set option for key: " + key, err);
        }
    }

    public void subscribe(OnSettingChangedListener listener) {
        try {
            // The listener is passed as its binder stub; failures are only logged, so a caller
            // cannot tell whether registration took effect.
            mService.registerListener(listener);
        } catch (RemoteException err) {
            Log.e(TAG, "Failed subscribe: ", err);
        }
    }

    public void unsubscribe(OnSettingChangedListener listener) {
        try {
            mService.unregisterListener(listener);
        } catch (RemoteException err) {
            Log.e(TAG, "Failed unsubscribe: ", err);
        }
    }

    public void setOption(String key, boolean value) {
        try {
            mService.setOption(new SettingsMessage(key, value));
        } catch (RemoteException err) {
            Log.e(TAG, "Failed set option for key: " + key, err);
        }
    }

    public Object getOption(String key) {
        try {
            SettingsMessage msg = mService.getOption(key);
            if (msg != null) {
                // Returns the payload as it is, possibly null; no default is applied here.
                return msg.getObject();
            }

        } catch (RemoteException err) {
            Log.e(TAG, "Failed get option object for key: " + key, err);
        }

        return null;
    }

    public static boolean isBsqPanelType(Context ctx) {
        // Starts from DEV_TYPE_NA so that a missing service reads as not BSq; a new wrapper is
        // created on every call.
        String deviceType = DEV_TYPE_NA;
        SMARTBoardSettings service = SMARTBoardSettings.create(ctx);
        if (service != null) {
            deviceType = service.getDeviceType();
        }
        return DEV_TYPE_BSQ.equals(deviceType);
    }

    public static abstract class OnSettingChangedListener extends IOnSettingChangedListener.Stub {
        public abstract void onSettingChanged(String key, Object value);

        @Override
        public final void onChanged(SettingsMessage data) {
            if(data != null && data.getKey() != null) {
                onSettingChanged(data.getKey(), data.getObject());
            }
        }
    }
}
