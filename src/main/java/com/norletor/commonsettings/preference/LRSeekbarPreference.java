/*
 * A SeekbarPreference that differs only in using the preference_seekbar_lr widget layout; all
 * value handling is inherited.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.norletor.commonsettings.R;

public class LRSeekbarPreference extends SeekbarPreference {

	public LRSeekbarPreference(Context context) {
		super(context);
	}

	public LRSeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LRSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LRSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init() {
		// Does not call super.init(), so setting this layout is the whole of its initialisation
		// here.
		setWidgetLayoutResource(R.layout.preference_seekbar_lr);
	}

}
