/*
 * Reads one Wi-Fi access point's stored fields through the ExtendedOption accessors and turns them
 * into user-facing text: security labels, connection-state summaries and a debug string. If the
 * "config." sub-fields carry a networkID, the constructor builds a WifiConfig from them.
 * getSettingsSummary combines that config with the active flag, the RSSI and the security code to
 * pick one summary. Status text comes first from getDetailedNetworkStatus, which only speaks for
 * CONNECTED, and otherwise from a string array indexed by the DetailedState ordinal. A Preference
 * can be attached with setTag for the caller's own bookkeeping.
 */
package com.norletor.commonnetwork.wifi.model;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonnetwork.R;
import com.norletor.settingsprovider.ExtendedOption;
import com.norletor.settingsprovider.network.WifiSecurityType;
import com.norletor.settingsprovider.network.WpaVersion;

import java.util.Map;
import java.util.Objects;

public class AccessPointInfo extends ExtendedOption {
    public static final int HIGHER_FREQ_24GHZ = 2500;
    public static final int HIGHER_FREQ_5GHZ = 5900;
    public static final int LOWER_FREQ_24GHZ = 2400;
    public static final int LOWER_FREQ_5GHZ = 4900;
    private static final String TAG = "AccessPointInfo";
    public static int[] wifi_signal_attributes = {R.attr.wifi_signal};
    /**
     * Set through setTag and handed back by getTag; nothing else in this class reads it.
     */
    private Preference pref;
    /**
     * Stays null unless the constructor found a networkID among the config fields, which is why
     * networkId() and getSettingsSummary both check it for null.
     */
    private WifiConfig wifiConfig;
    public static final int[] STATE_SECURED = {R.attr.state_encrypted};
    public static final int[] STATE_NONE = new int[0];

    /**
     * String concatenation turns a null argument into the text null, so null yields "null" inside
     * quotes rather than throwing.
     */
    public static String convertToQuotedString(String str) {
        return '\"' + str + '\"';
    }

    public void saveWifiState(Bundle savedState) {
    }

    public AccessPointInfo(String prefix, Map<String, Object> store) {
        super(prefix, store);
        // Must run after super so the store is in place; the returned map becomes the WifiConfig's
        // own store.
        Map<String, Object> configStore = separateFields("config.");
        Object networkID = configStore.get("networkID");
        // Without a networkID no config is built, so networkId() returns -1 and getSettingsSummary
        // takes its no-config branches.
        if (networkID != null) {
            this.wifiConfig = new WifiConfig(networkID.toString(), configStore);
        }
    }

    private boolean isPrivateDnsBroken() {
        return getBoolean("isPrivateDnsBroken", false);
    }

    private boolean hasCapabilityValidated() {
        return getBoolean("validatedCapability", false);
    }

    private boolean hasCapabilityPartialConnectivity() {
        return getBoolean("partialConnectivityCapability", false);
    }

    private boolean hasCapabilityCaptivePortal() {
        return getBoolean("captivePortalCapability", false);
    }

    /**
     * Only a CONNECTED state yields text here, checked in priority order: captive portal, then
     * partial connectivity, then not validated. Within not validated, a broken private DNS
     * outranks the plain no-internet message. A validated connection with neither the portal nor
     * the partial flag returns null, so callers fall back to the status array.
     */
    private String getDetailedNetworkStatus(Context context, DetailedState state) {
        if (state == DetailedState.CONNECTED) {
            if (hasCapabilityCaptivePortal()) {
                return context.getString(R.string.network_available_sign_in);
            }
            if (hasCapabilityPartialConnectivity()) {
                return context.getString(R.string.wifi_limited_connection);
            }
            if (!hasCapabilityValidated()) {
                if (isPrivateDnsBroken()) {
                    return context.getString(R.string.private_dns_broken);
                }
                return context.getString(R.string.wifi_no_internet);
            }
        }
        return null;
    }

    public String getStateSummary(Context context, DetailedState state) {
        String[] wifiStatus = context.getResources().getStringArray(R.array.wifi_status);
        if (state == null) {
            return "";
        }
        String detailedNetworkStatus = getDetailedNetworkStatus(context, state);
        if (detailedNetworkStatus != null) {
            return detailedNetworkStatus;
        }
        // The DetailedState ordinal indexes the wifi_status array directly, so the array order
        // must follow the enum. An ordinal past the end or an empty entry gives an empty summary
        // rather than an exception.
        int stateMsgIndex = state.ordinal();
        if (stateMsgIndex >= wifiStatus.length || wifiStatus[stateMsgIndex].length() == 0) {
            return "";
        }
        return wifiStatus[stateMsgIndex];
    }

    /**
     * Uses substring checks on the capabilities text, and "WPA2-PSK" does not contain "WPA-PSK".
     * So "[WPA2-PSK-CCMP]" gives WPA2, while "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" sets both flags and
     * gives WPA_WPA2.
     */
    private WpaVersion getPskType() {
        String cap = getString("capabilities");
        if (cap == null) {
            return WpaVersion.UNKNOWN;
        }
        boolean wpa = cap.contains("WPA-PSK");
        boolean wpa2 = cap.contains("WPA2-PSK");
        boolean wpa3 = cap.contains("RSN-SAE");
        if (wpa2 && wpa) {
            return WpaVersion.WPA_WPA2;
        }
        if (wpa2) {
            return WpaVersion.WPA2;
        }
        if (wpa) {
            return WpaVersion.WPA;
        }
        // An SAE-only string such as "[RSN-SAE-CCMP]" returns UNKNOWN quietly; any other string
        // that matched nothing is logged first.
        if (!wpa3) {
            Log.w(TAG, "Received abnormal flag string: " + cap);
        }
        return WpaVersion.UNKNOWN;
    }

    private WifiSecurityType getEapType() {
        String cap = getString("capabilities");
        if (cap == null) {
            return WifiSecurityType.UNKNOWN;
        }
        // RSN-EAP is tested first, so capabilities listing both RSN-EAP and WPA-EAP report
        // WPA2_WPA3.
        if (cap.contains("RSN-EAP")) {
            return WifiSecurityType.WPA2_WPA3;
        }
        if (cap.contains("WPA-EAP")) {
            return WifiSecurityType.WPA;
        }
        return WifiSecurityType.UNKNOWN;
    }

    /**
     * Maps the numeric security code to a label, with concise choosing the short resource. Codes 2
     * and 3 refine the label from the capabilities text and fall back to generic wording when that
     * text is missing or unrecognised. Codes outside 1 to 5, including 0, give an empty concise
     * label but the full none label.
     */
    public String getSecurityString(Context context, boolean concise) {
        switch (getSecurity()) {
            case 1:
                return concise ? context.getString(R.string.wifi_security_short_wep) : context.getString(R.string.wifi_security_wep);
            case 2:
                switch (getPskType()) {
                    case WPA:
                        return concise ? context.getString(R.string.wifi_security_short_wpa) : context.getString(R.string.wifi_security_wpa);
                    case WPA2:
                        return concise ? context.getString(R.string.wifi_security_short_wpa2) : context.getString(R.string.wifi_security_wpa2);
                    case WPA_WPA2:
                        return concise ? context.getString(R.string.wifi_security_short_wpa_wpa2) : context.getString(R.string.wifi_security_wpa_wpa2);
                    default:
                        return concise ? context.getString(R.string.wifi_security_short_psk_generic) : context.getString(R.string.wifi_security_psk_generic);
                }
            case 3:
                switch (getEapType()) {
                    case WPA:
                        return concise ? context.getString(R.string.wifi_security_short_eap_wpa) : context.getString(R.string.wifi_security_eap_wpa);
                    case WPA2_WPA3:
                        return concise ? context.getString(R.string.wifi_security_short_eap_wpa2_wpa3) : context.getString(R.string.wifi_security_eap_wpa2_wpa3);
                    default:
                        return concise ? context.getString(R.string.wifi_security_short_eap) : context.getString(R.string.wifi_security_eap);
                }
            case 4:
                return concise ? context.getString(R.string.wifi_security_short_owe) : context.getString(R.string.wifi_security_owe);
            case 5:
                return concise ? context.getString(R.string.wifi_security_short_sae) : context.getString(R.string.wifi_security_sae);
            default:
                return concise ? "" : context.getString(R.string.wifi_security_none);
        }
    }

    public int networkId() {
        if (wifiConfig == null) {
            return -1;
        }
        return wifiConfig.getNetworkID();
    }

    /**
     * Codes 0 and 4 both count as unsecured here, even though 4 has its own label in
     * getSecurityString.
     */
    public boolean isSecured() {
        return getSecurity() != 0 && getSecurity() != 4;
    }

    /**
     * The flag queries each pass a different power of two to getFlag: 1, 2, 4, 8, and 16 for
     * isActive.
     */
    public boolean isConnectable() {
        return getFlag(1);
    }

    public boolean isEphemeral() {
        return getFlag(8);
    }

    public boolean isSaved() {
        return getFlag(4);
    }

    public boolean isEditable() {
        return getFlag(2);
    }

    public String getSsidStr() {
        return getSsid();
    }

    public String getBssid() {
        return getString("bssid");
    }

    public String getConfigName() {
        return getString("configName");
    }

    public String getSavedNetworkSummary() {
        return "Saved network summary";
    }

    public int getLevel() {
        return getInteger("level", 0);
    }

    public String getSsid() {
        return getString("ssid");
    }

    public int getSecurity() {
        return getInteger("security", 0);
    }

    /**
     * Returns null only when no state is stored; a stored name that valueOf rejects becomes
     * DISCONNECTED instead.
     */
    public DetailedState getDetailedState() {
        String name = getString("detailedState");
        if (name == null) {
            return null;
        }
        try {
            return DetailedState.valueOf(name);
        } catch (Exception e) {
            Log.d(TAG, "Unable to determine detailed state: " + e);
            return DetailedState.DISCONNECTED;
        }
    }

    public Preference getTag() {
        return this.pref;
    }

    public void setTag(Preference pref) {
        this.pref = pref;
    }

    public WifiConfig getConfig() {
        return this.wifiConfig;
    }

    /**
     * Integer.MAX_VALUE marks a missing RSSI, which getSettingsSummary reports as not in range.
     */
    private int getRssi() {
        return getInteger("RSSI", Integer.MAX_VALUE);
    }

    /**
     * The first matching branch wins. An active point without Passpoint reports its live state
     * through getSummary, and a Passpoint config appends nothing, giving an empty string. An
     * inactive point falls through the no-internet, disabled-selection, out-of-range and finally
     * remembered-plus-security checks.
     */
    private String getSettingsSummary(Context context, WifiConfig config) {
        StringBuilder summary = new StringBuilder();
        if (isActive() && config != null && config.isPasspoint()) {
        } else if (isActive()) {
            summary.append(getSummary(context, getDetailedState(), isEphemeral()));
        } else if (config != null && config.isPasspoint()) {
        } else {
            if (config != null && config.hasNoInternetAccess()) {
                int messageID = config.isNetworkPermanentlyDisabled() ? R.string.wifi_no_internet_no_reconnect : R.string.wifi_no_internet;
                summary.append(context.getString(messageID));
            } else if (config != null && config.getStatus() == 1 && config.getNetworkSelectionDisableReason() != 0) {
                // Reasons 4 and 5 share the network-failure text, and any reason outside 3 to 6
                // gets the generic disabled text.
                switch (config.getNetworkSelectionDisableReason()) {
                    case 3:
                        summary.append(context.getString(R.string.wifi_disabled_password_failure));
                        break;
                    case 4:
                    case 5:
                        summary.append(context.getString(R.string.wifi_disabled_network_failure));
                        break;
                    case 6:
                        summary.append(context.getString(R.string.wifi_disabled_no_reconnect));
                        break;
                    default:
                        summary.append(context.getString(R.string.wifi_disabled_generic));
                        break;
                }
            } else if (getRssi() == Integer.MAX_VALUE) {
                summary.append(context.getString(R.string.wifi_not_in_range));
            } else {
                if (config != null) {
                    summary.append(context.getString(R.string.wifi_remembered));
                }
                // A secured point puts the short label into the wifi_secured_with template. An
                // open point shows the full label instead, since the concise label for code 0 is
                // empty.
                if (getSecurity() != 0) {
                    String security = getSecurityString(context, true);
                    summary.append(context.getString(R.string.wifi_secured_with, security));
                } else {
                    summary.append(getSecurityString(context, false));
                }
            }
        }
        return summary.toString();
    }

    public boolean isActive() {
        return getFlag(16);
    }

    public WifiInfo getInfo() {
        return null;
    }

    public String getMacAddress() {
        return getString("mac_address");
    }

    public String getIpAddress() {
        return getString("ip_address");
    }

    /**
     * A null other counts as changed. Only SSID, level, security, detailed state and IP address
     * are compared, so a change in BSSID or in any flag alone returns false.
     */
    public boolean isStateChangedForUpdate(AccessPointInfo another) {
        return another == null || !Objects.equals(getSsidStr(), another.getSsidStr()) || getLevel() != another.getLevel() || getSecurity() != another.getSecurity() || getDetailedState() != another.getDetailedState() || !Objects.equals(getIpAddress(), another.getIpAddress());
    }

    public String getSummary(Context context) {
        return getSettingsSummary(context, getConfig());
    }

    public String getSummary(Context context, DetailedState state, boolean isEphemeral) {
        return getSummary(context, null, state, isEphemeral, null);
    }

    public String getSummary(Context context, DetailedState state, boolean isEphemeral, String passpointProviderFriendlyName) {
        return getSummary(context, null, state, isEphemeral, passpointProviderFriendlyName);
    }

    /**
     * With ssid null, a CONNECTED state first prefers a Passpoint provider name, then the
     * ephemeral wording. A non-null ssid skips both and picks the wifi_status_with_ssid array,
     * whose entry receives the ssid through String.format. For a null ssid the wifi_status entry
     * is formatted with a null argument, which only shows if the entry contains a placeholder.
     */
    public String getSummary(Context context, String ssid, DetailedState state, boolean isEphemeral, String passpointProviderFriendlyName) {
        if (state == DetailedState.CONNECTED && ssid == null) {
            if (!TextUtils.isEmpty(passpointProviderFriendlyName)) {
                return String.format(context.getString(R.string.connected_via_passpoint), passpointProviderFriendlyName);
            }
            if (isEphemeral) {
                return context.getString(R.string.connected_via_wfa);
            }
        }
        String detailedNetworkStatus = getDetailedNetworkStatus(context, state);
        if (detailedNetworkStatus != null) {
            return detailedNetworkStatus;
        }
        String[] wifiStatus = context.getResources().getStringArray(ssid == null ? R.array.wifi_status : R.array.wifi_status_with_ssid);
        // Checked after getDetailedNetworkStatus, which returns null for a null state, so a null
        // state still ends with an empty string.
        if (state == null) {
            return "";
        }
        int stateMsgIndex = state.ordinal();
        if (stateMsgIndex >= wifiStatus.length || wifiStatus[stateMsgIndex].length() == 0) {
            return "";
        }
        return String.format(wifiStatus[stateMsgIndex], ssid);
    }

    @Override
    public String toString() {
        // For example, a saved, active, connected point "Home" with security 2 and network id 5
        // prints AccessPoint(Home,saved,active (CONNECTED),2, id: 5).
        StringBuilder builder = new StringBuilder();
        builder.append("AccessPoint(").append(getSsid());
        if (isSaved()) {
            builder.append(',').append("saved");
        }
        if (isActive()) {
            builder.append(',').append("active").append(" (").append(getDetailedState()).append(")");
        }
        if (isEphemeral()) {
            builder.append(',').append("ephemeral");
        }
        if (isConnectable()) {
            builder.append(',').append("connectable");
        }
        if (getSecurity() != 0) {
            builder.append(',').append(getSecurity());
        }
        builder.append(", id: ").append(networkId());
        builder.append(')');
        return builder.toString();
    }
}
