package com.norletor.settingsprovider.network;

/**
 * Enumerates all possible values for security type of Wi-Fi net-work.
 * <li>{@link #UNKNOWN},
 * <li> {@link #WPA},
 * <li> {@link #WPA2_WPA3}
 */
public enum WifiSecurityType {
    /**
     * Unknown security type of wireless network.
     */
    UNKNOWN,
    /**
     * WPA as the pre-shared key security type.
     */
    WPA,
    /**
     * WPA2/WPA3 as the pre-shared key security type.
     */
    WPA2_WPA3
}
