/*
 * Exposes registered HardwareSetting objects through a ContentProvider, keyed by URI path. query
 * returns a cursor with name and value columns, holding one row when the path matches a setting.
 * update turns the supplied value into the setting's type, stores it, and calls notifyChange on
 * the URI. insert and delete do nothing.
 */
package com.norletor.commonframework.hardware.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HardwareSettingProvider extends ContentProvider{

    private final String mAuthority;
    /**
     * Keys always start with "/" so they match Uri.getPath(); adding a second setting with the
     * same name replaces the first.
     */
    private final Map<String, HardwareSetting> mSettings;

    public HardwareSettingProvider(String authority) {
        mAuthority = authority;
        mSettings = new HashMap<String, HardwareSetting>();
    }

    public HardwareSettingProvider addSetting(HardwareSetting setting) {
        String name = setting.getName();
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        mSettings.put(name, setting);
        return this;
    }

    public HardwareSettingProvider addSettings(HardwareSetting... settings) {
        for (HardwareSetting setting : settings) {
            addSetting(setting);
        }
        return this;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion is unsupported and always reports zero rows.
        return 0;
    }

    public HardwareSetting getSetting(String name) {
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        return mSettings.get(name);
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
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String path = uri.getPath();
        String[] columnNames = new String[] { "name", "value" };
        MatrixCursor cursor = new MatrixCursor(columnNames);
        HardwareSetting setting = getSetting(path);
        if (setting != null) {
            Context context = getContext();
            Codec codec = setting.getCodec();
            String name = setting.getName();
            Object value = setting.getValue(context);
            codec.encode(value);
            // The row holds the object from getValue, and MatrixCursor.getString renders it with
            // toString. A Boolean true therefore reads back as "true", which Codec.BOOLEAN
            // decodes.
            cursor.newRow().add("name", name).add("value", value);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values != null) {
            HardwareSetting setting = getSetting(uri.getPath());
            if (setting != null) {
                // The ContentValues key must be the last path segment, for example "volume" for
                // "/volume".
                String field = uri.getLastPathSegment();
                //will use whatever value is given for the encoded version of value
                Object value = values.get(field);
                if (value != null) {
                    // A string goes through decode, and any parse failure sets value to null, so
                    // nothing is stored.
                    if (value instanceof String || value instanceof CharSequence) {
                        try {
                            value = setting.getCodec().decode(value.toString());
                        }
                        catch (Exception e) {
                            value = null;
                        }
                    }
                    else {
                        // A non-string value, such as an Integer, is first cast with coerce. If
                        // that throws ClassCastException, its string form is decoded instead.
                        try {
                            try {
                                value = setting.getCodec().coerce(value);
                            }
                            catch (ClassCastException cce) {
                                value = setting.getCodec().decode(value.toString());
                            }
                        }
                        catch (Exception e) {
                            value = null;
                        }
                    }
                }
                // A null after conversion means no write, no notification and a return of 0.
                if (value != null) {
                    setting.setValue(getContext(), value);
                    // Notifying after setValue lets observers re-query and see the new value. This
                    // needs getContext() to be non-null.
                    getContext().getContentResolver().notifyChange(uri, null);
                    return 1;
                }
            }
        }
        return 0;
    }
}
