/*
 * Gives a view an id by turning a setting name into a resource id name, looking that name up among
 * the app package's "id" resources, and logging the generated name.
 */
package app.settings.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.norletor.settingsprovider.SettingField;

public class AccessibilityIds {
    private final static String SETTINGS_PREF_ = "settings_";
    private final static String SETTINGS_PREF_PREFIX_ = "settings_pref_";

    public static void applyItemAccessibilityId(Context context, View v, SettingField field) {
        // Fields with an empty name are skipped, so their views keep their current id.
        if (!field.getName().equals("")) {
            setAccessibilityIdByName(context, v, field.getName().toLowerCase());
        }
    }

    public static void setAccessibilityIdByName(Context context, View v, String name) {
        // Whitespace, hyphens and dots become underscores and dotless ı becomes i; e.g. "Wi-Fi
        // mode", lowercased by the caller, becomes the lookup name "settings_pref_wi_fi_mode". If
        // no such resource exists, getIdentifier returns 0, which is then set as the id.
        name = name.replaceAll("[\\s\\-.]", "_").replaceAll("ı", "i");

        Log.d("TestAutomationUtils", "Accessibility ID: " + SETTINGS_PREF_PREFIX_ + name);
        v.setId(context.getResources().getIdentifier(SETTINGS_PREF_PREFIX_ + name, "id",
                context.getApplicationContext().getPackageName()));
    }

    public static void setAccessibilityIdByPrefix(Context context, View v, String name, int prefixLength) {
        // The first prefixLength characters are dropped before lowercasing, and the shorter
        // "settings_" prefix is used; e.g. "KEY_Dark.Theme" with prefixLength 4 gives
        // "settings_dark_theme".
        name = name.substring(prefixLength).toLowerCase();
        name = name.replaceAll("[\\s\\-.]", "_").replaceAll("ı", "i");

        Log.d("TestAutomationUtils", "Accessibility ID: " + SETTINGS_PREF_ + name);
        v.setId(context.getResources().getIdentifier(SETTINGS_PREF_ + name, "id",
                context.getApplicationContext().getPackageName()));
    }
}
