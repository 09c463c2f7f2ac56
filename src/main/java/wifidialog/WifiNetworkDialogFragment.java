/*
 * Builds the network dialog's form from its arguments bundle and turns the edited form back into a
 * result bundle. setupViews must run first: it stores the arguments, finds every view, fills both
 * certificate spinners and, for a saved enterprise network, restores its selections, then hooks
 * the spinners, text fields and checkbox up so that changes reach the listener. collectSettings
 * copies the arguments into the output, checks the SSID and password against the chosen security
 * code and overwrites the edited keys, returning false to refuse the input. The security code
 * comes from the spinner only for a new network; otherwise it comes from the arguments.
 */
package wifidialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norletor.commonnetwork.R;

import java.util.ArrayList;
import java.util.List;

import app.commondialogs.DialogFragmentBase;
import app.wifi.WifiUtils;
import belralia.BaseSettingsFragment;
import dialogparams.DialogParameters;

/**
 * Content of the add / connect / modify network dialog. Its arguments are the bundle of
 * WifiUtils.accessPointToBundle; its result is that bundle with the edited keys replaced, ready
 * for WifiUtils.bundleToWifiConfig. A new network also gets SSID, hidden flag and security.
 */
public class WifiNetworkDialogFragment extends BaseSettingsFragment
        implements AdapterView.OnItemSelectedListener {

    /** Security codes of the wifi_security_types entries. */
    private static final int[] SECURITY_TYPES = {0, 1, 2, 3};
    /** CA certificate choices before the aliases: selection 2 (system path), 3 (no validation). */
    private static final int CA_SYSTEM = 0;
    private static final int CA_NONE = 1;

    private Bundle args;
    private boolean isNew;
    private EditText ssidField;
    private CheckBox hiddenCheck;
    private Spinner securitySpinner;
    private View eapContainer;
    private Spinner eapMethodSpinner;
    private Spinner phase2Spinner;
    private Spinner caCertSpinner;
    private Spinner userCertSpinner;
    private EditText domainField;
    private EditText identityField;
    private EditText anonymousField;
    private EditText passwordField;

    public static WifiNetworkDialogFragment newInstance(DialogParameters params) {
        WifiNetworkDialogFragment fragment = new WifiNetworkDialogFragment();
        attachParameters(params, fragment);
        return fragment;
    }

    /**
     * For a new network the spinner position indexes SECURITY_TYPES (position 2 gives code 2); a
     * saved network keeps the code stored under "security".
     */
    private int security() {
        return isNew ? SECURITY_TYPES[securitySpinner.getSelectedItemPosition()] : args.getInt("security");
    }

    /**
     * Codes 3 and 6 are the ones that show the EAP block and make collectSettings write the
     * enterprise keys.
     */
    private static boolean isEnterprise(int security) {
        return security == 3 || security == 6;
    }

    /**
     * Shared adapter for the certificate spinners: the simple item layout for the closed spinner
     * and the dropdown layout for the open list.
     */
    private static ArrayAdapter<String> adapter(View root, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(root.getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Runs from setupViews and after each spinner selection, so the EAP block and the password
     * field follow the current security code.
     */
    private void updateVisibility() {
        int security = security();
        eapContainer.setVisibility(isEnterprise(security) ? View.VISIBLE : View.GONE);
        // open and enhanced open networks take no password
        passwordField.setVisibility(security == 0 || security == 4 ? View.GONE : View.VISIBLE);
    }

    /**
     * A new network needs an SSID. A WEP key must not be empty and a WPA/SAE passphrase needs at
     * least 8 characters, except on a saved network, where an empty password keeps the stored one.
     */
    @Override
    public boolean collectSettings(Bundle output) {
        // Copying first means the later put calls replace keys instead of building a fresh bundle;
        // a false return after this point still leaves output partly filled.
        output.putAll(args);
        int security = security();
        String password = passwordField.getText().toString();
        // flag_saved marks a network with a stored password, and both empty-password exceptions
        // below depend on it.
        boolean saved = args.getBoolean("flag_saved");
        if (isNew) {
            String ssid = ssidField.getText().toString();
            if (TextUtils.isEmpty(ssid)) {
                return false;
            }
            output.putString("ssid", ssid);
            output.putBoolean("hiddenSSID", hiddenCheck.isChecked());
            output.putInt("security", security);
        }
        // Code 1: an empty password is refused on an unsaved network and accepted on a saved one.
        if (security == 1 && password.isEmpty() && !saved) {
            return false;
        }
        // Codes 2 and 5 need at least 8 characters, so "1234567" fails; an empty field passes only
        // on a saved network, and because no password key is then written, the stored one stays.
        if ((security == 2 || security == 5) && !(saved && password.isEmpty()) && password.length() < 8) {
            return false;
        }
        // Codes 0 and 4 hide the field and write nothing; an empty field also writes nothing,
        // leaving any "password" the arguments already held.
        if (security != 0 && security != 4 && !password.isEmpty()) {
            output.putString("password", password);
        }
        if (isEnterprise(security)) {
            output.putInt("eapMethod", eapMethodSpinner.getSelectedItemPosition());
            output.putInt("phase2Method", phase2Spinner.getSelectedItemPosition());
            int ca = caCertSpinner.getSelectedItemPosition();
            // Maps the spinner position to the stored selection: 0 gives 2, 1 gives 3, and any
            // alias position gives 0, with the alias itself written separately.
            output.putInt("field_ca_cert_selection", ca == CA_SYSTEM ? 2 : ca == CA_NONE ? 3 : 0);
            // Positions past the two fixed entries are aliases from WifiUtils.getCertificates,
            // stored as a one-element array.
            if (ca > CA_NONE) {
                output.putStringArray("caCertificateAlias",
                        new String[]{(String) caCertSpinner.getSelectedItem()});
            }
            int user = userCertSpinner.getSelectedItemPosition();
            // Position 0 is the "no user certificate" entry and stores null.
            output.putString("clientCertAlias", user > 0 ? (String) userCertSpinner.getSelectedItem() : null);
            output.putString("domainSuffixMatch", domainField.getText().toString());
            output.putString("identity", identityField.getText().toString());
            output.putString("anonymousIdentity", anonymousField.getText().toString());
        }
        return true;
    }

    @Override
    public void setupViews(View root, Bundle args, DialogFragmentBase.DialogListener listener) {
        this.args = args;
        // Only the presence of flag_new counts, not its value.
        isNew = args.containsKey("flag_new");
        ssidField = root.findViewById(R.id.ssidEditText);
        hiddenCheck = root.findViewById(R.id.hiddenCheckBox);
        securitySpinner = root.findViewById(R.id.securitySpinner);
        eapContainer = root.findViewById(R.id.eapContainer);
        eapMethodSpinner = root.findViewById(R.id.eapMethodSpinner);
        phase2Spinner = root.findViewById(R.id.phase2Spinner);
        caCertSpinner = root.findViewById(R.id.caCertSpinner);
        userCertSpinner = root.findViewById(R.id.userCertSpinner);
        domainField = root.findViewById(R.id.domainEditText);
        identityField = root.findViewById(R.id.identityEditText);
        anonymousField = root.findViewById(R.id.anonymousEditText);
        passwordField = root.findViewById(R.id.passwordEditText);

        root.findViewById(R.id.newNetworkContainer).setVisibility(isNew ? View.VISIBLE : View.GONE);
        // The two fixed entries must come first so that positions 0 and 1 match CA_SYSTEM and
        // CA_NONE.
        List<String> caCerts = new ArrayList<>();
        caCerts.add(getString(R.string.wifi_use_system_certs));
        caCerts.add(getString(R.string.wifi_unspecified));
        caCerts.addAll(WifiUtils.getCertificates(root.getContext(), "CACERT_"));
        caCertSpinner.setAdapter(adapter(root, caCerts));
        List<String> userCerts = new ArrayList<>();
        userCerts.add(getString(R.string.wifi_no_user_cert));
        userCerts.addAll(WifiUtils.getCertificates(root.getContext(), "USRPKEY_"));
        userCertSpinner.setAdapter(adapter(root, userCerts));

        // saved enterprise values come back as they were stored
        if (isEnterprise(args.getInt("security"))) {
            eapMethodSpinner.setSelection(args.getInt("eapMethod"));
            phase2Spinner.setSelection(args.getInt("phase2Method"));
            String[] aliases = args.getStringArray("caCertificateAlias");
            // A stored alias missing from the current list gives -1 and falls back to the system
            // entry when caPath is stored, otherwise to the unspecified entry.
            int ca = aliases != null && aliases.length > 0 ? caCerts.indexOf(aliases[0]) : -1;
            caCertSpinner.setSelection(ca >= 0 ? ca : args.containsKey("caPath") ? CA_SYSTEM : CA_NONE);
            int user = userCerts.indexOf(args.getString("clientCertAlias"));
            // A null or unknown alias gives -1, which is clamped to 0, the no-certificate entry.
            userCertSpinner.setSelection(Math.max(user, 0));
            domainField.setText(args.getString("domainSuffixMatch"));
            identityField.setText(args.getString("identity"));
            anonymousField.setText(args.getString("anonymousIdentity"));
        }

        // Each spinner change goes through onItemSelected, which refreshes visibility and notifies
        // the listener.
        for (Spinner spinner : new Spinner[]{securitySpinner, eapMethodSpinner, phase2Spinner,
                caCertSpinner, userCertSpinner}) {
            spinner.setOnItemSelectedListener(this);
        }
        for (EditText field : new EditText[]{ssidField, domainField, identityField, anonymousField,
                passwordField}) {
            field.addTextChangedListener(this);
        }
        hiddenCheck.setOnCheckedChangeListener((v, isChecked) -> notifyListener());
        // Applies the starting visibility for the stored or default security code before any
        // selection event arrives.
        updateVisibility();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateVisibility();
        notifyListener();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle b) {
        // Passing false means the container only supplies layout parameters; the dialog attaches
        // the view itself.
        return inflater.inflate(R.layout.wifi_network_dialog_fragment, root, false);
    }
}
