/*
 * Applies a preference edit to the settings store, optionally after the store validates it. The
 * same updater runs immediately, is handed to a prompt, or runs after a prompt that was not shown.
 * The updater also syncs the preference's visible value or summary. The return value tells the
 * Preference whether to accept the change on its own.
 */
package app.settings2;

import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.util.Log;

import com.norletor.commonsettings.preference.CustomListPreference;
import com.norletor.settingsprovider.SettingField;
import app.settings.ui.SettingsUtils;
import validation.AccessResult;

class FieldUpdateListener implements Preference.OnPreferenceChangeListener {
    private final SettingsAccessor settingsStore;
    private final SettingField field;

    public FieldUpdateListener(SettingsAccessor schema, SettingField field) {
        super();
        this.field = field;
        this.settingsStore = schema;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        Log.d("FieldUpdateListener", "onPreferenceChanged: " + preference.getKey() + " value: " + newValue);

        // Writes to the store first and then refreshes the UI. List preferences get the new value
        // as a string, or null. Preferences that are not two-state and whose field has no default
        // show the value as their summary.
        final Runnable updater = new Runnable() {
            @Override
            public void run() {
                settingsStore.setValue(field, newValue);
                if (preference instanceof CustomListPreference) {
                    final CustomListPreference clp = (CustomListPreference) preference;
                    clp.setValue((newValue != null) ? newValue.toString() : null);
                } else if (!(preference instanceof TwoStatePreference) && !field.hasDefault()) {
                    preference.setSummary(newValue.toString());
                }
            }
        };
        // Only fields that require validation consult the store's validate result. All other
        // fields are applied at once and accepted.
        if (field.requiresValidation()) {
            Log.d("FieldUpdateListener", "Validation required for field update.");

            AccessResult result = settingsStore.validate(field.getName(), newValue);

            switch (result.getType()) {
                case Allowed:
                    updater.run();
                    return true;
                // The updater is passed to the prompt, and false is returned so the Preference
                // does not commit the value itself.
                case PromptForError:
                    SettingsUtils.showPromptIfNeeded(
                            preference.getContext(),
                            result, field.getGroup(), updater, true);
                    return false;
                // If no prompt was shown, the update is applied directly. The return is still
                // false, because the updater has already set the value.
                case PromptForConfirmation:
                    boolean isPromptShown = SettingsUtils.showPromptIfNeeded(
                            preference.getContext(),
                            result, field.getGroup(), updater, true);
                    if (!isPromptShown) {
                        updater.run();
                    }
                    return false;
                // Any other result type rejects the change without writing to the store.
                default:
                    return false;
            }
        }
        updater.run();
        return true;
    }
}
