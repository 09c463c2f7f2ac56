/*
 * Reads and writes power settings as integer rows of a content provider, addressing each one by
 * appending its key to a base URI and reading a single "value" column. Reads fall back to a
 * caller-supplied default, often a country-based one from EcoDesignSettings, when no row comes
 * back or the query throws. Timeouts are stored in seconds and exposed in minutes. Most setters
 * skip the write and log when WRITE_SETTINGS was not granted at construction. Other methods report
 * which features the hardware and model support.
 */
package powersettings;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norletor.commonframework.EcoDesignSettings;
import com.norletor.commonframework.SensorUtil;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;
import com.norletor.commonsettings.display.DisplaySettingsManager;

import util.ProviderSupport;
import app.settings.ui.SettingsUtils;

import java.util.concurrent.TimeUnit;

public class PowerSettingsManager {
    private static final Uri settingsUri = Uri.parse("content://" + "com.norletor.avsettingsprovider"
            + ".PowerSettingsProvider" + "/" + "Settings" + "/");

    private final Context context;
    /**
     * Checked once in the constructor, so a later permission change is not seen by this instance.
     */
    private boolean writeSettingsGranted;

    PowerSettingsManager(Context context) {
        this.context = context;
        writeSettingsGranted = hasWriteSettingsPermission();
    }

    /**
     * Returns defaultValue unchanged when the cursor is null or empty, or when the query or the
     * read throws. The finally block closes the cursor in every case.
     */
    private int getSetting(Uri source, String key, String valueName, int defaultValue) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.withAppendedPath(source,
                    key), new String[]{"value"}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                defaultValue = cursor.getInt(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Log.e("PowerSettingsManager", "Get " + key + " exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    private Hardware.Status getWakeOnSourceStatus() {
        return Hardware.statusValue("video.inputs.wakeonsource", Legacy.fallback("unavailable"));
    }

    private boolean hasWriteSettingsPermission() {
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.WRITE_SETTINGS,
                context.getPackageName());
        return (hasPerm == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Writes through ContentResolver.update on the key's URI. The returned row count is ignored,
     * and exceptions are only logged.
     */
    private void putSetting(Uri source, String key, String valueName, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("value", value);

            context.getContentResolver().update(Uri.withAppendedPath(source, key), values, null, null);
        } catch (Exception e) {
            Log.e("PowerSettingsManager", "Set " + key + " exception", e);
        }
    }

    // getters------------------------------------------------------------------------------------

    int getScreenOffTimeoutMinutes() {
        int seconds = getSetting(settingsUri, "eco_screen_off_timeout",
                "eco_screen_off_timeout", EcoDesignSettings.
                        getScreenOffTimeoutDefaultValueWithCountryOf(EcoDesignSettings.getCountryCode()));
        // toMinutes truncates, so 90 stored seconds read as 1 minute.
        return (int) TimeUnit.SECONDS.toMinutes(seconds);
    }

    public boolean isExternalInputsEnabled() {
        return getSetting(settingsUri, "eco_external_inputs",
                "eco_external_inputs", 0) != 0;
    }

    public int getStandbyMode() {
        // With no stored value, the default is 1 when the country's standby default is power save,
        // and 0 otherwise.
        return getSetting(settingsUri, "eco_standby_mode",
                "eco_standby_mode", (EcoDesignSettings.isStandByDefaultSetToPowerSaveWithCountryOf(EcoDesignSettings.getCountryCode()))
                        ? 1 : 0);
    }

    int getEnergySaverTimeoutMinutes() {
        int seconds = getSetting(settingsUri, "eco_energy_saver_timeout",
                "eco_energy_saver_timeout", EcoDesignSettings.
                        getEnergySaverTimeoutDefaultValueWithCountryOf(EcoDesignSettings.getCountryCode()));
        return (int) TimeUnit.SECONDS.toMinutes(seconds);
    }

    /**
     * valueSettings only picks the default. With true, a missing row reads as 0 (off). With false,
     * it reads as -1, which isProximitySupported uses to detect that no value is stored.
     */
    public int getProximitySetting(boolean valueSettings) {
        return getSetting(DisplaySettingsManager.CONTENT_URI, "proximity_to_on",
                "proximity_to_on", valueSettings ? 0 : -1);
    }

    boolean isWakeOnSourceEnabled() {
        // The hardware's default-on status supplies the fallback when no value is stored.
        int wakeonsource = getWakeOnSourceStatus().isDefaultOn() ? 1 : 0;
        return getSetting(settingsUri,
                "wake_on_source_status", "wake_on_source_status", wakeonsource) != 0;
    }

    // setters------------------------------------------------------------------------------------

    void setScreenOffTimeoutMinutes(int minutes) {
        // Each guarded setter returns before writing when the flag is false, so the caller gets no
        // signal beyond the log.
        if (!writeSettingsGranted) {
            Log.e("PowerSettingsManager", "No WRITE_SETTINGS permission");
            return;
        }

        // Minutes go back to seconds, so 5 becomes 300.
        int seconds = (int) TimeUnit.MINUTES.toSeconds(minutes);
        putSetting(settingsUri, "eco_screen_off_timeout",
                "eco_screen_off_timeout", seconds);
    }

    public void setExternalInputsEnabled(boolean enabled) {
        if (!writeSettingsGranted) {
            Log.e("PowerSettingsManager", "No WRITE_SETTINGS permission");
            return;
        }

        putSetting(settingsUri, "eco_external_inputs",
                "eco_external_inputs", enabled ? 1 : 0);
    }

    public void setStandbyMode(int standByMode) {
        if (!writeSettingsGranted) {
            Log.e("PowerSettingsManager", "No WRITE_SETTINGS permission");
            return;
        }

        putSetting(settingsUri, "eco_standby_mode",
                "eco_standby_mode", standByMode);
    }

    void setEnergySaverTimeoutMinutes(int minutes) {
        if (!writeSettingsGranted) {
            Log.e("PowerSettingsManager", "No WRITE_SETTINGS permission");
            return;
        }

        int seconds = (int) TimeUnit.MINUTES.toSeconds(minutes);
        putSetting(settingsUri, "eco_energy_saver_timeout",
                "eco_energy_saver_timeout", seconds);
    }

    public void setProximitySetting(boolean proximitySetting) {
        if (!writeSettingsGranted) {
            Log.e("PowerSettingsManager", "No WRITE_SETTINGS permission");
            return;
        }
        putSetting(DisplaySettingsManager.CONTENT_URI, "proximity_to_on",
                "proximity_to_on", proximitySetting ? 1 : 0);
    }

    /**
     * Unlike the other setters, this one does not consult writeSettingsGranted before writing.
     */
    void setWakeOnSourceEnabled(boolean wakeOnSourceMode) {
        putSetting(settingsUri, "wake_on_source_status",
                "wake_on_source_status", wakeOnSourceMode ? 1 : 0);
    }

    // other settings-------------------------------------------------------------------------------

    public boolean hasPirSensor() {
        return Hardware.boolValue("sensors.pir.$status");
    }

    boolean isCountryFeatureSupported() {
        return !SettingsUtils.isModelIQV811();
    }

    /**
     * The first check that applies decides the result. isPhantomTrain rules it out, isPitaya or
     * provider support enable it, the isModelIQM995 case defers to the presence sensor, and
     * otherwise a stored proximity value is required.
     */
    public boolean isProximitySupported() {
        if (SettingsUtils.isPhantomTrain())
            return false;

        if (SettingsUtils.isPitaya()) {
            return true;
        }

        if (ProviderSupport.isSupported(context))
            return true;

        if (SettingsUtils.isModelIQM995()) {
            return SensorUtil.hasPresenceSensor();
        }

        // Otherwise supported only if a proximity setting is stored
        return (getProximitySetting(false) > -1);
    }

    /**
     * Uses the same model check as isCountryFeatureSupported, so the fragment shows the eco and
     * normal mode rows together or neither.
     */
    boolean isOtherFeatureSupported() {
        return !SettingsUtils.isModelIQV811();
    }

    boolean isWakeOnSourceAvailable() {
        return getWakeOnSourceStatus().isAvailable();
    }
}
