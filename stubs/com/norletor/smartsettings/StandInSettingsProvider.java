// Stand-in for a device app's settings provider (a "smart" authority found by ProviderManager's package scan).
package com.norletor.smartsettings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map-backed settings provider seeded from the class path resource /standin_settings.json:
 * {"info": {column: value}, "fields": [{"id", "type", column: value, "options": [{"id", "displayValue"}],
 * "validate": {newValue or "*": {"Response": code, column: value}}}]}.
 * Paths: SmartSettingProviderInfoField, [Nested/x/]Settings, Settings/id, Settings/id/options,
 * ValidateField[/x] (selection = field id, selectionArgs[0] = new value). Updates notify Settings/id.
 */
public class StandInSettingsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.norletor.smartsettings.standin";
    private static final String[] FIELD_COLUMNS = {"id", "type", "name", "category", "flags", "displayType",
            "iconDrawable", "summary", "header", "footer", "lockdownBehavior"};

    private final Map<String, Object> info = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> fields = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> options = new LinkedHashMap<>();
    private final Map<String, JSONObject> rules = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        try (InputStream in = StandInSettingsProvider.class.getResourceAsStream("/standin_settings.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            JSONObject seed = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
            info.putAll(toMap(seed.getJSONObject("info")));
            JSONArray list = seed.getJSONArray("fields");
            for (int i = 0; i < list.length(); i++) {
                JSONObject field = list.getJSONObject(i);
                String id = field.getString("id");
                List<Map<String, Object>> fieldOptions = new ArrayList<>();
                JSONArray optionList = field.optJSONArray("options");
                for (int j = 0; optionList != null && j < optionList.length(); j++) {
                    fieldOptions.add(toMap(optionList.getJSONObject(j)));
                }
                options.put(id, fieldOptions);
                if (field.has("validate")) {
                    rules.put(id, field.getJSONObject("validate"));
                }
                field.remove("options");
                field.remove("validate");
                fields.put(id, toMap(field));
            }
            return true;
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("Unreadable seed /standin_settings.json", e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.get(key));
        }
        return map;
    }

    /** Path segments after any Nested/<section> prefix. */
    private static List<String> segments(Uri uri) {
        List<String> path = new ArrayList<>(uri.getPathSegments());
        if (path.size() >= 2 && "Nested".equals(path.get(0))) {
            path = path.subList(2, path.size());
        }
        return path;
    }

    private static MatrixCursor rows(String[] columns, List<Map<String, Object>> maps) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> map : maps) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                Object value = map.get(columns[i]);
                row[i] = value instanceof Boolean ? value.toString() : value;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<String> path = segments(uri);
        if (path.isEmpty()) {
            return null;
        }
        switch (path.get(0)) {
            case "SmartSettingProviderInfoField":
                return rows(info.keySet().toArray(new String[0]), List.of(info));
            case "ValidateField":
                return validate(selection, selectionArgs != null ? selectionArgs[0] : null);
            case "Settings":
                if (path.size() == 1) {
                    return rows(projection != null ? projection : FIELD_COLUMNS, new ArrayList<>(fields.values()));
                }
                String id = path.get(1);
                if (!fields.containsKey(id)) {
                    return null;
                }
                if (path.size() == 3 && "options".equals(path.get(2))) {
                    return rows(new String[]{"id", "displayValue"}, options.get(id));
                }
                Map<String, Object> field = fields.get(id);
                return rows(projection != null ? projection : field.keySet().toArray(new String[0]), List.of(field));
            default:
                return null;
        }
    }

    /** The rule for the new value, else the "*" rule, else allowed (an empty answer). */
    private Cursor validate(String id, String newValue) {
        JSONObject fieldRules = rules.get(id);
        JSONObject rule = fieldRules == null ? null
                : fieldRules.optJSONObject(newValue != null && fieldRules.has(newValue) ? newValue : "*");
        if (rule == null) {
            return new MatrixCursor(new String[]{"Response"});
        }
        try {
            Map<String, Object> answer = toMap(rule);
            return rows(answer.keySet().toArray(new String[0]), List.of(answer));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = segments(uri);
        if (path.size() != 2 || !"Settings".equals(path.get(0)) || !fields.containsKey(path.get(1))) {
            return 0;
        }
        Map<String, Object> field = fields.get(path.get(1));
        for (String key : values.keySet()) {
            field.put(key, values.get(key));
        }
        Uri changed = uri.buildUpon().build();
        getContext().getContentResolver().notifyChange(
                values.containsKey("flags") ? changed.buildUpon().appendPath("flags").build() : changed, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
