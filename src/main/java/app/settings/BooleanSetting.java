/*
 * Binds one boolean setting, picked by its key, to a SettingsAccessor: checked changes on a toggle
 * are written through setValue, and reads go through getValue. Setting an observer attaches this
 * object as a change listener for that key, and clearing it removes the listener. While attached,
 * external change notifications reach the observer as a fresh value or, on a flags change, as all
 * settings.
 */
package app.settings;

import android.util.Log;
import android.widget.CompoundButton;

import attributes.SettingAttribute;
import app.settings2.SettingsAccessor;

public class BooleanSetting implements CompoundButton.OnCheckedChangeListener, SettingChangeListener {

    private final String key;
    private final SettingsAccessor settings;

    private SettingObserver observer = null;
    /**
     * Tracks whether this object is attached to the accessor, so setObserver never attaches twice
     * and only removes a listener it attached.
     */
    private boolean registered = false;

    public BooleanSetting(SettingsAccessor settings, String key) {
        this.settings = settings;
        this.key = key;
    }

    @Override
    public void onSettingChanged(String key, SettingAttribute attribute) {
        Log.d("BooleanSetting", "Value " + this.key + " changed externally");
        
        if (observer != null) {
            if (attribute == SettingAttribute.Value) {
                observer.onValueChanged(getValue());
            }
            if (attribute == SettingAttribute.Flags) {
                observer.onFlagsChanged(settings.getAllSettings());
            }
        }
    }

    public boolean getValue() {
        return settings.getBoolean(key);
    }

    public void setValue(boolean value) {
        Log.d("BooleanSetting", "Updating setting: " + this.key + " --> " + value);
        settings.setBoolean(key, value);
    }

    public void setObserver(SettingObserver observer) {
        this.observer = observer;
        
        if (this.observer == null && registered) {
            settings.removeListener(this);
            registered = false;
        }
        if (this.observer != null && !registered) {
            settings.attachListener(key, this);
            registered = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setValue(isChecked);
    }
}
