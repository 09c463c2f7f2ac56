/*
 * Bridges Wi-Fi screens and a settings content provider. Connecting, forgetting and saving are
 * sent as ContentResolver.update calls to paths under one provider authority. Access points and
 * certificate aliases are read back as cursors and turned into lists. accessPointToBundle flattens
 * an access point into a Bundle, and bundleToWifiConfig builds a WifiConfig back from a Bundle
 * using the same keys; saveConfig then pushes that config through toContentValues. The only shared
 * state is static constants and two precompiled patterns, so the methods need no call order beyond
 * that data flow.
 */
package app.wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;
import com.norletor.commonnetwork.wifi.model.WifiConfig;
import com.norletor.settingsprovider.SettingsUri;
import com.norletor.settingsprovider.network.EnterpriseConfigInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and constants; the class is final and keeps no instance state.
 */
public final class WifiUtils {
    private static final String TAG = "WifiUtils";
    private static final String WIFI_SETTINGS_PROVIDER_PATH = "com.norletor.networksettingsprovider.status";
    private static final String WIFI_CONNECT_SETTING_PATH = "Settings/ConnectWifiConfig";
    private static final String WIFI_FORGET_SETTING_PATH = "Settings/ForgetWifiConfig";
    private static final String ACCESS_POINT_SETTING_PATH = "Settings/WifiAccessPoints";
    private static final String SAVE_WIFI_CONFIG_SETTING_PATH = "Settings/SaveWifiConfig";
    /**
     * The string keys from here down name Bundle entries shared by accessPointToBundle and
     * bundleToWifiConfig, so renaming one breaks the round trip between them.
     */
    private static final String EAP_ANONYMOUS_IDENTITY = "anonymousIdentity";
    private static final String DOMAIN_SUFFIX_MATCH = "domainSuffixMatch";
    private static final String FIELD_CA_CERT_SELECTION = "field_ca_cert_selection";
    private static final String CA_PATH = "caPath";
    private static final String DEFAULT_CA_PATH = "/system/etc/security/cacerts";
    private static final String CA_CERT_ALIAS = "caCertificateAlias";
    private static final String EAP_CLIENT_CERT_ALIAS = "clientCertAlias";
    private static final String EAP_IDENTITY = "identity";
    private static final String EAP_METHOD = "eapMethod";
    private static final String EAP_PHASE2_METHOD = "phase2Method";
    private static final String KEY_FLAG_SAVED = "flag_saved";
    private static final String KEY_FLAG_ACTIVE = "flag_active";
    private static final String KEY_FLAG_EPHEMERAL = "flag_ephemeral";
    private static final String KEY_FLAG_NEW = "flag_new";
    private static final String SECURITY = "security";
    private static final String KEY_HIDDEN_SSID = "hiddenSSID";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_NETWORK_ID = "networkID";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_SPEED = "field_speed";
    private static final String KEY_FREQUENCY = "field_frequency";
    private static final String KEY_DETAILED_STATE = "detailedState";
    private static final String KEY_SUMMARY = "summary";
    private static final String SECURITY_STRING = "field_security_string";
    /**
     * Accepts the empty string, or labels of letters and digits where each hyphen or dot sits
     * between two such runs: "a-b.c" matches, while "a--b", "-a" and "a." do not.
     */
    private static final Pattern hostPattern = Pattern
            .compile("^$|^[a-zA-Z0-9]+(\\-[a-zA-Z0-9]+)*(\\.[a-zA-Z0-9]+(\\-[a-zA-Z0-9]+)*)*$");
    /**
     * Same label rules as hostPattern, but '*' also counts as a label character and
     * comma-separated entries are allowed, so "*.a.b,c" matches; the empty string is also
     * accepted.
     */
    private static final Pattern hostListPattern = Pattern
            .compile("^$|^[a-zA-Z0-9*]+(\\-[a-zA-Z0-9*]+)*(\\.[a-zA-Z0-9*]+(\\-[a-zA-Z0-9*]+)*)*(,[a-zA-Z0-9*]+(\\-[a-zA-Z0-9*]+)*(\\.[a-zA-Z0-9*]+(\\-[a-zA-Z0-9*]+)*)*)*$");

    /**
     * Returns true only when a password entry existed and was removed; a bundle without one is
     * left unchanged and gives false.
     */
    public static boolean removePassword(Bundle savedState) {
        boolean isModified = true;
        if (savedState.containsKey(KEY_PASSWORD)) {
            savedState.remove(KEY_PASSWORD);
        } else {
            isModified = false;
        }
        return isModified;
    }

    // Connect by network ID
    public static void connectByNetworkId(Context context, int networkID) {
        Log.d(TAG, "connectByNetworkID() networkID: " + networkID);
        // The id goes through toContentValues, so it is stored as an Integer value rather than
        // text.
        Map<String, Object> strConfig = new HashMap<>();
        strConfig.put(KEY_NETWORK_ID, networkID);
        // Passes no selection, so the target is identified only by the URI path and the values.
        context.getContentResolver().update(
                Uri.parse("content://" + WIFI_SETTINGS_PROVIDER_PATH + "/" + WIFI_CONNECT_SETTING_PATH),
                toContentValues(strConfig),
                null,null);


    }

    // Connect by SSID
    public static void connectBySsid(Context context, String ssid) {
        Log.d(TAG, "connectBySSID: " + ssid);
        ContentValues values = new ContentValues();
        values.put(KEY_SSID, ssid);
        context.getContentResolver().update(
                Uri.parse("content://" + WIFI_SETTINGS_PROVIDER_PATH + "/" + WIFI_CONNECT_SETTING_PATH),
                values, null, null);
    }

    // Forget network by network id
    public static void forgetByNetworkId(Context context, int networkID) {
        Log.d(TAG, "forgetByNetworkID: " + networkID);
        ContentValues values = new ContentValues();
        values.put(KEY_NETWORK_ID, networkID);
        context.getContentResolver().update(
                Uri.parse("content://" + WIFI_SETTINGS_PROVIDER_PATH + "/" + WIFI_FORGET_SETTING_PATH),
                values ,null,null);
    }

    /**
     * Each row becomes one AccessPointInfo; a null cursor gives an empty list, and exceptions from
     * the query are not caught here.
     */
    public static List<AccessPointInfo> getAvailableAccessPoints(Context context) {
        Log.w(TAG, "getAvailableAccessPoints using query");
        List<AccessPointInfo> accessPoints = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://" + WIFI_SETTINGS_PROVIDER_PATH + "/" + ACCESS_POINT_SETTING_PATH+ "/options"),
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, Object> strConfig = new HashMap<>();
                    // Every column is read as a string whatever its stored type, and columns whose
                    // name or value is null are left out of the map.
                    for (int i = 0; i < cursor.getColumnCount(); ++i) {
                        String name = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        if (name != null && value != null) {
                            strConfig.put(name, value);
                        }
                    }
                    // Every entry gets the same fixed first argument, and only the column map
                    // differs per row.
                    accessPoints.add(new AccessPointInfo("test", strConfig));
                }
            }

        } finally {
            // Closing in finally releases the cursor even when building an AccessPointInfo throws.
            if (cursor != null) {
                cursor.close();
            }

        }
        return accessPoints;
    }

    /**
     * A null access point yields a bundle marked as new, with security 0 and an empty SSID, so
     * bundleToWifiConfig can still read both keys.
     */
    public static Bundle accessPointToBundle(Context context, AccessPointInfo accessPoint) {
        Bundle savedState = new Bundle();
        final int security;
        final String scanResultSsid;

        if (accessPoint != null) {
            security = accessPoint.getSecurity();
            scanResultSsid = (!TextUtils.isEmpty(accessPoint.getSsid())) ? accessPoint.getSsid() : "";

            savedState.putBoolean(KEY_FLAG_SAVED, accessPoint.isSaved());
            savedState.putBoolean(KEY_FLAG_ACTIVE, accessPoint.isActive());
            savedState.putBoolean(KEY_FLAG_EPHEMERAL, accessPoint.isEphemeral());

            if (accessPoint.isSaved()) {
                // The network id is written only for saved networks; bundleToWifiConfig uses its
                // presence to prefer the id over the SSID.
                savedState.putInt(KEY_NETWORK_ID, accessPoint.networkId());
            }

            final NetworkInfo.DetailedState detailedState;
            if (accessPoint.getDetailedState() != null) {
                detailedState = accessPoint.getDetailedState();
            } else {
                // A missing state is treated as DISCONNECTED, and the same value is used for both
                // the stored name and the summary text.
                detailedState = NetworkInfo.DetailedState.DISCONNECTED;
            }
            savedState.putString(KEY_DETAILED_STATE, detailedState.name());
            savedState.putString(KEY_SUMMARY, accessPoint.getSummary(context, detailedState,
                    accessPoint.isEphemeral()));
            savedState.putInt(KEY_LEVEL, accessPoint.getLevel());
            savedState.putString(SECURITY_STRING,
                    accessPoint.getSecurityString(context, /* concise */ false));

            final WifiInfo info = accessPoint.getInfo();
            // Speed and frequency fall back to -1 when no WifiInfo is attached.
            savedState.putInt(KEY_SPEED, (info != null) ? info.getLinkSpeed() : -1);
            savedState.putInt(KEY_FREQUENCY, (info != null) ? info.getFrequency() : -1);

            // saved info
            final WifiConfig wifiConfig = accessPoint.getConfig();
            if (wifiConfig != null) {
                final EnterpriseConfigInfo enterpriseConfig = wifiConfig.enterpriseConfig;
                // Enterprise fields are written only when both the config and its enterprise part
                // exist; they feed the EAP keys read in the security 3 and 6 branches of
                // bundleToWifiConfig.
                if (enterpriseConfig != null) {
                    savedState.putInt(EAP_METHOD, enterpriseConfig.getEapMethod());
                    savedState.putInt(EAP_PHASE2_METHOD, enterpriseConfig.getPhase2Method());
                    // The CA path key is written only when a path is set, because toString would
                    // otherwise be called on null.
                    if(enterpriseConfig.getCaPath() != null)
                        savedState.putString(CA_PATH, enterpriseConfig.getCaPath().toString());
                    savedState.putStringArray(CA_CERT_ALIAS,
                            enterpriseConfig.getCaCertificateAliases());
                    savedState.putString(DOMAIN_SUFFIX_MATCH, enterpriseConfig.getDomainSuffixMatch());
                    savedState.putString(EAP_CLIENT_CERT_ALIAS, enterpriseConfig.getClientCertificateAlias());
                    savedState.putString(EAP_IDENTITY, enterpriseConfig.getIdentity());
                    savedState.putString(EAP_ANONYMOUS_IDENTITY, enterpriseConfig.getAnonymousIdentity());
                }
            }
        } else {
            savedState.putBoolean(KEY_FLAG_NEW, true);
            scanResultSsid = "";
            security = 0;
        }
        savedState.putInt(SECURITY, security);
        savedState.putString(KEY_SSID, scanResultSsid);
        return savedState;
    }

    // gets cert aliases depending on prefix
    public static List<String> getCertificates(Context context, String prefix) {
        Log.w(TAG, "getCertificates() Querying wifi certificates");
        List<String> namesList = new ArrayList<>();

        Cursor cursor = null;
        // The prefix is appended after an underscore; a prefix of "x" gives the alias
        // "CertsByPrefix_x", which is turned into a URI with "options" as its last segment.
        String alias = "CertsByPrefix" + "_" + prefix;
        Uri devicesUri = SettingsUri.buildSettingUri(Uri.parse("content://" + WIFI_SETTINGS_PROVIDER_PATH),
                null, alias);
        devicesUri = devicesUri.buildUpon().appendPath("options").build();
        int id = -1;
        try {
            cursor = context.getContentResolver().query(devicesUri,
                    null, null, null, null);

            // An empty cursor skips the loop and returns an empty list.
            if (cursor != null && cursor.getCount()!=0) {
                id = cursor.getColumnIndex("id");
                Log.d(TAG, "getCertificates() Received names from cursor: " + Arrays.toString(cursor.getColumnNames()));
                while (cursor.moveToNext()) {
                    // When no "id" column exists the index is -1, so the loop stops on its first
                    // row and nothing is collected.
                    if (id < 0) {
                        Log.w(TAG, "getCertificates() Unable to read index from list.");
                        break;
                    }
                    String name = cursor.getString(id);
                    if (name != null)
                        namesList.add(name);
                }
            }
        }catch (Exception e){
            // Any failure is logged and swallowed, and whatever names were collected before it are
            // still returned.
            Log.d(TAG, "getCertificates() Error has occurred during retrieving certificates!");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return namesList;
    }

    private static ContentValues toContentValues(Map<String, Object> properties) {
        Log.w(TAG, "getContentValuesFromMap()");
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            Object value = property.getValue();
            String key = property.getKey();
            // Keys are checked by substring, so "password" and any key containing it have their
            // values masked in the log line below.
            boolean isSensitive = key.contains(KEY_PASSWORD) || key.contains("wepKeys") ||
                    key.contains("preSharedKey");
            Log.d(TAG, "Converting: " + key +"=" +(isSensitive ? "<removed>" : value));

            // Null values are skipped after being logged, so the key is absent from the result
            // rather than stored as null.
            if (value == null) {
                continue;
            }

            // Long, Integer and Boolean keep their types; everything else goes through toString,
            // so a Double 1.5 becomes "1.5".
            if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else {
                // any other type is stored as its string form
                values.put(key, value.toString());
            }
        }
        return values;
    }

    public static boolean isEnhancedOpenSupported(WifiManager mWifiManager) {
        // The && short-circuits, so the manager method is called only on API level Q or later,
        // where it exists; older levels always get false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && mWifiManager.isEnhancedOpenSupported();
    }

    public static boolean isWpa3SaeSupported(WifiManager mWifiManager) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && mWifiManager.isWpa3SaeSupported();
    }

    public static boolean isWpa3SuiteBSupported(WifiManager mWifiManager) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && mWifiManager.isWpa3SuiteBSupported();
    }

    /**
     * Returns an empty default config for a null bundle, but null for a security value that no
     * case handles.
     */
    public static WifiConfig bundleToWifiConfig(Bundle bundle) {
        WifiConfig config = new WifiConfig();
        if (bundle == null) {
            Log.e(TAG," bundle == null ");
            return config;
        }

        final int security;
        final String password;

        // With a network id present, the SSID and hidden flag are ignored, and the id alone
        // identifies the network.
        if (bundle.containsKey(KEY_NETWORK_ID)) {
            config.setNetworkID(bundle.getInt(KEY_NETWORK_ID));
        } else {
            if (bundle.containsKey(KEY_SSID)) {
                config.setSSID(AccessPointInfo.convertToQuotedString(bundle.getString(KEY_SSID)));
            }
            if (bundle.containsKey(KEY_HIDDEN_SSID)) {
                config.setHiddenSSID(bundle.getBoolean(KEY_HIDDEN_SSID));
            }
        }

        final boolean forSave;
        // Marks whether the source network was saved, which only matters for CA certificate
        // selection 1 below.
        forSave = bundle.getBoolean(KEY_FLAG_SAVED, /* default= */ false);

        // A missing security key reads as 0, and a missing password as null.
        security = bundle.getInt(SECURITY, /* default= */ 0);
        password = bundle.getString(KEY_PASSWORD, /* defaultValue= */ null);
        Log.d(TAG, "Security type " + security);

        switch (security) {
            case 0:
                config.setAllowedKeyManagementBit(0);
                break;

            case 1:
                config.setAllowedKeyManagementBit(0);
                config.setAllowedAuthAlgorithmsBit(0);
                config.setAllowedAuthAlgorithmsBit(1);
                // An empty or null password leaves the key slot untouched. Any other key is stored
                // as is only when it is hex of one of those lengths, so "abc" is stored as
                // "\"abc\"".
                if (!TextUtils.isEmpty(password)) {
                    int length = password.length();
                    // WEP-40, WEP-104 and WEP-232 hex keys
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        config.setWepKeys(0, password);
                    } else {
                        config.setWepKeys(0, '"' + password + '"');
                    }
                }
                break;

            case 2:
                config.setAllowedKeyManagementBit(1);
                if (!TextUtils.isEmpty(password)) {
                    // Exactly 64 hex characters are stored raw, and anything else is wrapped in
                    // quotes, so a 63-character hex string still gets quoted.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.setPreSharedKey(password);
                    } else {
                        config.setPreSharedKey('"' + password + '"');
                    }
                }
                break;

            case 6:
                config.setAllowedProtocolsBit(1);
                config.setAllowedKeyManagementBit(10);
                config.setAllowedPairwiseCiphersBit(3);
                config.setAllowedGroupCiphersBit(5);
                config.setAllowedGroupManagementCiphersBit(2);
                // falls through to the enterprise setup below
            case 3:
                config.setAllowedKeyManagementBit(2);
                config.setAllowedKeyManagementBit(3);

                // A fresh enterprise config replaces any earlier one; a missing EAP method or
                // phase-2 key reads as 0.
                config.enterpriseConfig = new EnterpriseConfigInfo();
                config.enterpriseConfig.setEapMethod(bundle.getInt(EAP_METHOD));
                config.enterpriseConfig.setPhase2Method(bundle.getInt(EAP_PHASE2_METHOD));

                // Both CA settings are reset so that only the selection branch below decides which
                // one, if any, is set.
                config.enterpriseConfig.setCaCertificateAliases(null);
                config.enterpriseConfig.setCaPath(null);

                final String domainSuffixMatch = bundle.getString(DOMAIN_SUFFIX_MATCH);
                config.enterpriseConfig.setDomainSuffixMatch(domainSuffixMatch);

                // A missing selection reads as 0, which lands in the default branch and copies the
                // alias array.
                int selection = bundle.getInt(FIELD_CA_CERT_SELECTION);
                switch (selection) {
                    case 1:
                        if (forSave) {
                            // Only update the ca cert to the existing one if the network is
                            // saved.
                            config.enterpriseConfig.setCaCertificateAliases(bundle.getStringArray(CA_CERT_ALIAS));
                        }
                        break;
                    case 2:
                        config.enterpriseConfig.setCaPath(DEFAULT_CA_PATH);
                        break;
                    // Selection 3 leaves both the CA aliases and the CA path null.
                    case 3:
                        break;
                    default:
                        final String[] caCertificateAliases = bundle.getStringArray(CA_CERT_ALIAS);
                        config.enterpriseConfig.setCaCertificateAliases(caCertificateAliases);
                        break;
                }
                final String clientCertificateAlias = bundle.getString(EAP_CLIENT_CERT_ALIAS);
                config.enterpriseConfig.setClientCertificateAlias(clientCertificateAlias);
                config.enterpriseConfig.setIdentity(bundle.getString(EAP_IDENTITY));
                config.enterpriseConfig.setAnonymousIdentity(bundle.getString(EAP_ANONYMOUS_IDENTITY));
                // Only null is skipped, so an empty-string password is still set on the enterprise
                // config.
                if (password != null) {
                    config.enterpriseConfig.setPassword(password);
                }
                break;
            case 4:
            case 5:
                config.setAllowedProtocolsBit(1);
                // Both values share this block and differ only in the key management bit: 8 for
                // security 5 and 9 for security 4.
                config.setAllowedKeyManagementBit(security == 5 ? 8 : 9);
                config.setAllowedPairwiseCiphersBit(2);
                config.setAllowedPairwiseCiphersBit(3);
                config.setAllowedGroupCiphersBit(3);
                config.setAllowedGroupCiphersBit(5);
                config.setRequirePmf(true);
                // Same rule as case 2: 64 hex characters are stored raw, and other non-empty
                // passwords are quoted.
                if (!TextUtils.isEmpty(password)) {
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        config.setPreSharedKey(password);
                    } else {
                        config.setPreSharedKey('"' + password + '"');
                    }
                }
                break;

            default:
                return null;
        }
        return config;
    }

    public static boolean isValidHost(String host) {
        // Rejects null and the empty string explicitly, even though hostPattern alone would accept
        // an empty string.
        return host != null && !host.equals("") && hostPattern.matcher(host).matches();
    }

    public static boolean isValidDomainList(String host) {
        // Null is treated as empty, and the pattern accepts empty, so an absent domain list counts
        // as valid.
        return hostListPattern.matcher(host != null ? host : "").matches();
    }

    /**
     * Valid only for a decimal integer from 1 to 65535: "0", "-1" and "65536" give false, and
     * non-numeric text such as "abc" is caught and also gives false.
     */
    public static boolean isValidPort(String port) {
        boolean valid = false;
        if (port != null && !port.equals("")) {
            try {
                int portNum = Integer.parseInt(port);
                valid = (portNum > 0 && portNum <= 0xFFFF);
            } catch (NumberFormatException nfe) {
            }
        }
        return valid;
    }

    /**
     * All three checks must pass, so an empty host fails even when the port and domain list are
     * valid.
     */
    public static boolean isValidServer(String host, String port, String domain) {
        return isValidHost(host) && isValidPort(port) && isValidDomainList(domain);
    }

    public static void saveConfig(Context context, WifiConfig config) {
        Log.d(TAG,"saveConfig() WifiConfig: " + config.toString());
        // The serialized map goes through toContentValues, so null entries are dropped and
        // sensitive keys are masked in the log.
        ContentValues values = toContentValues(config.serialize());
        context.getContentResolver().update(
                Uri.parse("content://" + WIFI_SETTINGS_PROVIDER_PATH + "/" + SAVE_WIFI_CONFIG_SETTING_PATH),
                values, null, null);
    }
}
