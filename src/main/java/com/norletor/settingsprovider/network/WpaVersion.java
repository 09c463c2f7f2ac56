package com.norletor.settingsprovider.network;

/**
 * Enumerates all possible values of WPA version.
 * <li> {@link #UNKNOWN},
 * <li> {@link #WPA},
 * <li> {@link #WPA2},
 * <li> {@link #WPA_WPA2},
 */
public enum WpaVersion {
    /**
     * Unknown version of WPA.
     */
    UNKNOWN,

    /**
     * WPA.
     */
    WPA,

    /**
     * WPA2.
     */
    WPA2,
    /**
     * WPA/WPA2.
     */
    WPA_WPA2
}
