package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.EditTextPreference;

/**
 * Text entry row of a String or Number field.
 */
public class CustomEditTextPreference extends EditTextPreference {

    public CustomEditTextPreference(final Context context) {
        super(context);
    }
}
