/*
 * Shows the proxy settings dialog body, one proxy settings panel bound from the dialog arguments
 * whose validation result becomes the fragment's result. The base class calls setupViews after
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

public class ProxySettingsFragment extends BaseSettingsFragment {

    private ProxySettingsPanel proxyPanel = new ProxySettingsPanel();

    public static ProxySettingsFragment newInstance(DialogParameters params) {
        ProxySettingsFragment fragment = new ProxySettingsFragment();
        attachParameters(params, fragment);
        return fragment;
    }

    @Override
    public boolean collectSettings(Bundle output) {
        return proxyPanel.validateAndSave(output);
    }

    @Override
    public void setupViews(View root, Bundle args, DialogFragmentBase.DialogListener listener) {
        // The fragment serves as both text watcher and settings listener, so panel edits end in
        // the base class's notifyListener.
        proxyPanel.bindViews(root, listener, this, args, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle b) {
        return inflater.inflate(R.layout.proxy_dialog_fragment, root, false);
    }
}
