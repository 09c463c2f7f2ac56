package app.lockdown;

import android.content.Context;
import android.os.Bundle;

import com.norletor.commonsettings.R;

import java.util.Map;

import app.dialog.SettingsStore;
import app.dialog.callbacks.DialogCallback;
import dialogparams.DialogParameters;
import dialogparams.MessageParams;

/**
 * What the lock and unlock flows share: their dialogs stay in one window under the flow's title,
 * and the flow ends by dropping the controller's callback and closing that window.
 */
public abstract class LockdownFlow implements LockdownController.LockdownCallback {
    protected final Context context;
    protected final LockdownController controller;
    protected final SettingsStore dialogs;
    private final int titleRes;

    protected LockdownFlow(Context context, LockdownController controller, SettingsStore dialogs, int titleRes) {
        this.context = context;
        this.controller = controller;
        this.dialogs = dialogs;
        this.titleRes = titleRes;
    }

    public void start() {
        show(new MessageParams(), context.getString(R.string.lockdown_searching), new Answer());
        controller.scheduleCheck();
    }

    /**
     * With no USB storage found, asks for one (onReset searches again once one is mounted).
     */
    protected boolean askForStorage(Map<String, CharSequence> volumes) {
        if (!volumes.isEmpty()) {
            return false;
        }
        show(new DialogParameters().setNegativeRes(context, android.R.string.cancel),
                context.getString(R.string.lockdown_insert_usb), new Answer());
        return true;
    }

    protected void show(DialogParameters params, String message, DialogCallback answer) {
        dialogs.show(params.setTitle(context.getString(titleRes)).setMessage(message)
                .setDismissible(false), answer);
    }

    protected void finish() {
        controller.clearCallback();
        dialogs.onFlowDismissed();
    }

    /**
     * A dialog's answer; closing the dialog without one ends the flow.
     */
    protected class Answer implements DialogCallback {
        public Answer() {
        }

        @Override
        public void onButtonClicked(int which, Bundle result) {
        }

        @Override
        public void onButtonClicked(int which, String value, int index) {
            finish();
        }

        @Override
        public void onDialogDismissed() {
            finish();
        }
    }
}
