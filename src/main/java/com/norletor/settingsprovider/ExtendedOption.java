/*
 * Stores a setting option as a string-keyed map of loosely typed values, with typed getters that
 * convert stored Numbers, Booleans or Strings and fall back to a default. The id is fixed at
 * construction and also written into the map under OPTION_ID. Flags live as an int bit mask under
 * OPTION_FLAGS, string arrays as JSON text, and nested options as keys with a dotted path prefix,
 * which setExtendedOption writes and separateFields splits back out. Static helpers read the same
 * kinds of values from ContentValues.
 */
package com.norletor.settingsprovider;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ExtendedOption {

    public static final String OPTION_ID = "id";
    public static final String OPTION_VALUE = "displayValue";
    private static final String OPTION_FLAGS = "flags";

    private static final String TAG = "SettingsExtendedOption";

    /**
     * Expands the stored long into a BitSet by testing the low bit and shifting right until
     * nothing is left; 5 (binary 101) sets bits 0 and 2. A missing field gives an empty set, and
     * the unsigned shift ends the loop for negative values too, setting bit 63.
     */
    public static BitSet getBitSet(ContentValues cv, String field) {
        Long flags = cv.getAsLong(field);
        BitSet bits = new BitSet();
        if (flags == null) {
            return bits;
        }
        long value = flags;
        int bit = 0;
        while (value != 0) {
            if (value % 2 != 0) {
                bits.set(bit);
            }
            bit += 1;
            value >>>= 1;
        }
        return bits;
    }

    /**
     * A real Boolean wins; otherwise the string form is parsed, where only a case-insensitive
     * "true" gives true.
     */
    public static boolean getBoolean(ContentValues cv, String field, boolean defaultValue) {
        Boolean flag = cv.getAsBoolean(field);
        if (flag != null) {
            return flag;
        }
        String value = cv.getAsString(field);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.valueOf(value);
    }

    public static int getInteger(ContentValues cv, String field, int defaultValue) {
        Integer value = cv.getAsInteger(field);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static String[] getStringArray(ContentValues values, String field) {
        return parseStringArray(values.getAsString(field));
    }

    /**
     * Returns null for missing input or text that is not a valid JSON array; each element is read
     * back with getString.
     */
    private static String[] parseStringArray(String buff) {
        if (buff == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(buff);
            final String[] groups = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                groups[i] = jsonArray.getString(i);
            }
            return groups;
        } catch (JSONException ex) {
            // no op
        }
        return null;
    }

    private final String id;
    /**
     * Backing store for every value; when a map is passed to the constructor, that map itself is
     * used and changed, not a copy.
     */
    private Map<String, Object> fields = new HashMap<String, Object>();

    /**
     * Keeps the empty map from the field initializer and a fixed id that is not written into the
     * map.
     */
    protected ExtendedOption() {
        id = "non-unique";
    }

    public ExtendedOption(String id) {
        this(id, new HashMap<String, Object>());
    }

    public ExtendedOption(String id, Map<String, Object> map) {
        this.id = id;
        fields = map;
        // Putting the id into the map makes serialize, getKeySet and setExtendedOption carry it
        // along with the other fields.
        map.put(OPTION_ID, id);
    }

    /**
     * True when any bit of compareValue is set in the stored integer; a missing field counts as 0.
     */
    protected boolean getBit(String field, int compareValue) {
        return (getInteger(field, 0) & compareValue) != 0;
    }

    /**
     * Strings are parsed as in the static version; any other stored type yields the default.
     */
    protected boolean getBoolean(String field, boolean defaultValue) {
        Object flag = fields.get(field);
        if (flag == null) {
            return defaultValue;
        }
        if (flag instanceof Boolean) {
            return (Boolean) flag;
        }
        if (flag instanceof String) {
            return Boolean.valueOf((String) flag);
        }
        return defaultValue;
    }

    /**
     * Entries with a null key or value are skipped; Long, Integer and Boolean keep their type and
     * anything else is stored as its toString. A null map gives empty ContentValues.
     */
    public ContentValues getContentValuesFromMap(Map<String, Object> map) {
        Log.w(TAG, "getContentValuesFromMap()");
        ContentValues cv = new ContentValues();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Log.d(TAG, "Converting: " + entry);
                Object value = entry.getValue();
                String key = entry.getKey();
                if (key == null || value == null) {
                    continue;
                }
                if (value instanceof Long) {
                    cv.put(key, (Long) value);
                } else if (value instanceof Integer) {
                    cv.put(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    cv.put(key, (Boolean) value);
                } else {
                    cv.put(key, value.toString());
                }
            }
        }
        return cv;
    }

    protected Map<String, Object> getFields() {
        return fields;
    }

    /**
     * Takes a mask, not a bit index, and tests it against the integer under OPTION_FLAGS.
     */
    protected boolean getFlag(int flag) {
        return getBit(OPTION_FLAGS, flag);
    }

    public String getID() {
        return id;
    }

    /**
     * Numbers are narrowed with intValue, so a long beyond the int range keeps only its low 32
     * bits; unparseable strings give the default.
     */
    protected int getInteger(String field, int defaultValue) {
        Object value = fields.get(field);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException nfe) {
                // no op
            }
        }
        return defaultValue;
    }

    public Set<String> getKeySet() {
        return fields.keySet();
    }

    /**
     * Unlike getInteger, a non-numeric string is not caught here, so Long.parseLong throws
     * NumberFormatException to the caller.
     */
    protected long getLong(String field, long defaultValue) {
        Object value = fields.get(field);
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            return Long.parseLong((String) value);
        }
        return defaultValue;
    }

    protected String getString(String field) {
        Object value = fields.get(field);
        if (value == null) {
            return null;
        } else {
            return value.toString();
        }
    }

    /**
     * Moves each field whose key starts with the prefix plus a dot into a new map with that prefix
     * cut off; for "icon", key "icon.name" becomes "name" in the result and leaves this option.
     * Keys are collected first and removed after the loop, since removing while iterating the key
     * set would throw ConcurrentModificationException.
     */
    protected Map<String, Object> separateFields(String substring) {
        if (!substring.endsWith(".")) {
            substring += ".";
        }
        Set<String> keys = fields.keySet();
        Map<String, Object> innerFields = new HashMap<String, Object>();
        ArrayList<String> removedFieldKeys = new ArrayList<String>();
        for (String key : keys) {
            if (key.startsWith(substring)) {
                innerFields.put(key.substring(substring.length()), getFields().get(key));
                removedFieldKeys.add(key);
            }
        }
        for (String removedKey : removedFieldKeys) {
            fields.remove(removedKey);
        }
        return innerFields;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> values = new HashMap<String, Object>();
        serializeWithPrefix(this, null, values);
        return values;
    }

    /**
     * Copies the option's fields into values, putting prefix and a dot before each key when prefix
     * is not null; serialize passes this option with no prefix, giving a flat copy.
     */
    protected void serializeWithPrefix(ExtendedOption option, String prefix, Map<String, Object> values) {
        if (option == null) {
            return;
        }
        Map<String, Object> optionFields = option.fields;
        for (Map.Entry<String, Object> entry : optionFields.entrySet()) {
            if (prefix != null) {
                values.put(prefix + "." + entry.getKey(), entry.getValue());
            } else {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Turns a bit index into a mask, so bit 3 becomes mask 8, then sets or clears it through
     * setFlag.
     */
    protected void setBit(String field, int bit, boolean on) {
        setFlag(field, 1 << bit, on);
    }

    /**
     * Packs the set bits into a long mask stored as a Long; bits {0, 2} give 5.
     */
    public void setBits(String field, BitSet bits) {
        int index = bits.nextSetBit(0);
        long flags = 0;
        while (index >= 0) {
            flags |= 1L << index;
            if (index == Integer.MAX_VALUE) {
                break; // or (i+1) would overflow
            }
            index = bits.nextSetBit(index + 1);
        }
        setLong(field, flags);
    }

    /**
     * Stored as the string "true" or "false", which both getBoolean forms parse back.
     */
    protected void setBoolean(String field, boolean value) {
        fields.put(field, Boolean.toString(value));
    }

    /**
     * Writes the other option's fields, its id key included, under path plus a dot, so
     * separateFields(path) can pull them back out.
     */
    protected void setExtendedOption(String path, ExtendedOption option) {
        for (Map.Entry<String, Object> entry : option.getFields().entrySet()) {
            fields.put(path + "." + entry.getKey(), entry.getValue());
        }
    }

    protected void setFlag(int flag, boolean on) {
        setFlag(OPTION_FLAGS, flag, on);
    }

    protected void setInteger(String field, Integer value) {
        fields.put(field, value);
    }

    protected void setLong(String field, Long value) {
        fields.put(field, value);
    }

    protected void setString(String field, String value) {
        fields.put(field, value);
    }

    /**
     * A null or empty array removes the field instead of storing "[]"; otherwise the array is kept
     * as JSON text for getStringArray.
     */
    protected void setStringArray(String field, String[] value) {
        if ((value == null) || (value.length == 0)) {
            fields.remove(field);
            return;
        }
        setString(field, new JSONArray(Arrays.asList(value)).toString());
    }

    /**
     * A null or empty string removes the field, so absence marks unset text.
     */
    protected void setStringIfNotBlank(String field, String value) {
        if ((value == null) || (value.length() == 0)) {
            fields.remove(field);
        } else {
            setString(field, value);
        }
    }

    /**
     * Non-null values go through toString and then the blank check, so an object whose text is
     * empty also removes the field.
     */
    protected void setStringIfNotNull(String field, Object value) {
        if (value == null) {
            fields.remove(field);
        } else {
            setStringIfNotBlank(field, value.toString());
        }
    }

    public String[] getStringArray(String field) {
        return parseStringArray(getString(field));
    }

    /**
     * Reads the current mask (0 if missing), then ORs the flag in or ANDs its complement out;
     * clearing 2 from 7 stores 5. The result is always stored as an Integer.
     */
    protected void setFlag(String field, int flag, boolean on) {
        int flags = getInteger(field, 0);
        if (on) {
            setInteger(field, flags | flag);
        } else {
            setInteger(field, flags & ~flag);
        }
    }

    /**
     * Sets one element of the JSON array in field, starting from an empty array when the field is
     * missing or unparseable. Gaps before index are filled with empty strings, so index 3 on ["a"]
     * gives ["a", "", "", value]; a failed put, such as a negative index, is only logged.
     */
    protected void setStringArray(String field, int index, String value) {
        String arraystr = getString(field);
        JSONArray jsonArray = null;
        if (arraystr != null) {
            try {
                jsonArray = new JSONArray(arraystr);
            } catch (JSONException e) {
                Log.d(TAG, "Unable to parse arrar: " + e);
            }
        }
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        for (int i = jsonArray.length(); i < index; i++) {
            jsonArray.put("");
        }
        try {
            jsonArray.put(index, value);
        } catch (JSONException e) {
            Log.d(TAG, "Unable to encode string: " + e);
        }
        // An array that is still empty is not written, so the field stays as it was.
        if (jsonArray.length() > 0) {
            setString(field, jsonArray.toString());
        }
    }
}
