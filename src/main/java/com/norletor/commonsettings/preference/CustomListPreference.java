package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.ListPreference;

/**
 * List row of a Choice field: entries are the option display values, entry values their ids.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(final Context context) {
        super(context);
    }
}
