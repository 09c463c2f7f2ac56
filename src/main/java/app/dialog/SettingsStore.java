package app.dialog;

import android.app.Dialog;
import android.app.FragmentManager;

import app.commondialogs.CommonDialogFragment;
import app.commondialogs.DialogFragmentBase;
import app.dialog.callbacks.DialogCallback;
import dialogparams.DialogParameters;

/**
 * Presents the common dialogs, one at a time: a dialog shown while another is open replaces its
 * content, so a flow of dialogs stays in one window.
 */
public class SettingsStore {
    private final FragmentManager fragmentManager;
    private CommonDialogFragment dialog;

    public SettingsStore(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The fragment is the content of a custom dialog, null for the other kinds.
     */
    public void show(DialogParameters params, DialogCallback callback, DialogFragmentBase fragment) {
        Dialog shown = dialog != null ? dialog.getDialog() : null;
        if (shown != null && shown.isShowing()) {
            dialog.setUpDialog(params, callback, fragment);
        } else {
            dialog = CommonDialogFragment.newInstance(params);
            dialog.showDialog(fragmentManager, callback, fragment);
        }
    }

    public void show(DialogParameters params, DialogCallback callback) {
        show(params, callback, null);
    }

    public void showDialog(DialogParameters params, DialogCallback callback) {
        show(params, callback, null);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismissDialog();
            dialog = null;
        }
    }

    public void dismiss() {
        dismissDialog();
    }

    /**
     * A dialog flow has ended: its dialog closes.
     */
    public void onFlowDismissed() {
        dismissDialog();
    }
}
