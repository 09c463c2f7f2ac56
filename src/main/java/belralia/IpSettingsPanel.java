/*
 * Holds the IPv4 fields of a dialog: a DHCP switch, plus address, gateway, prefix length and two
 * DNS fields that show only when DHCP is off. bindViews must run first. It looks up the views in
 * the given root, prefills them from the arguments, and attaches the owner's text watcher and
 * settings listener. After that, each edit or switch toggle leads the owner to call
 * validateAndSave, which checks the static fields in order and writes them, together with the DHCP
 * flag, to a bundle.
 */
package belralia;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.norletor.commonnetwork.R;
import app.commondialogs.DialogFragmentBase;
import ethernet.Ipv4Parser;

import java.net.Inet4Address;

public class IpSettingsPanel {
    private EditText ipAddressField;
    private EditText gatewayField;
    private EditText netmaskField;
    private EditText dns1Field;
    private EditText dns2Field;
    private Switch dhcpSwitch;

    /**
     * Hides or shows the static fields first, then notifies, so the revalidation sees the new
     * mode.
     */
    private void onDhcpToggled(SettingsListener listener, CompoundButton v,
            boolean isDhcpEnabled) {
        updateVisibility(isDhcpEnabled);
        listener.notifyListener();
    }

    private void updateVisibility(boolean isDhcpEnabled) {
        int visibility = isDhcpEnabled ? View.GONE : View.VISIBLE;
        ipAddressField.setVisibility(visibility);
        gatewayField.setVisibility(visibility);
        netmaskField.setVisibility(visibility);
        dns1Field.setVisibility(visibility);
        dns2Field.setVisibility(visibility);
    }

    /**
     * In DHCP mode nothing is checked: only "ip_assignment" = true is written and true is
     * returned. In static mode a failed check returns false at once with nothing written, so the
     * output gets either the full set of keys or none.
     */
    public boolean validateAndSave(Bundle output) {
        // validate:
        // dhcp mode:
        boolean valid = dhcpSwitch.isChecked();
        if (!valid) { // static mode:
            final String ipStr = ipAddressField.getText().toString();
            // An empty address fails before any parsing is attempted.
            valid = !TextUtils.isEmpty(ipStr);
            if (!valid) {
                return false;
            }
            // validate IP
            Inet4Address address = Ipv4Parser.parseIpv4Address(ipStr);
            valid = (address != null) && !address.isAnyLocalAddress();
            if (!valid) {
                return false;
            }
            // validate prefix len:
            int prefixLen;
            try {
                // Integer.parseInt throws NumberFormatException, a subclass of
                // IllegalArgumentException, so empty or non-numeric text and an out-of-range value
                // all reach the same catch. For example, "24" passes, while "33" and "" return
                // false.
                prefixLen =
                        Integer.parseInt(netmaskField.getText().toString());
                valid = prefixLen >= 0 && prefixLen <= 32;
                if (!valid) {
                    throw new IllegalArgumentException("Prefix len. must be within range 0..32");
                }
            } catch (IllegalArgumentException ex) {
                return false;
            }
            // validate gateway
            final String gatewayStr = gatewayField.getText().toString();
            address = Ipv4Parser.parseIpv4Address(gatewayStr);
            // Here the gateway is rejected only by a null parse result.
            valid = address != null;
            if (!valid) {
                return false;
            }
            // validate dns1
            final String dns1Str = dns1Field.getText().toString();
            valid = !TextUtils.isEmpty(dns1Str);
            if (!valid) {
                return false;
            }
            address = Ipv4Parser.parseIpv4Address(dns1Str);
            valid = address != null && !address.isAnyLocalAddress();
            if (!valid) {
                return false;
            }
            // validate dns2, optional:
            final String dns2Str = dns2Field.getText().toString();
            // DNS2 is optional; an empty field passes and is saved as an empty string.
            if (TextUtils.isEmpty(dns2Str)) {
                valid = true;
            } else {
                address = Ipv4Parser.parseIpv4Address(dns2Str);
                valid = (address != null);
                if (!valid) {
                    return false;
                }
            }

            // save bundle
            output.putString("ip_addr", ipStr);
            output.putString("gateway", gatewayStr);
            // Stored as an int, while the other values are stored as the text that was typed.
            output.putInt("prefix_len", prefixLen);
            output.putString("dns1_addr", dns1Str);
            output.putString("dns2_addr", dns2Str);

            // Reached only after every static check has passed.
            valid = true;
        }
        // set ip assignment mode:
        output.putBoolean("ip_assignment", dhcpSwitch.isChecked());
        // return
        return valid;
    }

    // initialize views with default/saved values
    public void bindViews(View root, DialogFragmentBase.DialogListener listener,
            TextWatcher watcher, Bundle args, SettingsListener settingsListener) {
        // Views:
        ipAddressField = root.findViewById(R.id.ipAddressEditText);
        gatewayField = root.findViewById(R.id.gatewayEditText);
        netmaskField = root.findViewById(R.id.netmaskEditText);
        dns1Field = root.findViewById(R.id.dns1EditText);
        dns2Field = root.findViewById(R.id.dns2EditText);
        dhcpSwitch = root.findViewById(R.id.useDhcpSwitch);

        // set initial visibility:
        ipAddressField.setVisibility(dhcpSwitch.isChecked() ? View.GONE : View.VISIBLE);
        // This visibility follows the switch state as inflated. It is applied again at the end of
        // the method, once any saved values have been set.
        gatewayField.setVisibility(dhcpSwitch.isChecked() ? View.GONE : View.VISIBLE);
        netmaskField.setVisibility(dhcpSwitch.isChecked() ? View.GONE : View.VISIBLE);
        dns1Field.setVisibility(dhcpSwitch.isChecked() ? View.GONE : View.VISIBLE);
        dns2Field.setVisibility(dhcpSwitch.isChecked() ? View.GONE : View.VISIBLE);

        // Ip mode settings section:
        if (args != null) {
            // getBoolean defaults to false, so arguments without "ip_assignment" select static
            // mode.
            final boolean useDhcp = args.getBoolean("ip_assignment");
            final String ipAddress = args.getString("ip_addr");
            final String gateway = args.getString("gateway");
            final int prefixLen = args.getInt("prefix_len");
            // getInt returns 0 for a missing key, so 0 is treated as unset and the field stays
            // blank. A saved prefix of 0 is therefore not shown either, while a saved 24 becomes
            // "24".
            final String sPrefixLen = prefixLen == 0 ? null : String.valueOf(prefixLen);
            final String dns1 = args.getString("dns1_addr");
            final String dns2 = args.getString("dns2_addr");

            if (!TextUtils.isEmpty(ipAddress)) {
                ipAddressField.setText(ipAddress);
            }
            if (!TextUtils.isEmpty(gateway)) {
                gatewayField.setText(gateway);
            }
            if (!TextUtils.isEmpty(sPrefixLen)) {
                netmaskField.setText(sPrefixLen);
            }
            if (!TextUtils.isEmpty(dns1)) {
                dns1Field.setText(dns1);
            }
            if (!TextUtils.isEmpty(dns2)) {
                dns2Field.setText(dns2);
            }
            // Set before the listener is attached below, so prefilling does not fire onDhcpToggled
            // or a notification.
            dhcpSwitch.setChecked(useDhcp);
        }
        dhcpSwitch.setOnCheckedChangeListener((v, isChecked) ->
                onDhcpToggled(settingsListener, v, isChecked)
        );
        // Watchers are added after the prefill, so the setText calls above do not trigger
        // revalidation; the owning fragment runs one pass itself after setup.
        ipAddressField.addTextChangedListener(watcher);
        gatewayField.addTextChangedListener(watcher);
        netmaskField.addTextChangedListener(watcher);
        dns1Field.addTextChangedListener(watcher);
        dns2Field.addTextChangedListener(watcher);
        // Applies visibility for the final switch state, because setChecked above ran without the
        // listener that normally does this.
        updateVisibility(dhcpSwitch.isChecked());
    }
}
