/*
 * Turns one provider SettingField into an Android Preference. newPreference picks the concrete
 * class, first by the display type a SettingsItem carries, then by the field type.
 * createPreference then keys, titles and wires that preference, and adds setup for its kind: the
 * action listener, the seekbar field, list entries, or numeric input. Only the context and the
 * settings accessor are kept from the constructor.
 */
package app.prefs;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.norletor.commonsettings.preference.ActionPreference;
import com.norletor.commonsettings.preference.CustomCheckBoxPreference;
import com.norletor.commonsettings.preference.CustomEditTextPreference;
import com.norletor.commonsettings.preference.CustomListPreference;
import com.norletor.commonsettings.preference.IntentActionPreference;
import com.norletor.commonsettings.preference.IpModeActionPreference;
import com.norletor.commonsettings.preference.LRSeekbarPreference;
import com.norletor.commonsettings.preference.LabeledSeekbarPreference;
import com.norletor.commonsettings.preference.MultilineStatusPreference;
import com.norletor.commonsettings.preference.MultitapActionPreference;
import com.norletor.commonsettings.preference.MultitapIntentActionPreference;
import com.norletor.commonsettings.preference.ProxyPreference;
import com.norletor.commonsettings.preference.RadioButtonChoicePreference;
import com.norletor.commonsettings.preference.ScreenShareAppsPreference;
import com.norletor.commonsettings.preference.SeekbarPreference;
import com.norletor.commonsettings.preference.TextViewPreference;
import com.norletor.commonsettings.preference.TimePreference;
import com.norletor.commonsettings.preference.UndefinedPreferenceType;
import com.norletor.commonsettings.preference.UpdateControlPreference;
import com.norletor.commonsettings.preference.WifiPreference;
import com.norletor.commonsettings.wifi.AccessPointStatusPreference;
import com.norletor.settingsprovider.SettingField;

import java.util.Map;

import app.settings.ui.SettingsItem;
import app.settings2.SettingsAccessor;

/**
 * Makes the preference of one provider field. A field's displayType (the provider's "displayType"
 * column) names its preference class without the "Preference" suffix, e.g. "Seekbar" or
 * "IntentAction"; without one, the field type decides. A display type this app lacks shows as
 * UndefinedPreferenceType.
 */
public class PreferenceFactory {
    private final Context context;
    /**
     * Handed only to ActionPreference instances, so their action can reach the provider.
     */
    private final SettingsAccessor settingsStore;

    /**
     * Neither the manager nor the provider id is needed here: the preferences attach to the manager
     * when they are added, and reach the provider through the settings store.
     */
    public PreferenceFactory(Context context, PreferenceManager manager, SettingsAccessor settingsStore, String provider) {
        this.context = context;
        this.settingsStore = settingsStore;
    }

    /**
     * Display type wins over field type: a SettingsItem with a non-null display type never falls
     * back to its field type, even when the name is unknown. Any other SettingField goes by its
     * type.
     */
    private Preference newPreference(SettingField field) {
        String displayType = (field instanceof SettingsItem) ? ((SettingsItem) field).getDisplayType() : null;
        if (displayType != null) {
            // Exact, case-sensitive match: "Seekbar" gives a SeekbarPreference, but "seekbar"
            // falls to the default and shows as UndefinedPreferenceType.
            switch (displayType) {
                case "IntentAction":
                    return new IntentActionPreference(context);
                case "MultitapAction":
                    return new MultitapActionPreference(context);
                case "MultitapIntentAction":
                    return new MultitapIntentActionPreference(context);
                case "UpdateControl":
                    return new UpdateControlPreference(context);
                case "Seekbar":
                    return new SeekbarPreference(context);
                case "LRSeekbar":
                    return new LRSeekbarPreference(context);
                case "LabeledSeekbar":
                    return new LabeledSeekbarPreference(context);
                case "RadioButtonChoice":
                    return new RadioButtonChoicePreference(context);
                case "Time":
                    return new TimePreference(context);
                case "MultilineStatus":
                    return new MultilineStatusPreference(context);
                case "TextView":
                    return new TextViewPreference(context);
                case "ScreenShareApps":
                    return new ScreenShareAppsPreference(context);
                case "Wifi":
                    return new WifiPreference(context);
                case "AccessPointStatus":
                    return new AccessPointStatusPreference(context);
                case "IpModeAction":
                    return new IpModeActionPreference(context);
                case "Proxy":
                    return new ProxyPreference(context);
                default:
                    return new UndefinedPreferenceType(context);
            }
        }
        // The type must be non-null here, since a switch on a null enum throws
        // NullPointerException.
        switch (field.getType()) {
            case Boolean:
                return new CustomCheckBoxPreference(context);
            case Choice:
                return new CustomListPreference(context);
            case String:
            // Both share the text box; createPreference restricts input to numbers where the type
            // reports isNumber.
            case Number:
                return new CustomEditTextPreference(context);
            case Action:
                return new ActionPreference(context);
            default:
                return new UndefinedPreferenceType(context);
        }
    }

    /**
     * Keyed by the field name and titled by its group; a field with a summary shows it, the others
     * get their value as summary when it is loaded. Values live in the provider, not in the
     * preference store.
     */
    public Preference createPreference(SettingField field, Preference.OnPreferenceChangeListener listener) {
        // Never null: every branch of newPreference returns a new preference.
        Preference pref = newPreference(field);
        pref.setKey(field.getName());
        pref.setTitle(field.getGroup());
        // Not persistent, so the preference never saves to or loads from SharedPreferences; its
        // value comes from the provider.
        pref.setPersistent(false);
        if (field.getIcon() != null) {
            pref.setIcon(field.getIcon());
        }
        // A default value serves as a fixed summary. Lists without one get the selected-entry
        // placeholder below instead.
        if (field.hasDefault()) {
            pref.setSummary(field.getDefaultValue());
        }
        pref.setOnPreferenceChangeListener(listener);

        // Checked in this order, so a class that extends more than one of these types gets only
        // the first matching setup.
        if (pref instanceof ActionPreference) {
            ((ActionPreference) pref).setActionListener(settingsStore, field);
        } else if (pref instanceof SeekbarPreference) {
            ((SeekbarPreference) pref).setField(field);
        } else if (pref instanceof CustomListPreference) {
            CustomListPreference list = (CustomListPreference) pref;
            // Option values are the keys and labels are the map values, paired index for index,
            // because keySet and values iterate in the same order. For example,
            // {"0":"Off","1":"On"} gives entry values ["0","1"] and entries ["Off","On"]. A null
            // label becomes "null", and null options leave the list without entries.
            Map<String, Object> options = field.getValues();
            if (options != null) {
                list.setEntryValues(options.keySet().toArray(new CharSequence[0]));
                list.setEntries(options.values().stream().map(String::valueOf).toArray(CharSequence[]::new));
            }
            list.setDialogTitle(field.getGroup());
            // Only without a default; otherwise the placeholder would replace the default already
            // set as summary.
            if (!field.hasDefault()) {
                // The list shows its selected entry as summary.
                list.setSummary("%s");
            }
        } else if (pref instanceof CustomEditTextPreference) {
            CustomEditTextPreference text = (CustomEditTextPreference) pref;
            text.setDialogTitle(field.getGroup());
            // Signed integers only: without the decimal flag, "-5" can be typed but "2.5" cannot.
            if (field.getType().isNumber()) {
                text.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
        }
        return pref;
    }
}
