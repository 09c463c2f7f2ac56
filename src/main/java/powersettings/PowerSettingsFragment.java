/*
 * Shows a power settings screen whose rows mirror values held by PowerSettingsManager.
 * onCreateView creates the manager, asks it which features the device supports, inflates the
 * layout and makes the matching rows visible and clickable. onResume loads the stored values into
 * the switches, radios and timeout labels before it attaches the checked-change listeners, and
 * onPause detaches them again. Row clicks call performClick on their control or open a list
 * dialog, and the dialog callbacks write the chosen timeout and redraw both timeout labels.
 */
package powersettings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SysProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.settings2.SettingsPreferenceFragment;
import com.norletor.commonsettings.R;
import app.dialog.callbacks.DialogCallback;
import lockdown.DeviceLockUtils;
import app.settings.ui.SettingsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PowerSettingsFragment extends SettingsPreferenceFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreateView, and every other method assumes it is set.
     */
    private PowerSettingsManager settings;

    private ViewGroup proximityRow;
    private ViewGroup displayOffRow;
    private ViewGroup energySaverRow;
    private ViewGroup ecoModeRow;
    private ViewGroup normalModeRow;
    private ViewGroup wakeOnSourceRow;

    private TextView displayOffValue;
    private TextView energySaverValue;

    private View proximityDivider;
    private View ecoModeDivider;
    private View normalModeDivider;

    private Switch proximitySwitch;
    private Switch externalInputsSwitch;
    private Switch wakeOnSourceSwitch;

    private RadioButton ecoModeRadio;
    private RadioButton normalModeRadio;

    private boolean showProximityRow;
    private boolean showEcoModeRow;
    private boolean showNormalModeRow;
    /**
     * When true, the timeout entries and values come from the debug resource arrays.
     */
    private boolean ecoDesignDebug = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PowerSettings", "onCreateView");

        settings = new PowerSettingsManager(getActivity().getApplicationContext());

        showProximityRow = settings.isProximitySupported();
        showEcoModeRow = settings.isOtherFeatureSupported();
        showNormalModeRow = settings.isCountryFeatureSupported();
        boolean hasPirSensor = settings.hasPirSensor();

        // Read on each view creation, so a change to the property applies the next time the view
        // is built.
        ecoDesignDebug = SysProperties.getBoolean("persist.ecodesign.debug.on", false);

        View root = inflater.inflate(R.layout.fragment_power_settings, container, false);

        // These views are looked up whether or not their rows are shown, so onPause and
        // onDestroyView use them without null checks.
        proximityRow = root.findViewById(R.id.proximityRow);
        proximitySwitch = root.findViewById(R.id.proximitySwitch);
        proximityDivider = root.findViewById(R.id.proximityDivider);
        displayOffRow = root.findViewById(R.id.displayOffRow);
        displayOffValue = root.findViewById(R.id.displayOffValue);
        energySaverRow = root.findViewById(R.id.energySaverRow);
        energySaverValue = root.findViewById(R.id.energySaverValue);

        ecoModeRow = root.findViewById(R.id.ecoModeRow);
        ecoModeRadio = root.findViewById(R.id.ecoModeRadio);
        normalModeRow = root.findViewById(R.id.normalModeRow);
        normalModeRadio = root.findViewById(R.id.normalModeRadio);

        ecoModeDivider = root.findViewById(R.id.ecoModeDivider);
        normalModeDivider = root.findViewById(R.id.normalModeDivider);

        // Rows are only ever made visible here and never hidden, so an unsupported row keeps the
        // visibility the layout gives it.
        if (showProximityRow) {
            proximityRow.setVisibility(View.VISIBLE);
            proximityRow.setOnClickListener(this);
            proximityDivider.setVisibility(View.VISIBLE);
        }
        if (showEcoModeRow) {
            ecoModeRow.setVisibility(View.VISIBLE);
            ecoModeRow.setOnClickListener(this);
            ecoModeDivider.setVisibility(View.VISIBLE);
        }
        if (showNormalModeRow) {
            normalModeRow.setVisibility(View.VISIBLE);
            normalModeRow.setOnClickListener(this);
            normalModeDivider.setVisibility(View.VISIBLE);
        }

        displayOffRow.setOnClickListener(this);
        energySaverRow.setOnClickListener(this);

        if (hasPirSensor) {
            root.findViewById(R.id.pir_layout).setVisibility(View.VISIBLE);
        }

        // externalInputsSwitch is assigned only when a PIR sensor exists and stays null otherwise,
        // and the null checks in onResume and onClick rely on that. Its checked-change listener is
        // attached here rather than in onResume.
        if (hasPirSensor) {
            ViewGroup externalInputsRow = root.findViewById(R.id.externalInputsRow);
            externalInputsRow.setVisibility(View.VISIBLE);
            externalInputsRow.setOnClickListener(this);
            externalInputsSwitch = root.findViewById(R.id.externalInputsSwitch);
            externalInputsSwitch.setOnCheckedChangeListener(this);
        }

        // wakeOnSourceRow and wakeOnSourceSwitch stay null when the hardware reports
        // wake-on-source as unavailable. The switch gets its listener in onResume.
        if (settings.isWakeOnSourceAvailable()) {
            wakeOnSourceRow = root.findViewById(R.id.wakeOnSourceRow);
            wakeOnSourceRow.setVisibility(View.VISIBLE);
            wakeOnSourceRow.setOnClickListener(this);
            wakeOnSourceSwitch = root.findViewById(R.id.wakeOnSourceSwitch);

        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // wakeOnSourceSwitch is the only control here that may never have been looked up, hence
        // its null check.
        proximitySwitch.setOnCheckedChangeListener(null);
        proximityRow.setOnClickListener(null);
        displayOffRow.setOnClickListener(null);
        energySaverRow.setOnClickListener(null);
        ecoModeRow.setOnClickListener(null);
        ecoModeRadio.setOnCheckedChangeListener(null);
        normalModeRow.setOnClickListener(null);
        normalModeRadio.setOnCheckedChangeListener(null);
        if (wakeOnSourceSwitch != null) {
            wakeOnSourceSwitch.setOnCheckedChangeListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Detaching before the pause means the setChecked calls in the next onResume update these
        // controls without reaching onCheckedChanged and writing the same values back to the
        // store.
        proximitySwitch.setOnCheckedChangeListener(null);
        ecoModeRadio.setOnCheckedChangeListener(null);
        normalModeRadio.setOnCheckedChangeListener(null);
        if (wakeOnSourceSwitch != null) {
            wakeOnSourceSwitch.setOnCheckedChangeListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PowerSettings", "onResume");

        // While the device is locked, the proximity and wake-on-source rows are disabled,
        // unfocusable and drawn at half alpha.
        boolean isDeviceLocked = DeviceLockUtils.isDeviceLocked(getActivity().getApplicationContext());

        if (showProximityRow) {
            // Passing true makes a missing stored value read as 0, so the switch starts unchecked,
            // and any positive value checks it.
            int currentValue = settings.getProximitySetting(true);
            proximitySwitch.setChecked(currentValue > 0);
            proximitySwitch.setOnCheckedChangeListener(this);
            setRowEnabled(proximityRow, !isDeviceLocked);
            setRowEnabled(proximitySwitch, !isDeviceLocked);
        }

        if (externalInputsSwitch != null) {
            externalInputsSwitch.setChecked(settings.isExternalInputsEnabled());
        }

        if (wakeOnSourceSwitch != null) {
            wakeOnSourceSwitch.setChecked(settings.isWakeOnSourceEnabled());
            wakeOnSourceSwitch.setOnCheckedChangeListener(this);
        }

        if (wakeOnSourceRow != null) {
            setRowEnabled(wakeOnSourceRow, !isDeviceLocked);
        }

        // The radio listeners are still detached during these calls, so updateRadioButtons writes
        // no settings.
        setTimeoutLabel(displayOffValue, settings.getScreenOffTimeoutMinutes());
        setTimeoutLabel(energySaverValue, settings.getEnergySaverTimeoutMinutes());
        updateRadioButtons();

        ecoModeRadio.setOnCheckedChangeListener(this);
        normalModeRadio.setOnCheckedChangeListener(this);
    }

    /**
     * getEntries and getValues are used as parallel arrays, where index i of the labels describes
     * index i of the minute values.
     */
    private String[] getEntries() {
        return getResources().getStringArray(ecoDesignDebug
                ? R.array.tv_eco_screen_off_timeout_entries_debug
                : R.array.tv_eco_screen_off_timeout_entries);
    }

    private int[] getValues() {
        return getResources().getIntArray(ecoDesignDebug
                ? R.array.tv_eco_screen_off_timeout_values_minutes_debug
                : R.array.tv_eco_screen_off_timeout_values_minutes);
    }

    private void setWakeOnSource(boolean enabled) {
        settings.setWakeOnSourceEnabled(enabled);
    }

    private void setRowEnabled(View row, boolean enabled) {
        row.setEnabled(enabled);
        row.setFocusable(enabled);
        row.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Picks the last index whose value does not exceed currentTimeout, which is the largest option
     * not above it when the values ascend. For example, with values 5, 10 and 30 and a timeout of
     * 12, indices 0 and 1 qualify, so entry 1 is shown. A timeout below every value falls back to
     * entry 0. Negative timeouts and empty entry arrays leave the label unchanged.
     */
    private void setTimeoutLabel(TextView valueView, int currentTimeout) {
        if (currentTimeout < 0) {
            Log.d("PowerSettings", "set eco design timer currentTimeout invalid value: " + currentTimeout);
            return;
        }

        String[] entries = getEntries();
        int[] values = getValues();

        if (entries == null || entries.length == 0) {
            Log.d("PowerSettings", "eco design timer entries are null or empty");
            return;
        }

        int selected = 0;
        for (int i = 0; i < values.length; i++) {
            if (currentTimeout >= values[i]) {
                selected = i;
            }
        }

        Log.d("PowerSettings", "eco design timer selected: currentTimeout " + currentTimeout
                + ", entries[" + selected + "] " + entries[selected]
                + ", values[" + selected + "] " + values[selected]);
        valueView.setText(entries[selected]);
    }

    /**
     * Keys the items by their array index as a string and preselects the index that exactly
     * matches currentTimeout. With no exact match, indexOf gives -1, and the key "-1" matches no
     * item. The LinkedHashMap keeps the items in array order, so the callbacks' which value
     * indexes the same values array.
     */
    private void showTimeoutDialog(int currentTimeout, int titleId, DialogCallback callback) {

        final String[] entries = getEntries();
        final int[] values = getValues();

        List<Integer> intList = new ArrayList<Integer>(values.length);
        for (int v : values) {
            intList.add(Integer.valueOf(v));
        }
        final int currentIndex = intList.indexOf(Integer.valueOf(currentTimeout));
        Map<String, CharSequence> items = new LinkedHashMap<String, CharSequence>();
        for (int i = 0; i < entries.length; ++i) {
            items.put(String.valueOf(i), entries[i]);
        }

        SettingsUtils.showSimpleListDialog(getActivity(), getString(titleId), String.valueOf(currentIndex),
                items, callback);
    }

    /**
     * Exactly one radio ends up checked: eco when the stored standby mode is 1, and normal for any
     * other value.
     */
    private void updateRadioButtons() {
        // Standby mode 1 is the power-saving mode
        ecoModeRadio.setChecked(settings.getStandbyMode() == 1);
        normalModeRadio.setChecked(settings.getStandbyMode() != 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.proximitySwitch:
                settings.setProximitySetting(isChecked);
                break;
            case R.id.externalInputsSwitch:
                settings.setExternalInputsEnabled(isChecked);
                break;
            // Unchecking eco writes 0, and so does checking normal. updateRadioButtons then
            // re-syncs both radios, and while the listeners are attached its setChecked on the
            // other radio calls this method again. For example, checking normal writes 0, then
            // unchecking eco writes 0 once more, while a radio already in the right state triggers
            // nothing.
            case R.id.ecoModeRadio:
                settings.setStandbyMode(isChecked ? 1 : 0);
                updateRadioButtons();
                break;
            case R.id.normalModeRadio:
                settings.setStandbyMode(!isChecked ? 1 : 0);
                updateRadioButtons();
                break;
            case R.id.wakeOnSourceSwitch:
                setWakeOnSource(isChecked);
                break;
            default:
                break;
        }
    }

    // - View.OnClickListener --------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Rows for switches and radios call performClick on their control, which toggles it and
        // reaches onCheckedChanged once its listener is attached.
        switch (v.getId()) {
            case R.id.proximityRow:
                proximitySwitch.performClick();
                break;
            case R.id.displayOffRow:
                showTimeoutDialog(settings.getScreenOffTimeoutMinutes(),
                        R.string.tv_eco_display_off_turn_off_display_over_title,
                        displayOffCallback);
                break;
            case R.id.energySaverRow:
                // The energy saver dialog uses the eco title only while the standby mode is 1.
                int stringTitle = R.string.tv_energy_saver_turn_off_display_over_title;
                if (settings.getStandbyMode() == 1) {
                    stringTitle = R.string.tv_eco_energy_saver_turn_off_display_over_title;
                }
                showTimeoutDialog(settings.getEnergySaverTimeoutMinutes(),
                        stringTitle,
                        energySaverCallback);
                break;
            case R.id.externalInputsRow:
                if (externalInputsSwitch != null) { // PIR available
                    externalInputsSwitch.performClick();
                }
                break;
            case R.id.normalModeRow:
                normalModeRadio.performClick();
                break;
            case R.id.ecoModeRow:
                ecoModeRadio.performClick();
                break;
            case R.id.wakeOnSourceRow:
                if (wakeOnSourceSwitch != null) {
                    wakeOnSourceSwitch.performClick();
                }
                break;
            default:
                break;
        }
    }

    // DialogCallback-------------------------------------------------------------------------

    private final DialogCallback energySaverCallback = new DialogCallback() {
        // Both this method and onDialogDismissed are part of DialogCallback and do nothing here.
        @Override
        public void onButtonClicked(int button, Bundle args) {
        }

        @Override
        public void onDialogDismissed() {
        }

        // Only the positive button applies a choice. which is the item index from
        // showTimeoutDialog, and an index outside the values array is caught and logged with no
        // write. After a write, this label shows the chosen minutes and the screen-off label is
        // redrawn from its stored value.
        @Override
        public void onButtonClicked(int button, String message, int which) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                final int[] values = getValues();
                try {
                    int minutes = values[which];
                    settings.setEnergySaverTimeoutMinutes(minutes);

                    setTimeoutLabel(energySaverValue, minutes);
                    setTimeoutLabel(displayOffValue, settings.getScreenOffTimeoutMinutes());
                } catch (IndexOutOfBoundsException ex) {
                    Log.e("PowerSettings", "mEnergySaverTimerSelectedOption invalid value: " + which);
                }
            }
        }
    };

    private final DialogCallback displayOffCallback = new DialogCallback() {
        @Override
        public void onButtonClicked(int button, Bundle args) {
        }

        @Override
        public void onDialogDismissed() {
        }

        // Same flow as the energy saver callback, but it writes the screen-off timeout and redraws
        // the energy saver label from its stored value.
        @Override
        public void onButtonClicked(int button, String message, int which) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                final int[] values = getValues();
                try {
                    int minutes = values[which];
                    settings.setScreenOffTimeoutMinutes(minutes);

                    setTimeoutLabel(displayOffValue, minutes);
                    setTimeoutLabel(energySaverValue, settings.getEnergySaverTimeoutMinutes());
                } catch (IndexOutOfBoundsException ex) {
                    Log.e("PowerSettings", "mDisplayOffDialogCallback invalid value: " + which);
                }
            }
        }
    };
}
