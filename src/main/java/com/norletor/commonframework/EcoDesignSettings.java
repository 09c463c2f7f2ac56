/*
 * Resolves per-country power defaults from the hardware configuration: a country code maps through
 * power.countries.<code> to a profile name, falling back to "$default" when that name is empty,
 * and each getter then reads a key under power.profiles.<profile>. The two-argument timeout
 * getters return the caller's default when the profile key is undefined. The one-argument ones
 * instead defer to the legacy fallback of 2 hours or 1 hour, in seconds.
 */
package com.norletor.commonframework;

import android.os.SysProperties;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public class EcoDesignSettings {

    public static final int DEFAULT_ENERGYSAVER_TIMEOUT = 2*60*60; // 2hr
    public static final int DEFAULT_SCREENOFF_TIMEOUT   =   60*60; // 1hr

    private EcoDesignSettings() {
    }

    public static String getCountryCode(){
        return SysProperties.getString("persist.country.code.state", "NULL");
    }

    public static int getEnergySaverTimeoutDefaultValueWithCountryOf(String countryCode, int defaultValue){
        // Checks definedness first, so a missing key yields the caller's defaultValue instead of
        // the legacy fallback used by the one-argument overload.
        return Hardware.value("power.profiles."+getPowerProfileNameForCountry(countryCode)+".energy_saver_timeout").isDefined() ? getEnergySaverTimeoutDefaultValueWithCountryOf(countryCode) : defaultValue;
    }

    private static String getPowerProfileNameForCountry(String countryCode){
        String profileName = Hardware.nonNullStringValue("power.countries."+countryCode);
        // An empty profile name selects the "$default" profile; for example, code "XX" with an
        // empty mapping reads keys under power.profiles.$default.
        return profileName.isEmpty() ? "$default" : profileName;
    }

    public static int getScreenOffTimeoutDefaultValueWithCountryOf(String countryCode, int defaultValue){
        return Hardware.value("power.profiles."+getPowerProfileNameForCountry(countryCode)+".screen_off_timeout").isDefined() ? getScreenOffTimeoutDefaultValueWithCountryOf(countryCode) : defaultValue;
    }

    public static boolean hasEcoPowerSettings(String countryCode){
        // True when either timeout is configured for the country's profile; the profile name is
        // resolved separately for each check.
        return Hardware.value("power.profiles."+getPowerProfileNameForCountry(countryCode)+".screen_off_timeout").isDefined()
            || Hardware.value("power.profiles."+getPowerProfileNameForCountry(countryCode)+".energy_saver_timeout").isDefined();
    }

    public static boolean isStandByDefaultSetToPowerSaveWithCountryOf(String countryCode) {
        String value = Hardware.nonNullStringValue("power.profiles."+getPowerProfileNameForCountry(countryCode)+".standby_mode");
        // An empty value counts as STANDBY, so only an explicit POWERSAVE returns true.
        return (value.isEmpty() ? "STANDBY" : value).equals("POWERSAVE");
    }

    public static boolean isWakeOnLanDefaultSetToEnableWithCountryOf(String countryCode) {
        String value = Hardware.nonNullStringValue("power.profiles."+getPowerProfileNameForCountry(countryCode)+".wake_on_lan");
        // An empty value counts as required, so only an explicit "optional" turns the default off;
        // any other string, such as "foo", still returns true.
        return !(value.isEmpty() ? "required" : value).equals("optional");
    }

    public static int getEnergySaverTimeoutDefaultValueWithCountryOf(String countryCode){
        return Hardware.intValue("power.profiles."+getPowerProfileNameForCountry(countryCode)+".energy_saver_timeout", Legacy.fallback(DEFAULT_ENERGYSAVER_TIMEOUT));
    }

    public static int getScreenOffTimeoutDefaultValueWithCountryOf(String countryCode){
        return Hardware.intValue("power.profiles."+getPowerProfileNameForCountry(countryCode)+".screen_off_timeout",     Legacy.fallback(DEFAULT_SCREENOFF_TIMEOUT));
    }
}
