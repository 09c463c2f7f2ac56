package com.norletor.commonsettings.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletor.commonsettings.R;
import app.settings.ui.AccessibilityIds;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;
import com.norletor.settingsprovider.SettingField;

import java.util.List;

/**
 * A basic seekbar preference component.  Supports an on change listener to capture changes resulting from user action.  Also supports a value
 * listener to update on changes.
 *
 */
public class SeekbarPreference extends Preference implements SeekBar.OnSeekBarChangeListener, ValueListener, OptionConsumer {

    private static final String TAG = "SeekbarPreference";

    /**
     * These extremes mean "not set"; onBindView replaces them with 0.
     */
    private int mMin = Integer.MIN_VALUE;
    private int mMax = Integer.MAX_VALUE;
    private int mProgress;
    private TextView leftLabelView;
    private TextView rightLabelView;
    private String leftLabel;
    private String rightLabel;
    private SettingField field;
    private boolean mTrackingTouch;

    public SeekbarPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public Class<? extends ExtendedOption> getOptionClass() {
        return BasicSettingOption.class;
    }

    /**
     * Returns the progress of the SeekbarPreference value.
     *
     * @return The progress of this SeekbarPreference.
     *
     * @see #setProgress(int)
     */
    public int getProgress() {
        return mProgress;
    }

    protected void init() {
        setWidgetLayoutResource(R.layout.seekbar_preference);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbarpref_seekbar);

        seekBar.setOnSeekBarChangeListener(this);

        // The fields themselves are overwritten, so when no min or max was set the range becomes 0
        // to 0 and later setProgress calls clamp to it.
        if (mMin == Integer.MIN_VALUE) {
            mMin = 0;
        }

        if (mMax == Integer.MAX_VALUE) {
            mMax = 0;
        }
        // SeekBar.setMin exists only from API 26; on older devices the bar starts at 0 while
        // setProgress still enforces mMin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(mMin);
        }
        seekBar.setMax(mMax);
        seekBar.setProgress(mProgress);

        seekBar.setEnabled(isEnabled());

        leftLabelView = (TextView) view.findViewById(R.id.seekbarpref_left_label);
        if (leftLabelView != null) {
            if (leftLabel != null) {
                leftLabelView.setText(leftLabel);
            } else {
                leftLabelView.setText("");
            }
        }

        rightLabelView = (TextView) view.findViewById(R.id.seekbarpref_right_label);
        if (rightLabelView != null) {
            if (rightLabel != null) {
                rightLabelView.setText(rightLabel);
            } else {
                rightLabelView.setText("");
            }
        }

        // INVISIBLE keeps the summary's space in the layout while hiding its text.
        view.findViewById(android.R.id.summary).setVisibility(View.INVISIBLE);
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Programmatic setProgress reports fromUser as false, so onProgressChanged
                    // will not sync it; syncProgress is called explicitly.
                    seekBar.setProgress(seekBar.getProgress() - 1, false);
                    syncProgress(seekBar);
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    seekBar.setProgress(seekBar.getProgress() + 1, false);
                    syncProgress(seekBar);
                    return true;
                }

                return false;
            }
        });

        AccessibilityIds.applyItemAccessibilityId(getContext(), view, field);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // The XML default is read as an int, 0 when missing.
        return a.getInt(index, 0);
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // During a drag, changes are deferred to onStopTrackingTouch so the change listener fires
        // once per drag rather than on every step.
        if (fromUser && !mTrackingTouch) {
            syncProgress(seekBar);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Exact class match; any other state, including a subclass, is handed to the superclass
        // only.
        if (!state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        mProgress = myState.progress;
        mMin = myState.min;
        mMax = myState.max;

        notifyChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only the superclass state is
        // kept.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.progress = mProgress;
        myState.min = mMin;
        myState.max = mMax;

        return myState;
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // When restoring, the persisted int is used, falling back to the current progress;
        // otherwise the default must be an Integer.
        setProgress(restoreValue ? getPersistedInt(mProgress) : (Integer) defaultValue);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        mTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        mTrackingTouch = false;
        if (seekBar.getProgress() != mProgress) {
            syncProgress(seekBar);
        }
    }

    @Override
    public void onValueUpdated(final Object data) {
        Log.d(TAG, "onValueUpdated(): " + data);

        // update the valueless slider with the
        // payload value.
        if (data instanceof Number) {
            // Numbers are truncated by intValue, e.g. 3.7 becomes 3. Non-numeric data is ignored.
            setProgress(((Number) data).intValue(), true);
        }

    }

    public void setField(final SettingField field) {
        this.field = field;

    }

    /**
     * Sets the maximum allowed value of the SeekbarPreference. The SeekbarPreference's maximum should be set before calling
     * {@link #setProgress(int)}.
     *
     * @param max
     *            The maximum allowed value of the SeekbarPreference.
     *
     * @see #setMin(int)
     * @see #setProgress(int)
     */
    public void setMax(final int max) {
        if (max != mMax) {
            Log.d(TAG, "Setting maximum: " + max);
            mMax = max;
            // Lowering the maximum below the current progress pulls the progress down to it.
            if (mProgress > max) {
                setProgress(max);
            }
            notifyChanged();
        }
    }

    /**
     * Sets the minimum allowed value of this SeekbarPreference. The SeekbarPreference's minimum should be set before calling
     * {@link #setProgress(int)}.
     *
     * @param min
     *            The minimum allowed value of the SeekbarPreference.
     *
     * @see #setMax(int)
     * @see #setProgress(int)
     */
    public void setMin(final int min) {
        if (min != mMin) {
            Log.d(TAG, "Setting minimum: " + min);
            mMin = min;
            // Raising the minimum above the current progress pushes the progress up to it.
            if (mProgress < min) {
                setProgress(min);
            }
            notifyChanged();
        }
    }

    @Override
    public void setOptions(final List<? extends ExtendedOption> options) {
        boolean currentProgressSet = false;

        if (options == null) {
            return;
        }

        for (final ExtendedOption o : options) {
            final BasicSettingOption option = (BasicSettingOption) o;
            if (option.getID().equals("min")) {
                // parseInt throws NumberFormatException on a non-integer value.
                setMin(Integer.parseInt(option.getValue()));
                currentProgressSet = true;
            } else if (option.getID().equals("max")) {
                setMax(Integer.parseInt(option.getValue()));
                currentProgressSet = true;
            } else if (option.getID().equals("leftLabel")) {
                leftLabel = option.getValue();
            } else if (option.getID().equals("rightLabel")) {
                rightLabel = option.getValue();
            }
        }

        // After min or max is read, both bounds are applied again to the current progress once
        // every option has been read, whatever their order.
        if (currentProgressSet) {
            setProgress(mProgress);
        }
    }

    /**
     * Sets the current progress of this SeekbarPreference component.
     *
     * @param progress
     *            The progress to set
     *
     * @see #setMax(int)
     * @see #setMin(int)
     * @see #getProgress()
     */
    public void setProgress(final int progress) {
        setProgress(progress, true);
    }

    /**
     * Persist the SeekBar's SeekbarPreference value if callChangeListener returns true, otherwise set the SeekBar's SeekbarPreference value to the
     * stored value.
     *
     * @param seekBar
     *            The SeekBar to read the progress from.
     */
    void syncProgress(final SeekBar seekBar) {
        final int progress = seekBar.getProgress();
        if (progress != mProgress) {
            // A listener that rejects the value sends the bar back to the stored progress.
            if (callChangeListener(progress)) {
                // No notifyChanged: the bar already shows this value.
                setProgress(progress, false);
            } else {
                seekBar.setProgress(mProgress);
            }
        }
    }

    /**
     * Clamp the progress to the allowed range and, if it changed, persist it and optionally notify of the change.
     *
     * @param progress
     *            The new progress.
     * @param notifyChanged
     *            Whether to call notifyChanged() after a change.
     */
    private void setProgress(int progress, final boolean notifyChanged) {
        // Max is applied before min, so min wins when the range is inverted: with min 5, max 3 and
        // progress 4, the result is 3 and then 5.
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress < mMin) {
            progress = mMin;
        }

        final boolean changed = (progress != mProgress);
        mProgress = progress;

        // Storage is written only when the value actually changes.
        if (changed) {
            persistInt(progress);
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    static class SavedState extends BaseSavedState {
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        int progress;
        int min;
        int max;

        public SavedState(final Parcel source) {
            super(source);

            // Restore the state of this view.
            progress = source.readInt();
            min = source.readInt();
            max = source.readInt();
        }

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(progress);
            dest.writeInt(min);
            dest.writeInt(max);
        }
    }

    public SeekbarPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        // Passes 0 as the default style resource.
        super(context, attrs, defStyle, 0);
        init();
    }

    public SeekbarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekbarPreference(final Context context) {
        this(context, null);
    }
}
