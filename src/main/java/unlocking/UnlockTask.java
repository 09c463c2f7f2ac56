package unlocking;

import android.content.Context;

import com.norletor.commonsettings.R;

import java.util.List;
import java.util.Map;

import app.dialog.SettingsStore;
import app.lockdown.LockdownController;
import app.lockdown.LockdownFlow;
import dialogparams.DialogParameters;
import dialogparams.MessageParams;

/**
 * The unlock flow: waits for USB storage, has the controller check the key on it against the
 * lock, and shows the result. All its dialogs stay in one window.
 */
public class UnlockTask extends LockdownFlow {
    // Set once the key is being checked: USB events no longer restart the search
    private boolean unlocking;

    public UnlockTask(Context context, LockdownController controller, SettingsStore dialogs) {
        super(context, controller, dialogs, R.string.lockdown_unlock_title);
    }

    @Override
    public void onVolumesFound(Map<String, CharSequence> volumes) {
        if (askForStorage(volumes)) {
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
}
