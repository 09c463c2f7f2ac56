// Stand-in for the device's network settings provider (authority com.norletor.networksettingsprovider.status).
package com.norletor.networksettingsprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the scanned access points, the saved Wi-Fi configs (by network id), the connected network,
 * the certificate aliases and the Ethernet IP / proxy settings in memory.
 * Paths: SmartSettingProviderInfoField, [Nested/x/]Settings, Settings/id, Settings/id/options
 * (WifiAccessPoints, WifiStatus, EthernetStatus, ethernetmode, ethernetproxy, CertsByPrefix_p);
 * updates of Settings/ConnectWifiConfig, ForgetWifiConfig, SaveWifiConfig, ethernetmode,
 * ethernetproxy notify the fields they change, and the options of those whose options change.
 */
public class NetworkStatusProvider extends ContentProvider {
    public static final String AUTHORITY = "com.norletor.networksettingsprovider.status";
    private static final String MAC = "02:00:5e:10:00:01";
    private static final String LEASED_IP = "192.0.2.23";
    private static final int ACTIVE = 16, SAVED = 4, EDITABLE = 2, CONNECTABLE = 1;
    private static final String[] FIELD_COLUMNS = {"id", "type", "name", "category", "flags", "displayType",
            "summary", "lockdownBehavior"};

    /** Scanned access points by SSID: security, level, RSSI, capabilities, bssid, hidden. */
    private final Map<String, Map<String, Object>> scan = new LinkedHashMap<>();
    /** Saved configs by network id, as WifiConfig.serialize() wrote them (SSID quoted). */
    private final Map<Integer, Map<String, Object>> saved = new TreeMap<>();
    private Integer connected;
    private int nextNetworkId = 1;
    private final List<String> certificates = Arrays.asList("CACERT_corp-root", "CACERT_lab-ca", "USRPKEY_board");
    private Map<String, Object> ethernetIp = new LinkedHashMap<>();
    private Map<String, Object> ethernetProxy = new LinkedHashMap<>();
    private final List<Map<String, Object>> fields = new ArrayList<>();

    @Override
    public boolean onCreate() {
        addAccessPoint("Office", 2, 4, -45, "[WPA2-PSK-CCMP][ESS]", false);
        addAccessPoint("Guest", 0, 2, -70, "[ESS]", false);
        addAccessPoint("Lab", 2, 3, -58, "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", false);
        addAccessPoint("Corp", 3, 1, -80, "[RSN-EAP-CCMP][ESS]", false);
        addAccessPoint("Studio", 2, 3, -60, "[WPA2-PSK-CCMP][ESS]", true);
        Map<String, Object> office = new LinkedHashMap<>();
        office.put("ssid", "\"Office\"");
        office.put("allowedKeyManagement", 2);
        office.put("preSharedKey", "\"office-pass\"");
        office.put("ipconfig_field_id.ip_assignment", "DHCP");
        connected = save(office);
        ethernetIp.put("ip_assignment", "DHCP");
        ethernetProxy.put("type", "NONE");
        addField("WifiEnabled", "Boolean", "Wi-Fi", "wifi", 2, null).put("value", "true");
        addField("WifiStatus", "Action", "Wi-Fi", "wifi", 0, "AccessPointStatus");
        addField("WifiAccessPoints", "Action", "Wi-Fi networks", "wifi", 0, "Wifi");
        addField("EthernetStatus", "Action", "Ethernet", "ethernet", 0, "MultilineStatus");
        addField("ethernetmode", "Action", "IP settings", "ethernet", 0, "IpModeAction");
        addField("ethernetproxy", "Action", "Proxy", "ethernet", 0, "Proxy");
        return true;
    }

    private void addAccessPoint(String ssid, int security, int level, int rssi, String caps, boolean hidden) {
        Map<String, Object> ap = new LinkedHashMap<>();
        ap.put("ssid", ssid);
        ap.put("bssid", String.format("02:00:5e:00:00:%02x", scan.size() + 1));
        ap.put("security", security);
        ap.put("level", level);
        ap.put("RSSI", rssi);
        ap.put("capabilities", caps);
        ap.put("hidden", hidden);
        scan.put(ssid, ap);
    }

    private Map<String, Object> addField(String id, String type, String name, String category, int flags,
                                         String displayType) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("id", id);
        field.put("type", type);
        field.put("name", name);
        field.put("category", category);
        field.put("flags", flags);
        field.put("displayType", displayType);
        field.put("lockdownBehavior", 0);
        fields.add(field);
        return field;
    }

    private static String unquote(Object ssid) {
        String s = ssid == null ? null : ssid.toString();
        return s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private Integer savedIdFor(String ssid) {
        for (Map.Entry<Integer, Map<String, Object>> e : saved.entrySet()) {
            if (ssid.equals(unquote(e.getValue().get("ssid")))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Stores a config under its networkID, or under a new id when it has none; returns the id. */
    private int save(Map<String, Object> config) {
        Object id = config.get("networkID");
        int networkId;
        if (id != null && saved.containsKey(Integer.valueOf(id.toString()))) {
            networkId = Integer.parseInt(id.toString());
            saved.get(networkId).putAll(config);
        } else {
            Integer known = config.get("ssid") != null ? savedIdFor(unquote(config.get("ssid"))) : null;
            networkId = known != null ? known : nextNetworkId++;
            Map<String, Object> stored = saved.containsKey(networkId) ? saved.get(networkId) : new LinkedHashMap<>();
            stored.putAll(config);
            saved.put(networkId, stored);
        }
        saved.get(networkId).put("networkID", networkId);
        saved.get(networkId).remove("id");
        return networkId;
    }

    /** One option row per access point in range (a hidden one only once saved) and per saved one out of range. */
    private List<Map<String, Object>> accessPoints(boolean activeOnly) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Integer> listed = new ArrayList<>();
        for (Map<String, Object> ap : scan.values()) {
            String ssid = (String) ap.get("ssid");
            Integer networkId = savedIdFor(ssid);
            if (Boolean.TRUE.equals(ap.get("hidden")) && networkId == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(ap);
            row.remove("hidden");
            if (networkId != null) {
                listed.add(networkId);
            }
            rows.add(accessPointRow(row, networkId));
        }
        for (Integer networkId : saved.keySet()) {
            if (!listed.contains(networkId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ssid", unquote(saved.get(networkId).get("ssid")));
                row.put("level", -1);
                rows.add(accessPointRow(row, networkId));
            }
        }
        if (activeOnly) {
            rows.removeIf(row -> (((Integer) row.get("flags")) & ACTIVE) == 0);
        }
        return rows;
    }

    private Map<String, Object> accessPointRow(Map<String, Object> row, Integer networkId) {
        boolean active = networkId != null && networkId.equals(connected);
        row.put("id", row.get("ssid"));
        row.put("flags", (row.containsKey("RSSI") ? CONNECTABLE : 0) | EDITABLE
                | (networkId != null ? SAVED : 0) | (active ? ACTIVE : 0));
        row.put("detailedState", active ? "CONNECTED" : "DISCONNECTED");
        row.put("mac_address", MAC);
        if (active) {
            row.put("ip_address", LEASED_IP);
            row.put("validatedCapability", true);
        }
        if (networkId != null) {
            for (Map.Entry<String, Object> e : saved.get(networkId).entrySet()) {
                row.put("config." + e.getKey(), e.getValue());
            }
        }
        return row;
    }

    private List<Map<String, Object>> ethernetStatus() {
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(option("IP assignment", ethernetIp.get("ip_assignment")));
        rows.add(option("Proxy", ethernetProxy.get("type")));
        rows.add(option("MAC address", "02:00:5e:20:00:01"));
        return rows;
    }

    private static Map<String, Object> option(String id, Object displayValue) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("displayValue", displayValue);
        return row;
    }

    private static MatrixCursor rows(String[] columns, List<Map<String, Object>> maps) {
        if (columns == null) {
            LinkedHashMap<String, Object> all = new LinkedHashMap<>();
            maps.forEach(all::putAll);
            columns = all.keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> map : maps) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                Object value = map.get(columns[i]);
                row[i] = value instanceof Boolean ? value.toString() : value;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static List<String> segments(Uri uri) {
        List<String> path = new ArrayList<>(uri.getPathSegments());
        if (path.size() >= 2 && "Nested".equals(path.get(0))) {
            path = path.subList(2, path.size());
        }
        return path;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<String> path = segments(uri);
        if (path.isEmpty()) {
            return null;
        }
        if ("SmartSettingProviderInfoField".equals(path.get(0))) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("SMARTSettingsProviderIdentifier", "network");
            info.put("CategoryID", "network");
            info.put("CategoryDisplayName", "Network");
            info.put("ProviderDescription", "Wi-Fi and Ethernet");
            return rows(null, List.of(info));
        }
        if (!"Settings".equals(path.get(0))) {
            return null;
        }
        if (path.size() == 1) {
            // the access point list section has no fields of its own
            boolean nested = !uri.getPathSegments().get(0).equals("Settings");
            return rows(projection != null ? projection : FIELD_COLUMNS, nested ? List.of() : fields);
        }
        String id = path.get(1);
        boolean options = path.size() == 3 && "options".equals(path.get(2));
        if (id.startsWith("CertsByPrefix_") && options) {
            String prefix = id.substring("CertsByPrefix_".length());
            List<Map<String, Object>> aliases = new ArrayList<>();
            for (String alias : certificates) {
                if (alias.startsWith(prefix)) {
                    aliases.add(option(alias.substring(prefix.length()), alias.substring(prefix.length())));
                }
            }
            return rows(new String[]{"id", "displayValue"}, aliases);
        }
        switch (id) {
            case "WifiAccessPoints":
                return options ? rows(null, accessPoints(false)) : field(id, projection);
            case "WifiStatus":
                return options ? rows(null, accessPoints(true)) : field(id, projection);
            case "EthernetStatus":
                return options ? rows(new String[]{"id", "displayValue"}, ethernetStatus()) : field(id, projection);
            case "ethernetmode":
                return options ? rows(null, List.of(ethernetIp)) : field(id, projection);
            case "ethernetproxy":
                return options ? rows(null, List.of(ethernetProxy)) : field(id, projection);
            default:
                return options ? null : field(id, projection);
        }
    }

    private Cursor field(String id, String[] projection) {
        for (Map<String, Object> field : fields) {
            if (id.equals(field.get("id"))) {
                return rows(projection != null ? projection : field.keySet().toArray(new String[0]), List.of(field));
            }
        }
        return null;
    }

    private static Map<String, Object> toMap(ContentValues values) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            map.put(key, values.get(key));
        }
        return map;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = segments(uri);
        if (path.size() != 2 || !"Settings".equals(path.get(0))) {
            return 0;
        }
        switch (path.get(1)) {
            case "ConnectWifiConfig": {
                Integer networkId = values.getAsInteger("networkID");
                String ssid = values.getAsString("ssid");
                if (networkId == null && ssid != null) {
                    networkId = savedIdFor(ssid);
                    // an open network in range is saved when joined
                    Map<String, Object> ap = scan.get(ssid);
                    if (networkId == null && ap != null && Integer.valueOf(0).equals(ap.get("security"))) {
                        Map<String, Object> config = new LinkedHashMap<>();
                        config.put("ssid", "\"" + ssid + "\"");
                        config.put("allowedKeyManagement", 1);
                        networkId = save(config);
                    }
                }
                if (networkId == null || !saved.containsKey(networkId)) {
                    return 0;
                }
                connected = networkId;
                notifyWifi();
                return 1;
            }
            case "ForgetWifiConfig": {
                Integer networkId = values.getAsInteger("networkID");
                if (networkId == null || saved.remove(networkId) == null) {
                    return 0;
                }
                if (networkId.equals(connected)) {
                    connected = null;
                }
                notifyWifi();
                return 1;
            }
            case "SaveWifiConfig":
                save(toMap(values));
                notifyWifi();
                return 1;
            case "ethernetmode":
                ethernetIp = toMap(values);
                notifyOptions("ethernetmode");
                notifyOptions("EthernetStatus");
                return 1;
            case "ethernetproxy":
                ethernetProxy = toMap(values);
                notifyOptions("ethernetproxy");
                notifyOptions("EthernetStatus");
                return 1;
            default:
                for (Map<String, Object> field : fields) {
                    if (path.get(1).equals(field.get("id")) && values.containsKey("value")) {
                        field.put("value", values.get("value"));
                        notifyField(path.get(1));
                        return 1;
                    }
                }
                return 0;
        }
    }

    private void notifyWifi() {
        notifyOptions("WifiAccessPoints");
        notifyOptions("WifiStatus");
    }

    private void notifyOptions(String id) {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/Settings/" + id + "/options"), null);
        notifyField(id);
    }

    private void notifyField(String id) {
        Uri base = Uri.parse("content://" + AUTHORITY + "/Settings");
        getContext().getContentResolver().notifyChange(base.buildUpon().appendPath(id).build(), null);
        getContext().getContentResolver().notifyChange(base, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
