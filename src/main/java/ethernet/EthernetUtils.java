/*
 * Converts Ethernet IP and proxy settings among three forms: InetAddrSettings and ProxySettings
 * objects, Bundles with fixed string keys, and rows of a content provider reached through the
 * ContentResolver. The read methods query an options URI and turn its first row into a
 * column-to-string map for the settings factories. The write methods serialize the settings and
 * send them as an update to the matching URI without the options suffix. The bundle methods work
 * in pairs, so a key renamed in one direction must also be renamed in the other.
 */
package ethernet;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norletor.settingsprovider.network.InetAddrSettings;
import com.norletor.settingsprovider.network.ProxySettings;

import java.net.Inet4Address;
import java.util.HashMap;
import java.util.Map;

public final class EthernetUtils {
    public static Bundle ipSettingsToBundle(InetAddrSettings inetAddrSettings) {
        Bundle bundle = new Bundle();
        // Missing settings are treated as DHCP
        boolean isDhcp = true;
        // Only a non-null object whose assignment is not DHCP takes the static path; a null
        // argument yields a bundle holding just ip_assignment set to true.
        if (inetAddrSettings != null && inetAddrSettings.getIpAssignment() != InetAddrSettings.IpAssignment.DHCP) {
            isDhcp = false;
        }
        if (!isDhcp) {
            try {
                // If any getter returns null, the NullPointerException stops the sequence: keys
                // written before it stay in the bundle, later ones are absent, and ip_assignment
                // is still written as false.
                bundle.putString("ip_addr", inetAddrSettings.getAddress().getHostAddress());
                bundle.putString("gateway", inetAddrSettings.getGateway().getHostAddress());
                bundle.putInt("prefix_len", inetAddrSettings.getPrefixLen());
                bundle.putString("dns1_addr", inetAddrSettings.getDNS1().getHostAddress());
                bundle.putString("dns2_addr", inetAddrSettings.getDNS2().getHostAddress());
            } catch (NullPointerException e) {
                Log.e("EthernetUtils", "Could not retrieve Ethernet config from InetAddrSettings");
            }
        }
        // True here means DHCP, and bundleToIpSettings reads it back the same way.
        bundle.putBoolean("ip_assignment", isDhcp);
        return bundle;
    }

    public static Bundle proxySettingsToBundle(ProxySettings proxySettings) {
        return putProxySettings(proxySettings, new Bundle());
    }

    public static Bundle putProxySettings(ProxySettings proxySettings, Bundle bundle) {
        if (proxySettings != null) {
            // A type outside these three cases leaves the bundle untouched, so a caller passing an
            // existing bundle keeps whatever proxy keys it already held.
            switch (proxySettings.getType()) {
                case NONE:
                    bundle.putBoolean("proxy", false);
                    bundle.putBoolean("pac", false);
                    break;
                case STATIC:
                    bundle.putBoolean("proxy", true);
                    bundle.putBoolean("pac", false);
                    bundle.putString("host", proxySettings.getHost());
                    bundle.putInt("port", proxySettings.getPort());
                    bundle.putString("exclusion_list", proxySettings.getExclusionListString());
                    break;
                // PAC writes only host, which bundleToProxySettings hands to createPac; port and
                // exclusion_list are not written.
                case PAC:
                    bundle.putString("host", proxySettings.getHost());
                    bundle.putBoolean("proxy", true);
                    bundle.putBoolean("pac", true);
                    break;
                default:
                    break;
            }
        } else {
            // A null settings object is written the same way as NONE.
            bundle.putBoolean("proxy", false);
            bundle.putBoolean("pac", false);
        }
        return bundle;
    }

    public static InetAddrSettings readIpSettings(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uri.parse("content://com.norletor.networksettingsprovider.status/Settings/ethernetmode/options"), null, null, null, null);
        // A null cursor from the resolver also yields null.
        if (cursor != null) {
            try {
                // Only the first row is read. An empty cursor reads as no settings.
                if (!cursor.moveToFirst()) return null;
                Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    String value = cursor.getString(i);
                    // Columns with a null name or a null value are left out of the map, so the
                    // factory sees them as absent.
                    if (!(columnName == null || value == null)) {
                        map.put(columnName, value);
                    }
                }
                return InetAddrSettings.createFromFields(map);
            } finally {
                // Runs on every exit from the try, including the early return for an empty cursor.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static ProxySettings readProxySettings(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uri.parse("content://com.norletor.networksettingsprovider.status/Settings/ethernetproxy/options"), null, null, null, null);
        if (cursor != null) {
            try {
                // Same first-row handling as readIpSettings, against the ethernetproxy options
                // URI.
                if (!cursor.moveToFirst()) return null;
                Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    String value = cursor.getString(i);
                    if (!(columnName == null || value == null)) {
                        map.put(columnName, value);
                    }
                }
                return ProxySettings.createFromFields(map);
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static InetAddrSettings bundleToIpSettings(Bundle bundle) {
        InetAddrSettings inetAddrSettings;
        if (bundle != null) {
            // A bundle without ip_assignment reads as false here and so takes the static path.
            if (bundle.getBoolean("ip_assignment")) {
                inetAddrSettings = InetAddrSettings.createDHCP();
            } else {
                String ipAddr = bundle.getString("ip_addr");
                String gateway = bundle.getString("gateway");
                // An absent prefix_len reads as 0.
                int prefixLen = bundle.getInt("prefix_len");
                String dns1Addr = bundle.getString("dns1_addr");
                String dns2Addr = bundle.getString("dns2_addr");
                // Ipv4Parser returns null for absent or malformed strings, and those nulls are
                // passed straight into createStaticIP.
                Inet4Address ipAddress = Ipv4Parser.parseIpv4Address(ipAddr);
                Inet4Address gatewayAddress = Ipv4Parser.parseIpv4Address(gateway);
                Inet4Address dns1Address = Ipv4Parser.parseIpv4Address(dns1Addr);
                inetAddrSettings = InetAddrSettings.createStaticIP(ipAddress, prefixLen, gatewayAddress, dns1Address, Ipv4Parser.parseIpv4Address(dns2Addr));
            }
        } else {
            inetAddrSettings = null;
        }
        return inetAddrSettings;
    }

    public static ProxySettings bundleToProxySettings(Bundle bundle) {
        ProxySettings proxySettings;
        // A null bundle gives no proxy here, whereas bundleToIpSettings returns null for one.
        if (bundle == null) {
            proxySettings = ProxySettings.createNoProxy();
        } else {
            boolean isProxy = bundle.getBoolean("proxy");
            boolean isPac = bundle.getBoolean("pac");
            // pac is only consulted when proxy is true; pac true with proxy false still gives no
            // proxy.
            if (isProxy) {
                String host = bundle.getString("host");
                if (isPac) {
                    proxySettings = ProxySettings.createPac(host);
                } else {
                    // A missing port reads as 0 and a missing exclusion_list as null.
                    proxySettings = ProxySettings.createManual(host, bundle.getInt("port"), bundle.getString("exclusion_list"));
                }
            } else {
                proxySettings = ProxySettings.createNoProxy();
            }
        }
        return proxySettings;
    }

    public static void writeIpSettings(Context context, InetAddrSettings inetAddrSettings) {
        // The settings are dereferenced, so they must be non-null; the serialized map becomes
        // ContentValues for an update on the ethernetmode URI with no selection.
        ContentValues contentValuesFromMap = inetAddrSettings.getContentValuesFromMap(inetAddrSettings.serialize());
        context.getContentResolver().update(Uri.parse("content://com.norletor.networksettingsprovider.status/Settings/ethernetmode"), contentValuesFromMap, null, null);
    }

    public static void writeProxySettings(Context context, ProxySettings proxySettings) {
        ContentValues contentValuesFromMap = proxySettings.getContentValuesFromMap(proxySettings.serialize());
        context.getContentResolver().update(Uri.parse("content://com.norletor.networksettingsprovider.status/Settings/ethernetproxy"), contentValuesFromMap, null, null);
    }
}
