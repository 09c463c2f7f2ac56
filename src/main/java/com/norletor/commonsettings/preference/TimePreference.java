/*
 * Lets the user pick a time of day and stores it as an "HH:mm" string. A click runs executeAction,
 * which opens a time picker only after setActionListener has supplied a provider. onTimeSet
 * formats the choice, persists it if the change listener accepts it, and writes it to the provider
 * either way. onValueUpdated turns an incoming value back into a summary in the device's time
 * format.
 */
package com.norletor.commonsettings.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norletor.commonsettings.R;
import app.settings.ui.AccessibilityIds;

import com.norletor.settingsprovider.SettingField;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.settings2.SettingsAccessor;

/**
 * This component manages a time preference.
 *
 */
public class TimePreference extends ActionPreference implements TimePickerDialog.OnTimeSetListener, ValueListener {

    private static final String TAG = "TimePreference";

    private static final String TIME_FIELD_FORMAT_STR = "HH:mm";

    private SettingsAccessor provider;
    private SettingField field;

    public TimePreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public TimePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePreference(final Context context) {
        super(context, null);
    }

    /**
     * Returns today's date with the hour and minute taken from timeStr, so "07:05" gives 07:05
     * today, with seconds kept from the current time. A null or unparsable string leaves the
     * current time unchanged.
     */
    private Date parseTimeString(final String timeStr) {
        final Calendar timeCal = Calendar.getInstance();
        if (timeStr != null) {
            try {
                final Calendar fieldCal = Calendar.getInstance();
                final SimpleDateFormat sdf = new SimpleDateFormat(TIME_FIELD_FORMAT_STR);
                final Date fieldDate = sdf.parse(timeStr);
                fieldCal.setTime(fieldDate);
                timeCal.set(Calendar.HOUR_OF_DAY, fieldCal.get(Calendar.HOUR_OF_DAY));
                timeCal.set(Calendar.MINUTE, fieldCal.get(Calendar.MINUTE));
            } catch (final Exception e) {
                Log.d(TAG, "Unable to parse time: ", e);
            }
        }
        return timeCal.getTime();
    }

    private void updateSummary(final Date date) {
        // getTimeFormat follows the device's 12- or 24-hour setting, so the same stored value can
        // show in either form.
        final String timeString = android.text.format.DateFormat.getTimeFormat(getContext()).format(date);
        setSummary(timeString);
    }

    @Override
    protected void executeAction() {
        Log.d(TAG, "executeAction()");
        if (provider != null) {
            Log.d(TAG, "Executing action: " + field.getName());

            final Calendar now = Calendar.getInstance();
            // The picker opens at the current time, not at the stored value.
            final TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                    android.text.format.DateFormat.is24HourFormat(getContext()));
            tpd.setAccentColor(getContext().getResources().getColor(R.color.white));
            tpd.setVersion(TimePickerDialog.Version.VERSION_2);

            // Casts the context to Activity, so the preference needs an Activity context for the
            // dialog to show.
            tpd.show(((Activity) getContext()).getFragmentManager(), "TimePickerDialog");

        }
    }

    @Override
    protected void initListener() {
        // Returning true marks the click as handled.
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                executeAction();
                return true;
            }
        });
    }

    @Override
    public void onBindView(final View view) {
        super.onBindView(view);
        AccessibilityIds.applyItemAccessibilityId(getContext(), view, field);
    }

    @Override
    public void onTimeSet(final TimePickerDialog dialog, final int hourOfDay, final int minute, final int second) {
        // Zero-padded 24-hour form: hour 9 and minute 5 give "09:05", which matches
        // TIME_FIELD_FORMAT_STR so parseTimeString can read it back.
        final String value = String.format("%02d:%02d", hourOfDay, minute);

        if (callChangeListener(value)) {
            persistString(value);
        }

        // Runs whether or not the listener accepted the value; provider and field come from
        // setActionListener, which must run before the picker opens.
        provider.setValue(field, value);
    }

    @Override
    public void onValueUpdated(final Object data) {
        Log.d(TAG, "onValueUpdated: " + data);

        // A non-String value throws ClassCastException; null leads to a summary of the current
        // time.
        final String value = (String) data;
        final Date date = parseTimeString(value);
        updateSummary(date);
    }

    @Override
    public void setActionListener(final SettingsAccessor provider, final SettingField field) {
        this.provider = provider;
        this.field = field;
    }

}
