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
import app.wifi.WifiUtils;

/**
 * Proxy part of the network dialogs. Reads and writes the keys of EthernetUtils' proxy bundles:
 * "proxy", "pac", "host" (the PAC URL in PAC mode), "port" and "exclusion_list".
 */
public class ProxySettingsPanel {
    private Switch proxySwitch;
    private Switch pacSwitch;
    private EditText hostField;
    private EditText portField;
    private EditText exclusionField;

    private void onModeToggled(SettingsListener listener, CompoundButton v, boolean isChecked) {
        updateVisibility();
        listener.notifyListener();
    }

    /**
     * No proxy shows only the proxy switch, PAC adds the URL field, manual adds host, port and
     * bypass list.
     */
    private void updateVisibility() {
        boolean proxy = proxySwitch.isChecked();
        boolean pac = pacSwitch.isChecked();
        pacSwitch.setVisibility(proxy ? View.VISIBLE : View.GONE);
        hostField.setVisibility(proxy ? View.VISIBLE : View.GONE);
        hostField.setHint(pac ? R.string.eth_proxy_pac_hint : R.string.eth_proxy_host_hint);
        portField.setVisibility(proxy && !pac ? View.VISIBLE : View.GONE);
        exclusionField.setVisibility(proxy && !pac ? View.VISIBLE : View.GONE);
    }

    /**
     * No proxy is always valid. A PAC URL must not be empty; a manual proxy needs a valid host and
     * port and a valid bypass list (WifiUtils.isValidServer). Nothing is written when invalid.
     */
    public boolean validateAndSave(Bundle output) {
        boolean proxy = proxySwitch.isChecked();
        boolean pac = pacSwitch.isChecked();
        final String host = hostField.getText().toString().trim();
        if (proxy && pac) {
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            output.putString("host", host);
        } else if (proxy) {
            final String port = portField.getText().toString().trim();
            final String exclusions = exclusionField.getText().toString().trim();
            if (!WifiUtils.isValidServer(host, port, exclusions)) {
                return false;
            }
            output.putString("host", host);
            output.putInt("port", Integer.parseInt(port));
            output.putString("exclusion_list", exclusions);
        }
        output.putBoolean("proxy", proxy);
        output.putBoolean("pac", proxy && pac);
        return true;
    }

    // initialize views with default/saved values
    public void bindViews(View root, DialogFragmentBase.DialogListener listener,
            TextWatcher watcher, Bundle args, SettingsListener settingsListener) {
        proxySwitch = root.findViewById(R.id.useProxySwitch);
        pacSwitch = root.findViewById(R.id.usePacSwitch);
        hostField = root.findViewById(R.id.proxyHostEditText);
        portField = root.findViewById(R.id.proxyPortEditText);
        exclusionField = root.findViewById(R.id.proxyExclusionEditText);

        if (args != null) {
            proxySwitch.setChecked(args.getBoolean("proxy"));
            pacSwitch.setChecked(args.getBoolean("pac"));
            hostField.setText(args.getString("host"));
            // a missing port reads as 0 and leaves the field empty
            int port = args.getInt("port");
            if (port > 0) {
                portField.setText(String.valueOf(port));
            }
            exclusionField.setText(args.getString("exclusion_list"));
        }
        proxySwitch.setOnCheckedChangeListener((v, isChecked) ->
                onModeToggled(settingsListener, v, isChecked));
        pacSwitch.setOnCheckedChangeListener((v, isChecked) ->
                onModeToggled(settingsListener, v, isChecked));
        hostField.addTextChangedListener(watcher);
        portField.addTextChangedListener(watcher);
        exclusionField.addTextChangedListener(watcher);
        updateVisibility();
    }
}
