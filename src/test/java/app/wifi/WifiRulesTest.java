/*
 * Checks WifiUtils input rules and the WifiConfig it builds: the host, port, domain-list and
 * server validators, the fields bundleToWifiConfig writes for each security type, and how
 * AccessPointInfo names a security type from its stored capabilities. Configs are compared through
 * their serialized map.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Proxy host/port/domain validators and the security types of bundleToWifiConfig and AccessPointInfo. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    @Test
    public void validatesHostsPortsAndDomainLists() {
        assertTrue(WifiUtils.isValidHost("a-b.c1"));
        // A host may not start with a hyphen, end with a dot, contain a double hyphen, or be empty
        // or null.
        assertFalse(WifiUtils.isValidHost("-a") || WifiUtils.isValidHost("a.") || WifiUtils.isValidHost("a--b")
                || WifiUtils.isValidHost("") || WifiUtils.isValidHost(null));
        // A null domain list is accepted, but an empty item between two commas is not.
        assertTrue(WifiUtils.isValidDomainList("*.a,b-c.d") && WifiUtils.isValidDomainList(null));
        assertFalse(WifiUtils.isValidDomainList("a,,b"));
        assertTrue(WifiUtils.isValidPort("1") && WifiUtils.isValidPort("65535"));
        // Ports must be digits from 1 to 65535; the eleven-digit value is rejected although it is
        // too large even for int parsing.
        assertFalse(WifiUtils.isValidPort("0") || WifiUtils.isValidPort("65536") || WifiUtils.isValidPort("8o")
                || WifiUtils.isValidPort("99999999999"));
        assertTrue(WifiUtils.isValidServer("proxy.local", "8080", ""));
        assertFalse(WifiUtils.isValidServer("proxy.local", "", ""));
    }

    /**
     * Serializes a config built from SSID, security type, password and a CA certificate selection
     * of 2.
     */
    private static Map<String, Object> config(int security, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("ssid", "Net");
        bundle.putInt("security", security);
        bundle.putString("password", password);
        bundle.putInt("field_ca_cert_selection", 2);
        return WifiUtils.bundleToWifiConfig(bundle).serialize();
    }

    @Test
    public void buildsConfigPerSecurityType() {
        assertEquals(1, config(0, null).get("allowedKeyManagement"));
        // The ten-character key is kept bare, while "secret" is wrapped in escaped quotes; both
        // sit in a one-element list.
        assertEquals("[\"0123456789\"]", config(1, "0123456789").get("wepKeys"));
        assertEquals("[\"\\\"secret\\\"\"]", config(1, "secret").get("wepKeys"));
        String hex = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        // Under type 2 a 64-character hex key is stored bare and a plain passphrase is stored in
        // quotes.
        assertEquals(hex, config(2, hex).get("preSharedKey"));
        assertEquals("\"passphrase\"", config(2, "passphrase").get("preSharedKey"));
        assertEquals(12, config(3, "pw").get("allowedKeyManagement"));
        assertEquals("/system/etc/security/cacerts", config(3, "pw").get("enterpriseConfig.caPath"));
        // Type 6 adds bit 10 to the 12 that type 3 sets, giving 1036.
        assertEquals((1 << 10) | 12, config(6, "pw").get("allowedKeyManagement"));
        assertEquals(1 << 8, config(5, "pw").get("allowedKeyManagement"));
        assertEquals(1 << 9, config(4, null).get("allowedKeyManagement"));
        assertNull(WifiUtils.bundleToWifiConfig(bundleWith(7)));
        Bundle saved = bundleWith(0);
        saved.putInt("networkID", 5);
        // With a networkID present, the config carries that id and writes no ssid.
        Map<String, Object> byId = WifiUtils.bundleToWifiConfig(saved).serialize();
        assertEquals(5, byId.get("networkID"));
        assertFalse(byId.containsKey("ssid"));
    }

    private static Bundle bundleWith(int security) {
        Bundle bundle = new Bundle();
        bundle.putString("ssid", "Net");
        bundle.putInt("security", security);
        return bundle;
    }

    private static AccessPointInfo accessPoint(int security, String capabilities) {
        Map<String, Object> store = new HashMap<>();
        store.put("security", String.valueOf(security));
        store.put("capabilities", capabilities);
        return new AccessPointInfo("ap", store);
    }

    @Test
    public void namesSecurityTypes() {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument asks for the short name: one WPA2 capability gives "WPA2", while WPA
        // and WPA2 together give "WPA/WPA2 Personal" in the long form.
        assertEquals("WPA/WPA2 Personal",
                accessPoint(2, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]").getSecurityString(context, false));
        assertEquals("WPA2", accessPoint(2, "[WPA2-PSK-CCMP]").getSecurityString(context, true));
        assertEquals("WPA2/WPA3 Enterprise",
                accessPoint(3, "[RSN-EAP-CCMP][WPA-EAP]").getSecurityString(context, false));
        // Type 0 has an empty name; type 4 counts as unsecured and type 1 as secured.
        assertEquals("", accessPoint(0, null).getSecurityString(context, true));
        assertFalse(accessPoint(4, null).isSecured());
        assertTrue(accessPoint(1, null).isSecured());
    }
}
