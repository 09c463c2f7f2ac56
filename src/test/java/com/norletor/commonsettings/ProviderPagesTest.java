/*
 * Opens provider tiles through MainActivity and exercises what follows: the
 * GenericSettingsFragment page, validation prompts, the header switch that writes a provider's
 * Enabled field, custom preference rows, the network status page, and a settings intent that opens
 * its own header. start installs StandIns and builds the activity from a given intent; open starts
 * from ACTION_MAIN and clicks the header whose provider_id_key extra matches. Most steps idle the
 * main looper afterwards, and waitFor polls wherever an update comes from a provider
 * asynchronously.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.norletor.commonsettings.preference.IpModeActionPreference;
import com.norletor.commonsettings.preference.MultilineStatusPreference;
import com.norletor.commonsettings.preference.ProxyPreference;
import com.norletor.commonsettings.preference.RadioButtonChoicePreference;
import com.norletor.commonsettings.preference.ScreenShareAppsPreference;
import com.norletor.commonsettings.preference.SeekbarPreference;
import com.norletor.commonsettings.preference.TimePreference;
import com.norletor.commonsettings.preference.WifiPreference;
import com.norletor.commonsettings.wifi.AccessPointStatusPreference;
import com.norletor.networksettingsprovider.NetworkStatusProvider;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.SettingField.FieldType;
import com.norletor.settingsprovider.network.InetAddrSettings;
import com.norletor.settingsprovider.network.ProxySettings;
import com.norletor.smartsettings.StandInSettings;
import com.norletor.smartsettings.StandInSettingsProvider;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import app.commondialogs.CommonDialogFragment;
import app.country.CountryPickerFragment;
import app.prefs.PreferenceFactory;
import app.settings.ui.SettingsItem;
import app.settings2.GenericSettingsFragment;
import app.settings2.SettingsAccessor;
import ethernet.EthernetUtils;

/** Provider tiles opened through MainActivity: the page, its prompts, the header switch, settings intents. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ProviderPagesTest {
    /**
     * The framework's prefs container id is looked up by name in the system resources;
     * getIdentifier returns 0 if no such id exists, and shown() then finds nothing.
     */
    private static final int PREFS_ID = Resources.getSystem().getIdentifier("prefs", "id", "android");
    private MainActivity activity;

    /**
     * Each call installs StandIns again and replaces activity, so it runs once per test before
     * anything reads activity.
     */
    private MainActivity start(Intent intent) throws Exception {
        StandIns.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(PREFS_ID);
    }

    private int position(String title) {
        return MainActivityTest.headerTitles(activity).indexOf(title);
    }

    /** Clicks the tile of the provider and returns its page. */
    private GenericSettingsFragment open(String authority) throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Header header = (Header) list.getAdapter().getItem(i);
            // Headers without extras are skipped; the matching header is clicked at its adapter
            // position.
            if (header.extras != null && authority.equals(header.extras.getString("provider_id_key"))) {
                activity.onHeaderClick(header, i);
            }
        }
        idle();
        // The cast throws ClassCastException if the page shown is not a GenericSettingsFragment.
        return (GenericSettingsFragment) shown();
    }

    @Test
    public void settingsActionOpensItsHeader() throws Exception {
        start(new Intent(Settings.ACTION_LOCALE_SETTINGS)); // the country tile, shown by its own fragment
        // shown() is the failure message, so a failing check names the fragment that was actually
        // shown.
        assertTrue(String.valueOf(shown()), shown() instanceof CountryPickerFragment);
    }

    @Test
    public void tileOpensProviderPage() throws Exception {
        GenericSettingsFragment page = open(StandInSettingsProvider.AUTHORITY);
        // Rows show the field's display title rather than its key, and a choice summary shows the
        // option label.
        assertEquals("Power mode", page.findPreference("Mode").getTitle());
        assertEquals("Normal", page.findPreference("Mode").getSummary());
        assertEquals("Room 101", page.findPreference("DeviceName").getSummary());
    }

    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 50 rounds, 100 ms apart with an idle between; the last call decides the result, so
        // a condition met in the final round still passes, after about five seconds.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        return done.getAsBoolean();
    }

    @Test
    public void headerSwitchWritesTheProviderAndFollowsIt() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        ListView list = activity.getListView();
        list.setSelection(position("Room display")); // its row on screen, where the switch's updates land
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible position.
        View row = list.getChildAt(position("Room display") - list.getFirstVisiblePosition());
        Switch knife = row.findViewById(R.id.switchWidget);
        SettingsAccessor settings = activity.getProviderManager().getProviderSettings(StandInSettingsProvider.AUTHORITY);
        // The click writes false at once and is read back without waiting; the opposite direction,
        // a provider write reaching the switch, is asynchronous and is polled.
        assertTrue(knife.isChecked());
        knife.performClick();
        assertFalse(settings.getBoolean("Enabled"));
        settings.setRawValue("Enabled", FieldType.Boolean, true);
        assertTrue(waitFor(knife::isChecked));
    }

    @Test
    public void recycledSwitchRowShowsAndWritesItsOwnProvider() throws Exception {
        String other = "com.norletor.smartsettings.second"; // a second scanned provider with a header switch
        // A second provider package is registered and created before the activity starts, so the
        // scan lists two switch headers.
        Robolectric.buildContentProvider(StandInSettingsProvider.class).create(StandInSettings.installPackage(
                RuntimeEnvironment.getApplication(), other, other, StandInSettingsProvider.class));
        start(new Intent(Intent.ACTION_MAIN));
        // Only the second provider is disabled, so the two switches differ and a recycled row
        // showing the other header's state would be caught.
        activity.getProviderManager().getProviderSettings(other).setBoolean("Enabled", false);
        ListView list = activity.getListView();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only rows of the switch view type are collected, in adapter order.
            if (list.getAdapter().getItemViewType(i) == MainActivity.ProviderHeaderAdapter.HEADER_TYPE_SWITCH) {
                rows.add(i);
            }
        }
        View row = list.getAdapter().getView(rows.get(0), null, list);
        Switch knife = row.findViewById(R.id.switchWidget);
        list.getAdapter().getView(rows.get(1), row, list); // scrolled: the row now shows the other header
        String shownId = ((Header) list.getAdapter().getItem(rows.get(1))).extras.getString("provider_id_key");
        // Header order is not fixed here, so otherShown records which provider the recycled row
        // now shows.
        boolean otherShown = shownId.equals(other);
        SettingsAccessor shown = activity.getProviderManager().getProviderSettings(shownId);
        SettingsAccessor hidden = activity.getProviderManager().getProviderSettings(otherShown ? StandInSettingsProvider.AUTHORITY : other);
        // The switch must show that provider's state: unchecked if it is the second, disabled one.
        assertEquals(!otherShown, knife.isChecked());
        knife.performClick();
        // The click flips the provider shown: if it is the second one, its false becomes true
        // while the first stays true; otherwise the first goes from true to false while the second
        // stays false.
        assertEquals(otherShown, shown.getBoolean("Enabled"));
        assertEquals(otherShown, hidden.getBoolean("Enabled")); // untouched
    }

    @Test
    public void choiceSeekbarAndScreenShareRowsFollowTheUser() throws Exception {
        GenericSettingsFragment page = open(StandInSettingsProvider.AUTHORITY);
        ListView list = page.getView().findViewById(android.R.id.list);
        List<Object> changes = new ArrayList<>();
        Preference.OnPreferenceChangeListener record = (pref, value) -> changes.add(value);

        // a choice with nothing stored yet: the first click is a change
        RadioButtonChoicePreference choice = new RadioButtonChoicePreference(activity);
        page.getPreferenceScreen().addPreference(choice);
        choice.setOptions(List.of(new BasicSettingOption("eco", "Eco"), new BasicSettingOption("normal", "Normal")));
        choice.setOnPreferenceChangeListener(record);
        // A null value leaves no option selected, so the first click on eco must count as a
        // change.
        choice.onValueUpdated(null);
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The eco row is matched by identity with child preference 0 and clicked through the
            // list, as a tap would.
            if (list.getAdapter().getItem(i) == choice.getPreference(0)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals(List.of("eco"), changes);

        // one press of a direction key is one step
        SeekbarPreference seekbar = new SeekbarPreference(activity);
        seekbar.setField(new SettingsItem("Volume", FieldType.Number, "Volume"));
        page.getPreferenceScreen().addPreference(seekbar);
        // Range 0 to 100 from the min and max options; from 30, one DPAD_RIGHT press and release
        // must give 31, not 32.
        seekbar.setOptions(List.of(new BasicSettingOption("min", 0), new BasicSettingOption("max", 100)));
        seekbar.onValueUpdated(30);
        seekbar.setOnPreferenceChangeListener(record);
        android.widget.SeekBar bar = seekbar.getView(null, list).findViewById(R.id.seekbarpref_seekbar);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(31, bar.getProgress());

        // a screen-share app row loses its highlight when it is no longer the selected one
        ScreenShareAppsPreference app = new ScreenShareAppsPreference(activity);
        // With selected true the row gets a ColorDrawable background; the second getView rebinds
        // the same row view, so the highlight must be removed from a recycled row and not only be
        // missing from a new one.
        app.setOptions(List.of(new BasicSettingOption("name", "Cast"), new BasicSettingOption("selected", "true")));
        View row = app.getView(null, list);
        assertTrue(row.getBackground() instanceof ColorDrawable);
        app.setOptions(List.of(new BasicSettingOption("selected", "false")));
        assertFalse(app.getView(row, list).getBackground() instanceof ColorDrawable);
    }

    private void change(Preference pref, Object value, boolean accepted) {
        // accepted is the listener's return value: true lets the preference take the value itself,
        // false means refused or left to a prompt.
        assertEquals(accepted, pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
        idle();
    }

    private android.app.DialogFragment prompt() {
        // The prompt is found by the fragment tag b; null means none is open.
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("b");
    }

    private void answer(int button) {
        prompt().getDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void validatedFieldIsWrittenOnlyWhenAllowedOrConfirmed() throws Exception {
        Preference name = open(StandInSettingsProvider.AUTHORITY).findPreference("DeviceName");
        SettingsAccessor settings = activity.getProviderManager().getProviderSettings(StandInSettingsProvider.AUTHORITY);
        change(name, "Lobby", false); // disallowed: no prompt, not written
        assertNull(prompt());
        // Refused, so the stored name stays Room 101.
        assertEquals("Room 101", settings.getString("DeviceName"));

        change(name, "Boardroom", false); // confirmation first, written on OK
        assertEquals("Room 101", settings.getString("DeviceName"));
        // OK on the confirmation writes the name and updates the row's summary.
        answer(R.id.commondialogs_positive_button);
        assertEquals("Boardroom", settings.getString("DeviceName"));
        assertEquals("Boardroom", name.getSummary());

        change(name, "Admin", false); // error prompt: OK only acknowledges
        // The error prompt must have a dialog; its OK only closes it and Boardroom stays stored.
        assertNotNull(prompt().getDialog());
        answer(R.id.commondialogs_positive_button);
        assertEquals("Boardroom", settings.getString("DeviceName"));

        change(name, "Room 7", true); // allowed
        assertEquals("Room 7", settings.getString("DeviceName"));
    }

    /** The value column of a status row's lines, as drawn. */
    private static List<String> values(Preference status, ViewGroup parent) {
        // Each call builds a fresh row view, so the values reflect the preference's current data.
        ViewGroup lines = status.getView(null, parent).findViewById(R.id.settings_details_container);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            values.add(((TextView) lines.getChildAt(i).findViewById(R.id.value)).getText().toString());
        }
        return values;
    }

    @Test
    public void networkPageAndEveryPreferenceTypeShow() throws Exception {
        GenericSettingsFragment page = open(NetworkStatusProvider.AUTHORITY);
        // The network page maps each field key to its own preference class.
        assertEquals(WifiPreference.class, page.findPreference("WifiAccessPoints").getClass());
        assertEquals(AccessPointStatusPreference.class, page.findPreference("WifiStatus").getClass());
        assertEquals(MultilineStatusPreference.class, page.findPreference("EthernetStatus").getClass());
        assertEquals(IpModeActionPreference.class, page.findPreference("ethernetmode").getClass());
        assertEquals(ProxyPreference.class, page.findPreference("ethernetproxy").getClass());

        // the open page follows the provider: the current network forgotten, a static IP and a PAC proxy saved
        ListView rows = page.getView().findViewById(android.R.id.list);
        Preference wifi = page.findPreference("WifiStatus"), ethernet = page.findPreference("EthernetStatus");
        // Wifi Connected and ethernet DHCP come from the provider asynchronously, so both are
        // polled together.
        assertTrue(waitFor(() -> values(wifi, rows).contains("Connected") && values(ethernet, rows).contains("DHCP")));
        View statusRow = ethernet.getView(null, rows); // a rebound row keeps one line per value
        // Binding the same row a second time must give exactly one line per value rather than
        // adding lines to those already there.
        assertEquals(values(ethernet, rows).size(), ((ViewGroup) ethernet.getView(statusRow, rows).findViewById(R.id.settings_details_container)).getChildCount());
        // Clicking the Wifi status opens a common dialog; its neutral button starts the forget,
        // and the check below waits for the Wifi lines to empty.
        wifi.getOnPreferenceClickListener().onPreferenceClick(wifi);
        idle();
        ((Fragment) activity.getFragmentManager().findFragmentByTag(CommonDialogFragment.TAG))
                .getView().findViewById(R.id.commondialogs_neutral_button).performClick();
        InetAddress address = InetAddress.getByName("192.0.2.10");
        // The same address, with prefix 24, is passed for every address argument; afterwards the
        // ethernet lines must start with STATIC, then PAC.
        EthernetUtils.writeIpSettings(activity, InetAddrSettings.createStaticIP(address, 24, address, address, address));
        EthernetUtils.writeProxySettings(activity, ProxySettings.createPac("http://wpad.example/proxy.pac"));
        assertTrue(waitFor(() -> values(wifi, rows).isEmpty()));
        assertTrue(waitFor(() -> values(ethernet, rows).subList(0, 2).equals(List.of("STATIC", "PAC"))));

        SettingsAccessor settings = activity.getProviderManager().getProviderSettings(StandInSettingsProvider.AUTHORITY);
        // A factory on the provider's accessor, with null for the other arguments, turns each
        // field row below into a preference.
        PreferenceFactory factory = new PreferenceFactory(activity, null, settings, null);
        // Each row holds field name, field type and display type; null leaves the display type
        // unset, and the 17 rows cover each variant added to the page.
        String[][] fields = {{"Enabled", "Boolean", null}, {"Mode", "Choice", null}, {"DeviceName", "String", null},
                {"Volume", "Number", null}, {"Go", "Action", null}, {"Go", "Action", "IntentAction"},
                {"Go", "Action", "MultitapAction"}, {"Go", "Action", "MultitapIntentAction"},
                {"Go", "Action", "UpdateControl"}, {"Volume", "Number", "Seekbar"}, {"Volume", "Number", "LRSeekbar"},
                {"Volume", "Number", "LabeledSeekbar"}, {"Mode", "Choice", "RadioButtonChoice"},
                {"DeviceName", "String", "Time"}, {"DeviceName", "String", "TextView"},
                {"Go", "Action", "ScreenShareApps"}, {"Go", "Action", "Hologram"}};
        for (String[] f : fields) {
            SettingsItem item = new SettingsItem(f[0], FieldType.valueOf(f[1]), f[0]);
            item.setDisplayType(f[2]);
            page.getPreferenceScreen().addPreference(factory.createPreference(item, null));
        }
        idle();
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view makes each row inflate and bind, so any preference
            // that cannot build its row throws here.
            assertNotNull(list.getAdapter().getView(i, null, list));
        }

        // the Time field opens the picker (its font is an asset of the picker's AAR); OK stores the dial's time
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TimePreference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
        // The picker is found by the tag TimePickerDialog; with the dial set to 7:05, OK must
        // store the zero-padded 07:05 in DeviceName, the field the Time row was made for.
        View picker = activity.getFragmentManager().findFragmentByTag("TimePickerDialog").getView();
        ((RadialPickerLayout) picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(7, 5));
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("07:05", settings.getString("DeviceName"));
    }
}
