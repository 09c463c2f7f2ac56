/*
 * Runs the preference's action only after it has been tapped a configurable number of times,
 * showing toasts along the way. mHitCountdown starts at mHitCountMax and drops by one per click.
 * When it reaches zero, the action toast is shown, executeActionWithValidation runs and the count
 * resets. setOptions supplies the tap count and the toast texts, and a new tap count also restarts
 * the countdown.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

public class MultitapActionPreference extends ActionPreference implements OptionConsumer {

	private static final String TAG = "MultitapPref";

	/**
	 * Default number of hits required to trigger the action, if not specified
	 * in settings
	 */
	private static final int HIT_COUNTDOWN_TO_ENABLE_DEFAULT = 5;

	/**
	 * Toast notifications shown on success, re-trigger a success, and
	 * visual-countdown
	 */
	private String mExecuteActionToast;
	private String mAlreadyDoneToast;
	/**
	 * A null text or format means that toast is simply not shown; the format receives the
	 * remaining tap count as its only argument.
	 */
	private String mCountdownToastFormat;

    private int mHitCountMax = HIT_COUNTDOWN_TO_ENABLE_DEFAULT;
    private int mHitCountdown = HIT_COUNTDOWN_TO_ENABLE_DEFAULT;

	/**
	 * The last toast shown is kept so it can be cancelled before a new one appears, which stops
	 * toasts from queueing.
	 */
	private Toast mHitToast;

	public MultitapActionPreference(final Context context) {
		super(context);
	}

	public MultitapActionPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MultitapActionPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultitapActionPreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

    @Override
	public Class<? extends ExtendedOption> getOptionClass() {
		return BasicSettingOption.class;
	}

        @Override
	protected void initListener() {
		setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(final Preference preference) {
                // With the default of 5, taps leave 4, 3, 2, 1 and then 0. The countdown toast
                // appears only below 5 - 2 = 3, so taps three and four show 2 and 1, and tap five
                // runs the action.
                if (mHitCountdown > 0) {
                    mHitCountdown--;

                    if (mHitCountdown == 0) {
                        Log.d(TAG, "Triggering action");

						if (mHitToast != null) {
							mHitToast.cancel();
						}

						// Show final toast before clicking
						if (mExecuteActionToast != null) {
                            mHitToast = Toast.makeText(getContext(), mExecuteActionToast, Toast.LENGTH_LONG);
                            mHitToast.show();
						}

						// Resetting afterwards means the next full series of taps triggers the
						// action again.
						executeActionWithValidation();

						// Reset so the action can be triggered again
						resetHitCount();

                    } else if (mHitCountdown > 0 && mHitCountdown < mHitCountMax - 2) {
						// Cancel the old toast and show a newer one (retrigger
						// visibility)
						if (mHitToast != null) {
							mHitToast.cancel();
						}

						if (mCountdownToastFormat != null) {
                            String message = String.format(mCountdownToastFormat, mHitCountdown);
                            mHitToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
							mHitToast.show();
						}
					}

                } else if (mHitCountdown < 0) {
					// Reached only when tapcount was set negative, because otherwise the countdown
					// never goes below zero. With tapcount 0, a tap does nothing at all.
					if (mHitToast != null) {
						mHitToast.cancel();
					}

					if (mAlreadyDoneToast != null) {
                        mHitToast = Toast.makeText(getContext(), mAlreadyDoneToast, Toast.LENGTH_LONG);
                        mHitToast.show();
					}
				}

				// Every click is consumed, whatever the count.
				return true;
			}
		});
	}

	protected void resetHitCount() {
        mHitCountdown = mHitCountMax;
	}

	/**
	 * Parse the given options.
	 */
	@Override
	public void setOptions(final List<? extends ExtendedOption> options) {
		if (options == null) {
			return;
		}

        for (ExtendedOption extOption : options) {
			Log.d(TAG, "Checking option: " + extOption);
			BasicSettingOption option = (BasicSettingOption) extOption;

            if (option.getID().equals("tapcount")) {
                // A non-numeric value makes parseInt throw, leaving earlier options applied; a
                // valid value also restarts any countdown in progress.
                mHitCountMax = Integer.parseInt(option.getValue());
                mHitCountdown = mHitCountMax;
            } else if (option.getID().equals("countdownToastFormat")) {
                mCountdownToastFormat = option.getValue();
            } else if (option.getID().equals("actionToastText")) {
                mExecuteActionToast = option.getValue();
            } else if (option.getID().equals("alreadyToastText")) {
                mAlreadyDoneToast = option.getValue();
			} else {
                Log.d(TAG, "Unused option: " + extOption);
			}
		}

	}
}
