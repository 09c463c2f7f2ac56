package com.norletor.commonsettings;

import android.text.TextUtils;
import android.widget.Switch;

import com.norletor.settingsprovider.SettingField;

import app.settings.BooleanSetting;
import app.settings.SettingObserver;

import java.util.Collection;

/* package */
class ProviderSwitchCallback implements SettingObserver {
    final MainActivity.ProviderHeaderAdapter adapter;
    final MainActivity.ProviderHeaderAdapter.ViewHolder holder;
    private final Switch switchView;

    /**
     * Captures holder.switchView now, so the switch must be set on the holder first.
     */
    ProviderSwitchCallback(MainActivity.ProviderHeaderAdapter adapter, MainActivity.ProviderHeaderAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.switchView = holder.switchView;
    }

    @Override
    public void onFlagsChanged(Collection<SettingField> flags) {
        for (SettingField setting : flags) {
            if (!TextUtils.equals(setting.getName(), "WifiEnabled")) {
                continue;
            }
            switchView.post(new Runnable() {
                @Override
                public void run() {
                    getSwitch(ProviderSwitchCallback.this).setEnabled(!setting.isDisabled());
                }
            });
            break;
        }
    }

    @Override
    public void onValueChanged(Object value) {
        switchView.post(new Runnable() {
            @Override
            public void run() {
                // Reset the toggle to prevent reentry during the state update
                getSwitch(ProviderSwitchCallback.this).setOnCheckedChangeListener(null);
                // Update the state from the setting
                getSwitch(ProviderSwitchCallback.this).setChecked(((BooleanSetting) getSwitch(ProviderSwitchCallback.this).getTag()).getValue());
                // Re-set the toggle
                getSwitch(ProviderSwitchCallback.this).setOnCheckedChangeListener(((BooleanSetting) getSwitch(ProviderSwitchCallback.this).getTag()));
            }
        });
    }

    /**
     * Static accessor for the switch, used from the anonymous Runnables above.
     */
    static Switch getSwitch(ProviderSwitchCallback that) {
        return that.switchView;
    }
}
