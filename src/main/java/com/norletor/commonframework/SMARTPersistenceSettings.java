/*
 * Gates each feature (Bluetooth, Ethernet, IQ mode, mic array, NFC, USB mass storage, Wi-Fi)
 * behind a pair of checks: the storage object decides whether the feature is configurable, and a
 * system property or a Settings value holds its current on or off state. Each getter reports
 * enabled only when the feature is configurable and its stored state is on, with a missing state
 * counting as on. Each setter writes only when the feature is configurable and returns false
 * otherwise. A null storage makes every feature configurable.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.net.Uri;
import android.os.SysProperties;
import android.provider.Settings;

/**
 * 此类对外提供对 SMARTPersistenceStorage 封装后的访问方案
 * 列举了状态发生改变的各种方法。
 */

public final class SMARTPersistenceSettings {
    private final Context mContext;
    private final SMARTPersistenceStorage mPersistenceStorage;

    public SMARTPersistenceSettings(Context context) {
        // The storage may be null; the checks below then treat every feature as configurable.
        this(context, SMARTPersistenceStorage.create(context));
    }

    public SMARTPersistenceSettings(Context context, SMARTPersistenceStorage storage) {
        // Keeps the application context, so the instance does not hold on to an activity or
        // service context passed in.
        mContext = context.getApplicationContext();
        mPersistenceStorage = storage;
    }

    public static Uri getIqModeUri() {
        return Settings.System.getUriFor("smart_iq_mode");
    }

    public static Uri getNfcEnabledUri() {
        return Settings.Global.getUriFor("nfc_enabled");
    }

    public boolean isBluetoothRadioConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isBluetoothRadioEnabled();
    }

    public boolean isBluetoothRadioEnabled() {
        return isBluetoothRadioConfigurable() && SysProperties.getBoolean("persist.cfg.bt_radio", true);
    }

    public boolean isEthernetConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isEthernetEnabled();
    }

    public boolean isEthernetEnabled() {
        return isEthernetConfigurable() && SysProperties.getBoolean("persist.cfg.ethernet", true);
    }

    public boolean isIqConfigurable() {
        // IQ is the one feature whose storage flag is negated: the storage reports it as disabled
        // rather than enabled.
        return mPersistenceStorage == null || !mPersistenceStorage.isIqDisabled();
    }

    public boolean isIqEnabled() {
        // A missing smart_iq_mode setting counts as 1, so IQ is on by default; any nonzero value,
        // such as 2, also counts as on.
        return isIqConfigurable() && Settings.System.getInt(mContext.getContentResolver(), "smart_iq_mode", 1) != 0;
    }

    public boolean isMicArrayConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isMicArrayEnabled();
    }

    public boolean isMicArrayEnabled() {
        return isMicArrayConfigurable() && SysProperties.getBoolean("persist.cfg.mic_array", true);
    }

    public boolean isNfcConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isNfcEnabled();
    }

    public boolean isNfcEnabled() {
        return isNfcConfigurable() && Settings.Global.getInt(mContext.getContentResolver(), "nfc_enabled", 1) != 0;
    }

    public boolean isUsbMassStorageConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isUsbMassStorageEnabled();
    }

    public boolean isUsbMassStorageEnabled() {
        return isUsbMassStorageConfigurable() && SysProperties.getBoolean("persist.cfg.usb_storage", true);
    }

    public boolean isWifiRadioConfigurable() {
        return mPersistenceStorage == null || mPersistenceStorage.isWifiRadioEnabled();
    }

    public boolean isWifiRadioEnabled() {
        return isWifiRadioConfigurable() && SysProperties.getBoolean("persist.cfg.wifi_radio", true);
    }

    public boolean setBluetoothRadioEnabled(boolean enabled) {
        // Returns the property write's result only when the feature is configurable; otherwise
        // nothing is written and false is returned.
        return isBluetoothRadioConfigurable() && SysProperties.setBoolean("persist.cfg.bt_radio", enabled);
    }

    public boolean setEthernetEnabled(boolean enabled) {
        return isEthernetConfigurable() && SysProperties.setBoolean("persist.cfg.ethernet", enabled);
    }

    public boolean setIqEnabled(boolean enabled) {
        if(!isIqConfigurable()) {
            return false;
        }
        // Unlike the property setters, this returns true once the feature is configurable,
        // whatever the Settings write returned.
        Settings.System.putInt(mContext.getContentResolver(), "smart_iq_mode", enabled ? 1 : 0);
        return true;
    }

    public boolean setMicArrayEnabled(boolean enabled) {
        return isMicArrayConfigurable() && SysProperties.setBoolean("persist.cfg.mic_array", enabled);
    }

    public boolean setNfcEnabled(boolean enabled) {
        if(!isNfcConfigurable()) {
            return false;
        }
        Settings.Global.putInt(mContext.getContentResolver(), "nfc_enabled", enabled ? 1 : 0);
        return true;
    }

    public boolean setUsbMassStorageEnabled(boolean enabled) {
        return isUsbMassStorageConfigurable() && SysProperties.setBoolean("persist.cfg.usb_storage", enabled);
    }

    public boolean setWifiRadioEnabled(boolean enabled) {
        return isWifiRadioConfigurable() && SysProperties.setBoolean("persist.cfg.wifi_radio", enabled);
    }
}
