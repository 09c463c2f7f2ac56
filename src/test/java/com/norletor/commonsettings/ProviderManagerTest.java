/*
 * Tests ProviderManager against the provider at StandInSettingsProvider.AUTHORITY: the scan that
 * lists it beside built-in tiles, the field metadata it reports, the validation answers for
 * DeviceName, writes through a SettingsAccessor, and change observers. Each test builds a new
 * manager on the application context after StandInSettings.install and takes the accessor for that
 * authority. Listener tests wait on CountDownLatches with a five-second limit, because change
 * notices arrive asynchronously.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norletor.settingsprovider.SettingField;
import com.norletor.smartsettings.StandInSettings;
import com.norletor.smartsettings.StandInSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.settings.Setting;
import app.settings.SettingChangeListener;
import app.settings2.SettingsAccessor;
import attributes.SettingAttribute;
import types.ResponseCode;
import validation.AccessResult;

@RunWith(RobolectricTestRunner.class)
public class ProviderManagerTest {
    private static final String ID = StandInSettingsProvider.AUTHORITY;
    private ProviderManager manager;
    private SettingsAccessor settings;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        StandInSettings.install(context);
        manager = new ProviderManager(context);
        settings = manager.getProviderSettings(ID);
    }

    @Test
    public void scanFindsTheProviderBesideTheBuiltInTiles() {
        Setting provider = manager.getProvider(ID);
        // Title, display name and description are each checked against a different value, so a
        // mix-up between any two of them fails.
        assertEquals("system", provider.getTitle());
        assertEquals("Room display", provider.getDisplayName());
        assertEquals("Enabled", provider.getDescription());
        // A built-in tile is found by its own id through the same lookup as the scanned provider.
        assertNotNull(manager.getProvider("com.norletor.settingsprovider.display"));
    }

    @Test
    public void fieldsCarryTypeSummaryCategoryAndOptions() {
        // A TreeMap sorts fields by name, so the key check does not depend on the order the
        // provider returns them in.
        Map<String, SettingField> fields = new TreeMap<>();
        for (SettingField field : manager.getProviderFields(ID)) {
            fields.put(field.getName(), field);
        }
        assertEquals("[DeviceName, Enabled, Mode, Volume]", fields.keySet().toString());
        // For the Enabled field, getDefaultValue carries the field's descriptive text.
        assertEquals("Turns the room display on", fields.get("Enabled").getDefaultValue());
        // A field without a category reports null.
        assertNull(fields.get("Enabled").getCategory());
        assertEquals("Audio", fields.get("Volume").getCategory());
        // Options map each stored key to its label, printed here in sorted key order: eco, then
        // normal.
        assertEquals("{eco=Eco, normal=Normal}", fields.get("Mode").getValues().toString());
        assertTrue(fields.get("DeviceName").requiresValidation());
    }

    @Test
    public void validationBranches() {
        // DeviceName has four outcomes chosen by the proposed name: Room 7 is allowed, Lobby is
        // refused with a message, Boardroom needs confirmation, and Admin produces an error
        // prompt.
        assertEquals(ResponseCode.Allowed, settings.validate("DeviceName", "Room 7").getType());
        AccessResult disallowed = settings.validate("DeviceName", "Lobby");
        assertEquals(ResponseCode.Disallowed, disallowed.getType());
        assertEquals("Name in use", disallowed.getMessage());
        AccessResult confirm = settings.validate("DeviceName", "Boardroom");
        assertEquals(ResponseCode.PromptForConfirmation, confirm.getType());
        // Joined with | so one assertion checks title, message, positive text and negative text in
        // that order.
        assertEquals("Rename|Rename the display?|Rename|Keep", confirm.getTitle() + "|" + confirm.getMessage()
                + "|" + confirm.getPositiveText() + "|" + confirm.getNegativeText());
        AccessResult error = settings.validate("DeviceName", "Admin");
        assertEquals(ResponseCode.PromptForError, error.getType());
        assertEquals("This name is reserved", error.getMessage());
    }

    @Test
    public void writesLandInTheProviderAndNotifyListeners() throws InterruptedException {
        CountDownLatch changed = new CountDownLatch(1);
        // Only a Value change on Volume counts the latch down; any other key or attribute is
        // ignored.
        settings.attachListener("Volume", (key, attribute) -> {
            if (key.equals("Volume") && attribute == SettingAttribute.Value) {
                changed.countDown();
            }
        });
        // The number is written as the text "42" and read back as the Long 42L.
        settings.setRawValue("Volume", SettingField.FieldType.Number, "42");
        settings.setBoolean("Enabled", false);
        settings.setRawValue("Mode", SettingField.FieldType.Choice, "eco");
        settings.setRawValue("DeviceName", SettingField.FieldType.String, "Room 7");
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertEquals(42L, settings.getValue("Volume", SettingField.FieldType.Number));
        assertEquals(false, settings.getBoolean("Enabled"));
        assertEquals("eco", settings.getValue("Mode", SettingField.FieldType.Choice));
        assertEquals("Room 7", settings.getString("DeviceName"));
    }

    @Test
    public void observerOfAllSettingsHearsEachByNameAndRemovedOnesHearNothing() throws InterruptedException {
        // Synchronized because notices may add entries from another thread while the test reads
        // the list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        SettingChangeListener twice = (key, attribute) -> heard.add("removed " + key);
        manager.registerObserver(ID, "Mode", twice);
        manager.registerObserver(ID, "Volume", twice);
        // One unregister must drop the listener from both keys; any later call would put a
        // "removed" entry into heard.
        manager.unregisterObserver(twice);
        CountDownLatch both = new CountDownLatch(2);
        // A null key observes every field of the provider, and each notice carries the key and the
        // attribute.
        manager.registerObserver(ID, null, (key, attribute) -> {
            heard.add(key + " " + attribute);
            both.countDown();
        });
        settings.setRawValue("Mode", SettingField.FieldType.Choice, "eco");
        settings.setRawValue("Volume", SettingField.FieldType.Number, "42");
        assertTrue(both.await(5, TimeUnit.SECONDS));
        // Exact list: both changes are heard in write order with the Value attribute, and nothing
        // comes from the removed listener.
        assertEquals(List.of("Mode Value", "Volume Value"), heard);
    }
}
