/*
 * Round-trips the network option models through serialize and getContentValuesFromMap, then reads
 * them back with each model's own reader. It covers a static IP and its netmask, the edge cases
 * for prefix length and proxy port, and how enterprise EAP settings handle an empty identity, an
 * alias array and their defaults.
 */
package com.norletor.settingsprovider.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norletor.settingsprovider.ExtendedOption;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkModelsTest {
    /**
     * Builds a ContentValues row from an option's serialized map, the form that
     * createFromContentValues reads.
     */
    private static <T extends ExtendedOption> android.content.ContentValues row(T option) {
        return option.getContentValuesFromMap(option.serialize());
    }

    @Test
    public void staticIpSurvivesTheRoundTrip() throws Exception {
        InetAddress ip = InetAddress.getByName("192.168.1.20");
        InetAddress gateway = InetAddress.getByName("10.0.0.1");
        InetAddress dns1 = InetAddress.getByName("0.0.0.1");
        InetAddress dns2 = InetAddress.getByName("255.255.255.255");
        InetAddrSettings read = InetAddrSettings.createFromContentValues(
                row(InetAddrSettings.createStaticIP(ip, 20, gateway, dns1, dns2)));
        assertEquals(InetAddrSettings.IpAssignment.STATIC, read.getIpAssignment());
        assertEquals(ip, read.getAddress());
        assertEquals(gateway, read.getGateway());
        assertEquals(dns1, read.getDNS1());
        assertEquals(dns2, read.getDNS2());
        assertEquals(InetAddress.getByName("255.255.240.0"), read.getNetmask());
        assertEquals(20, InetAddrSettings.maskToPrefixLen(read.getNetmask()));
        assertEquals(InetAddrSettings.PREFIX_LEN_UNDEF,
                InetAddrSettings.createStaticIP(ip, 33, null, null, null).getPrefixLen());
    }

    @Test
    public void proxyAndEnterpriseConfigSurviveTheRoundTrip() {
        ProxySettings proxy = ProxySettings.createFromContentValues(
                row(ProxySettings.createManual("proxy.lan", 8080, "a.com,b.com")));
        assertEquals(ProxySettings.ProxyType.STATIC, proxy.getType());
        assertEquals("proxy.lan", proxy.getHost());
        assertEquals(8080, proxy.getPort());
        assertEquals("a.com,b.com", proxy.getExclusionListString());
        // A PAC proxy takes no port, so its port reads as PORT_UNDEFINED.
        assertEquals(ProxySettings.PORT_UNDEFINED, ProxySettings.createPac("http://pac").getPort());

        EnterpriseConfigInfo config = new EnterpriseConfigInfo("eap");
        config.setEapMethod(2);
        config.setIdentity("");
        config.setCaCertificateAliases(new String[] {"ca1", "ca2"});
        EnterpriseConfigInfo read = new EnterpriseConfigInfo("eap", config.serialize());
        assertEquals(2, read.getEapMethod());
        // An empty identity string reads back as null, not as "".
        assertEquals(null, read.getIdentity());
        assertArrayEquals(new String[] {"ca1", "ca2"}, read.getCaCertificateAliases());
        // A default-built config reports EAP method -1.
        assertEquals(-1, new EnterpriseConfigInfo().getEapMethod());
    }
}
