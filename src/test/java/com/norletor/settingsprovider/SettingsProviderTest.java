/*
 * Checks helpers from the settings provider library, each in its own test with no shared state. It
 * covers the URI builders, an option row read from a cursor into a map and serialized back with a
 * bit set, how a cursor column is typed by field type, and how a resource ID string loads a
 * drawable.
 */
package com.norletor.settingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    private static final Uri BASE = Uri.parse("content://provider");

    @Test
    public void urisNameSettingsOptionsAndValidation() {
        // The slash in "a/b" is percent-encoded, so the setting name stays one path segment under
        // the Nested/net prefix that the namespace adds.
        assertEquals("/Nested/net/Settings/a%2Fb/options",
                SettingsUri.buildOptionsUri(BASE, "net", "a/b").getEncodedPath());
        assertEquals("content://provider/Settings", SettingsUri.buildSettingsUri(BASE).toString());
        // With a null namespace the last segment decodes back to "a/b", so the slash survives as
        // part of the name.
        assertEquals("a/b", SettingsUri.buildSettingUri(BASE, null, "a/b").getLastPathSegment());
        // A null namespace adds no Nested prefix, which leaves just the ValidateField segment.
        assertEquals("/ValidateField", SettingsUri.buildValidateFieldUri(BASE, null).getPath());
    }

    @Test
    public void optionRowKeepsItsValueAndHighFlagBits() {
        // an options row as the provider returns it, read column by column into the option's map
        MatrixCursor cursor = new MatrixCursor(new String[] {"id", "displayValue"});
        cursor.addRow(new Object[] {"hdmi1", "HDMI 1"});
        cursor.moveToFirst();
        Map<String, Object> map = new HashMap<>();
        map.put("id", cursor.getString(0));
        map.put("displayValue", cursor.getString(1));
        BasicSettingOption option = new BasicSettingOption(cursor.getString(0), map);
        assertEquals("HDMI 1", option.getValue());

        BitSet bits = new BitSet();
        // Bit 40 lies past the low 32 bits, so the round trip checks that those high bits are kept
        // in the ContentValues form.
        bits.set(1);
        bits.set(40);
        option.setBits("mask", bits);
        assertEquals(bits, ExtendedOption.getBitSet(option.getContentValuesFromMap(option.serialize()), "mask"));
    }

    @Test
    public void cursorValueFollowsTheFieldType() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"type", "value"});
        cursor.addRow(new Object[] {"Boolean", "true"});
        cursor.addRow(new Object[] {"Number", "42"});
        // This row has a null type and holds an Integer rather than a string, for the untyped case
        // below.
        cursor.addRow(new Object[] {null, 7});
        cursor.moveToFirst();
        assertEquals(Boolean.TRUE, ProviderUtils.getCursorValue(cursor, SettingField.FieldType.valueOf(cursor.getString(0)), 1));
        cursor.moveToNext();
        // A Number field comes back as a Long (42L), not an Integer, even though the cell held the
        // string "42".
        assertEquals(42L, ProviderUtils.getCursorValue(cursor, SettingField.FieldType.valueOf(cursor.getString(0)), 1));
        cursor.moveToNext();
        // With no field type the raw cell value is returned unchanged, here the Integer 7.
        assertEquals(7, ProviderUtils.getCursorValue(cursor, null, 1));
    }

    @Test
    public void resourceIdLoadsTheIconItNames() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceId icon = new ResourceId(context.getPackageName() + ":contextual_highlighted_button_selector");
        assertEquals(context.getPackageName() + ":contextual_highlighted_button_selector", icon.toString());
        assertNotNull(icon.loadDrawable(context));
        // A resource name that does not exist gives null rather than an exception.
        assertNull(new ResourceId(context.getPackageName(), "no_such_icon").loadDrawable(context));
    }
}
