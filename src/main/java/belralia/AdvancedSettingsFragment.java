/*
 * Builds the advanced network settings dialog body from an IP settings panel and a proxy settings
 * panel, and reports whether their combined input is valid. setupViews reads
 * "proxy_available_flag", which is true when absent, and either binds the proxy panel or hides its
 * title and container. collectSettings then checks only the panels that were bound. The base class
 * calls setupViews once the view exists, then calls collectSettings on every change.
 */
package belralia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletor.commonnetwork.R;
import app.commondialogs.DialogFragmentBase;
import dialogparams.DialogParameters;

public class AdvancedSettingsFragment extends BaseSettingsFragment {

    private ProxySettingsPanel proxyPanel = new ProxySettingsPanel();
    private IpSettingsPanel ipPanel = new IpSettingsPanel();
    /**
     * Stays true until setupViews reads the arguments, so collectSettings must not run before
     * setup.
     */
    private boolean proxyAvailable = true; // flag indication that proxy available

    public static AdvancedSettingsFragment newInstance(DialogParameters params) {
        AdvancedSettingsFragment fragment = new AdvancedSettingsFragment();
        attachParameters(params, fragment);
        return fragment;
    }

    @Override
    public boolean collectSettings(Bundle output) {
        boolean valid = ipPanel.validateAndSave(output);
        if (proxyAvailable) {
            // The && short-circuits: when the IP panel is invalid the proxy panel is not asked, so
            // none of its values are written to the output.
            valid = valid && proxyPanel.validateAndSave(output);
        }
        return valid;
    }

    @Override
    public void setupViews(View root, Bundle args, DialogFragmentBase.DialogListener listener) {
        proxyAvailable = args.getBoolean("proxy_available_flag", true);
        ipPanel.bindViews(root, listener, this, args, this);
        if(proxyAvailable) {
            proxyPanel.bindViews(root, listener, this, args, this);
        } else {
            // The proxy panel is never bound on this path, which is why collectSettings skips it
            // when the flag is false.
            root.findViewById(R.id.proxyTitle).setVisibility(View.GONE);
            root.findViewById(R.id.proxyContainer).setVisibility(View.GONE);
        }
    }

    // -- Override Fragment methods --
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle b) {
        return inflater.inflate(R.layout.advanced_settings_dialog_fragment, root, false);
    }
}
