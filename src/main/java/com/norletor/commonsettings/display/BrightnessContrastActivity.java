/*
 * Lets the user preview display brightness and contrast, then confirm or cancel the change. Each
 * resume reads the device values into a saved state, merges them into an edited state and shows
 * them on the seek bars. Dragging a bar writes the value to the device at once and records it in
 * the edited state. Confirm makes the edited state the saved one and returns RESULT_OK, while
 * cancel, pause and stop reapply the saved state. Listeners are attached in onStart and removed in
 * onStop, so bars and buttons react only between those calls.
 */
package com.norletor.commonsettings.display;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletor.commonsettings.R;

import java.util.Objects;

public class BrightnessContrastActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Button cancelButton;

    private Button confirmButton;

    private TextView brightnessLabel;

    private SeekBar brightnessSeekBar;

    private DisplaySettingsManager displaySettings;

    /**
     * Holds the values the user has dragged to but not yet confirmed.
     */
    private BrightnessContrastState editedState;

    private TextView contrastLabel;

    private SeekBar contrastSeekBar;

    /**
     * The state last written to the device, which lets applyState skip rewriting identical values.
     */
    private BrightnessContrastState currentState;

    /**
     * Values restored on cancel, pause or stop; after a confirm it holds the confirmed values.
     */
    private BrightnessContrastState savedState;

    /**
     * savedState and currentState start as the same object, so an applyState(savedState) before
     * any reload finds them equal and writes nothing.
     */
    public BrightnessContrastActivity() {
        BrightnessContrastActivity.BrightnessContrastState brightnessContrastState = new BrightnessContrastActivity.BrightnessContrastState();
        this.savedState = brightnessContrastState;
        this.editedState = new BrightnessContrastActivity.BrightnessContrastState();
        this.currentState = brightnessContrastState;
    }

    /**
     * Makes state both the saved and the current one, writing it to the device only when its
     * values differ from what was last written. Example: saved brightness is 50 and the user drags
     * to 80; cancel finds current 80 unequal to saved 50 and writes 50 back.
     */
    private void applyState(BrightnessContrastState state) {
        if (!this.currentState.equals(state))
            state.applyTo(this.displaySettings);
        this.currentState = state;
        this.savedState = state;
        // When the edited state becomes the saved one, a fresh edited state is created so later
        // drags do not alter the saved values; copyFrom on the all-null fresh state takes every
        // non-null field.
        if (this.editedState == state) {
            state = new BrightnessContrastState();
            this.editedState = state;
            state.copyFrom(this.savedState);
        }
    }

    /**
     * Unsupported brightness only disables its bar and label, while unsupported contrast also
     * hides them. Progress set here reports fromUser false, so onProgressChanged ignores it.
     */
    private void updateViews(BrightnessContrastState state) {
        boolean hasBrightness;
        if (state.brightness != null) {
            hasBrightness = true;
        } else {
            hasBrightness = false;
        }
        boolean hasContrast;
        if (state.contrast != null) {
            hasContrast = true;
        } else {
            hasContrast = false;
        }
        this.brightnessSeekBar.setEnabled(hasBrightness);
        this.brightnessLabel.setEnabled(hasBrightness);
        this.contrastSeekBar.setEnabled(hasContrast);
        this.contrastSeekBar.setVisibility(hasContrast ? View.VISIBLE : View.GONE);
        this.contrastLabel.setEnabled(hasContrast);
        this.contrastLabel.setVisibility(hasContrast ? View.VISIBLE : View.GONE);
        if (state.brightness != null)
            this.brightnessSeekBar.setProgress(state.brightness.intValue());
        if (state.contrast != null)
            this.contrastSeekBar.setProgress(state.contrast.intValue());
    }

    public void onClick(View view) {
        // Cancel falls out of the switch to restore the saved state; any other view id returns
        // without action.
        switch (view.getId()) {
            default:
                return;
            case R.id.confirm_button:
                // After reloadSettings, currentState is already the edited state, so this writes
                // only if something differs and promotes the edited values to saved.
                applyState(this.editedState);
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.cancel_button:
                break;
        }
        applyState(this.savedState);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the opening transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_brightness_contrast);
        this.displaySettings = new DisplaySettingsManager(getApplicationContext());
        this.cancelButton = (Button)findViewById(R.id.cancel_button);
        this.confirmButton = (Button)findViewById(R.id.confirm_button);
        this.brightnessLabel = (TextView)findViewById(R.id.brightness_label);
        this.brightnessSeekBar = (SeekBar)findViewById(R.id.brightness_seek_bar);
        this.brightnessSeekBar.setMax(DisplaySettingsFragment.getMaxBrightness());
        this.contrastLabel = (TextView)findViewById(R.id.contrast_label);
        this.contrastSeekBar = (SeekBar)findViewById(R.id.contrast_seek_bar);
    }

    protected void onPause() {
        // Reverts unconfirmed preview values when the activity leaves the foreground; after a
        // confirm the saved and current states match, so nothing is written.
        applyState(this.savedState);
        super.onPause();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so setProgress calls from updateViews never write to the
        // device.
        if (fromUser)
            switch (seekBar.getId()) {
                default:
                    return;
                case R.id.contrast_seek_bar:
                    // The value reaches the device immediately as a preview and is kept in
                    // editedState for a later confirm.
                    this.displaySettings.setContrast(progress);
                    this.editedState.contrast = Integer.valueOf(progress);
                    return;
                case R.id.brightness_seek_bar:
                    this.displaySettings.setBrightness(progress);
                    this.editedState.brightness = Integer.valueOf(progress);
                    return;
            }
    }

    protected void onResume() {
        super.onResume();
        reloadSettings();
    }

    protected void onStart() {
        super.onStart();
        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this);
        this.contrastSeekBar.setOnSeekBarChangeListener(this);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    protected void onStop() {
        this.cancelButton.setOnClickListener(null);
        this.confirmButton.setOnClickListener(null);
        this.brightnessSeekBar.setOnSeekBarChangeListener(null);
        this.contrastSeekBar.setOnSeekBarChangeListener(null);
        applyState(this.savedState);
        super.onStop();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Rereads device values on every resume. editedState is merged with savedState through
     * copyFrom, written to the device and marked current, so the bars and currentState match what
     * was just applied.
     */
    private void reloadSettings() {
        this.savedState.readFrom(this.displaySettings);
        this.editedState.copyFrom(this.savedState);
        this.editedState.applyTo(this.displaySettings);
        updateViews(this.editedState);
        this.currentState = this.editedState;
    }

    /**
     * Two optional values; null means the device lacks that setting, so applyTo skips it and the
     * matching bar is disabled.
     */
    private static final class BrightnessContrastState {
        public Integer brightness;

        public Integer contrast;

        void applyTo(DisplaySettingsManager settings) {
            if (this.brightness != null)
                settings.setBrightness(this.brightness.intValue());
            if (this.contrast != null)
                settings.setContrast(this.contrast.intValue());
        }

        // Takes a value from the other state only where one side has it and the other does not.
        void copyFrom(BrightnessContrastState other) {
            if ((this.contrast == null) != (other.contrast == null))
                this.contrast = other.contrast;
            if ((this.brightness == null) != (other.brightness == null))
                this.brightness = other.brightness;
        }

        /**
         * States are equal when both brightness and contrast match, nulls included; applyState
         * relies on this to skip redundant device writes.
         */
        public boolean equals(Object obj) {
            return (this == obj) ? true : ((obj instanceof BrightnessContrastState) ? (!(!Objects.equals(this.contrast, ((BrightnessContrastState)obj).contrast) || !Objects.equals(this.brightness, ((BrightnessContrastState)obj).brightness))) : false);
        }

        void readFrom(DisplaySettingsManager settings) {
            // Brightness is read only when supportsFeature is true and contrast only when
            // isAMxModel is true; otherwise the field becomes null.
            this.brightness = settings.supportsFeature() ? Integer.valueOf(settings.getBrightness()) : null;
            this.contrast = settings.isAMxModel() ? Integer.valueOf(settings.getContrast()) : null;
        }
    }
}
