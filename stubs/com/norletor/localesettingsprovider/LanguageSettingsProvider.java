// Stand-in for the device's language settings provider (authority com.norletor.localesettingsprovider.language).
package com.norletor.localesettingsprovider;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the ink-to-text languages (status and size by locale id) and the current one. The list is
 * served at /Settings/InkToTextLanguageList/options; actions arrive as updates of
 * /Settings/{action} with the locale id in "value". Every change notifies /Settings/InkToTextLanguage.
 * Setting a language tells the settings app that the language changed (SystemLanguageEnabled);
 * LanguageReset ends that state.
 */
public class LanguageSettingsProvider extends MapSettingsProvider {
    public static final String AUTHORITY = "com.norletor.localesettingsprovider.language";
    private static final String CURRENT = "InkToTextLanguage";
    private static final long LANGUAGE_SIZE = 12L * 1_048_576;

    private final Map<String, String> status = new LinkedHashMap<>();
    private final Handler installer = new Handler(Looper.getMainLooper());

    @Override
    public boolean onCreate() {
        values.put(CURRENT, "en_US");
        status.put("en_US", "INSTALLED");
        status.put("de_DE", "INSTALLED");
        status.put("fr_FR", "UNINSTALLED");
        status.put("es_ES", "UNINSTALLED");
        status.put("ja_JP", "UNINSTALLED");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().equals("/Settings/InkToTextLanguageList/options")) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        MatrixCursor languages = new MatrixCursor(new String[] { "locale_id", "version", "isCurrent", "status", "size" });
        for (Map.Entry<String, String> language : status.entrySet()) {
            boolean installed = "INSTALLED".equals(language.getValue());
            languages.addRow(new Object[] { language.getKey(), "1", String.valueOf(language.getKey().equals(values.get(CURRENT))),
                    language.getValue(), installed ? LANGUAGE_SIZE : 0L });
        }
        return languages;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String id = contentValues.getAsString("value");
        switch (uri.getLastPathSegment()) {
            case "InkToTextSetLocale":
                if (!"INSTALLED".equals(status.get(id))) {
                    return 0;
                }
                values.put(CURRENT, id);
                sendLanguageEnabled(true);
                break;
            case "InkToTextInstall":
                if (!"UNINSTALLED".equals(status.get(id))) {
                    return 0;
                }
                status.put(id, "INSTALLING");
                installer.post(() -> {
                    status.put(id, "INSTALLED");
                    notifyLanguages();
                });
                break;
            case "InkToTextUninstall":
                if (!"INSTALLED".equals(status.get(id)) || id.equals(values.get(CURRENT))) {
                    return 0;
                }
                status.put(id, "UNINSTALLED");
                break;
            case "LanguageReset":
                sendLanguageEnabled(false);
                break;
            case "LanguageInkToTextUpdateRequest":
                break;
            default:
                return super.update(uri, contentValues, selection, selectionArgs);
        }
        notifyLanguages();
        return 1;
    }

    private void notifyLanguages() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/Settings/" + CURRENT), null);
    }

    private void sendLanguageEnabled(boolean changed) {
        getContext().sendBroadcast(new Intent("com.norletor.intent.action.SystemLanguageEnabled")
                .setPackage(getContext().getPackageName()).putExtra("status", changed));
    }
}
