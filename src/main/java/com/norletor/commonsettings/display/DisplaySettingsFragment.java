/*
 * Builds a display settings screen whose rows depend on what the device reports. onCreateView
 * creates a DisplaySettingsManager, caches its capability answers in boolean flags, and shows and
 * wires only the matching rows. onResume reloads stored values into the widgets and dims rows
 * while the device is admin-locked. User input arrives through the seek bar, click and
 * checked-change listeners, is dispatched by view id, and goes to manager setters; list rows open
 * dialogs whose callbacks store the choice and refresh the row's summary. onCreateView must run
 * before any other method here, since it assigns the manager and every view field.
 */
package com.norletor.commonsettings.display;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SMARTBuild;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.norletor.commonframework.EcoDesignSettings;
import com.norletor.commonsettings.R;

import app.dialog.callbacks.DialogCallback;
import lockdown.DeviceLockUtils;
import app.settings2.SettingsPreferenceFragment;
import app.settings.ui.SettingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the listener for its own seek bars, rows and switches, so each callback below tells
 * widgets apart by view id rather than by listener object.
 */
public class DisplaySettingsFragment extends SettingsPreferenceFragment
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DisplaySettings";
    /**
     * Passed to startActivityForResult when the in-app brightness screen opens, and matched again
     * in onActivityResult.
     */
    private static final int BRIGHTNESS_CONTRAST_REQUEST = 1;
    /**
     * Seek bar maximums; getMaxBrightness picks one by model, and the auto-brightness midpoint is
     * half of the chosen value.
     */
    private static final int BRIGHTNESS_BASE_242 = 242;
    private static final int BRIGHTNESS_BASE_255 = 255;

    /**
     * Capability flags are set once in onCreateView and only read afterwards; onResume and the
     * handlers trust them to mean the matching widget was wired.
     */
    private boolean hasAutoBrightness;
    private boolean hasSecondaryBrightness;
    private boolean hasBrightnessSlider;
    private boolean hasEcoBrightness;
    private boolean hasContrastRow;
    private boolean hasSleepTimeoutRow;
    private boolean hasResolutionRow;
    /**
     * Assigned in onCreateView; every callback and lifecycle method dereferences it, so none of
     * them may run before the view is created.
     */
    private DisplaySettingsManager settings;

    /**
     * The no-argument constructor binds it to the looper of the thread that builds the fragment;
     * onDestroyView clears its queue.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Created on the first onResume that needs them and kept until onDestroyView; the null checks
     * there stop a second registration on later resumes.
     */
    private DisplaySettingsManager.AutoBrightnessObserver brightnessObserver;
    private DisplaySettingsManager.DynamicContrastObserver contrastObserver;

    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private Switch autoBrightnessSwitch;
    private ViewGroup autoBrightnessRow;
    private Switch contrastSwitch;
    private ViewGroup contrastRow;
    private ViewGroup brightnessRow;
    private ViewGroup ecoBrightnessRow;
    private Switch ecoBrightnessSwitch;
    private ViewGroup resolutionRow;
    private TextView resolutionSummary;
    private TextView sleepTimeoutSummary;

    /**
     * These items are looked up in onCreateView whether or not the format rows are shown, so the
     * null checks in onResume pass whenever the layout has them.
     */
    private ViewGroup formatOneItem;
    private TextView formatOneSummary;
    private ViewGroup formatTwoItem;
    private TextView formatTwoSummary;
    private ViewGroup formatThreeItem;
    private TextView formatThreeSummary;
    private ViewGroup sleepTimeoutItem;

    /**
     * Assigned only when the manager reports the matching feature, so null means the row is
     * absent; every use checks for null first.
     */
    private ViewGroup cecRow;
    private Switch cecSwitch;
    private ViewGroup lobbyRow;
    private Switch lobbySwitch;

    /**
     * Handles the resolution list dialog. Only the positive button does anything; the other
     * overloads and dismissal are no-ops.
     */
    private final DialogCallback resolutionCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int button, Bundle data) {
        }

        @Override
        public void onDialogDismissed() {
        }

        @Override
        public void onButtonClicked(int buttonClicked, String keySelected, int indexSelected) {
            if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                // showResolutionDialog builds each key with String.valueOf of an array position,
                // so the key parses back to that position in R.array.劫持.
                int res = Integer.parseInt(keySelected);
                settings.setHdmiOutputRes(res);
                updateResolutionSummary(res);
            }
        }
    };

    /**
     * Handles the sleep timeout dialog. Its keys are positions in the entries array, so the
     * selected index is turned into a stored timeout through the parallel values array.
     */
    private final DialogCallback sleepTimeoutCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int button, Bundle data) {
        }

        @Override
        public void onDialogDismissed() {
        }

        @Override
        public void onButtonClicked(int buttonClicked, String keySelected, int indexSelected) {
            if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                int[] values = getResources().getIntArray(R.array.压力);
                try {
                    // If the entries array is longer than the values array, a selected index past
                    // the values' end lands in the catch, which logs it and stores nothing.
                    int value = values[indexSelected];
                    settings.setInactivityTimeout(value);
                    updateSleepTimeoutSummary(value);
                } catch (IndexOutOfBoundsException ex) {
                    Log.e(TAG, "chooseSleepTimeoutDialogCallback invalid value: " + indexSelected);
                }
            }
        }
    };

    /**
     * The three format callbacks differ only in the HDMI input they write and the summary they
     * refresh; each key is a position in R.array.asset_name.
     */
    private final DialogCallback formatOneCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int button, Bundle data) {
        }

        @Override
        public void onDialogDismissed() {
        }

        @Override
        public void onButtonClicked(int buttonClicked, String keySelected, int indexSelected) {
            if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                // The key was built by showFormatOptionsDialog from lastIndexOf, so parseInt
                // yields an array position that setFormatSummary can index directly.
                int value = Integer.parseInt(keySelected);
                settings.setHdmi1InputFormat(value);
                setFormatSummary(formatOneSummary, value);
            }
        }
    };

    private final DialogCallback formatTwoCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int button, Bundle data) {
        }

        @Override
        public void onDialogDismissed() {
        }

        @Override
        public void onButtonClicked(int buttonClicked, String keySelected, int indexSelected) {
            if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                int value = Integer.parseInt(keySelected);
                settings.setHdmi2InputFormat(value);
                setFormatSummary(formatTwoSummary, value);
            }
        }
    };

    private final DialogCallback formatThreeCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int button, Bundle data) {
        }

        @Override
        public void onDialogDismissed() {
        }

        @Override
        public void onButtonClicked(int buttonClicked, String keySelected, int indexSelected) {
            if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                int value = Integer.parseInt(keySelected);
                settings.setHdmi3InputFormat(value);
                setFormatSummary(formatThreeSummary, value);
            }
        }
    };

    /**
     * Both tracking hooks are empty because values are written on each progress change, not on
     * release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The fromUser test drops the setProgress calls made by onResume and setAutoBrightness, so
     * loading a value never writes it back to settings.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.addBtn:
                    // Moving the slider by hand turns auto brightness off. With the listener
                    // attached, setChecked(false) fires onCheckedChanged, which calls
                    // setAutoBrightness(false) and reloads the bar from the stored brightness just
                    // written.
                    settings.setBrightness(progress);
                    if (hasAutoBrightness) {
                        autoBrightnessSwitch.setChecked(false);
                    }
                    break;
                case R.id.adcVersion:
                    settings.setContrast(progress);
                    break;
            }
        }
    }

    /**
     * Rows forward their clicks with performClick, which toggles the switch and fires
     * onCheckedChanged, so tapping a row and tapping its switch take the same path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appVersion:
                brightnessContrastClicked();
                break;
            case R.id.import_rounded_corner:
                autoBrightnessSwitch.performClick();
                break;
            case R.id.is_root:
                contrastSwitch.performClick();
                break;
            case R.id.item_container:
                if (cecSwitch != null) {
                    cecSwitch.performClick();
                }
                break;
            case R.id.ks_1:
                if (lobbySwitch != null) {
                    lobbySwitch.performClick();
                }
                break;
            case R.id.IC_RQ_REG_INFO_NO_BARCODE:
                advancedHdmiSettingsClicked();
                break;
            case R.id.ks_3:
                ecoBrightnessSwitch.performClick();
                break;
            case R.id.localPortNumber:
                // Each dialog receives the current stored value so it can be passed on as the
                // selected key.
                showResolutionDialog(settings.getHdmiOutputRes());
                break;
            case R.id.net_img:
                showSleepTimeoutDialog(settings.getInactivityTimeoutMinutes());
                break;
            case R.id.right_addBtn:
                // Each format row passes its own current format, title and callback, so the choice
                // is written to the HDMI input that row belongs to.
                showFormatOptionsDialog(settings.getHdmi1InputFormat(), getString(R.string.qs_new_surface_mirror_al1_2), formatOneCallback);
                break;
            case R.id.middle_Physical_Address:
                showFormatOptionsDialog(settings.getHdmi2InputFormat(), getString(R.string.qs_new_surface_mirror_al2_2), formatTwoCallback);
                break;
            case R.id.middle_Logical_Address:
                showFormatOptionsDialog(settings.getHdmi3InputFormat(), getString(R.string.qs_new_surface_mirror_al3_2), formatThreeCallback);
                break;
        }
    }

    /**
     * Fires for user taps and for setChecked while a listener is attached; onResume sets each
     * switch before attaching this listener so loading does not trigger writes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.myCurrentDate:
                setAutoBrightness(isChecked);
                break;
            case R.id.importXml:
                // Turning dynamic contrast on turns auto brightness off; the setChecked(false)
                // re-enters this method through the auto-brightness case and calls
                // setAutoBrightness(false).
                settings.setAutoContrast(isChecked);
                if (isChecked) {
                    autoBrightnessSwitch.setChecked(false);
                }
                break;
            case R.id.ks_2:
                setAutoSwitchToInputLobby(isChecked);
                break;
            case R.id.item_sub_title:
                setHdmiCecStatus(isChecked);
                break;
            case R.id.line_6:
                settings.setProximityToOn(isChecked);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The manager is given the application context rather than the activity.
        settings = new DisplaySettingsManager(getActivity().getApplicationContext());
        // Capabilities are queried once per view creation; changing any flag later would leave
        // rows visible whose widgets were never wired, or the reverse.
        hasSecondaryBrightness = settings.isAMxModel();
        hasBrightnessSlider = settings.supportsFeature();
        hasAutoBrightness = settings.isAbcEnabled();
        hasEcoBrightness = settings.isAvailableOnDevice();
        hasResolutionRow = settings.isHdmiTxEnabled();
        hasContrastRow = settings.isV811Model();
        hasSleepTimeoutRow = settings.isScalerBoardModel();

        final View rootView = inflater.inflate(R.layout.settings_display_common, container, false);
        brightnessSeekBar = rootView.findViewById(R.id.addBtn);
        contrastSeekBar = rootView.findViewById(R.id.adcVersion);
        autoBrightnessSwitch = rootView.findViewById(R.id.myCurrentDate);
        autoBrightnessRow = rootView.findViewById(R.id.import_rounded_corner);
        contrastSwitch = rootView.findViewById(R.id.importXml);
        contrastRow = rootView.findViewById(R.id.is_root);
        brightnessRow = rootView.findViewById(R.id.appVersion);
        ecoBrightnessRow = rootView.findViewById(R.id.ks_3);
        ecoBrightnessSwitch = rootView.findViewById(R.id.line_6);
        resolutionRow = rootView.findViewById(R.id.localPortNumber);
        resolutionSummary = rootView.findViewById(R.id.link_status);

        sleepTimeoutItem = rootView.findViewById(R.id.net_img);
        sleepTimeoutSummary = rootView.findViewById(R.id.net_img_label);

        formatOneItem = rootView.findViewById(R.id.right_addBtn);
        formatOneSummary = rootView.findViewById(R.id.detail2);
        formatTwoItem = rootView.findViewById(R.id.middle_Physical_Address);
        formatTwoSummary = rootView.findViewById(R.id.detail3);
        formatThreeItem = rootView.findViewById(R.id.middle_Logical_Address);
        formatThreeSummary = rootView.findViewById(R.id.detail4);

        // An unsupported slider stays on screen but disabled; its listener and maximum are set
        // only when the slider is supported.
        if (!hasBrightnessSlider) {
            disableBrightnessSlider(rootView);
        } else {
            brightnessSeekBar.setOnSeekBarChangeListener(this);
            brightnessSeekBar.setMax(getMaxBrightness());
        }
        if (!hasSecondaryBrightness) {
            hideSecondaryBrightness(rootView);
        } else {
            contrastSeekBar.setOnSeekBarChangeListener(this);
        }
        // The contrast row is shown only when auto brightness is also available, as well as the
        // contrast capability.
        if (hasAutoBrightness) {
            autoBrightnessRow.setVisibility(View.VISIBLE);
            autoBrightnessRow.setOnClickListener(this);
            if (hasContrastRow) {
                contrastRow.setVisibility(View.VISIBLE);
                contrastRow.setOnClickListener(this);
            }
        }
        // This row opens either the picture-quality app or the in-app brightness screen; see
        // brightnessContrastClicked.
        if (hasBrightnessSlider || hasSecondaryBrightness) {
            brightnessRow.setVisibility(View.VISIBLE);
            brightnessRow.setOnClickListener(this);
        }
        // Eco brightness and sleep timeout rows appear only when the country code has no eco power
        // settings. When it does, the header views below are made INVISIBLE, which keeps their
        // layout space.
        if (!EcoDesignSettings.hasEcoPowerSettings(EcoDesignSettings.getCountryCode()) && hasEcoBrightness) {
            rootView.findViewById(R.id.link_state).setVisibility(View.VISIBLE);
            ecoBrightnessRow.setVisibility(View.VISIBLE);
            ecoBrightnessRow.setOnClickListener(this);
        }
        if (!EcoDesignSettings.hasEcoPowerSettings(EcoDesignSettings.getCountryCode()) && hasSleepTimeoutRow) {
            rootView.findViewById(R.id.link_state).setVisibility(View.VISIBLE);
            sleepTimeoutItem.setVisibility(View.VISIBLE);
            sleepTimeoutItem.setOnClickListener(this);
            updateSleepTimeoutSummary(settings.getInactivityTimeoutMinutes());
        }
        if (EcoDesignSettings.hasEcoPowerSettings(EcoDesignSettings.getCountryCode())) {
            rootView.findViewById(R.id.frag_top).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.link_state).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.link_status_box).setVisibility(View.INVISIBLE);
        }
        if (hasResolutionRow) {
            rootView.findViewById(R.id.net_status).setVisibility(View.VISIBLE);
            resolutionRow.setVisibility(View.VISIBLE);
            resolutionRow.setOnClickListener(this);
            // Summaries are filled here and again in onResume, so a value changed elsewhere shows
            // up after returning to the screen.
            updateResolutionSummary(settings.getHdmiOutputRes());
        } else {
            rootView.findViewById(R.id.my_current_date_label).setVisibility(View.INVISIBLE);
        }
        // The HDMI settings app, CEC and lobby rows share the my_current_date_area header, and any
        // one of them makes it visible.
        if (settings.hasHdmiSettingsApp()) {
            rootView.findViewById(R.id.my_current_date_area).setVisibility(View.VISIBLE);
            ViewGroup advancedHdmiRow = rootView.findViewById(R.id.IC_RQ_REG_INFO_NO_BARCODE);
            advancedHdmiRow.setVisibility(View.VISIBLE);
            advancedHdmiRow.setOnClickListener(this);
        }
        if (settings.isCecOptional()) {
            rootView.findViewById(R.id.my_current_date_area).setVisibility(View.VISIBLE);
            cecRow = rootView.findViewById(R.id.item_container);
            cecRow.setVisibility(View.VISIBLE);
            cecRow.setOnClickListener(this);
            cecSwitch = rootView.findViewById(R.id.item_sub_title);
        }
        if (settings.isScalerBoard()) {
            rootView.findViewById(R.id.my_current_date_area).setVisibility(View.VISIBLE);
            lobbyRow = rootView.findViewById(R.id.ks_1);
            lobbyRow.setVisibility(View.VISIBLE);
            lobbyRow.setOnClickListener(this);
            lobbySwitch = rootView.findViewById(R.id.ks_2);
        }
        // All three input-format rows are shown together, or none is.
        if (settings.isHdmiFormatAvailable()) {
            rootView.findViewById(R.id.my_current_date_label_2).setVisibility(View.VISIBLE);
            formatOneItem.setVisibility(View.VISIBLE);
            formatOneItem.setOnClickListener(this);
            setFormatSummary(formatOneSummary, settings.getHdmi1InputFormat());
            formatTwoItem.setVisibility(View.VISIBLE);
            formatTwoItem.setOnClickListener(this);
            setFormatSummary(formatTwoSummary, settings.getHdmi2InputFormat());
            formatThreeItem.setVisibility(View.VISIBLE);
            formatThreeItem.setOnClickListener(this);
            setFormatSummary(formatThreeSummary, settings.getHdmi3InputFormat());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The lock state is read on every resume, so locking or unlocking the device takes effect
        // the next time the screen comes back.
        boolean adminLocked = DeviceLockUtils.isLocked(getActivity().getApplicationContext());
        if (hasBrightnessSlider) {
            brightnessSeekBar.setProgress(settings.getBrightness());
        }
        if (hasSecondaryBrightness) {
            contrastSeekBar.setProgress(settings.getContrast());
        }
        if (hasEcoBrightness) {
            // Any stored value above zero counts as on; for example 0 leaves the switch off and 1
            // turns it on.
            int ecoBrightness = settings.getProximityToOn(true);
            ecoBrightnessSwitch.setChecked(ecoBrightness > 0);
            // Attached after setChecked; onPause detaches it again, so each resume cycle attaches
            // exactly once.
            ecoBrightnessSwitch.setOnCheckedChangeListener(this);
            setViewEnabled(ecoBrightnessRow, !adminLocked);
            setViewEnabled(ecoBrightnessSwitch, !adminLocked);
        }
        if (hasSleepTimeoutRow) {
            updateSleepTimeoutSummary(settings.getInactivityTimeoutMinutes());
            setViewEnabled(sleepTimeoutItem, !adminLocked);
        }
        if (hasResolutionRow) {
            updateResolutionSummary(settings.getHdmiOutputRes());
            setViewEnabled(resolutionRow, !adminLocked);
        }
        if (hasAutoBrightness) {
            if (brightnessObserver == null) {
                // The observer updates the switch with its listener detached, so an outside change
                // only moves the switch and is not written back through onCheckedChanged.
                brightnessObserver = new DisplaySettingsManager.AutoBrightnessObserver(
                        getActivity().getApplicationContext(), new Handler(), settings) {
                    @Override
                    void onAutoBrightnessChanged(boolean enabled) {
                        autoBrightnessSwitch.setOnCheckedChangeListener(null);
                        autoBrightnessSwitch.setChecked(enabled);
                        autoBrightnessSwitch.setOnCheckedChangeListener(DisplaySettingsFragment.this);
                    }
                };
                brightnessObserver.registerObserver();
            }
            autoBrightnessSwitch.setChecked(settings.isAutoBrightness());
            autoBrightnessSwitch.setOnCheckedChangeListener(this);
            // With auto brightness on, the bar sits at the midpoint by integer division: 242 / 2 =
            // 121, or 255 / 2 = 127 on the models with the larger maximum.
            if (!settings.isAutoBrightness()) {
                brightnessSeekBar.setProgress(settings.getBrightness());
            } else {
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
            }
        }
        if (hasContrastRow) {
            if (contrastObserver == null) {
                // Follows the same create-once, detach-while-updating pattern as the auto
                // brightness observer.
                contrastObserver = new DisplaySettingsManager.DynamicContrastObserver(
                        getActivity().getApplicationContext(), new Handler(), settings) {
                    @Override
                    void onAutoContrastChanged(boolean enabled) {
                        contrastSwitch.setOnCheckedChangeListener(null);
                        contrastSwitch.setChecked(enabled);
                        contrastSwitch.setOnCheckedChangeListener(DisplaySettingsFragment.this);
                    }
                };
                contrastObserver.registerObserver();
            }
            contrastSwitch.setChecked(settings.isAutoContrast());
            contrastSwitch.setOnCheckedChangeListener(this);
        }

        // cecSwitch and lobbySwitch are non-null only when onCreateView found their features, so
        // these blocks also serve as feature checks.
        if (cecSwitch != null) {
            cecSwitch.setChecked(settings.isHdmiCecEnabled());
            cecSwitch.setOnCheckedChangeListener(this);
        }
        if (cecRow != null) {
            setViewEnabled(cecRow, !adminLocked);
            setViewEnabled(cecSwitch, !adminLocked);
        }
        if (lobbySwitch != null) {
            lobbySwitch.setChecked(settings.isAutoSwitchToInputLobby());
            lobbySwitch.setOnCheckedChangeListener(this);
        }
        if (lobbyRow != null) {
            setViewEnabled(lobbyRow, !adminLocked);
            setViewEnabled(lobbySwitch, !adminLocked);
        }
        if (formatOneItem != null) {
            setFormatSummary(formatOneSummary, settings.getHdmi1InputFormat());
            setViewEnabled(formatOneItem, !adminLocked);
        }
        if (formatTwoItem != null) {
            setFormatSummary(formatTwoSummary, settings.getHdmi2InputFormat());
            setViewEnabled(formatTwoItem, !adminLocked);
        }
        if (formatThreeItem != null) {
            setFormatSummary(formatThreeSummary, settings.getHdmi3InputFormat());
            setViewEnabled(formatThreeItem, !adminLocked);
        }
    }

    /**
     * Observers are unregistered and nulled so the next view gets fresh ones bound to its new
     * switches instead of the destroyed ones.
     */
    @Override
    public void onDestroyView() {
        if (brightnessObserver != null) {
            brightnessObserver.unregisterObserver();
            brightnessObserver = null;
        }
        if (contrastObserver != null) {
            contrastObserver.unregisterObserver();
            contrastObserver = null;
        }
        // These calls are unconditional and require every listed view to exist in the layout,
        // including rows that were never made visible.
        brightnessSeekBar.setOnSeekBarChangeListener(null);
        brightnessSeekBar.setOnKeyListener(null);
        contrastSeekBar.setOnSeekBarChangeListener(null);
        contrastSeekBar.setOnKeyListener(null);
        brightnessRow.setOnClickListener(null);
        autoBrightnessSwitch.setOnCheckedChangeListener(null);
        ecoBrightnessSwitch.setOnCheckedChangeListener(null);
        ecoBrightnessRow.setOnClickListener(null);
        resolutionRow.setOnClickListener(null);
        formatOneItem.setOnClickListener(null);
        formatTwoItem.setOnClickListener(null);
        formatThreeItem.setOnClickListener(null);
        sleepTimeoutItem.setOnClickListener(null);
        contrastSwitch.setOnCheckedChangeListener(null);
        // Any callbacks still queued on mainHandler are dropped so they cannot run after the view is
        // gone.
        mainHandler.removeCallbacksAndMessages(null);
        if (cecSwitch != null) {
            cecSwitch.setOnCheckedChangeListener(null);
        }
        if (lobbySwitch != null) {
            lobbySwitch.setOnCheckedChangeListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BRIGHTNESS_CONTRAST_REQUEST && resultCode == Activity.RESULT_OK) {
            setAutoBrightness(false);
        }
    }

    /**
     * Detaches only the switch listeners; seek bar and click listeners stay until onDestroyView,
     * and onResume reattaches the switches after reloading their values.
     */
    @Override
    public void onPause() {
        ecoBrightnessSwitch.setOnCheckedChangeListener(null);
        autoBrightnessSwitch.setOnCheckedChangeListener(null);
        contrastSwitch.setOnCheckedChangeListener(null);
        if (cecSwitch != null) {
            cecSwitch.setOnCheckedChangeListener(null);
        }
        if (lobbySwitch != null) {
            lobbySwitch.setOnCheckedChangeListener(null);
        }
        super.onPause();
    }

    /**
     * Halves the thumb's alpha to show the disabled state, for example from 255 to 127.
     */
    private void disableBrightnessSlider(View rootView) {
        brightnessSeekBar.setEnabled(false);
        brightnessSeekBar.getThumb().setAlpha(brightnessSeekBar.getThumb().getAlpha() / 2);
        TextView brightnessLabel = rootView.findViewById(R.id.currentDate);
        brightnessLabel.setEnabled(false);
    }

    /**
     * Uses GONE rather than INVISIBLE so the bar, its label and its divider give up their space.
     */
    private void hideSecondaryBrightness(View rootView) {
        contrastSeekBar.setEnabled(false);
        contrastSeekBar.setVisibility(View.GONE);
        TextView contrastLabel = rootView.findViewById(R.id.adc_label);
        contrastLabel.setEnabled(false);
        contrastLabel.setVisibility(View.GONE);
        View contrastDivider = rootView.findViewById(R.id.adcDivider);
        contrastDivider.setVisibility(View.GONE);
    }

    /**
     * Both branches move the bar with setProgress, which onProgressChanged ignores because
     * fromUser is false, so only the auto flag is written here.
     */
    private void setAutoBrightness(boolean enabled) {
        settings.setAutoBrightness(enabled);
        if (enabled) {
            brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
            // This is the other half of the rule that auto brightness and dynamic contrast exclude
            // each other. The contrast switch exists on screen only when hasContrastRow is set.
            if (hasContrastRow) {
                // With the contrast listener attached, this fires onCheckedChanged, which stores
                // auto contrast as off.
                contrastSwitch.setChecked(false);
            }
        } else {
            brightnessSeekBar.setProgress(settings.getBrightness());
        }
    }

    private void setHdmiCecStatus(boolean enabled) {
        settings.setHdmiCecStatus(enabled);
    }

    private void setAutoSwitchToInputLobby(boolean enabled) {
        settings.setAutoSwitchToInputLobby(enabled);
    }

    /**
     * Dims a view to half opacity and removes focus as well as input, so a locked row can neither
     * be tapped nor reached by key navigation.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Shows the label for the current timeout. Negative values are logged and skipped, leaving the
     * old text in place.
     */
    private void updateSleepTimeoutSummary(int value) {
        if (value < 0) {
            Log.d(TAG, "setSleepBoardTimeoutSummary currentTimeout invalid value: " + value);
            return;
        }
        String[] sleepTimeoutEntries = getResources().getStringArray(R.array.公元前);
        int[] sleepTimeoutValues = getResources().getIntArray(R.array.压力);
        if (sleepTimeoutEntries == null || sleepTimeoutEntries.length == 0) {
            Log.d(TAG, "setSleepBoardTimeoutSummary entries are null or empty");
            return;
        }
        // Pick the last entry whose timeout does not exceed the current value.
        int entryIndex = 0;
        // For example, if the values were 0, 5 and 15 and the current timeout 10, indexes 0 and 1
        // match and the result is 1; a value below the first entry leaves index 0. The entries
        // array must be at least as long as the values array, since both are read with the same
        // index.
        for (int i = 0; i < sleepTimeoutValues.length; i++) {
            if (value >= sleepTimeoutValues[i]) {
                entryIndex = i;
            }
        }
        Log.d(TAG, "setSleepBoardTimeoutSummary: currentTimeout " + value
                + ", entries[" + entryIndex + "] " + sleepTimeoutEntries[entryIndex]
                + ", values[" + entryIndex + "] " + sleepTimeoutValues[entryIndex]);
        // Entry 0 is shown as is; any other entry is wrapped in a format string resource.
        String summary = entryIndex == 0
                ? sleepTimeoutEntries[entryIndex]
                : String.format(getResources().getString(R.string.qs_create_objective_goal_tag_status_small),
                        sleepTimeoutEntries[entryIndex]);
        sleepTimeoutSummary.setText(summary);
    }

    /**
     * The index is a position in R.array.asset_name; an index outside it, negative included, is
     * logged and the text stays unchanged.
     */
    private void setFormatSummary(TextView view, int index) {
        try {
            String[] formats = getResources().getStringArray(R.array.asset_name);
            String format = formats[index];
            Log.d(TAG, "Set HDMI format: " + format);
            view.setText(format);
        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, "setmHdmiFormatSummary invalid value: " + index);
        }
    }

    /**
     * Picks the text for a stored resolution position in R.array.劫持; an out-of-range index is
     * logged and the summary left unchanged.
     */
    private void updateResolutionSummary(int index) {
        try {
            String[] resolutions = getResources().getStringArray(R.array.劫持);
            // On this model a resolution missing from R.array.MQm is shown as the last 1080p60
            // entry in the full list. Only the displayed text changes, not the stored value. If no
            // such entry exists, lastIndexOf gives -1 and the catch logs it.
            if (SettingsUtils.isModelIQM995()) {
                String[] validResolutions = getResources().getStringArray(R.array.MQm);
                List<String> validList = new ArrayList<>(Arrays.asList(validResolutions));
                if (!validList.contains(resolutions[index])) {
                    List<String> list = new ArrayList<>(Arrays.asList(resolutions));
                    index = list.lastIndexOf("1080p60");
                }
            }
            String resolution = resolutions[index];
            Log.d(TAG, "Set HDMI Output Resolution: " + resolution);
            resolutionSummary.setText(resolution);
        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, "setHdmiOutputSettingSummary invalid value: " + index);
        }
    }

    /**
     * Both arrays come from the same resource, so every format is offered, keyed by its position.
     * The LinkedHashMap keeps array order, and repeated labels collapse to one key holding the
     * last position.
     */
    private void showFormatOptionsDialog(int selectedValue, String title, DialogCallback callback) {
        Map<String, CharSequence> options = new LinkedHashMap<>();
        List<String> entryValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.asset_name)));
        String[] supportedFormats = getResources().getStringArray(R.array.asset_name);
        for (int i = 0; i < supportedFormats.length; i++) {
            if (entryValues.contains(supportedFormats[i])) {
                options.put(String.valueOf(entryValues.lastIndexOf(supportedFormats[i])), supportedFormats[i]);
                Log.d(TAG, "Adding HDMI format: " + supportedFormats[i] + " to: " + entryValues.lastIndexOf(supportedFormats[i]));
            }
        }
        // The selected value is turned into a string the same way the keys are, so the current
        // format's key is the one passed as selected.
        SettingsUtils.showSimpleListDialog(getActivity(), title,
                String.valueOf(selectedValue), options, callback);
    }

    /**
     * Keys are positions in the full R.array.劫持 list while the labels come from a model-specific
     * supported list. Supported entries missing from the full list are skipped. For example, if a
     * supported entry sits at position 4 of the full list, choosing it stores 4 no matter where it
     * appears in the dialog.
     */
    private void showResolutionDialog(int selectedValue) {
        Map<String, CharSequence> options = new LinkedHashMap<>();
        List<String> entryValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.劫持)));
        String[] supportedResolutions;
        if (SettingsUtils.isModelIQM995()) {
            supportedResolutions = getResources().getStringArray(R.array.MQm);
        } else {
            supportedResolutions = getResources().getStringArray(R.array.asset_status);
        }
        for (int i = 0; i < supportedResolutions.length; i++) {
            if (entryValues.contains(supportedResolutions[i])) {
                options.put(String.valueOf(entryValues.lastIndexOf(supportedResolutions[i])), supportedResolutions[i]);
                Log.d(TAG, "Adding Resolution: " + supportedResolutions[i] + " to: " + entryValues.lastIndexOf(supportedResolutions[i]));
            }
        }
        SettingsUtils.showSimpleListDialog(getActivity(), getString(R.string.FP_daily_longitude),
                String.valueOf(selectedValue), options, resolutionCallback);
    }

    /**
     * Keys are entry positions. The preselected key comes from an exact match of the current
     * timeout in the values array; a timeout not listed gives indexOf -1, and "-1" matches no key.
     * The summary, by contrast, uses the nearest lower value.
     */
    private void showSleepTimeoutDialog(int selectedValue) {
        String[] sleepTimeoutEntries = getResources().getStringArray(R.array.公元前);
        int[] sleepTimeoutValues = getResources().getIntArray(R.array.压力);
        List<Integer> valueList = new ArrayList<>(sleepTimeoutValues.length);
        for (int value : sleepTimeoutValues) {
            valueList.add(value);
        }
        int selectedIndex = valueList.indexOf(selectedValue);
        Map<String, CharSequence> options = new LinkedHashMap<>();
        for (int i = 0; i < sleepTimeoutEntries.length; i++) {
            options.put(String.valueOf(i), sleepTimeoutEntries[i]);
        }
        SettingsUtils.showSimpleListDialog(getActivity(), getString(R.string.FP_daily_condition),
                String.valueOf(selectedIndex), options, sleepTimeoutCallback);
    }

    /**
     * The picture-quality app is tried first; only when it is not launched does the in-app screen
     * open, with a request code so onActivityResult can react.
     */
    private void brightnessContrastClicked() {
        if (launchPqSettings()) {
            return;
        }
        Intent intent = new Intent(getActivity(), BrightnessContrastActivity.class);
        startActivityForResult(intent, BRIGHTNESS_CONTRAST_REQUEST);
    }

    /**
     * The stored string is unflattened into a component and launched with ACTION_MAIN. An empty
     * string returns false at once, and any exception from the launch is logged. onClick ignores
     * the returned flag.
     */
    private boolean advancedHdmiSettingsClicked() {
        String className = settings.getHdmiSettingsApp();
        if (className.isEmpty()) {
            return false;
        }
        try {
            Intent intent = new Intent()
                    .setComponent(ComponentName.unflattenFromString(className))
                    .setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // Locale.ROOT keeps the log text independent of the device locale.
            String message = String.format(Locale.ROOT, "Can't launch Advanced HDMI Settings app: %s", className);
            Log.e(TAG, message, e);
        }
        return false;
    }

    // Opens the picture-quality settings app on supported models; returns true if it was launched.
    private boolean launchPqSettings() {
        Context context;
        PackageManager pm;
        // Only these three models try the external app; every other model returns false at once.
        switch (SMARTBuild.MODEL) {
            case iQH811:
            case iQM995:
            case iQV811:
                context = getContext();
                // getContext is null while the fragment is not attached, so the launch is
                // abandoned instead of failing.
                if (context == null) {
                    return false;
                }
                pm = context.getPackageManager();
                if (pm == null) {
                    return false;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo("com.norletor.pq.settings", 0);
                    // A disabled or missing package, or one with nothing to launch, returns false, so
                    // the caller falls back to the in-app screen.
                    if (!info.enabled) {
                        return false;
                    }
                    Intent launchIntent = pm.getLaunchIntentForPackage("com.norletor.pq.settings");
                    if (launchIntent == null) {
                        return false;
                    }
                    startActivity(launchIntent);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Static and decided by model alone: iQH811 and iQM995 use 255, every other model 242.
     * onCreateView uses it as the slider's maximum, which also sets the auto-brightness midpoint.
     */
    static int getMaxBrightness() {
        switch (SMARTBuild.MODEL) {
            case iQH811:
            case iQM995:
                return BRIGHTNESS_BASE_255;
            default:
                return BRIGHTNESS_BASE_242;
        }
    }
}
