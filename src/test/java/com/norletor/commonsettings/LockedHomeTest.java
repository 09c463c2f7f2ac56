/*
 * Checks how the home header list follows the device lock: DeviceLockUtils.storeLockData with a
 * hash locks and with null unlocks, and the headers are then rebuilt. A provider field's
 * lockdownBehavior decides whether its header switch stays usable while locked. Other tests open
 * the Country page under lock and send the start-lockdown broadcast to see the lock dialog appear.
 * StandIns.install runs before every test, and each helper idles the main looper so list rebuilds
 * and fragment transactions finish before the checks.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity.Header;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.norletor.smartsettings.StandInSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.commondialogs.CommonDialogFragment;
import lockdown.DeviceLockUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LockedHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void install() throws Exception {
        StandIns.install(app);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void lock(String hash) {
        // A null hash also stores a null room name, so lock(null) clears both; any hash is stored
        // together with "Room 1".
        DeviceLockUtils.storeLockData(app, hash == null ? null : "Room 1", hash);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The switch on the scanned stand-in provider's header. */
    private static Switch headerSwitch(MainActivity activity) {
        ListView list = activity.getListView();
        List<View> found = new ArrayList<>();
        // Builds every row's view and gathers Switches across all of them; the first found is
        // returned, so this throws IndexOutOfBoundsException if no row has one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MainActivityTest.collect(list.getAdapter().getView(i, null, list), Switch.class, found);
        }
        return (Switch) found.get(0);
    }

    @Test
    public void lockHidesTilesAndSwitchesNotAccessibleAndUnlockBringsThemBack() {
        // Set on the Enabled field through the provider URI before the activity starts, so the
        // first header build already sees it and the switch turns unusable once the device is
        // locked.
        ContentValues state = new ContentValues();
        state.put("lockdownBehavior", 1); // Disabled
        app.getContentResolver().update(Uri.parse("content://" + StandInSettingsProvider.AUTHORITY + "/Settings/Enabled"),
                state, null, null);
        MainActivity activity = start();
        List<String> unlocked = MainActivityTest.headerTitles(activity);
        // The title list is the failure message, so a failing check prints every title.
        assertTrue(unlocked.toString(), unlocked.containsAll(List.of("Update", "Notifications", "Remote management")));
        assertTrue(headerSwitch(activity).isEnabled());

        lock("hash");
        List<String> locked = MainActivityTest.headerTitles(activity);
        assertTrue(locked.toString(), locked.containsAll(List.of("Date and time", "Country", "Wallpaper", "Room display")));
        // While locked none of these three tiles may remain.
        assertFalse(locked.toString(), locked.contains("Update") || locked.contains("Notifications") || locked.contains("Remote management"));
        assertFalse(headerSwitch(activity).isEnabled());

        lock(null);
        // Unlocking must restore exactly the same titles in the same order.
        assertEquals(unlocked, MainActivityTest.headerTitles(activity));
        assertTrue(headerSwitch(activity).isEnabled());
    }

    @Test
    public void lockedCountryScreenHasNoSearch() {
        // Locked before start, so the activity builds its headers in the locked state from the
        // outset.
        lock("hash");
        MainActivity activity = start();
        List<String> titles = MainActivityTest.headerTitles(activity);
        int country = titles.indexOf("Country");
        // The Country header is clicked at its list position, as a tap would.
        activity.onHeaderClick((Header) activity.getListView().getAdapter().getItem(country), country);
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.country_search).getVisibility());
    }

    @Test
    public void startLockdownBroadcastOpensTheLockFlow() throws Exception {
        MainActivity activity = start();
        app.sendBroadcast(new Intent("norletor.action.common_settings_ui.start_lockdown"));
        String title = app.getString(R.string.lockdown_lock_title);
        CommonDialogFragment dialog = null;
        // The lock dialog appears asynchronously: each round advances the looper clock 300 ms and
        // sleeps 20 ms, for up to 50 rounds; if it never appears, dialog stays null and the
        // assertion below throws a NullPointerException.
        for (int i = 0; i < 50 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
            dialog = (CommonDialogFragment) activity.getFragmentManager().findFragmentByTag(CommonDialogFragment.TAG);
        }
        assertEquals(title, ((TextView) dialog.getView().findViewById(
                com.norletor.board.commonui.R.id.commondialogs_dialog_title)).getText().toString());
    }
}
