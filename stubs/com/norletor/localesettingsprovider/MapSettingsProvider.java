// Stand-in for the settings protocol of the device's settings providers (base of the country and remote-control stand-ins).
package com.norletor.localesettingsprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves its fields under /Settings and each value under /Settings/{name}, kept in a map; a write
 * stores the value and notifies its uri.
 */
public abstract class MapSettingsProvider extends ContentProvider {
    protected final Map<String, String> values = new TreeMap<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1 && "Settings".equals(path.get(0))) {
            MatrixCursor fields = new MatrixCursor(new String[] { "id", "type", "name", "lockdownBehavior" });
            for (String name : values.keySet()) {
                fields.addRow(new Object[] { name, "String", name, 0 });
            }
            return fields;
        }
        if (path.size() == 2 && "Settings".equals(path.get(0)) && values.containsKey(path.get(1))) {
            MatrixCursor value = new MatrixCursor(new String[] { "value" });
            value.addRow(new Object[] { values.get(path.get(1)) });
            return value;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !"Settings".equals(path.get(0)) || !values.containsKey(path.get(1))) {
            return 0;
        }
        values.put(path.get(1), contentValues.getAsString("value"));
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
