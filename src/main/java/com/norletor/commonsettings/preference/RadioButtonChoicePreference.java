package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.util.Log;

import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

/**
 * Radio button preference with multiple choice options. These options are populated with radio buttons.
 *
 */
public class RadioButtonChoicePreference extends PreferenceCategory implements OptionConsumer, ValueListener, Preference.OnPreferenceClickListener {

    /**
     * Children are located by key; each child's key is the ID of the option it shows, so click and
     * value matching compare option IDs.
     */
    private static final String TAG = "RadioButtonPref";

    private List<BasicSettingOption> options;
    private String selectedKey;

    public RadioButtonChoicePreference(final Context context) {
        super(context);
    }

    @Override
    public Class<? extends ExtendedOption> getOptionClass() {
        return BasicSettingOption.class;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {

        Log.d(TAG, "Preference clicked: " + preference.getKey());
        // The clicked key is recorded first so the loop below skips the clicked item and unchecks
        // every other checked item.
        selectedKey = preference.getKey();

        // Sync radio buttons with changes. The click has already toggled the item, so a checked
        // item was not the selection before.
        boolean anyChanged = ((TwoStatePreference) preference).isChecked();

        for (int i = 0; i < getPreferenceCount(); i++) {
            // Every child is cast to CheckBoxPreference; setOptions is the only place here that
            // adds children.
            final CheckBoxPreference option = (CheckBoxPreference) getPreference(i);
            if (!option.getKey().equals(selectedKey)) {
                if (option.isChecked()) {
                    anyChanged = true;
                    option.setChecked(false);
                }
            }
        }

        // Notify change listener
        if (!anyChanged) {
            // The clicked item was the selection already, so the selection did not move. It is
            // forced back to checked so a click cannot leave the group empty, and the listener is
            // not called.
            Log.d(TAG, "No change to radio button group.  Not notifying.");
            ((TwoStatePreference)preference).setChecked(true);
        } else {
            Log.d(TAG, "Change to radio button group.  Notifying.");
            // The new value reported is the selected option ID.
            getOnPreferenceChangeListener().onPreferenceChange(this, selectedKey);
        }

        // The selection change is carried by the listener above.
        return false;
    }

    @Override
    public void onValueUpdated(final Object data) {
        Log.d(TAG, "onValueUpdated: " + data);
        // Null data clears the selection, leaving every item unchecked.
        selectedKey = null;
        if (data != null) {
            selectedKey = data.toString();
        }

        // Make corresponding checkbox checked.
        for (int i = 0; i < getPreferenceCount(); i++) {
            final CheckBoxPreference preference = (CheckBoxPreference) getPreference(i);
            final boolean checked = selectedKey != null && preference.getKey().equals(selectedKey);
            if (checked) {
                preference.setChecked(true);
            } else {
                if (preference.isChecked()) {
                    preference.setChecked(false);
                }
            }
        }

    }

    @Override
    public void setOptions(final List<? extends ExtendedOption> options) {
        if (options == null) {
            return;
        }

        // Unchecked cast: the list must hold BasicSettingOption items, matching getOptionClass.
        this.options = (List<BasicSettingOption>) options;

        // Children are rebuilt from scratch; a key selected before the options arrived is still
        // checked below.
        removeAll();
        for (BasicSettingOption option : this.options) {
            Log.d(TAG, "Radio button option: " + option);
            final CustomCheckBoxPreference item = new CustomCheckBoxPreference(getContext());
            item.setOption(option);
            item.setWidgetLayoutResource(R.layout.custom_checkbox_button);
            item.setTitle(option.getValue());
            item.setKey(option.getID());
            item.setOnPreferenceClickListener(this);
            addPreference(item);
            if (option.getID().equals(selectedKey)) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

}
