/*
 * Abstract store for setting values, keyed by field name and typed by field type, with validation,
 * option lookup, invocation and change listeners left to subclasses. The concrete helpers all
 * route through setRawValue and getValue, passing the matching field type.
 */
package app.settings2;

import java.util.Collection;
import java.util.List;

import app.settings.BooleanSetting;
import app.settings.SettingChangeListener;
import attributes.SettingAttribute;
import com.norletor.settingsprovider.ExtendedOption;
import com.norletor.settingsprovider.SettingField;
import validation.AccessResult;

public abstract class SettingsAccessor {

    public abstract Collection<SettingField> getAllSettings();

    public abstract AccessResult validate(String key, Object newValue);

    public abstract List<? extends ExtendedOption> getOptions(String key, Class<? extends ExtendedOption> type);

    public abstract void setRawValue(String name, SettingField.FieldType fieldType, Object value);

    public abstract Object getValue(String key, SettingField.FieldType fieldType);

    public abstract void registerListeners(SettingField field, SettingAttribute[] attributes);

    public abstract void invoke(String key, Object... args);

    public abstract void registerListener(SettingField field, SettingAttribute attr);

    public void setBoolean(String key, boolean value) {
        setRawValue(key, SettingField.FieldType.Boolean, value);
    }

    /**
     * Unboxes directly, so a null lookup throws NullPointerException. Use getBooleanOrDefault when
     * the key may be absent.
     */
    public boolean getBoolean(String key) {
        return (Boolean) getValue(key, SettingField.FieldType.Boolean);
    }

    /**
     * A null lookup returns defaultValue. For example, getBooleanOrDefault("k", true) returns true
     * when the store has nothing for "k".
     */
    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Object lookup = getValue(key, SettingField.FieldType.Boolean);
        return lookup != null ? ((Boolean) lookup) : defaultValue;
    }

    /**
     * The returned BooleanSetting keeps a reference to this accessor and the key.
     */
    public BooleanSetting newSettingRef(String key) {
        return new BooleanSetting(this, key);
    }

    /**
     * Takes the name and type from the field itself, so callers cannot pair a field with the wrong
     * type.
     */
    public void setValue(SettingField field, Object value) {
        setRawValue(field.getName(), field.getType(), value);
    }

    /**
     * Casts without checking, so a non-String value stored under the key throws
     * ClassCastException.
     */
    public String getString(String key) {
        return (String) getValue(key, SettingField.FieldType.String);
    }

    public abstract void attachListener(String key, SettingChangeListener listener);

    public abstract void removeListener(SettingChangeListener listener);
}
