package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.norletor.settingsprovider.BasicSettingOption;

/**
 * Check box row of a Boolean field, or one choice of a radio button group (which keeps the option
 * it shows).
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {

    private BasicSettingOption option;

    public CustomCheckBoxPreference(final Context context) {
        super(context);
    }

    public void setOption(final BasicSettingOption option) {
        this.option = option;
    }
}
