/*
 * Drives WifiUtils against the registered NetworkStatusProvider. Each test finds access points by
 * SSID, runs one job such as connecting, saving a config, forgetting or listing certificates, then
 * looks the points up again to check the state the provider now reports. The tests rely on its
 * starting data: Office saved and active, Lab unsaved, Studio absent.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;
import com.norletor.commonnetwork.wifi.model.WifiConfig;
import com.norletor.networksettingsprovider.NetworkStatusProvider;
import com.norletor.settingsprovider.network.InetAddrSettings;

import ethernet.EthernetUtils;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connect, add, modify and forget through WifiUtils against the network provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority before each test so lookups on that authority
        // resolve here.
        Robolectric.setupContentProvider(NetworkStatusProvider.class, NetworkStatusProvider.AUTHORITY);
    }

    /**
     * Rereads the scan list on every call, so it sees the latest writes; returns null when no SSID
     * matches, which the hidden-network test relies on.
     */
    private AccessPointInfo find(String ssid) {
        for (AccessPointInfo ap : WifiUtils.getAvailableAccessPoints(context)) {
            if (ssid.equals(ap.getSsid())) {
                return ap;
            }
        }
        return null;
    }

    @Test
    public void connectsOpenNetworkBySsid() {
        assertTrue(find("Office").isActive());
        // Joining Guest by SSID alone both saves it and makes it the active point, taking that
        // flag from Office.
        WifiUtils.connectBySsid(context, "Guest");
        AccessPointInfo guest = find("Guest");
        assertTrue(guest.isActive() && guest.isSaved());
        assertFalse(find("Office").isActive());
        assertEquals("Connected", guest.getStateSummary(context, guest.getDetailedState()));
    }

    @Test
    public void connectsSecuredNetworkWithPassword() {
        AccessPointInfo lab = find("Lab");
        // Lab goes through a bundle so the password can be added under the "password" key before
        // conversion to a WifiConfig.
        Bundle bundle = WifiUtils.accessPointToBundle(context, lab);
        bundle.putString("password", "lab-secret");
        WifiUtils.saveConfig(context, WifiUtils.bundleToWifiConfig(bundle));
        WifiUtils.connectBySsid(context, "Lab");
        lab = find("Lab");
        assertTrue(lab.isActive() && lab.isSaved());
        // A saved network has a positive id, while a forgotten one reports -1.
        assertTrue(lab.networkId() > 0);
    }

    @Test
    public void modifiesSavedNetworkKeepingItsId() {
        AccessPointInfo office = find("Office");
        Bundle bundle = WifiUtils.accessPointToBundle(context, office);
        // Starting from Office's own bundle keeps its network id in the config, so saving updates
        // that network in place, as the id check below confirms.
        WifiConfig config = WifiUtils.bundleToWifiConfig(bundle);
        Bundle ip = new Bundle();
        ip.putString("ip_addr", "192.0.2.40");
        ip.putString("gateway", "192.0.2.1");
        ip.putInt("prefix_len", 24);
        ip.putString("dns1_addr", "192.0.2.53");
        // The IP bundle uses the same keys the static IP dialog reports; with an address given,
        // the settings read back as STATIC.
        config.setIpConfiguration(EthernetUtils.bundleToIpSettings(ip));
        WifiUtils.saveConfig(context, config);
        AccessPointInfo after = find("Office");
        assertEquals(office.networkId(), after.networkId());
        InetAddrSettings saved = after.getConfig().getIpConfiguration();
        assertEquals(InetAddrSettings.IpAssignment.STATIC, saved.getIpAssignment());
        assertEquals("192.0.2.40", saved.getAddress().getHostAddress());
    }

    @Test
    public void forgetsSavedNetwork() {
        WifiUtils.forgetByNetworkId(context, find("Office").networkId());
        AccessPointInfo office = find("Office");
        assertFalse(office.isSaved() || office.isActive());
        assertEquals(-1, office.networkId());
    }

    @Test
    public void addsHiddenNetwork() {
        assertNull(find("Studio"));
        // A null access point still yields a bundle, filled here by hand with SSID, hidden flag,
        // security type and password.
        Bundle bundle = WifiUtils.accessPointToBundle(context, null);
        bundle.putString("ssid", "Studio");
        bundle.putBoolean("hiddenSSID", true);
        bundle.putInt("security", 2);
        bundle.putString("password", "studio-pass");
        WifiUtils.saveConfig(context, WifiUtils.bundleToWifiConfig(bundle));
        assertTrue(find("Studio").isSaved());
    }

    @Test
    public void listsCertificatesByPrefix() {
        assertEquals(Arrays.asList("corp-root", "lab-ca"), WifiUtils.getCertificates(context, "CACERT_"));
    }
}
