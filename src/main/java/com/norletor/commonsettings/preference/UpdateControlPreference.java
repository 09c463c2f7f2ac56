/*
 * A preference row that shows a progress bar and a button, both driven by string options sent
 * through setOptions. Progress, button text and both visibility flags live in fields, so options
 * can arrive before any view exists. onBindView then copies those fields into the views it finds,
 * and setOptions updates the fields and any views already bound. A click on the row container runs
 * the inherited validated action, while the button calls the inherited provider with the field
 * name and "button". When the preference is not persistent, the four fields travel through a
 * SavedState parcel.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

/**
 * Update UI control with progress bar and button for use as a preference.
 */
public class UpdateControlPreference extends ActionPreference implements OptionConsumer,
    View.OnClickListener {

  private static final boolean DEBUG = false;
  private static final String TAG = "UpdateControlPreference";
  /**
   * Scaled by the bar's max in updateProgress, so 0.5 with a max of 100 shows 50.
   */
  private float mProgress;
  private String mButtonText;
  private boolean mProgressVisible;
  private boolean mButtonVisible;
  /**
   * These three view references stay null until onBindView runs, and every update path checks for
   * null, so options received before binding change only the fields.
   */
  private ProgressBar mProgressBar;
  private Button mButton;
  private View mMainActionView;

  public UpdateControlPreference(Context context) {
    super(context);
    init();
  }

  public UpdateControlPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public UpdateControlPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public UpdateControlPreference(Context context, AttributeSet attrs, int defStyle,
          int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    init();
  }

  /**
   * Does nothing when no provider is set; the button click is then dropped.
   */
  private void executeButtonAction() {
    if (provider != null) {
      provider.invoke(field.getName(), "button");
    }
  }

  private void init() {
    // Every constructor calls this, so each instance inflates the layout whose ids onBindView
    // looks up.
    setLayoutResource(R.layout.preference_action);
  }

  /**
   * Runs after binding and after any visibility option changes; before binding it has no view and
   * does nothing.
   */
  private void updateMainAction() {
    if (mMainActionView != null) {
      // Main action is focusable only while the button is shown and no progress is visible.
      mMainActionView.setFocusable(mButtonVisible && !mProgressVisible ? true : false);
    }
  }

  private void updateProgress() {
    if (mProgressBar != null) {
      // The cast truncates, so 0.333 with a max of 100 sets 33, not 33.3.
      int max = mProgressBar.getMax();
      mProgressBar.setProgress((int) (mProgress * max));
    }
  }

  @Override
  public Class<? extends ExtendedOption> getOptionClass() {
    // setOptions casts each option to this class, so callers must supply this type.
    return BasicSettingOption.class;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);

    // The lookups are not null-checked, so the layout must contain all three ids; each bind
    // replaces the stored references with the new views.
    mMainActionView = view.findViewById(R.id.preference_container);
    mMainActionView.setOnClickListener(this);

    mProgressBar = (ProgressBar) view.findViewById(R.id.preferencePogress);
    mProgressBar.setVisibility(mProgressVisible ? View.VISIBLE : View.GONE);

    mButton = (Button) view.findViewById(R.id.button);
    mButton.setText(mButtonText);
    mButton.setVisibility(mButtonVisible ? View.VISIBLE : View.GONE);
    mButton.setOnClickListener(this);

    // Progress and focusability are applied here because setOptions calls made before binding had
    // no views to update.
    updateProgress();
    updateMainAction();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();

    // The row container and the button share this listener, so the view id decides which action
    // runs.
    if (id == R.id.preference_container) {
      executeActionWithValidation();
    } else if (id == R.id.button) {
      executeButtonAction();
    }
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // The exact class is compared, so any other state, including the plain state returned for
    // persistent preferences, goes straight to the superclass.
    if (!state.getClass().equals(SavedState.class)) {
      // Didn't save state for us in onSaveInstanceState.
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    mProgress = ss.progress;
    mButtonText = ss.buttonText;
    mProgressVisible = ss.progressVisible;
    mButtonVisible = ss.buttonVisible;
    // Asks for a rebind so the restored fields reach the views.
    notifyChanged();
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    final Parcelable superState = super.onSaveInstanceState();
    // no need to save anything if the preference is persistent
    if (isPersistent()) {
      return superState;
    }

    // Construct a special saved state so we can pass the progress and button state.
    final SavedState ss = new SavedState(superState);
    ss.progress = mProgress;
    ss.buttonText = mButtonText;
    ss.progressVisible = mProgressVisible;
    ss.buttonVisible = mButtonVisible;
    return ss;
  }

  @Override
  public void setOptions(List<? extends ExtendedOption> options) {
    // A null list is ignored and an empty list changes nothing.
    if (options == null) {
      return;
    }
    boolean update = false;
    // Options apply in list order, so if an id repeats, the last value wins.
    for (ExtendedOption extendedOption : options) {
      // Any other ExtendedOption subtype throws ClassCastException here.
      BasicSettingOption option = (BasicSettingOption) extendedOption;
      String id = option.getID();
      if ("progress".equals(id)) {
        // A non-numeric value such as "half" throws NumberFormatException and stops the remaining
        // options; "0.5" shows half the bar.
        mProgress = Float.parseFloat(option.getValue());
        updateProgress();
      } else if ("progressVisible".equals(id)) {
        // Only "true", in any case, gives true; any other value, including null, hides the bar.
        mProgressVisible = Boolean.parseBoolean(option.getValue());
        if (mProgressBar != null) {
          mProgressBar.setVisibility(mProgressVisible ? View.VISIBLE : View.GONE);
        }
        // Only visibility changes affect focusability, so updateMainAction runs once after the
        // loop rather than per option.
        update = true;
      } else if ("buttonText".equals(id)) {
        // Changing the text does not touch focusability, so it does not set the update flag.
        mButtonText = option.getValue();
        if (mButton != null) {
          mButton.setText(mButtonText);
        }
      } else if ("buttonVisible".equals(id)) {
        mButtonVisible = Boolean.parseBoolean(option.getValue());
        if (mButton != null) {
          mButton.setVisibility(mButtonVisible ? View.VISIBLE : View.GONE);
        }
        update = true;
      }
    }
    if (update) {
      updateMainAction();
    }
  }

  /**
   * SavedState, a subclass of {@link Preference.BaseSavedState}, will store the "progress"
   * so that it can be retained across application lifecycle changes.
   */
  static class SavedState extends BaseSavedState {

    /**
     * Creator for SavedState.
     */
    public static final Parcelable.Creator<SavedState> CREATOR =
        new Creator<SavedState>() {
          @Override
          public SavedState createFromParcel(Parcel source) {
            return new SavedState(source);
          }

          @Override
          public SavedState[] newArray(int size) {
            return new SavedState[size];
          }
        };

    /**
     * "progress" being saved.
     */
    float progress;

    /**
     * These mirror the four preference fields and are filled only when the preference is not
     * persistent.
     */
    String buttonText;
    boolean progressVisible;
    boolean buttonVisible;

    /**
     * Constructs a {@link SavedState} object using the provided {@link Parcelable}.
     *
     * @param superState the state to be assigned as the super state
     */
    public SavedState(Parcelable superState) {
      super(superState);
    }

    /**
     * Reads the state back in the order written by {@link #writeToParcel(Parcel, int)}.
     */
    public SavedState(Parcel source) {
      super(source);
      progress = source.readFloat();
      buttonText = source.readString();
      // Booleans are stored as bytes: writeToParcel writes 1 or 0, and any nonzero byte reads back
      // as true.
      progressVisible = source.readByte() != 0;
      buttonVisible = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      // The write order here must match the read order in the Parcel constructor, so a new field
      // has to be appended in both places.
      dest.writeFloat(progress);
      dest.writeString(buttonText);
      dest.writeByte(progressVisible ? (byte)1 : 0);
      dest.writeByte(buttonVisible ? (byte)1 : 0);
    }
  }
}
