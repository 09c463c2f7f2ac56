// Stands for the device's display settings provider (authority com.norletor.settingsprovider.display).
package com.norletor.settingsprovider.display;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One value per key, addressed as Settings/&lt;key&gt;: a query gives a "value" row for a stored
 * key and no row otherwise, an update stores the value and notifies the key's URI.
 */
public class DisplaySettingsProvider extends ContentProvider {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        String value = values.get(uri.getLastPathSegment());
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        synchronized (this) {
            values.put(uri.getLastPathSegment(), contentValues.getAsString("value"));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        update(uri, contentValues, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (this) {
            return values.remove(uri.getLastPathSegment()) != null ? 1 : 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
