package com.norletor.commonframework.input;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * An InputEventFilter specifies allowed MotionEvent (as their MotionEvent.ACTION_XXX actions)
 * and KeyEvent (as their KeyEvent.KEYCODE_#### codes), defining which events are
 * able to be sent to the receiver if registered via SMARTInputReceiver.register().
 */
public final class InputEventFilter implements Parcelable {

    /**
     * A null set means every key code is allowed, while an empty set means none is. mMotionActions
     * follows the same rule.
     */
    private final ArraySet<Integer> mKeyCodes;

    private final ArraySet<Integer> mMotionActions;

    private static ArraySet<Integer> readIntSet(Parcel in) {
        // The size comes first, then that many ints. Any negative size restores null, the "allow
        // all" state written by writeIntSet.
        int size = in.readInt();

        if (size >= 0) {
            ArraySet<Integer> set = new ArraySet<Integer>(size);
            for (int i = 0; i < size; ++i) {
                set.add(in.readInt());
            }
            return set;
        }
        return null;
    }
    /**
     * The layout must match readIntSet: a count, then each value, or -1 alone for a null set.
     */
    private static void writeIntSet(Parcel out, ArraySet<Integer> set) {
        if (set == null) {
            out.writeInt(-1);  // "all events" flag
        } else {
            out.writeInt(set.size());
            for (int i = 0; i < set.size(); ++i) {
                out.writeInt(set.valueAt(i));
            }
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Answers true if this filter allows both input and motion events (all possible
     * key codes and motion event actions)
     * @return boolean
     */
    public boolean isAllowedEverything() {
        return (mKeyCodes == null) && (mMotionActions == null);
    }

    /**
     *  Is the given KeyEvent allowed by this filter?
     *
     * @input - input event just about to be dispatched
     * @policyFlags - policy flags for the event
     *
     * @return - true means keep the keyevent in the input stream,
     *              false means the event should be dropped, do not deliver
     */
    public boolean isAllowedKeyEvent(KeyEvent input, int policyFlags) {
        // Only the key code is compared, and policyFlags does not affect the result.
        return (mKeyCodes == null) || (mKeyCodes.contains(input.getKeyCode()) );
    }

    /**
     *  Is the given MotionEvent allowed by this filter?
     *
     * @input - input event just about to be dispatched
     * @policyFlags - policy flags for the event
     *
     * @return - true means keep the motionevent in the input stream,
     *              false means the event should be dropped, do not deliver
     */
    public boolean isAllowedMotionEvent(MotionEvent input, int policyFlags) {
        // getActionMasked strips the pointer index bits, so a second finger's ACTION_POINTER_DOWN
        // matches an ACTION_POINTER_DOWN entry. policyFlags is ignored.
        return (mMotionActions == null) || (mMotionActions.contains(input.getActionMasked()) );
    }

    /**
     * Answers true if this filter allows no events (no possible key codes and no motion event
     * actions).
     * @return boolean
     */
    public boolean isAllowedNothing() {
        // Both sets must be non-null and empty. A null set means "all", so a filter with either
        // side null never counts as allowing nothing.
        return (mKeyCodes != null && (mKeyCodes.isEmpty()))
            && (mMotionActions != null && (mMotionActions.isEmpty()));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Key codes are written before motion actions, and the Parcel constructor reads them back
        // in that same order.
        writeIntSet(out, mKeyCodes);
        writeIntSet(out, mMotionActions);
    }

    private InputEventFilter(Builder builder) {
        // The builder's sets are copied, so further adds on the same builder leave filters it has
        // already built unchanged.
        mKeyCodes = builder.mKeyCodes == null ? null : new ArraySet<>(builder.mKeyCodes);
        mMotionActions = builder.mMotionActions == null ? null : new ArraySet<>(builder.mMotionActions);
    }

    protected InputEventFilter(Parcel in) {
        mKeyCodes = readIntSet(in);
        mMotionActions = readIntSet(in);
    }

    public static final Creator<InputEventFilter> CREATOR = new Creator<InputEventFilter>() {
        @Override
        public InputEventFilter createFromParcel(Parcel in) {
            return new InputEventFilter(in);
        }

        @Override
        public InputEventFilter[] newArray(int size) {
            return new InputEventFilter[size];
        }
    };

    /**
     * Builder for InputEventFilter. Starts with no allowed key codes and no allowed
     * motion actions.
     */
    public static final class Builder {
        /**
         * Both sets start empty, so a filter built with no calls allows nothing.
         */
        private ArraySet<Integer> mKeyCodes = new ArraySet<>();
        private ArraySet<Integer> mMotionActions = new ArraySet<>();

        /**
         * Add an allowed KeyCode to the output filter.
         * Use KeyEvent.KEYCODE_#### values for these.
         * @param keyCode value
         * @return builder for continued use
         */
        public Builder addKeyCode(int keyCode) {
            // After allowAllKeyCodes the set is null. Adding a code then starts a new set holding
            // only that code, which ends "allow all" for key codes.
            if (mKeyCodes == null) {
                mKeyCodes = new ArraySet<>();
            }
            mKeyCodes.add(keyCode);
            return this;
        }

        /**
         * Add an allowed motion event action to the output filter.
         * Use MotionEvent.ACTION_#### values for these.
         * @param action value
         * @return builder for continued use
         */
        public Builder addMotionAction(int action) {
            if (mMotionActions == null) {
                mMotionActions = new ArraySet<>();
            }
            mMotionActions.add(action);
            return this;
        }

        /**
         * Allow any key code through.
         * @return builder for continued use
         */
        public Builder allowAllKeyCodes() {
            // Null means any key code, including codes added earlier, which are discarded.
            mKeyCodes = null;
            return this;
        }

        /**
         * Allow any motion action through.
         * @return builder for continued use
         */
        public Builder allowAllMotionActions() {
            mMotionActions = null;
            return this;
        }

        /**
         * Builds a new InputEventFilter from the currently
         * built up state.
         * @return constructed filter rules.
         */
        public InputEventFilter build() {
            return new InputEventFilter(this);
        }
    }
}
