package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.norletor.commonsettings.preference.*;
import com.norletor.settingsprovider.SettingField.FieldType;
import com.norletor.smartsettings.StandInSettings;
import com.norletor.smartsettings.StandInSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceFactory;
import app.settings.ui.SettingsItem;
import app.settings2.GenericSettingsFragment;
import app.settings2.SettingsAccessor;
import app.settings2.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class GenericSettingsFragmentTest {
    private static final String ID = StandInSettingsProvider.AUTHORITY;

    private HostActivity host;
    private GenericSettingsFragment page;
    private SettingsAccessor settings;

    @Before
    public void setUp() {
        StandInSettings.install(RuntimeEnvironment.getApplication());
        host = Robolectric.setupActivity(HostActivity.class);
        settings = host.getProviderManager().getProviderSettings(ID);
        page = host.show(new GenericSettingsFragment(), ID);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference row(String key) {
        return page.findPreference(key);
    }

    @Test
    public void pageShowsOneRowPerFieldWithValueOrSummary() {
        assertTrue(((CheckBoxPreference) row("Enabled")).isChecked());
        assertEquals("Turns the room display on", row("Enabled").getSummary());
        assertEquals("Power mode", row("Mode").getTitle());
        assertEquals("Normal", row("Mode").getSummary());
        assertEquals("Room 101", row("DeviceName").getSummary());
        assertEquals("30", row("Volume").getSummary());
        assertEquals("Audio", page.getPreferenceScreen().getPreference(3).getTitle());
    }

    @Test
    public void changesAreValidatedAndWrittenToTheProvider() {
        row("Enabled").getOnPreferenceChangeListener().onPreferenceChange(row("Enabled"), false);
        row("Mode").getOnPreferenceChangeListener().onPreferenceChange(row("Mode"), "eco");
        row("Volume").getOnPreferenceChangeListener().onPreferenceChange(row("Volume"), "42");

        assertFalse(settings.getBoolean("Enabled"));
        assertEquals("eco", settings.getValue("Mode", FieldType.Choice));
        assertEquals("Eco", row("Mode").getSummary());
        assertEquals(42L, settings.getValue("Volume", FieldType.Number));
    }

    @Test
    public void providerChangeRefreshesThePage() throws InterruptedException {
        settings.setRawValue("Volume", FieldType.Number, 55L);
        for (int i = 0; i < 50 && !"55".equals(String.valueOf(row("Volume").getSummary())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("55", row("Volume").getSummary());
    }

    @Test
    public void factoryMapsDisplayTypeThenFieldType() {
        PreferenceFactory factory = new PreferenceFactory(host, null, settings, ID);
        Object[][] cases = {
                {FieldType.Boolean, null, CustomCheckBoxPreference.class},
                {FieldType.Choice, null, CustomListPreference.class},
                {FieldType.String, null, CustomEditTextPreference.class},
                {FieldType.Number, null, CustomEditTextPreference.class},
                {FieldType.Action, null, ActionPreference.class},
                {FieldType.Action, "IntentAction", IntentActionPreference.class},
                {FieldType.Action, "MultitapAction", MultitapActionPreference.class},
                {FieldType.Action, "MultitapIntentAction", MultitapIntentActionPreference.class},
                {FieldType.Action, "UpdateControl", UpdateControlPreference.class},
                {FieldType.Number, "Seekbar", SeekbarPreference.class},
                {FieldType.Number, "LRSeekbar", LRSeekbarPreference.class},
                {FieldType.Number, "LabeledSeekbar", LabeledSeekbarPreference.class},
                {FieldType.Choice, "RadioButtonChoice", RadioButtonChoicePreference.class},
                {FieldType.String, "Time", TimePreference.class},
                {FieldType.Action, "MultilineStatus", MultilineStatusPreference.class},
                {FieldType.String, "TextView", TextViewPreference.class},
                {FieldType.Action, "ScreenShareApps", ScreenShareAppsPreference.class},
                {FieldType.String, "Hologram", UndefinedPreferenceType.class},
                {FieldType.Action, "Wifi", WifiPreference.class},
                {FieldType.Action, "AccessPointStatus", com.norletor.commonsettings.wifi.AccessPointStatusPreference.class},
                {FieldType.Action, "IpModeAction", IpModeActionPreference.class},
                {FieldType.Action, "Proxy", ProxyPreference.class},
        };
        for (Object[] c : cases) {
            SettingsItem item = new SettingsItem("f", (FieldType) c[0], "F");
            item.setDisplayType((String) c[1]);
            assertEquals(c[2], factory.createPreference(item, null).getClass());
        }
    }
}
