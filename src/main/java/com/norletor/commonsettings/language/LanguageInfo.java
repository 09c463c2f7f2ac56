/*
 * Holds one row of the ink-to-text language list: the locale id, version, install status, whether
 * it is the current language, and its size in bytes. The status text decides the install-state
 * queries. Equality and hashing use only locale, status, version and isCurrent, so rows that
 * differ only in size or tag compare equal.
 */
package com.norletor.commonsettings.language;

import android.preference.Preference;
import android.text.TextUtils;

import com.norletor.settingsprovider.ExtendedOption;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class LanguageInfo extends ExtendedOption {

    private String status = "";
    private String locale = "";
    private String version = "";
    private Boolean isCurrent = false;
    private long size;

    private final static String TAG = "LanguageOption";

    private static final String QUEUED = "QUEUED";
    private static final String INSTALLED = "INSTALLED";
    private static final String INSTALLING = "INSTALLING";
    private static final String UNINSTALLED = "UNINSTALLED";
    private Preference pref;

    private static String localeToLabel(String localeId) {
        if (localeId == null) return "";

        String rv = "";

        // Ids shorter than two characters give an empty label. Otherwise the underscore form
        // becomes a language tag, so en_US becomes en-US, which is shown in the device's default
        // locale, for example English (United States), with the first letter uppercased.
        if (localeId.length() >= 2) {
            Locale loc = Locale.forLanguageTag(localeId.replace("_", "-"));

            String country = loc.getDisplayCountry();
            String language = loc.getDisplayLanguage() + (TextUtils.isEmpty(country) ? "" : " (" + country + ")");
            rv = language.substring(0, 1).toUpperCase() + language.substring(1);
        }

        return rv;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LanguageInfo that = (LanguageInfo) o;
        return Objects.equals(locale, that.locale) && Objects.equals(status, that.status) && Objects.equals(version, that.version) && Objects.equals(isCurrent, that.isCurrent);
    }

    public String getDisplayedValue() {
        return localeToLabel(getLocale());
    }

    public String getId() {
        return locale;
    }

    public String getLocale() {
        return locale;
    }

    public long getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public Preference getTag() {
        return pref;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        return Objects.hash(locale, status, version, isCurrent);
    }

    public boolean isInstalled() {
        return INSTALLED.equals(getStatus());
    }

    /**
     * Queued counts as installed-or-installing, so a queued language shows the remove button.
     */
    public boolean isInstalledOrInstalling() {
        return isInstalling() || isInstalled() || isQueued();
    }

    public boolean isInstalling() {
        return INSTALLING.equals(getStatus());
    }

    public boolean isQueued() {
        return QUEUED.equals(getStatus());
    }

    public Boolean isSelected() {
        return isCurrent;
    }

    public boolean isUninstalled() {
        return UNINSTALLED.equals(getStatus());
    }

    /**
     * Fields are read from the map under locale_id, version, isCurrent, status and size. The id
     * that getId returns is the locale_id value.
     */
    public LanguageInfo(Map<String, Object> values) {
        super("ink_to_text", values);
        locale = getString("locale_id");
        version = getString("version");
        isCurrent = getBoolean("isCurrent", false);
        status = getString("status");
        size = getLong("size", 0L);
    }

    public void setTag(Preference pref) {
        this.pref = pref;
    }

}
