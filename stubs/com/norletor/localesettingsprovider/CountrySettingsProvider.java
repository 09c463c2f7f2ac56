// Stand-in for the device's country settings provider (authority com.norletor.localesettingsprovider.country).
package com.norletor.localesettingsprovider;

import java.util.Locale;

/**
 * Holds "country", the code of the device's country, starting from the default locale's.
 */
public class CountrySettingsProvider extends MapSettingsProvider {
    public static final String AUTHORITY = "com.norletor.localesettingsprovider.country";

    @Override
    public boolean onCreate() {
        values.put("country", Locale.getDefault().getCountry());
        return true;
    }
}
