/*
 * Writes IP and proxy settings into the network provider through EthernetUtils, reads them back,
 * and checks that the bundle conversions are lossless. Each write and read test registers its own
 * provider first. Another test replaces the provider with one whose query returns an empty cursor,
 * to check the fallback values. The last test checks which dotted-quad strings Ipv4Parser accepts.
 */
package ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.norletor.networksettingsprovider.NetworkStatusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Static IP / DHCP and proxy written to and read back from the network provider stand-in, and Ipv4Parser's rules. */
@RunWith(RobolectricTestRunner.class)
public class EthernetJobsTest {
    /**
     * The application context whose content resolver reaches the registered provider.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchesToStaticIpAndBackToDhcp() {
        // Registers the provider again for this test, so no values remain from other tests.
        Robolectric.setupContentProvider(NetworkStatusProvider.class, NetworkStatusProvider.AUTHORITY);
        Bundle input = new Bundle();
        // False selects a static address, and true (set below) selects DHCP.
        input.putBoolean("ip_assignment", false);
        input.putString("ip_addr", "192.0.2.10");
        input.putString("gateway", "192.0.2.1");
        input.putInt("prefix_len", 24);
        input.putString("dns1_addr", "192.0.2.53");
        input.putString("dns2_addr", "192.0.2.54");
        EthernetUtils.writeIpSettings(context, EthernetUtils.bundleToIpSettings(input));
        Bundle read = EthernetUtils.ipSettingsToBundle(EthernetUtils.readIpSettings(context));
        // Every key written must read back equal, so the static settings lose nothing across the
        // bundle and provider round trip.
        for (String key : input.keySet()) {
            assertEquals(key, input.get(key), read.get(key));
        }
        input.putBoolean("ip_assignment", true);
        EthernetUtils.writeIpSettings(context, EthernetUtils.bundleToIpSettings(input));
        read = EthernetUtils.ipSettingsToBundle(EthernetUtils.readIpSettings(context));
        assertTrue(read.getBoolean("ip_assignment"));
        // After switching to DHCP, the read bundle no longer carries the static address.
        assertFalse(read.containsKey("ip_addr"));
    }

    @Test
    public void setsManualAndPacProxy() {
        Robolectric.setupContentProvider(NetworkStatusProvider.class, NetworkStatusProvider.AUTHORITY);
        Bundle input = new Bundle();
        input.putBoolean("proxy", true);
        input.putString("host", "proxy.example");
        input.putInt("port", 3128);
        input.putString("exclusion_list", "*.local,intranet");
        EthernetUtils.writeProxySettings(context, EthernetUtils.bundleToProxySettings(input));
        Bundle read = EthernetUtils.proxySettingsToBundle(EthernetUtils.readProxySettings(context));
        assertEquals("proxy.example", read.getString("host"));
        assertEquals(3128, read.getInt("port"));
        assertEquals("*.local,intranet", read.getString("exclusion_list"));
        // No pac key was written, so this is a manual proxy and pac reads false.
        assertFalse(read.getBoolean("pac"));
        input.putBoolean("pac", true);
        // In PAC mode the host field carries the PAC file URL.
        input.putString("host", "http://wpad.example/proxy.pac");
        EthernetUtils.writeProxySettings(context, EthernetUtils.bundleToProxySettings(input));
        read = EthernetUtils.proxySettingsToBundle(EthernetUtils.readProxySettings(context));
        assertTrue(read.getBoolean("proxy") && read.getBoolean("pac"));
        assertEquals("http://wpad.example/proxy.pac", read.getString("host"));
    }

    @Test
    public void emptyProviderAnswerReadsAsDhcpAndNoProxy() {
        // The query returns a cursor with only a type column and no rows, so both readers have to
        // fall back to their defaults.
        ShadowContentResolver.registerProviderInternal(NetworkStatusProvider.AUTHORITY, new NetworkStatusProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(new String[]{"type"});
            }
        });
        assertTrue(EthernetUtils.ipSettingsToBundle(EthernetUtils.readIpSettings(context)).getBoolean("ip_assignment"));
        assertFalse(EthernetUtils.proxySettingsToBundle(EthernetUtils.readProxySettings(context)).getBoolean("proxy"));
    }

    @Test
    public void parsesDottedQuadsOnly() {
        assertNotNull(Ipv4Parser.parseIpv4Address("255.0.10.1"));
        // Rejected, in order: a leading zero, an octet over 255, a trailing dot, three parts,
        // letters, a four-digit octet and an empty string.
        for (String bad : new String[]{"01.2.3.4", "256.1.1.1", "1.2.3.4.", "1.2.3", "a.b.c.d", "1234.1.1.1", ""}) {
            assertNull(bad, Ipv4Parser.parseIpv4Address(bad));
        }
    }
}
