package app.settings.ui;

import android.graphics.drawable.Drawable;

import com.norletor.settingsprovider.SettingField;

/**
 * Setters feed differently named overrides: key goes to getDefaultValue, summaryText to
 * getCategory, detail to getHint, and hint to getLabel. Keep these pairings when renaming.
 */
public class SettingsItem extends SettingField {
    private String title;
    private String key;
    private Object tag;
    private String summaryText;
    private String detail;
    private String hint;
    private Drawable icon;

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
     * Returns the value given to setKey, not a separately stored default.
     */
    @Override
    public String getDefaultValue() {
        return key;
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
        return this.summaryText;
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
}
