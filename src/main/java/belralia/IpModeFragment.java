/*
 * Shows the static IP dialog body, a single IP settings panel bound from the dialog arguments
 * whose validation result is the fragment's result. The base class calls setupViews after
 * inflation and collectSettings on each change.
 */
package belralia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletor.commonnetwork.R;
import app.commondialogs.DialogFragmentBase;
import dialogparams.DialogParameters;

public class IpModeFragment extends BaseSettingsFragment {

    private IpSettingsPanel ipPanel = new IpSettingsPanel();

    public static IpModeFragment newInstance(DialogParameters params) {
        IpModeFragment fragment = new IpModeFragment();
        attachParameters(params, fragment);
        return fragment;
    }

    @Override
    public boolean collectSettings(Bundle output) {
        return ipPanel.validateAndSave(output);
    }

    // set up views with default/saved values
    @Override
    public void setupViews(View root, Bundle args,
            DialogFragmentBase.DialogListener listener) {
        // The fragment is passed twice, as the text watcher for the fields and as the settings
        // listener for the DHCP switch, so both paths end in the base class's notifyListener.
        ipPanel.bindViews(root, listener, this, args, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle b) {
        return inflater.inflate(R.layout.ipmode_dialog_fragment, root, false);
    }
}
