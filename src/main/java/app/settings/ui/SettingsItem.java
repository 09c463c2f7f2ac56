package app.settings.ui;

import android.graphics.drawable.Drawable;

import com.norletor.settingsprovider.SettingField;

import java.util.Map;

import lockdown.LockdownBehavior;

/**
 * Setters feed differently named overrides: summaryText goes to getDefaultValue (a fixed summary),
 * detail to getHint, and hint to getLabel. Keep these pairings when renaming.
 */
public class SettingsItem extends SettingField {
    private String title;
    private String key;
    private Object tag;
    private String summaryText;
    private String detail;
    private String hint;
    private Drawable icon;
    private String category;
    private String header;
    private String displayType;

    public SettingsItem(String prefKey, FieldType type, String title, flags.SettingFlags... securityFlags) {
        super(prefKey, type, securityFlags);
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getGroup() {
        // With no title set, the group falls back to the field name.
        return this.title == null ? getName() : this.title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the summary given to setSummaryText: a field with one shows it instead of its value.
     */
    @Override
    public String getDefaultValue() {
        return summaryText;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String getHint() {
        return detail;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String getLabel() {
        return hint;
    }

    @Override
    public void setExtra(String xml) {
        super.setExtra(xml);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setLockdownBehavior(LockdownBehavior lockdownBehavior) {
        setState(lockdownBehavior);
    }

    /**
     * Choice options, option id to display value, in the provider's order.
     */
    public void setOptions(Map<String, Object> options) {
        setValues(options);
    }
}
