/*
 * Tests the hardware-settings kit: typed settings kept in memory, shared preferences or system
 * properties, and a content provider that serves such settings under an authority. It also tests
 * observers that read and write them through the content resolver, and the AdvancedSettings
 * client. setUp builds a fresh TestProvider for every test and registers it with Robolectric under
 * AUTHORITY. Observer and AdvancedSettings calls therefore reach its in-memory settings, which
 * start again from their initial values in each test.
 */
package com.norletor.commonframework.hardware.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemProperties;

import com.norletor.commonframework.provider.AdvancedSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hardware-settings kit: storages, codec, provider and observer; the advanced-settings client over it. */
@RunWith(RobolectricTestRunner.class)
public class HardwareSettingsTest {
    /**
     * The AdvancedSettings test reads the provider's values through that client, so this must be
     * the authority the client uses.
     */
    static final String AUTHORITY = "smart.settings.advanced.AdvancedSettingsProvider";

    /**
     * Public, static and with a no-argument constructor, so Robolectric can build it from the
     * class; the initial values here are the ones the assertions expect.
     */
    public static class TestProvider extends HardwareSettingProvider {
        public TestProvider() {
            super(AUTHORITY);
            addSettings(InMemoryHardwareSetting.createStringSetting(AdvancedSettings.FIELD_BOARD_NAME, "Board"),
                    InMemoryHardwareSetting.createBooleanSetting(AdvancedSettings.FIELD_ENABLE_SHARED_WHITEBOARD, false),
                    InMemoryHardwareSetting.createIntegerSetting(AdvancedSettings.FIELD_CLEAN_UP_POLICY, 7),
                    InMemoryHardwareSetting.createIntegerSetting("level", 1));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private TestProvider provider;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // create(info) attaches the provider to AUTHORITY, so resolver calls for that authority
        // reach it.
        provider = Robolectric.buildContentProvider(TestProvider.class).create(info).get();
    }

    @Test
    public void codecDecodeRules() {
        // BOOLEAN decoding treats "YES" and any nonzero integer such as "-5" as true, and "2.5"
        // and null as false; null encodes as "0".
        assertTrue(Codec.BOOLEAN.decode("YES"));
        assertTrue(Codec.BOOLEAN.decode("-5"));
        assertFalse(Codec.BOOLEAN.decode("2.5"));
        assertFalse(Codec.BOOLEAN.decode(null));
        assertEquals("0", Codec.BOOLEAN.encode(null));
    }

    @Test
    public void storagesRoundTripTypedValues() {
        List<Integer> changes = new ArrayList<>();
        HardwareSetting<Integer> mem = InMemoryHardwareSetting.createIntegerSetting("m", 3,
                new HardwareSetting.OnChangeListener<Integer>() {
                    @Override
                    public void onHardwareSettingChange(HardwareSetting<Integer> s, Integer v) {
                        changes.add(v);
                    }
                });
        assertEquals(Integer.valueOf(3), mem.getValue(context));
        mem.setValue(context, 4);
        // Setting the same value twice notifies once, so the listener fires only on an actual
        // change.
        mem.setValue(context, 4);
        assertEquals(List.of(4), changes);

        // A second instance with the same preference file and key reads what the first one wrote.
        SharedPreferenceHardwareSetting.createDoubleSetting("hw", "d", 1.5).setValue(context, 2.5);
        assertEquals(2.5, SharedPreferenceHardwareSetting.createDoubleSetting("hw", "d", 1.5).getValue(context), 0);

        // An unset property gives the default 5, and booleans are stored as "1".
        assertEquals(Long.valueOf(5), SystemPropertyHardwareSetting.createLongSetting("persist.t.l", "l", 5L, null).getValue(context));
        SystemPropertyHardwareSetting.createBooleanSetting("persist.t.b", "b", false, null).setValue(context, true);
        assertEquals("1", SystemProperties.get("persist.t.b"));
        assertTrue(SystemPropertyHardwareSetting.createBooleanSetting("persist.t.b", "b", false, null).getValue(context));
        // The unparseable "x" falls back to the default 9.
        SystemProperties.set("persist.t.i", "x");
        assertEquals(Integer.valueOf(9), SystemPropertyHardwareSetting.createIntegerSetting("persist.t.i", "i", 9, null).getValue(context));
    }

    @Test
    public void observerFollowsProvider() {
        List<Integer> seen = new ArrayList<>();
        HardwareSettingObserver<Integer> observer = HardwareSettingObserver.createIntegerSettingObserver(AUTHORITY, "level", 0,
                new HardwareSettingObserver.OnChangeListener<Integer>() {
                    @Override
                    public void onHardwareSettingChange(HardwareSettingObserver<Integer> s, Integer v) {
                        seen.add(v);
                    }
                }).register(context);
        // register loads the value at once, and the listener already received 1, which is why seen
        // starts with 1.
        assertEquals(Integer.valueOf(1), observer.getValue());

        HardwareSettingObserver<Integer> writer = HardwareSettingObserver.createIntegerSettingObserver(AUTHORITY, "level", 0);
        // setInstantValue writes through the provider straight away, as the next line checks.
        writer.setInstantValue(context, 6);
        assertEquals(6, provider.getSetting("level").getValue(context));
        // The change notification is delivered on the main looper, which must be idled before the
        // observer sees 6.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(6), observer.getValueWithoutReload());
        assertEquals(List.of(1, 6), seen);

        // A key the provider lacks gives the observer's default, and an update with null values
        // changes 0 rows.
        assertEquals(Integer.valueOf(4), HardwareSettingObserver.createIntegerSettingObserver(AUTHORITY, "missing", 4).getInstantValue(context));
        assertEquals(0, context.getContentResolver().update(writer.getUri(), null, null, null));
        observer.unregister();
        assertFalse(observer.isRegistered());
    }

    @Test
    public void advancedSettingsReadAndWriteThroughProvider() {
        // The provider value "Board" wins over the default "x".
        assertEquals("Board", AdvancedSettings.getBoardName(context, "x"));
        assertTrue(AdvancedSettings.setBoardName(context, "Room 12"));
        assertEquals("Room 12", AdvancedSettings.getBoardName(context, "x"));
        // A 33-character name is expected to be rejected.
        assertFalse(AdvancedSettings.setBoardName(context, "123456789012345678901234567890123"));

        // The stored false wins over the default true.
        assertFalse(AdvancedSettings.isSharedWhiteboardEnabled(context, true));
        AdvancedSettings.setSharedWhiteboardEnabled(context, true);
        assertTrue(AdvancedSettings.isSharedWhiteboardEnabled(context, false));

        assertEquals(7, AdvancedSettings.getCleanupPolicy(context, 0));
        AdvancedSettings.setCleanupPolicy(context, AdvancedSettings.CLEANUP_POLICY_MANUALLY);
        assertEquals(AdvancedSettings.CLEANUP_POLICY_MANUALLY, AdvancedSettings.getCleanupPolicy(context, 0));

        // Keys the provider does not serve give the caller's default for country, and "" for
        // retention days.
        assertEquals("CA", AdvancedSettings.getCountry(context, "CA"));
        assertEquals("", AdvancedSettings.getRetentionPolicyDays(context));
    }
}
