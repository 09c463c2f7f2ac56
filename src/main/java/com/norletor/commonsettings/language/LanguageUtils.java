/*
 * Talks to the locale settings language provider. Each command is an update on a URI whose last
 * segment names the action, with the argument in the value column. queryLanguages reads the list
 * of ink-to-text languages into LanguageInfo objects. Commands return no result; state changes
 * come back through the provider's data, which callers re-query.
 */
package com.norletor.commonsettings.language;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageUtils {

    public static void uninstallLanguage(Context context, String id) {
        sendSetting(context, ACTION_INK_TOTEXT_UNINSTALL, id);
    }

    public static void resetLanguage(Context context) {
        // Reset and update requests carry an empty value.
        sendSetting(context, ACTION_LANGUAGE_RESET, "");
    }

    public static void setLocale(Context context, String id) {
        sendSetting(context, ACTION_INK_TOTEXT_SET_Language, id);
    }

    public static void installLanguage(Context context, String id) {
        sendSetting(context, ACTION_INK_TOTEXT_INSTALL, id);
    }

    private static final String ACTION_INK_TOTEXT_SET_Language = "InkToTextSetLocale";
    private static final String ACTION_INK_TOTEXT_INSTALL = "InkToTextInstall";
    private static final String ACTION_INK_TOTEXT_UNINSTALL = "InkToTextUninstall";
    private static final String ACTION_INK_TOTEXT_UPDATE_REQUEST = "LanguageInkToTextUpdateRequest";
    private static final String ACTION_LANGUAGE_RESET = "LanguageReset";

    public static void requestUpdate(Context context) {
        sendSetting(context, ACTION_INK_TOTEXT_UPDATE_REQUEST, "");
    }

    private static void sendSetting(Context context, String action, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // Exceptions are not handled here, so a failing update reaches the caller.
        context.getContentResolver().update(Uri.parse("content://com.norletor.localesettingsprovider.language/Settings/" + action), values, null, null);
    }

    public static List<LanguageInfo> queryLanguages(ContentResolver cr) {
        List<LanguageInfo> languages = new ArrayList<>();
        Cursor c = null;
        try {
            c = cr.query(Uri.parse("content://com.norletor.localesettingsprovider.language/Settings/InkToTextLanguageList/options"), null, null, null, null);
            if (c != null) {
                // Each row becomes one LanguageInfo. Columns whose name or value is null are left
                // out of the map, and every value is read as a string, including size and
                // isCurrent.
                while (c.moveToNext()) {
                    // store the values passed by the language provider to a common object
                    Map<String, Object> values = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String name = c.getColumnName(i);
                        String value = c.getString(i);
                        if (name != null && value != null) {
                            values.put(name, value);
                        }
                    }
                    languages.add(new LanguageInfo(values));
                }
            }
        } finally {
            // The cursor is closed even when reading throws. A null cursor yields an empty list,
            // while an exception from the query itself reaches the caller.
            if (c != null) {
                c.close();
            }
        }
        Log.d("LanguageUtils", "getAvailableLanguages " + languages.size() + "  " + languages);
        return languages;
    }
}
