/*
 * Runs the lock and unlock flows end to end through LockdownManager, with removable USB volumes
 * backed by temporary folders and registered with Robolectric's StorageManager shadow. Each flow
 * starts with a broadcast and is driven by reading the shared CommonDialogFragment's message, then
 * pressing its positive button or typing into its text field. The flows run on the manager's own
 * thread, so every step waits in awaitMessage. Results are checked through DeviceLockUtils and the
 * files on the USB folder.
 */
package app.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norletor.board.commonui.R;
import com.norletor.commonsettings.ProviderManager;
import com.norletor.settingsprovider.lockdown.LockdownKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

import app.commondialogs.CommonDialogFragment;
import app.dialog.SettingsStore;
import lockdown.DeviceLockUtils;

@RunWith(RobolectricTestRunner.class)
public class LockdownFlowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private LockdownManager manager;
    private File usb;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setSerial("SN4711");
        usb = mount("usb");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new LockdownManager(activity, new ProviderManager(app), new SettingsStore(activity.getFragmentManager()),
                new com.norletor.settingsprovider.lockdown.LockdownManager(app));
        // start here is paired with close in tearDown.
        manager.start();
    }

    @After
    public void tearDown() {
        manager.close();
    }

    @Test
    public void lockThenUnlockWithTheSameKey() {
        lockWith("Room 1");
        assertEquals("Room 1", DeviceLockUtils.getLockId(app));
        // Locking writes exactly one file, the key, to the drive.
        assertEquals(1, usb.list().length);

        // Starting again while locked runs the unlock flow, which finds the key on the same drive.
        startLockdown();
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_unlocked));
        assertFalse(DeviceLockUtils.isLocked(app));
    }

    @Test
    public void anotherKeyOfTheSameNameDoesNotUnlock() throws Exception {
        lockWith("Room 1");
        // Clearing the volume list drops the first drive, so the only drive left holds a freshly
        // created key with the same name.
        shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
        LockdownKey.create("Room 1").save(new File(mount("other"), "other.key"));

        startLockdown();
        // A matching name alone doesn't unlock; the device stays locked.
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_unlock_failed));
        assertTrue(DeviceLockUtils.isLocked(app));
    }

    @Test
    public void emptyAndOverLongKeyNamesAreRefused() {
        startLockdown();
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_choose_usb));
        click();
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_key_name));
        String refused = app.getString(com.norletor.commonsettings.R.string.lockdown_key_name_invalid);
        // Both an empty name and a 33-character name bring back the refusal message, and nothing
        // is written to the drive.
        answer("");
        awaitMessage(refused);
        answer("123456789012345678901234567890123");
        awaitMessage(refused);
        assertFalse(DeviceLockUtils.isLocked(app));
        assertEquals(0, usb.list().length);
    }

    /**
     * Locks through the full dialog sequence: choose the USB drive, name the key, wait for the
     * locked message, then press its button.
     */
    private void lockWith(String name) {
        startLockdown();
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_choose_usb));
        click();
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_key_name));
        answer(name);
        awaitMessage(app.getString(com.norletor.commonsettings.R.string.lockdown_locked, name));
        assertTrue(DeviceLockUtils.isLocked(app));
        click();
    }

    private File mount(String name) throws Exception {
        File dir = folder.newFolder(name);
        // Registers the folder as a mounted, removable volume labelled with the upper-cased name.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                name, dir, name.toUpperCase(), Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        return dir;
    }

    private void startLockdown() {
        app.sendBroadcast(new Intent("norletor.action.common_settings_ui.start_lockdown"));
    }

    private void answer(String text) {
        ((EditText) dialog().getView().findViewById(R.id.commondialogs_edit_text)).setText(text);
        click();
    }

    private void click() {
        dialog().getView().findViewById(R.id.commondialogs_positive_button).performClick();
    }

    private CommonDialogFragment dialog() {
        return (CommonDialogFragment) activity.getFragmentManager().findFragmentByTag(CommonDialogFragment.TAG);
    }

    private String message() {
        CommonDialogFragment dialog = dialog();
        // Null while no dialog or dialog view exists, so awaitMessage keeps waiting.
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.commondialogs_dialog_message)).getText().toString();
    }

    /**
     * The flows wait on LockdownManager's own thread: time goes on until the dialog shows the message.
     */
    private void awaitMessage(String expected) {
        // Up to 50 rounds of 300 ms looper time, 15 s in all, plus a short real sleep each round;
        // after that the final assert reports any mismatch.
        for (int i = 0; i < 50 && !expected.equals(message()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                // The real sleep gives the manager's thread time to post its next dialog.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, message());
    }
}
