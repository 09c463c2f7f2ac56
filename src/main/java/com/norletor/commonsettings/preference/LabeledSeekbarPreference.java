/*
 * Keeps one integer position consistent among the persisted value, the LabeledSeekbar widget and
 * saved instance state. setOptions turns options with numeric IDs into a sorted index-to-label
 * map, and onBindView pushes the labels and position into the widget. User moves, by touch or
 * D-pad left/right, pass through syncPosition, which asks the change listener and either keeps and
 * persists the value or snaps the bar back. Values from outside, through onValueUpdated or
 * onSetInitialValue, go through setPosition, which persists the value and calls notifyChanged to
 * trigger a rebind.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.norletor.commonsettings.R;
import com.norletor.commonsettings.view.LabeledSeekbar;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings preference that represents an integer position on a seekbar, with optional labels
 * corresponding to points on the seekbar. The actual values are stored as integers corresponding
 * to position index.
 **/
public final class LabeledSeekbarPreference extends Preference implements LabeledSeekbar.OnPositionChangedListener,
        ValueListener, OptionConsumer {
	/**
	 * A Map of the labels to show on the seekbar: index => label value.
	 */
    private final Map<Integer, String> mLabels = new TreeMap<>();

    /**
     * Null until the first bind; every bind replaces it with the freshly found widget.
     */
    private LabeledSeekbar mSeekBar;
    /**
     * -1 marks "no position yet", so the first real value always counts as a change and is
     * persisted.
     */
    private int mPosition = -1;

    public LabeledSeekbarPreference(Context context) {
        super(context);
        init();
    }

    public LabeledSeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabeledSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LabeledSeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout must contain a LabeledSeekbar with id seekbar, because onBindView casts that
        // view.
        setWidgetLayoutResource(R.layout.preference_seekbar_labeled);
    }

    @Override
    public Class<? extends ExtendedOption> getOptionClass() {
        return BasicSettingOption.class;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mSeekBar = (LabeledSeekbar) view.findViewById(R.id.seekbar);
        mSeekBar.setOnPositionChangedListener(this);
        mSeekBar.setLabels(mLabels);
        mSeekBar.setPosition(mPosition);
        mSeekBar.setEnabled(isEnabled());
        mSeekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so each key press moves one step, not two. Left and
                // right are consumed, so focus stays on the bar, while other keys return false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mSeekBar.adjustPosition(-1);
                    // adjustPosition only moves the widget; syncPosition is what applies the move
                    // to the preference.
                    syncPosition(mSeekBar);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mSeekBar.adjustPosition(1);
                    syncPosition(mSeekBar);
                    return true;
                }
                return false;
            }
        });

        // Hide the summary view since we have a seekbar
        view.findViewById(android.R.id.summary).setVisibility(View.INVISIBLE);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, falling back to 0.
        return a.getInt(index, 0);
    }

    @Override
    public void onPositionChanged(LabeledSeekbar seekBar, int position, boolean fromUser) {
        // Moves with fromUser false come from code setting the bar, so they are ignored and do not
        // re-enter syncPosition.
        if (fromUser) {
            syncPosition(seekBar);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state of any other class was not created here, so it goes to the parent unchanged.
        if (state != null && !state.getClass().equals(SavedPosition.class)) {
            // Didn't save our state, so call the parent.
            super.onRestoreInstanceState(state);
            return;
        }

        SavedPosition savedState = (SavedPosition) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mPosition = savedState.position;
        // Triggers a rebind so the restored position reaches the seekbar.
        notifyChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        // For a persistent preference, the position comes back from storage through
        // onSetInitialValue, so only the parent state is saved.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return p;
        }

        SavedPosition state = new SavedPosition(p);
        state.position = mPosition;
        return state;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored int is read, with the current mPosition (-1 at first) as
        // fallback; otherwise the XML default is unboxed as an Integer.
        setPosition(restoreValue ? getPersistedInt(mPosition) : (Integer) defaultValue);
    }

	@Override
    public void onValueUpdated(Object o) {
        // Values that are not Numbers are ignored; any Number is truncated by intValue, so 2.7
        // becomes 2.
        if (o instanceof Number) {
            setPosition(((Number) o).intValue());
        }
    }

    @Override
    public void setOptions(List<? extends ExtendedOption> options) {
        if (options == null) {
            return;
        }

        // A new map is built on each call. Non-numeric IDs are skipped, a repeated index keeps its
        // last label, and IDs "2" and "0" come out sorted as {0, 2}.
        Map<Integer, String> labels = new TreeMap<>();
        for (ExtendedOption extOption : options) {
            if (extOption instanceof BasicSettingOption) {
                BasicSettingOption option = (BasicSettingOption) extOption;
                try {
                    int index = Integer.parseInt(option.getID());
                    labels.put(index, option.getValue());
                } catch (NumberFormatException e) {}
            }
        }

        setLabels(labels);
    }

    private void setLabels(Map<Integer, String> labels) {
        // Equal labels skip both the widget update and the rebind.
        if (!mLabels.equals(labels)) {
            mLabels.clear();
            mLabels.putAll(labels);
            if (mSeekBar != null) {
                mSeekBar.setLabels(mLabels);
            }
            setPosition(mPosition);
        }
    }

    private void setPosition(int position) {
        setPosition(position, true);
    }

    /**
     * Only a real change is persisted. syncPosition passes false because the bar already shows the
     * value, which avoids a rebind while the user is still moving it.
     */
    private void setPosition(int position, boolean notifyChanged) {
        boolean changed = position != mPosition;
        mPosition = position;

        if (changed) {
            persistInt(position);
            if (notifyChanged) {
                notifyChanged();
            }
        }
    }

    private void syncPosition(LabeledSeekbar seekBar) {
        int position = seekBar.getPosition();
        if (position != mPosition) {
            // The listener receives the new Integer; returning false vetoes the change, and the
            // bar is then reset to mPosition.
            if (callChangeListener(position)) {
                // Keep change
                setPosition(position, false);
            } else {
                // Restore old position
                seekBar.setPosition(mPosition);
            }
        }
    }

    /**
     * Carries the position across instance state saves when the preference is not persistent.
     */
    static class SavedPosition extends BaseSavedState {

        int position;

        public static final Creator<SavedPosition> CREATOR =
                new Creator<SavedPosition>() {
                    @Override
                    public SavedPosition createFromParcel(Parcel in) {
                        return new SavedPosition(in);
                    }

                    @Override
                    public SavedPosition[] newArray(int size) {
                        return new SavedPosition[size];
                    }
                };


        public SavedPosition(Parcel source) {
            super(source);
            // Reads the int after the parent fields, the same order in which writeToParcel writes
            // them.
            position = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        public SavedPosition(Parcelable superState) {
            super(superState);
        }
    }
}
