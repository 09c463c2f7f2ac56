/*
 * Callback pair for a watched setting: a new value, or its fields when flags change.
 */
package app.settings;

import com.norletor.settingsprovider.SettingField;

import java.util.Collection;

public interface SettingObserver {

    void onFlagsChanged(Collection<SettingField> values);
    
    void onValueChanged(Object newValue);
    
}
