package com.norletor.settingsprovider.network;

import android.content.ContentValues;
import android.text.TextUtils;

import com.norletor.settingsprovider.ExtendedOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class represents proxy settings config for network. It stores following fields:
 * <li>Proxy type</li>
 * <li>Proxy host</li>
 * <li>Proxy port</li>
 * <li>Proxy configuration</li>
 * <li>Proxy exclusion list</li>
 */
public final class ProxySettings extends ExtendedOption {
    public static final String PROXY_FIELD_ID = "proxy_settings_id";
    public static final String FIELD_PREFIX_ID = "proxy_settings";
    public static final String KEY_TYPE = "type";
    public static final String KEY_HOST = "host";
    public static final String KEY_PORT = "port";
    public static final String KEY_PROXY = "proxy";
    public static final String KEY_PAC = "pac";
    public static final String KEY_EXCLUSION_LIST = "exclusion_list";
    /**
     * Returned by getPort when no port was stored.
     */
    public static final int PORT_UNDEFINED = -1;
    private static final String EXCLUSION_LIST_SEPARATOR = ",";

    /** Type of proxy config. */
    public enum ProxyType {
        NONE,
        STATIC,
        PAC
    }

    /**
     * A null host or list and a port of 0 or less are simply not stored. They read back as "",
     * null and PORT_UNDEFINED. The type must not be null.
     */
    private ProxySettings(ProxyType type, String host, int port,
                          String[] exclusionlist) {
        super(PROXY_FIELD_ID);

        // Stored by enum name and parsed back with valueOf in getType.
        setString(KEY_TYPE, type.toString());

        if (host != null)
            setString(KEY_HOST, host);

        if (port > 0)
            setInteger(KEY_PORT, port);

        if (exclusionlist != null)
            setStringArray(KEY_EXCLUSION_LIST, exclusionlist);
    }

    /**
     * Factory method for new ProxySettings object from content values.
     * @param fields content values holding the settings fields
     * @return ProxySettings instance
     */
    public static ProxySettings createFromContentValues(ContentValues fields) {
        Map<String, Object> map = new HashMap<>();
        for (String key: fields.keySet()) {
            if (fields.containsKey(key))
                map.put(key, fields.get(key));
        }
        return new ProxySettings(map);
    }

    /**
     * Factory method for new ProxySettings object from its fields
     * @param fields map of the settings fields
     * @return ProxySettings instance
     */
    public static ProxySettings createFromFields(Map<String, Object> fields) {
        return new ProxySettings(fields);
    }

    /**
     * Factory method for new ProxySettings object from Manual information
     * @param host The manual proxy host
     * @param port The manual proxy port
     * @param exclusionList The manual proxy exclusion list
     * @return ProxySettings instance
     */
    public static ProxySettings createManual(String host, int port, String[] exclusionList) {
        return new ProxySettings(ProxyType.STATIC, host, port, exclusionList);
    }

    /**
     * Factory method for new ProxySettings object from Manual information
     * @param host The manual proxy host
     * @param port The manual proxy port
     * @param exclusionList The manual proxy exclusion list
     *                      ("," separated list of exclusions)
     * @return ProxySettings instance
     */
    public static ProxySettings createManual(String host, int port, String exclusionList) {
        // A null or empty string stores no list. Entries are not trimmed: "a.com, b.com" keeps "
        // b.com". split drops trailing empty entries, so "a,b," gives two entries.
        String[] exclusions = TextUtils.isEmpty(exclusionList)
                ? null : exclusionList.split(EXCLUSION_LIST_SEPARATOR);
        return new ProxySettings(ProxyType.STATIC, host, port, exclusions);
    }

    /**
     * Factory method for new ProxySettings object for a no proxy configuration.
     * @return ProxySettings instance
     */
    public static ProxySettings createNoProxy(){
        return new ProxySettings(ProxyType.NONE, null, PORT_UNDEFINED, null);
    }

    /**
     * Factory method for new ProxySettings object for a proxy configuration with PAC URL.
     * @param pacURL PAC (automatic configuration) URL of proxy.
     * @return ProxySettings instance
     */
    public static ProxySettings createPac(String pacURL){
        // The PAC URL is kept in the host field, so getHost returns it.
        return new ProxySettings(ProxyType.PAC, pacURL, PORT_UNDEFINED, null);
    }

    /**
     * Expects the exclusion list as JSON array text. Null input or malformed JSON gives null, and
     * each element is converted to a string.
     */
    private static String[] getArray(String arrayString) {
        if (arrayString == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(arrayString);
            String[] stringArray = new String[array.length()];
            for (int i = 0; i < array.length(); ++i) {
                stringArray[i] = array.getString(i);
            }
            return stringArray;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Proxy Exclusion list type
     *
     * @return Proxy Exclusion list
     */
    public String[] getExclusionList() {
        String arrayString = getString(KEY_EXCLUSION_LIST);
        return getArray(arrayString);
    }

    /**
     * Proxy Exclusion list type as a comma separated string
     * as oppose to a string array from getExclusionList
     *
     * @return Proxy Exclusion list as a comma separated list
     */
    public String getExclusionListString() {
        // Rejoins entries with commas, so ["a","b"] gives "a,b". A missing, unparsable or empty
        // list gives "". Entries that contain commas will not split back the same way.
        String[] array = getExclusionList();
        if (array == null)
            return "";

        StringBuilder sb = null;
        for(String s : array) {
            if (sb == null) {
                sb = new StringBuilder();
            }
            else {
                sb.append(EXCLUSION_LIST_SEPARATOR);
            }
            sb.append(s);
        }
        return sb != null ? sb.toString() : "";
    }

    /**
     * Proxy host type
     *
     * @return Proxy host
     */
    public String getHost() {
        String host = getString(KEY_HOST);
        // Never returns null; a missing host becomes "".
        return host != null ? host : "";
    }

    /**
     * Proxy port type
     *
     * @return Proxy port
     */
    public int getPort() {
        return getInteger(KEY_PORT, PORT_UNDEFINED);
    }

    /**
     * Proxy type
     *
     * @see ProxySettings.ProxyType
     * @return Proxy type
     */
    public ProxyType getType() {
        // A missing or unrecognised stored name reads as NONE rather than throwing.
        ProxyType type = ProxyType.NONE;
        try {
            String typeString = getString(KEY_TYPE);
            if (typeString != null)
                type = ProxyType.valueOf(typeString);
        } catch (IllegalArgumentException e) {
            type = ProxyType.NONE;
        }
        return type;
    }

    private ProxySettings(Map<String, Object> fields) {
        super(PROXY_FIELD_ID, fields);
    }
}
