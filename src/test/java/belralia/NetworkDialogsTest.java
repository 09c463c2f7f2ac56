/*
 * Opens network dialogs on a bare activity, edits their fields directly, and checks when the
 * positive button is enabled and what reaches the callback bundle or the network provider. Clicks
 * idle the main looper, so posted fragment work and callbacks finish before the assertions run.
 */
package belralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norletor.commonnetwork.R;
import com.norletor.commonnetwork.wifi.model.AccessPointInfo;
import com.norletor.networksettingsprovider.NetworkStatusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.commondialogs.CommonDialogFragment;
import app.dialog.SettingsStore;
import app.dialog.callbacks.DialogCallback;
import app.wifi.WifiUtils;
import app.wifi.dialog.WifiDialogFlow;
import app.wifi.dialog.WifiDialogManager;

/** The Ethernet and Wi-Fi network dialogs shown through SettingsStore, and what they report or write. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDialogsTest {
    private static final int POSITIVE = com.norletor.board.commonui.R.id.commondialogs_positive_button;
    private static final int TITLE = com.norletor.board.commonui.R.id.commondialogs_dialog_title;
    private Activity activity;
    private SettingsStore store;
    /**
     * Bundle last passed to onButtonClicked, read after each positive click.
     */
    private Bundle result;

    private final DialogCallback callback = new DialogCallback() {
        @Override public void onButtonClicked(int which, Bundle bundle) { result = bundle; }
        @Override public void onButtonClicked(int which, String value, int index) { }
        @Override public void onDialogDismissed() { }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = new SettingsStore(activity.getFragmentManager());
        Robolectric.setupContentProvider(NetworkStatusProvider.class, NetworkStatusProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Closes any Wi-Fi dialog flow left open through the static dismiss, so one test's dialog
        // does not carry into the next.
        WifiDialogFlow.dismiss();
    }

    /**
     * The dialog is looked up by tag on every call, so once a click replaces the dialog, the next
     * lookup finds the new one.
     */
    private View view(int id) {
        CommonDialogFragment dialog = (CommonDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(CommonDialogFragment.TAG);
        return dialog.getView().findViewById(id);
    }

    /**
     * setText fires the field's text watchers as typing would, so the button state is checked
     * right after.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Runs all due main-looper work, such as the pending transaction that shows the dialog.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void staticIpDialogRefusesBadAddressesAndReportsStaticSettings() {
        Bundle dhcp = new Bundle();
        // ip_assignment true means DHCP, so the address field starts hidden; turning the switch
        // off reveals it.
        dhcp.putBoolean("ip_assignment", true);
        NetworkSettingsDialogs.showStaticIpDialog(activity, store, callback, dhcp);
        idle();
        assertEquals(View.GONE, view(R.id.ipAddressEditText).getVisibility());
        ((CompoundButton) view(R.id.useDhcpSwitch)).setChecked(false);
        type(R.id.netmaskEditText, "24");
        type(R.id.gatewayEditText, "192.0.2.1");
        type(R.id.dns1EditText, "192.0.2.53");
        type(R.id.ipAddressEditText, "0.0.0.0");
        assertFalse(view(POSITIVE).isEnabled());
        type(R.id.ipAddressEditText, "192.0.2.300");
        assertFalse(view(POSITIVE).isEnabled());
        type(R.id.netmaskEditText, "33");
        type(R.id.ipAddressEditText, "192.0.2.10");
        assertFalse(view(POSITIVE).isEnabled());
        type(R.id.netmaskEditText, "24");
        assertTrue(view(POSITIVE).isEnabled());
        click(POSITIVE);
        assertFalse(result.getBoolean("ip_assignment"));
        assertEquals("192.0.2.10", result.getString("ip_addr"));
        assertEquals(24, result.getInt("prefix_len"));
        // An empty second DNS field is reported as an empty string.
        assertEquals("", result.getString("dns2_addr"));
    }

    @Test
    public void proxyDialogRefusesBadPortAndReportsManualThenPac() {
        NetworkSettingsDialogs.showProxyDialog(activity, store, callback, new Bundle());
        idle();
        ((CompoundButton) view(R.id.useProxySwitch)).setChecked(true);
        type(R.id.proxyHostEditText, "proxy.example");
        type(R.id.proxyPortEditText, "70000");
        assertFalse(view(POSITIVE).isEnabled());
        type(R.id.proxyPortEditText, "3128");
        click(POSITIVE);
        assertTrue(result.getBoolean("proxy"));
        assertEquals(3128, result.getInt("port"));
        ((CompoundButton) view(R.id.usePacSwitch)).setChecked(true);
        assertEquals(View.GONE, view(R.id.proxyPortEditText).getVisibility());
        type(R.id.proxyHostEditText, "http://wpad.example/proxy.pac");
        click(POSITIVE);
        assertTrue(result.getBoolean("pac"));
        assertEquals("http://wpad.example/proxy.pac", result.getString("host"));
    }

    /**
     * Rereads the scan list each call, so it reflects what the dialogs wrote; null when no SSID
     * matches.
     */
    private AccessPointInfo find(String ssid) {
        for (AccessPointInfo ap : WifiUtils.getAvailableAccessPoints(activity)) {
            if (ssid.equals(ap.getSsid())) {
                return ap;
            }
        }
        return null;
    }

    @Test
    public void securedNetworkIsJoinedWithItsPassword() {
        new WifiDialogManager(store).chooseAccessPoint(activity, find("Lab"));
        idle();
        // A three-character password leaves the button off, and nothing is saved before the
        // positive click.
        type(R.id.passwordEditText, "abc");
        assertFalse(view(POSITIVE).isEnabled());
        assertFalse(find("Lab").isSaved());
        type(R.id.passwordEditText, "lab-secret");
        assertTrue(view(POSITIVE).isEnabled());
        click(POSITIVE);
        assertTrue(find("Lab").isActive() && find("Lab").isSaved());
    }

    @Test
    public void savedNetworkDialogShowsStatusKeepsAProxyAndForgets() {
        new WifiDialogManager(store).chooseAccessPoint(activity, find("Office"));
        idle();
        assertEquals("Office", ((TextView) view(TITLE)).getText().toString());
        // modify, advanced: a proxy saved there stays with the network
        click(com.norletor.board.commonui.R.id.commondialogs_negative_button);
        click(com.norletor.board.commonui.R.id.commondialogs_neutral_button);
        ((CompoundButton) view(R.id.useProxySwitch)).setChecked(true);
        type(R.id.proxyHostEditText, "proxy.example");
        type(R.id.proxyPortEditText, "3128");
        // The first positive click leaves the advanced screen and the second saves the network;
        // only then does the provider hold the proxy.
        click(POSITIVE);
        click(POSITIVE);
        assertEquals("proxy.example", find("Office").getConfig().getProxySettings().getHost());
        // The neutral button of the dialog shown after saving forgets the network.
        click(com.norletor.board.commonui.R.id.commondialogs_neutral_button);
        assertFalse(find("Office").isSaved());
    }

    @Test
    public void hiddenNetworkGetsATitle() {
        Bundle hidden = new Bundle();
        // An empty SSID with flag_saved true makes the dialog show "Hidden network" as its title
        // instead of a blank one.
        hidden.putString("ssid", "");
        hidden.putBoolean("flag_saved", true);
        NetworkSettingsDialogs.showSavedNetworkDialog(activity, store, callback, hidden, true);
        idle();
        assertEquals("Hidden network", ((TextView) view(TITLE)).getText().toString());
    }
}
