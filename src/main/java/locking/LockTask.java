/*
 * Runs the lock steps as a chain of dialogs, where each Answer callback picks the next step.
 * Choosing a volume asks the controller to load its settings, and onSettingsLoaded then asks for
 * the key name. A name already on the storage leads to a replace-or-reuse question, and lock shows
 * a spinner while the controller writes the key. onLocked, or a failed read, ends the chain with a
 * result dialog whose button calls finish. The locking field stops onCleared and onReset from
 * restarting the flow once the key is being written.
 */
package locking;

import android.content.Context;
import android.content.DialogInterface;

import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.lockdown.LockdownKey;

import java.util.List;
import java.util.Map;

import app.dialog.SettingsStore;
import app.lockdown.LockdownController;
import app.lockdown.LockdownFlow;
import dialogparams.ChoiceParams;
import dialogparams.DialogParameters;
import dialogparams.InputTextParams;
import dialogparams.MessageParams;

/**
 * The lock flow: finds the USB storage, asks which one and the key's name, has the controller
 * write the key there and lock, and shows the result. All its dialogs stay in one window.
 */
public class LockTask extends LockdownFlow {
    // Set once the key is being written: USB events no longer restart the search
    private boolean locking;

    public LockTask(Context context, LockdownController controller, SettingsStore dialogs) {
        super(context, controller, dialogs, R.string.lockdown_lock_title);
    }

    @Override
    public void onVolumesFound(Map<String, CharSequence> volumes) {
        // When askForStorage returns true, this method stops here and leaves that step to it.
        if (askForStorage(volumes)) {
            return;
        }
        // The first key of the map is preselected, so volumes must hold at least one entry or
        // iterator().next() throws.
        ChoiceParams choice = new ChoiceParams().setChoices(volumes).setSelectedKey(volumes.keySet().iterator().next());
        show(choice.setPositiveRes(context, R.string.lockdown_next).setNegativeRes(context, android.R.string.cancel),
                context.getString(R.string.lockdown_choose_usb), new Answer() {
                    @Override
                    public void onButtonClicked(int which, String path, int index) {
                        // Any button other than positive, such as cancel, ends the flow.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        } else if (path != null) {
                            controller.loadSettings(path);
                        }
                    }
                });
    }

    /**
     * The keys already on the storage at path, null when it cannot be read.
     */
    @Override
    public void onSettingsLoaded(String path, List<String> keys) {
        if (keys == null) {
            showResult(context.getString(R.string.lockdown_read_failed));
        } else {
            askKeyName(path, keys, null, R.string.lockdown_key_name);
        }
    }

    /**
     * Asks for the key name, prefilled with name. If the entry fails LockdownKey.isValidName, it
     * calls itself again with that entry and an invalid-name message so the user can correct it.
     */
    private void askKeyName(final String path, final List<String> keys, String name, int message) {
        show(new InputTextParams().setDefaultText(name).setPositiveRes(context, R.string.lockdown_next)
                .setNegativeRes(context, android.R.string.cancel), context.getString(message), new Answer() {
            @Override
            public void onButtonClicked(int which, String name, int index) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    finish();
                } else if (!LockdownKey.isValidName(name)) {
                    askKeyName(path, keys, name, R.string.lockdown_key_name_invalid);
                } else if (keys.contains(name)) {
                    askReplace(path, name);
                } else {
                    lock(path, name, false);
                }
            }
        });
    }

    private void askReplace(final String path, final String name) {
        show(new DialogParameters().setPositiveRes(context, R.string.lockdown_replace)
                        .setNegativeRes(context, R.string.lockdown_use_existing),
                context.getString(R.string.lockdown_key_exists, name), new Answer() {
                    @Override
                    public void onButtonClicked(int which, String value, int index) {
                        // Only the positive button, replace, sets overwrite; any other answer
                        // locks with the existing key.
                        lock(path, name, which == DialogInterface.BUTTON_POSITIVE);
                    }
                });
    }

    private void lock(String path, String name, boolean overwrite) {
        // This is set before the controller starts, so USB callbacks during the write no longer
        // restart the search.
        locking = true;
        // The spinner stays until onLocked replaces it with the result dialog.
        show(new MessageParams(), context.getString(R.string.lockdown_locking), new Answer());
        controller.lock(path, name, overwrite);
    }

    @Override
    public void onLocked(String lockId, boolean isSuccess) {
        // On success, lockId is placed into the message.
        showResult(isSuccess ? context.getString(R.string.lockdown_locked, lockId) : context.getString(R.string.lockdown_lock_failed));
    }

    @Override
    public void onUnlocked(String lockId, boolean isSuccess) {
    }

    @Override
    public void onCleared() {
        // USB storage changes restart the flow from the volume search only while no key is being
        // written.
        if (!locking) {
            start();
        }
    }

    @Override
    public void onReset() {
        if (!locking) {
            start();
        }
    }

    private void showResult(String message) {
        // Its single button ends the flow.
        show(new DialogParameters().setPositiveRes(context, android.R.string.ok), message, new Answer() {
            @Override
            public void onButtonClicked(int which, String value, int index) {
                finish();
            }
        });
    }
}
