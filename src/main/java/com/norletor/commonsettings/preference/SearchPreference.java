/*
 * Preference whose whole row uses the search_preference layout, set by both constructors; each
 * bind looks up the row's edit text and keeps it in mSearchEditText.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.norletor.commonsettings.R;

public class SearchPreference extends Preference {

    private static final String TAG = "SearchPreference";
    
    /**
     * Null until the first bind; replaced on each bind, so it refers to the most recently bound
     * row.
     */
    EditText mSearchEditText;

    public SearchPreference(final Context context) {
        super(context);
        setLayoutResource(R.layout.search_preference);
    }

    public SearchPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.search_preference);
    }

    @Override
    protected void onBindView( final View view) {
        super.onBindView(view);
        mSearchEditText = (EditText) view.findViewById(R.id.searchedittext);
    }
   
}
