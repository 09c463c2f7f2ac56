/*
 * Combines multitap gating with Intent launching. Options go first to MultitapActionPreference for
 * the tap count and toast texts, then to IntentFields for the Intent values. Once the taps
 * complete, executeAction launches the Intent. Both parsers receive the full list, so each one
 * logs the other's IDs as unused.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

public class MultitapIntentActionPreference extends MultitapActionPreference {

    private static final String TAG = "MultitapIntent";

    /**
     * These are the parsed values that get sent to the Intent we send when
     * launching
     */
    IntentActionPreference.IntentFields fields = new IntentActionPreference.IntentFields();

    public MultitapIntentActionPreference(final Context ctx) {
        super(ctx);
    }

    public MultitapIntentActionPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
	}

    public MultitapIntentActionPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
	}

    public MultitapIntentActionPreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void executeAction() {
        // Logs only the action and data URI, as IntentFields.toString prints nothing else.
        Log.d(TAG, "Intent fields: " + fields);
        fields.launch(getContext());
	}

    /**
	 * Parse the given options.
	 */
    @Override
	public void setOptions(final List<? extends ExtendedOption> options) {
		if (options == null) {
			return;
		}

		// Allow our parent to handle first
        super.setOptions(options);

        // Runs after the parent's parsing, so an invalid tapcount throws before any Intent field
        // is set.
        fields.applyOptions(options);
	}

}
