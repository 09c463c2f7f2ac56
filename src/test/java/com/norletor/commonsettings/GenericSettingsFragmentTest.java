/*
 * Tests GenericSettingsFragment against the provider at StandInSettingsProvider.AUTHORITY: edits
 * go through each row's change listener into the provider by way of a SettingsAccessor, and a
 * value written straight to the provider must reappear on the page. setUp installs the provider,
 * opens HostActivity, takes the accessor from its provider manager and shows the page for that
 * authority, then idles so the rows exist before any is looked up.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;

import com.norletor.settingsprovider.SettingField.FieldType;
import com.norletor.smartsettings.StandInSettings;
import com.norletor.smartsettings.StandInSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Rows are keyed by field name; null if the page has no such field.
        return page.findPreference(key);
    }

    @Test
    public void changesAreValidatedAndWrittenToTheProvider() {
        row("Enabled").getOnPreferenceChangeListener().onPreferenceChange(row("Enabled"), false);
        row("Mode").getOnPreferenceChangeListener().onPreferenceChange(row("Mode"), "eco");
        // The value arrives as the text "42" and must be stored as the number 42L.
        row("Volume").getOnPreferenceChangeListener().onPreferenceChange(row("Volume"), "42");

        assertFalse(settings.getBoolean("Enabled"));
        assertEquals("eco", settings.getValue("Mode", FieldType.Choice));
        // The summary shows the option's label Eco, not the stored key eco.
        assertEquals("Eco", row("Mode").getSummary());
        assertEquals(42L, settings.getValue("Volume", FieldType.Number));
    }

    @Test
    public void providerChangeRefreshesThePage() throws InterruptedException {
        settings.setRawValue("Volume", FieldType.Number, 55L);
        // The refresh is asynchronous, so this polls up to 50 times 100 ms apart, about five
        // seconds, idling the looper each round so main-thread updates run.
        for (int i = 0; i < 50 && !"55".equals(String.valueOf(row("Volume").getSummary())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("55", row("Volume").getSummary());
    }
}
