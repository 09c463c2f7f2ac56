/*
 * Loads a hardware description from a JSON file and answers typed lookups against it by dotted
 * path. The root object is parsed once by root(), which tries the data path first and then the
 * vendor path, and is cached in a static field until adoptRoot replaces it. The static accessors
 * resolve a spec through root().select into a JsonValue, which points at one slot of a parsed
 * object or array. That slot is converted on demand to bool, number, string, Status, object or
 * array. The Legacy overloads fall back to alternate sources when the JSON does not define the
 * slot.
 */
package com.norletor.commonframework.hardware;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to hardware Json metadata
 */
@SuppressWarnings("WeakerAccess")
public final class Hardware {

    /**
     * Fallback results of the Legacy overloads when neither the JSON nor any Legacy source
     * matches.
     */
    public static final boolean DEFAULT_BOOL = false;
    /**
     * NaN never compares equal to itself, so callers must test this default with Double.isNaN
     * rather than ==.
     */
    public static final double DEFAULT_DOUBLE = Double.NaN;
    public static final int DEFAULT_INT = 0;
    public static final String DEFAULT_STRING = null;

    /**
     * Log tag shared by every message this class writes.
     */
    static final String TAG = "HardwareJson";

    /**
     * Null-tolerant wrapper over a JSONArray whose missing or non-array values are represented by
     * NULL, which holds no array and reports length 0 and isEmpty true.
     */
    @SuppressWarnings("JavaDoc")
    public static final class JsonArray implements Iterable<JsonValue> {
        public static final JsonArray NULL = new JsonArray();

        public final JSONArray arr;

        JsonArray() {
            arr = null;
        }

        JsonArray(final JSONArray obj) {
            arr = obj;
        }

        /**
         * Walks indexes 0 to size-1 through get(), handing out one JsonValue per slot.
         */
        private class MyIterator implements Iterator<JsonValue> {

            private int index = 0;
            /**
             * Length is captured when the iterator is built, so elements appended to the array
             * afterwards are not visited.
             */
            private final int size = length();

            MyIterator() {
            }

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public JsonValue next() {
                if (index >= size) {
                    throw new NoSuchElementException();
                }
                return get(index++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        }

        /**
         * Plays two roles depending on the constructor: built from an Iterable it can only produce
         * iterators, and built from an Iterator it can only step. Calling a method of the other
         * role throws IllegalStateException.
         */
        private static class ObjectIterator implements Iterable<JsonObject>,
                Iterator<JsonObject> {

            private final Iterable<JsonValue> able;
            private final Iterator<JsonValue> iter;

            ObjectIterator(Iterable<JsonValue> iterable) {
                able = iterable;
                iter = null;
            }

            ObjectIterator(Iterator<JsonValue> iterator) {
                iter = iterator;
                able = null;
            }

            @Override
            public boolean hasNext() {
                if (iter == null) {
                    throw new IllegalStateException("Iterable is not an iterator");
                }
                return iter.hasNext();
            }

            @Override
            public JsonObject next() {
                if (iter == null) {
                    throw new IllegalStateException("Iterable is not an iterator");
                }
                // Each element goes through asObject(), so non-object elements come out as
                // JsonObject.NULL instead of failing.
                return iter.next().asObject();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            public Iterator<JsonObject> iterator() {
                if (able == null) {
                    throw new IllegalStateException("Iterator is not iterable");
                }
                // Every call wraps a fresh underlying iterator, so objects() can be looped over
                // more than once.
                return new ObjectIterator(able.iterator());
            }
        }

        /**
         * Returns plain null, not JsonValue.NULL, for an out-of-range index or a NULL array, so
         * callers indexing directly must check for null.
         */
        public JsonValue get(int index) {
            if (arr != null && index >= 0 && index < arr.length()) {
                return new JsonValue(arr, index);
            } else {
                return null;
            }
        }

        public boolean isEmpty() {
            return arr == null || arr.length() == 0;
        }

        public int length() {
            if (arr != null) {
                return arr.length();
            } else {
                return 0;
            }
        }

        @Override
        public Iterator<JsonValue> iterator() {
            return new MyIterator();
        }

        /**
         * Lets a for-each loop see the elements as JsonObject; see ObjectIterator for how each
         * element is converted.
         */
        public Iterable<JsonObject> objects() {
            return new ObjectIterator(this);
        }
    }

    /**
     * Null-tolerant wrapper over a JSONObject; NULL holds no object and behaves as an empty, null
     * object.
     */
    @SuppressWarnings("JavaDoc")
    public static final class JsonObject {
        public static final JsonObject NULL = new JsonObject();

        public final JSONObject obj;

        JsonObject() {
            obj = null;
        }

        JsonObject(final JSONObject obj) {
            this.obj = obj;
        }


        /**
         * Two null wrappers are equal to each other, a null wrapper also equals JSONObject.NULL,
         * and any other comparison delegates to JSONObject.equals on the wrapped objects.
         */
        @Override
        public boolean equals(final Object o) {
            if (o instanceof JsonObject) {
                final JsonObject obj = (JsonObject) o;
                if (isNull()) {
                    return obj.isNull();
                }
                if (obj.isNull()) {
                    return false;
                }
                return this.obj.equals(obj.obj);
            } else if (o instanceof JSONObject) {
                final JSONObject obj = (JSONObject) o;
                if (isNull()) {
                    return JSONObject.NULL.equals(obj);
                }
                if (JSONObject.NULL.equals(obj)) {
                    return false;
                }
                return this.obj.equals(obj);
            } else {
                // Any other type, including plain null, matches only when this wrapper is itself
                // null.
                return isNull() && o == null;
            }
        }

        /**
         * A null-backed wrapper hashes to 0, which keeps it consistent with equals for NULL
         * wrappers.
         */
        @Override
        public int hashCode() {
            int result = 0;
            if (obj != null) {
                result = obj.hashCode();
            }
            return result;
        }

        public boolean isNull() {
            return obj == null || obj.equals(null) || obj.equals(JSONObject.NULL);
        }

        /**
         * Returns a fresh list each call; it is empty for a null wrapper and otherwise in the
         * order JSONObject.keys yields.
         */
        public List<String> properties() {
            final List<String> result = new ArrayList<>();
            if (!isNull()) {
                final Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    result.add(keys.next());
                }
            }
            return result;
        }

        /**
         * Resolves a dotted path by walking intermediate keys as nested objects and then checking
         * the last key. For "display.width", tmp becomes the "display" object and, if it has
         * "width", the result points at that slot. A missing or non-object step, a missing last
         * key, or an empty spec yields JsonValue.NULL.
         */
        public JsonValue select(final String spec) {
            if (spec == null || spec.isEmpty()) {
                return JsonValue.NULL;
            }
            if (isNull()) {
                return JsonValue.NULL;
            }
            final String[] keys = spec.split("\\.");
            JSONObject tmp = obj;
            // optJSONObject returns null for a missing or non-object value, which stops the walk
            // early.
            for (int i = 0; tmp != null && (i < keys.length - 1); ++i) {
                tmp = tmp.optJSONObject(keys[i]);
            }
            // has() is true even when the key holds an explicit JSON null, so such a slot is still
            // returned and reports isNull.
            if (tmp == null || !tmp.has(keys[keys.length - 1])) {
                return JsonValue.NULL;
            }
            return new JsonValue(tmp, keys[keys.length - 1]);
        }

        public String toString() {
            if (!isNull()) {
                return obj.toString();
            } else {
                return "null";
            }
        }

    }

    /**
     * Refers to one slot, either a key in a JSONObject or an index in a JSONArray. The other pair
     * stays null and -1, and NULL has neither. The slot is read through the stored container on
     * every call rather than copied.
     */
    public static final class JsonValue {
        public static final JsonValue NULL = new JsonValue();
        /**
         * True only for a Long that fits in int; 3000000000L, for example, fails the upper bound.
         */
        private static boolean isIntegerLong(final Object x) {
            return ((x instanceof Long)
                    && (((Long) x) >= Integer.MIN_VALUE)
                    && (((Long) x) <= Integer.MAX_VALUE));
        }

        public final JSONObject obj;
        public final String key;
        public final JSONArray arr;
        public final int index;

        JsonValue() {
            obj = null;
            key = null;
            arr = null;
            index = -1;
        }

        JsonValue(final JSONObject obj, final String key) {
            this.obj = obj;
            this.key = key;
            this.arr = null;
            this.index = -1;
        }

        JsonValue(final JSONArray arr, final int index) {
            this.arr = arr;
            this.index = index;
            this.obj = null;
            this.key = null;
        }

        /**
         * Yields JsonArray.NULL for a null slot or a slot that is not an array.
         */
        public JsonArray asArray() {
            if (isNull()) {
                return JsonArray.NULL;
            }
            final JSONArray content;
            if (obj != null) {
                content = obj.optJSONArray(key);
            } else if (arr != null) {
                content = arr.optJSONArray(index);
            } else {
                content = null;
            }
            if (content == null) {
                return JsonArray.NULL;
            }
            return new JsonArray(content);
        }

        public boolean asBool() {
            return Conversions.anyToBool(asInternalObject());
        }

        public double asDouble() {
            return Conversions.anyToDouble(asInternalObject());
        }

        public int asInt() {
            return Conversions.anyToInt(asInternalObject());
        }

        /**
         * The value as stored by org.json, which may be JSONObject.NULL for an explicit JSON null,
         * or null when the slot is empty.
         */
        public Object asInternalObject() {
            if (obj != null && !obj.equals(JSONObject.NULL)) {
                return obj.opt(key);
            } else if (arr != null) {
                return arr.opt(index);
            } else {
                return null;
            }
        }

        /**
         * Converts a null string result to "" so callers never receive null.
         */
        public String asNonNullString() {
            final String s = asString();
            if (s != null) {
                return s;
            } else {
                return "";
            }
        }

        /**
         * optJSONObject returns null for non-objects, and JSONObject.NULL.equals(null) is true, so
         * the check at the end catches both cases and returns JsonObject.NULL.
         */
        public JsonObject asObject() {
            if (isNull()) {
                return JsonObject.NULL;
            }
            final JSONObject content;
            if (obj != null) {
                content = obj.optJSONObject(key);
            } else if (arr != null) {
                content = arr.optJSONObject(index);
            } else {
                content = null;
            }
            if (JSONObject.NULL.equals(content)) {
                return JsonObject.NULL;
            }
            return new JsonObject(content);
        }

        public Status asStatus() {
            return Status.parseStatus(asInternalObject());
        }

        public String asString() {
            return Conversions.anyToString(asInternalObject());
        }

        /**
         * Like asArray, except that a non-array value is wrapped into a one-element array. A slot
         * holding 5 yields [5], and an array slot is returned as is.
         */
        public JsonArray asVector() {
            if (isNull()) {
                return JsonArray.NULL;
            }
            JSONArray value = null;
            if (obj != null) {
                value = obj.optJSONArray(key);
            } else if (arr != null) {
                value = arr.optJSONArray(index);
            }
            // Reached only when the slot holds a non-array value. get() throws JSONException for a
            // missing key, which maps to JsonArray.NULL.
            if (value == null) {
                try {
                    if (obj != null && obj.has(key)) {
                        value = new JSONArray().put(obj.get(key));
                    } else if (arr != null && index < arr.length()) {
                        value = new JSONArray().put(arr.get(index));
                    }
                } catch (final JSONException ex) {
                    return JsonArray.NULL;
                }
            }
            if (value == null) {
                return JsonArray.NULL;
            }
            return new JsonArray(value);
        }

        public Object content() {
            // JSONObject.NULL.equals(null) is true, so an array-backed value with a null obj goes
            // on to the array branch. NULL itself returns null.
            if (!JSONObject.NULL.equals(obj)) {
                return obj.opt(key);
            } else if (arr != null) {
                return arr.opt(index);
            } else {
                return null;
            }
        }

        /**
         * XORs the container hash with the key hash or the index; NULL hashes to 0.
         */
        @Override
        public int hashCode() {
            int result = 0;
            if (obj != null) {
                result ^= obj.hashCode();
                if (key != null) {
                    result ^= key.hashCode();
                }
            }
            if (arr != null) {
                result ^= arr.hashCode();
                result ^= index;
            }
            return result;
        }

        public boolean isArray() {
            if (obj != null) {
                return obj.optJSONArray(key) != null;
            } else if (arr != null) {
                return arr.optJSONArray(index) != null;
            } else {
                return false;
            }
        }

        public boolean isBool() {
            final Object o = content();
            return o instanceof Boolean;
        }

        /**
         * JSON keys count as defined even when they hold an explicit null. That matters to the
         * Legacy overloads, which then skip their fallbacks.
         */
        public boolean isDefined() {
            if (!JSONObject.NULL.equals(obj)) {
                return obj.has(key);
            } else {
                return arr != null && index < arr.length();
            }
        }

        /**
         * Long counts as both double and, when it fits in int, as int, so these checks are not
         * mutually exclusive.
         */
        public boolean isDouble() {
            final Object o = content();
            return o instanceof Double || o instanceof Float || o instanceof Long;
        }

        public boolean isInt() {
            final Object o = content();
            return o instanceof Integer || o instanceof Short || isIntegerLong(o);
        }

        /**
         * Array slots defer to JSONArray.isNull. Object slots are null when there is no container
         * or the key is missing or holds JSON null.
         */
        public boolean isNull() {
            if (arr != null) {
                return arr.isNull(index);
            } else {
                return obj == null || obj.equals(JSONObject.NULL) || obj.isNull(key);
            }
        }

        public boolean isNumber() {
            final Object o = content();
            return o instanceof Integer || o instanceof Double || o instanceof Short
                    || o instanceof Long || o instanceof Float;
        }

        /**
         * True for a boxed number or for text that Double.valueOf accepts. "1e3" passes, and an
         * absent value becomes "" and fails with NumberFormatException.
         */
        public boolean isNumeric() {
            boolean result;
            if (isNumber()) {
                result = true;
            } else {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    Double.valueOf(asNonNullString());
                    result = true;
                } catch (NumberFormatException ex) {
                    result = false;
                }
            }
            return result;
        }

        /**
         * The same null-equality trick as asObject: a missing or non-object slot yields null from
         * optJSONObject, which equals JSONObject.NULL.
         */
        public boolean isObject() {
            if (obj != null) {
                return !JSONObject.NULL.equals(obj.optJSONObject(key));
            } else if (arr != null) {
                return !JSONObject.NULL.equals(arr.optJSONObject(index));
            } else {
                return false;
            }
        }

        public boolean isString() {
            final Object o = content();
            return o instanceof CharSequence || o instanceof Character;
        }

        /**
         * Precedence for every Legacy overload: a value defined in the JSON wins, then the primary
         * key if it matches, then the first matching alternate in order, and finally the class
         * default.
         */
        public boolean asBool(final Legacy key, final Legacy... alts) {
            if (isDefined()) {
                return asBool();
            }
            if (key.matches()) {
                return key.boolValue();
            }
            for (final Legacy alt : alts) {
                if (alt.matches()) {
                    return alt.boolValue();
                }
            }
            return DEFAULT_BOOL;
        }

        public double asDouble(final Legacy key, final Legacy... alts) {
            if (isDefined()) {
                return asDouble();
            }
            if (key.matches()) {
                return key.doubleValue();
            }
            for (final Legacy alt : alts) {
                if (alt.matches()) {
                    return alt.doubleValue();
                }
            }
            return DEFAULT_DOUBLE;
        }

        public int asInt(final Legacy key, final Legacy... alts) {
            if (isDefined()) {
                return asInt();
            }
            if (key.matches()) {
                return key.intValue();
            }
            for (final Legacy alt : alts) {
                if (alt.matches()) {
                    return alt.intValue();
                }
            }
            return DEFAULT_INT;
        }

        /**
         * The loop stops at the first matching alternate. A null from any source, or no match at
         * all, becomes "".
         */
        public String asNonNullString(final Legacy key, final Legacy... alts) {
            final String s;
            if (isDefined()) {
                s = asNonNullString();
            } else if (key.matches()) {
                s = key.stringValue();
            } else {
                String value = null;
                for (final Legacy alt : alts) {
                    if (alt.matches()) {
                        value = alt.stringValue();
                        break;
                    }
                }
                s = value;
            }
            if (s != null) {
                return s;
            } else {
                return "";
            }
        }

        /**
         * Legacy values go through parseStatus just like JSON values, so a legacy true becomes
         * RECOMMENDED.
         */
        public Hardware.Status asStatus(final Legacy key,
                final Legacy... alts) {
            if (isDefined()) {
                return asStatus();
            }
            if (key.matches()) {
                return Status.parseStatus(key.value());
            }
            for (final Legacy alt : alts) {
                if (alt.matches()) {
                    return Status.parseStatus(alt.value());
                }
            }
            return Status.UNAVAILABLE;
        }

        public String asString(final Legacy key, final Legacy... alts) {
            if (isDefined()) {
                return asString();
            }
            if (key.matches()) {
                return key.stringValue();
            }
            for (final Legacy alt : alts) {
                if (alt.matches()) {
                    return alt.stringValue();
                }
            }
            return DEFAULT_STRING;
        }
    }

    /**
     * Availability levels ordered by intValue, from UNAVAILABLE (0) up to REQUIRED (3). The helper
     * methods below compare those numbers.
     */
    @SuppressWarnings("JavaDoc")
    public enum Status {
        UNAVAILABLE(0), OPTIONAL(1), RECOMMENDED(2), REQUIRED(3);

        /**
         * Maps loosely typed JSON to a level; null and any unrecognised input give UNAVAILABLE.
         */
        public static Status parseStatus(final Object value) {
            final Status result;
            if (value == null) {
                result = UNAVAILABLE;
            } else if (value instanceof Boolean) {
                final boolean boolValue = (Boolean) value;
                if (boolValue) {
                    result = RECOMMENDED;
                } else {
                    result = OPTIONAL;
                }
            } else if (value instanceof Number) {
                // Fractions are truncated by intValue(), so 2.7 gives RECOMMENDED, values of 0 or
                // below give UNAVAILABLE, and 3 or more give REQUIRED.
                final int intValue = ((Number) value).intValue();
                if (intValue <= 0) {
                    result = UNAVAILABLE;
                } else if (intValue == 1) {
                    result = OPTIONAL;
                } else if (intValue == 2) {
                    result = RECOMMENDED;
                } else {
                    result = REQUIRED;
                }
            } else {
                // Names are matched ignoring case. JSONObject.NULL prints as "null", which matches
                // no name and so maps to UNAVAILABLE.
                final String strValue = value.toString();
                if (strValue == null || strValue.isEmpty()
                        || "unavailable".equalsIgnoreCase(strValue)) {
                    result = UNAVAILABLE;
                } else if ("required".equalsIgnoreCase(strValue)) {
                    result = REQUIRED;
                } else if ("recommended".equalsIgnoreCase(strValue)) {
                    result = RECOMMENDED;
                } else if ("optional".equalsIgnoreCase(strValue)) {
                    result = OPTIONAL;
                } else {
                    result = UNAVAILABLE;
                }
            }
            return result;
        }

        public final int intValue;

        Status(final int intValue) {
            this.intValue = intValue;
        }

        /**
         * Every level except UNAVAILABLE counts as available.
         */
        public boolean isAvailable() {
            return intValue > 0;
        }

        /**
         * On by default for RECOMMENDED and REQUIRED only.
         */
        public boolean isDefaultOn() {
            return intValue >= RECOMMENDED.intValue;
        }

        /**
         * Only OPTIONAL and RECOMMENDED may be toggled; REQUIRED is forced on and UNAVAILABLE
         * stays off.
         */
        public boolean isUserChangeable() {
            return intValue == OPTIONAL.intValue || intValue == RECOMMENDED.intValue;
        }
    }

    /**
     * Each static accessor resolves its spec against root() again on every call, so a root swapped
     * in by adoptRoot applies to the next lookup.
     */
    public static boolean boolValue(final String spec) {
        return value(spec).asBool();
    }

    public static double doubleValue(final String spec) {
        return value(spec).asDouble();
    }

    public static int intValue(final String spec) {
        return value(spec).asInt();
    }

    public static String nonNullStringValue(final String spec) {
        return value(spec).asNonNullString();
    }

    public static JsonObject objectValue(final String spec) {
        return value(spec).asObject();
    }

    public static JsonArray arrayValue(final String spec) {
        return value(spec).asArray();
    }

    public static Status statusValue(final String spec) {
        return value(spec).asStatus();
    }

    public static String stringValue(final String spec) {
        return value(spec).asString();
    }

    /**
     * Same lookup as the single-argument forms, with the Legacy fallback chain described at
     * JsonValue.asBool(Legacy, Legacy...).
     */
    public static boolean boolValue(final String spec,
            final Legacy key, final Legacy... alts) {
        return value(spec).asBool(key, alts);
    }

    public static double doubleValue(final String spec,
            final Legacy key, final Legacy... alts) {
        return value(spec).asDouble(key, alts);
    }

    public static int intValue(final String spec,
            final Legacy key, final Legacy... alts) {
        return value(spec).asInt(key, alts);
    }

    public static String nonNullStringValue(final String spec,
            final Legacy key, final Legacy... alts) {
        return value(spec).asNonNullString(key, alts);
    }

    public static Status statusValue(final String spec,
            final Legacy key, final Legacy... alts) {
        return value(spec).asStatus(key, alts);
    }

    public static String stringValue(final String spec,
            final Legacy key, final Legacy... alts) {
        return value(spec).asString(key, alts);
    }

    public static JsonValue value(final String spec) {
        return root().select(spec);
    }

    /**
     * Returns null on a missing file, an I/O failure or invalid JSON, logging each case. Callers
     * use that null to try the next source.
     */
    public static JsonObject parseFile(final String fName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(fName), StandardCharsets.UTF_8));


            // Lines are rejoined with '\n' because readLine strips line endings; the JSON parser
            // accepts the added newlines.
            StringBuilder sbJson = new StringBuilder();
            String line = reader.readLine();

            while (line != null) {
                sbJson.append(line).append('\n');
                line = reader.readLine();
            }

            final JSONObject root = new JSONObject(sbJson.toString());

            // A missing or empty "$id" is only logged, and the object is still returned and used.
            final String id = root.optString("$id", "");

            if (id.isEmpty()) {
                Log.w(TAG, String.format(Locale.ROOT,
                        "File %s exists but contains no non-empty $id string value",
                        fName));
            }

            return new JsonObject(root);

        } catch (final JSONException ex) {
            // Parse failures are logged at error level, while a missing file is only a warning
            // because a missing file is an expected case in root().
            Log.e(TAG,
                    String.format(Locale.ROOT,
                            "Parse exception: %s", fName),
                    ex);
            return null;

        } catch (final FileNotFoundException ex) {
            Log.w(TAG,
                    String.format(Locale.ROOT,
                            "File not found: %s", fName),
                    ex);
            return null;

        } catch (final IOException ex) {
            Log.e(TAG,
                    String.format(Locale.ROOT,
                            "I/O error while reading %s", fName),
                    ex);
            return null;

        } finally {
            // reader stays null when opening the file fails, and errors raised while closing are
            // swallowed so they cannot replace the return value.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    @SuppressWarnings("WeakerAccess")
    public static JsonObject parseJson(final String json_data) {
        JsonObject result = null;
        try {
            result = new JsonObject(new JSONObject(json_data));
        } catch (final JSONException ex) {
            Log.e(TAG,
                    "Parse exception in provided JSON-formatted data",
                    ex);
        }
        return result;
    }

    /**
     * Replaces the cached root for all later lookups. Passing null makes the next root() call load
     * from the files again.
     */
    public static synchronized JsonObject adoptRoot(JsonObject newRoot) {
        root = newRoot;
        return root;
    }

    /**
     * Guarded by the class lock through the synchronized adoptRoot and root methods.
     */
    private static JsonObject root;

    /**
     * Loads lazily on first use and caches the result, so the files are read again only after
     * adoptRoot(null).
     */
    public static synchronized JsonObject root() {
        if (root == null) {
            final String PATH_HW_DATA = "/data/panelspecific/hw.json";
            final String PATH_HW_SYSTEM = "/vendor/panelspecific/hw.json";
            // The data-path file takes precedence; the vendor file is read only when that one is
            // missing or fails to parse.
            JsonObject config = parseFile(PATH_HW_DATA);
            if (config != null) {
                root = config;
            } else {
                config = parseFile(PATH_HW_SYSTEM);
                if (config != null) {
                    root = config;
                } else {
                    // When both files fail, an empty wrapper is cached. Its isNull is true, so
                    // every select returns JsonValue.NULL and the files are not retried.
                    root = new JsonObject();
                }
            }

        }
        return root;
    }
}
