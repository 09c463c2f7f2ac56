/*
 * Placeholder preference whose summary reads "UNSUPPORTED PROPERTY TYPE". Every constructor calls
 * init after the superclass constructor, so the text is set however the preference is created.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class UndefinedPreferenceType extends Preference {

    public UndefinedPreferenceType(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets only the summary; title and key are left as they are.
     */
    private void init() {
        setSummary("UNSUPPORTED PROPERTY TYPE");
    }

    public UndefinedPreferenceType(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UndefinedPreferenceType(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UndefinedPreferenceType(final Context context) {
        super(context);
        init();
    }

}
