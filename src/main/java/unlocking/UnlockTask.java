package unlocking;

import android.content.Context;
import android.os.Bundle;

import com.norletor.commonsettings.R;

import java.util.List;
import java.util.Map;

import app.dialog.SettingsStore;
import app.dialog.callbacks.DialogCallback;
import app.lockdown.LockdownController;
import dialogparams.DialogParameters;
import dialogparams.MessageParams;

/**
 * The unlock flow: waits for USB storage, has the controller check the key on it against the
 * lock, and shows the result. All its dialogs stay in one window.
 */
public class UnlockTask implements LockdownController.LockdownCallback {
    private final Context context;
    private final LockdownController controller;
    private final SettingsStore dialogs;
    // Set once the key is being checked: USB events no longer restart the search
    private boolean unlocking;

    public UnlockTask(Context context, LockdownController controller, SettingsStore dialogs) {
        this.context = context;
        this.controller = controller;
        this.dialogs = dialogs;
    }

    public void start() {
        show(new MessageParams(), context.getString(R.string.lockdown_searching), new Answer());
        controller.scheduleCheck();
    }

    @Override
    public void onVolumesFound(Map<String, CharSequence> volumes) {
        if (volumes.isEmpty()) {
            // onReset searches again once a storage is mounted
            show(new DialogParameters().setNegativeRes(context, android.R.string.cancel),
                    context.getString(R.string.lockdown_insert_usb), new Answer());
            return;
        }
        unlocking = true;
        show(new MessageParams(), context.getString(R.string.lockdown_unlocking), new Answer());
        controller.unlock();
    }

    @Override
    public void onUnlocked(String lockId, boolean isSuccess) {
        show(new DialogParameters().setPositiveRes(context, android.R.string.ok),
                context.getString(isSuccess ? R.string.lockdown_unlocked : R.string.lockdown_unlock_failed), new Answer());
    }

    @Override
    public void onLocked(String lockId, boolean isSuccess) {
    }

    @Override
    public void onSettingsLoaded(String path, List<String> keys) {
    }

    @Override
    public void onCleared() {
        if (!unlocking) {
            start();
        }
    }

    @Override
    public void onReset() {
        if (!unlocking) {
            start();
        }
    }

    private void show(DialogParameters params, String message, DialogCallback answer) {
        dialogs.show(params.setTitle(context.getString(R.string.lockdown_unlock_title)).setMessage(message)
                .setDismissible(false), answer);
    }

    private void finish() {
        controller.clearCallback();
        dialogs.onFlowDismissed();
    }

    /**
     * Any answer or closing the dialog ends the flow.
     */
    private class Answer implements DialogCallback {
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
