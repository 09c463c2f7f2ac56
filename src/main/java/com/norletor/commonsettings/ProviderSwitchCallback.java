/*
 * Keeps a header switch in line with the BooleanSetting it observes. Value changes re-read the
 * setting stored in the switch's tag, and flag changes enable or disable the switch from the
 * WifiEnabled flag; both updates are posted to the switch's thread.
 */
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

    ProviderSwitchCallback(MainActivity.ProviderHeaderAdapter adapter, MainActivity.ProviderHeaderAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.switchView = holder.switchView;
    }

    @Override
    public void onFlagsChanged(Collection<SettingField> flags) {
        // Only the WifiEnabled flag matters; the first one found decides whether the switch is
        // enabled, and the loop stops there.
        for (SettingField setting : flags) {
            if (!TextUtils.equals(setting.getName(), "WifiEnabled")) {
                continue;
            }
            switchView.post(new Runnable() {
                @Override
                public void run() {
                    switchView.setEnabled(!setting.isDisabled());
                }
            });
            break;
        }
    }

    @Override
    public void onValueChanged(Object value) {
        // The setting is read from the tag when the runnable runs, so after recycling it follows
        // whichever setting the row now shows.
        switchView.post(new Runnable() {
            @Override
            public void run() {
                // Reset the toggle to prevent reentry during the state update
                switchView.setOnCheckedChangeListener(null);
                // Update the state from the setting
                switchView.setChecked(((BooleanSetting) switchView.getTag()).getValue());
                // Re-set the toggle
                switchView.setOnCheckedChangeListener(((BooleanSetting) switchView.getTag()));
            }
        });
    }
}
