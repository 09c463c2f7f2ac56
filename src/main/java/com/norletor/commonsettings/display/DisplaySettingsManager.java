/*
 * Reads and writes display settings, choosing per key between a display settings content provider
 * under CONTENT_URI and Settings.System. usesProviderFor makes that choice from a fixed list of
 * provider-only keys plus useSettingsProvider, which is set once in the constructor. Reads return
 * a caller-supplied default on a missing row, a missing setting or a failed provider query.
 * Brightness and contrast are stored with an offset that setters add and getters subtract. Model
 * checks and Hardware fabric lookups with Legacy fallbacks decide which features exist, and the
 * two nested observers turn provider changes of the auto switches into fresh reads through this
 * manager.
 */
package com.norletor.commonsettings.display;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SMARTBuild;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.SensorUtil;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

import util.ProviderSupport;
import app.settings.ui.SettingsUtils;

import java.util.concurrent.TimeUnit;

public final class DisplaySettingsManager {
    private static final String TAG = "DisplaySettingsManager";

    /**
     * Watches the provider row for auto_brightness and hands the re-read value to a subclass.
     * Callbacks arrive on the Handler given to the constructor, and the owner must pair
     * registerObserver with unregisterObserver.
     */
    static abstract class AutoBrightnessObserver extends ContentObserver {
        private static final String TAG = "AutoBrightnessObserver";

        private final Context context;
        private final DisplaySettingsManager displaySettings;

        AutoBrightnessObserver(Context context, Handler handler, DisplaySettingsManager displaySettings) {
            super(handler);
            this.context = context;
            this.displaySettings = displaySettings;
        }

        /**
         * Registers for the exact auto_brightness URI only, because notifyForDescendants is false,
         * so changes to other provider keys do not reach this observer.
         */
        final void registerObserver() {
            context.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(CONTENT_URI, "auto_brightness"),
                    false, this);
        }

        final void unregisterObserver() {
            context.getContentResolver().unregisterContentObserver(this);
        }

        @Override // android.database.ContentObserver
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            Log.d(TAG, "onChange - forward event");
            onChange(selfChange, null);
        }

        /**
         * The uri is ignored because only one URI is registered. What is passed on is a fresh read
         * rather than the change itself, so a read that fails reports false, the isAutoBrightness
         * default.
         */
        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange, Uri uri) {
            // This re-reads through readBooleanSetting, so the value comes from the provider,
            // the store that is observed.
            onAutoBrightnessChanged(displaySettings.isAutoBrightness());
        }

        /**
         * Called when the auto-brightness setting changes.
         *
         * @param enabled true if enabled or false otherwise
         */
        abstract void onAutoBrightnessChanged(boolean enabled);
    }

    /**
     * Follows the same pattern as AutoBrightnessObserver for the auto_contrast provider row: it is
     * registered on that exact URI without descendants, self notifications are suppressed, and
     * each change is answered with a fresh isAutoContrast read.
     */
    static abstract class DynamicContrastObserver extends ContentObserver {
        private static final String TAG = "DynamicContrastObserver";

        private final Context context;
        private final DisplaySettingsManager displaySettings;

        DynamicContrastObserver(Context context, Handler handler, DisplaySettingsManager displaySettings) {
            super(handler);
            this.context = context;
            this.displaySettings = displaySettings;
        }

        final void registerObserver() {
            context.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(CONTENT_URI, "auto_contrast"),
                    false, this);
        }

        final void unregisterObserver() {
            context.getContentResolver().unregisterContentObserver(this);
        }

        @Override // android.database.ContentObserver
        public final boolean deliverSelfNotifications() {
            return false;
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            Log.d(TAG, "onChange - forward event");
            onChange(selfChange, null);
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange, Uri uri) {
            // Re-reads through isAutoContrast, whose default is true, so a missing row or a failed
            // query reports the switch as enabled.
            onAutoContrastChanged(displaySettings.isAutoContrast());
        }

        /**
         * Called when the auto-contrast setting changes.
         *
         * @param enabled true if enabled or false otherwise
         */
        abstract void onAutoContrastChanged(boolean enabled);
    }

    /**
     * Computed once at class load from the model. The stored brightness equals the UI value plus
     * this offset: 13 on most models and 0 on the two models listed in modelBrightnessOffset.
     */
    private static final int brightnessOffset = modelBrightnessOffset();

    /**
     * Added to the UI contrast on every write and subtracted on every read, whatever the model.
     */
    private static final int CONTRAST_OFFSET = 13;
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.norletor.settingsprovider.display/Settings/");

    private static int modelBrightnessOffset() {
        switch (SMARTBuild.MODEL) {
            case iQM995:
            case iQH811:
                return 0;
            default:
                return 13;
        }
    }

    /**
     * Reads a boolean from the system settings
     * @param key for query
     * @param defaultReturn value
     * @return extracted boolean value
     */
    private boolean readSystemBoolean(String key, boolean defaultReturn) {
        // Any nonzero stored int counts as true. When the setting does not exist, the error is
        // logged and defaultReturn is used instead.
        try {
            return Settings.System.getInt(context.getContentResolver(), key) != 0;
        } catch (Settings.SettingNotFoundException ex) {
            Log.e(TAG, "Get " + key + " exception", ex);
        }
        return defaultReturn;
    }

    private final Context context;
    /**
     * Computed once in the constructor. usesProviderFor reads it for every key that is not forced
     * to the provider.
     */
    private final boolean useSettingsProvider;

    DisplaySettingsManager(Context context) {
        this.context = context;
        useSettingsProvider = isProviderSupported();
    }

    boolean supportsFeature() {
        return true;
    }

    boolean isScalerBoardModel() {
        return SMARTBuild.MODEL.isScalerBoard();
    }

    /**
     * Returns the HDMI Format Status from Hardware Fabric or Legacy
     * @return Hardware.Status either from Hardware Fabric or Legacy
     */
    private Hardware.Status getHdmiFormatStatus() {
        return Hardware.statusValue("video.inputs.hdmiformat.$status",
                Legacy.fallback("unavailable"));
    }

    boolean isHdmiFormatAvailable() {
        return getHdmiFormatStatus().isAvailable();
    }

    boolean isAMxModel() {
        return SMARTBuild.MODEL.isAMx();
    }

    boolean isHdmiTxEnabled() {
        return Hardware.boolValue("display.hdmitx.$status",
                Legacy.fallback(SMARTBuild.MODEL.isScalerBoard()));
    }

    /**
     * Queries to see if CEC is enabled for the particular hardware model or not
     * @return true only if CEC is optional in the system
     */
    boolean isCecOptional(){
        // The string is compared exactly, so any status other than optional gives false.
        return Hardware.nonNullStringValue("video.inputs.cec.$status").equals("optional");
    }

    /**
     * Checks whether the proximity-to-on setting is available on this device.
     *
     * @return true if the setting is available or false otherwise
     */
    boolean isAvailableOnDevice () {

        // The checks run in this order and the first match wins. PhantomTrain hides the setting
        // even where the provider is supported; Pitaya and provider support show it; iQM995
        // depends on a presence sensor. Otherwise getProximityToOn(false) is used, and its default
        // of -1 also applies when nothing can be read, so an unreadable value hides the setting.
        if (SettingsUtils.isPhantomTrain()) {
            return false;
        }

        if (SettingsUtils.isPitaya()) {
            return true;
        }

        if (ProviderSupport.isSupported(context)) {
            return true;
        }

        if (SettingsUtils.isModelIQM995()) {
            return SensorUtil.hasPresenceSensor();
        }

        // A stored value of -1 means no proximity setting is present.
        return getProximityToOn(false) > -1;
    }

    boolean isV811Model() {
        switch (SMARTBuild.MODEL) {
            case iQV811:
                return true;
            default:
                return false;
        }
    }

    boolean isScalerBoard() {
        return SMARTBuild.MODEL.isScalerBoard();
    }

    /**
     * Scaler-board models always use the provider; other models use it only when ProviderSupport
     * reports support for this context.
     */
    private boolean isProviderSupported() {
        return SMARTBuild.MODEL.isScalerBoard() || ProviderSupport.isSupported(context);
    }

    /**
     * inactivity_timeout, hdmi_output_res, the HDMI input formats and the auto brightness/contrast
     * switches always go to the provider, whatever the model. Every other key follows
     * useSettingsProvider.
     */
    private boolean usesProviderFor(String key) {

        // Example: hdmi2_input_format matches the _input_format suffix, so it goes to the provider
        // even when useSettingsProvider is false. This is why the HDMI getters and setters can
        // pass a null legacy key.
        if (key.equals("inactivity_timeout"))
        {
            return true;
        }
        else if (key.equals("hdmi_output_res"))
        {
            return true;
        }
        else if (key.endsWith("_input_format")
                || key.equals("auto_brightness") || key.equals("auto_contrast"))
        {
            return true;
        }

        return useSettingsProvider;
    }

    /**
     * Reads a given setting independent of the provider settings access
     * @param newKey key used for reading the provider value
     * @param legacyKey key used for reading the system value
     * @param defaultReturn value to return on any error
     * @return extracted boolean setting
     */
    private boolean readBooleanSetting(String newKey, String legacyKey, boolean defaultReturn) {
        // Booleans are stored differently in each store: the provider holds text that
        // readProviderBoolean parses, while the system table holds an int where nonzero is true.
        return usesProviderFor(newKey) ? readProviderBoolean(newKey, defaultReturn) :
                readSystemBoolean(legacyKey, defaultReturn);
    }

    /**
     * Writes value into the value column of the provider row at CONTENT_URI plus newKey, or as a
     * Settings.System int under legacyKey. Only the provider path is wrapped in a try, so provider
     * failures are logged and dropped.
     */
    private void writeIntSetting(String newKey, String legacyKey, int value) {
        if (usesProviderFor(newKey)) {
            try {
                ContentValues values = new ContentValues();
                values.put("value", value);
                context.getContentResolver().update(Uri.withAppendedPath(CONTENT_URI, newKey), values, null, null);
            } catch (Exception ex)
            {
                Log.e(TAG, "Set " + newKey + " exception", ex);
            }
        } else {
            Settings.System.putInt(context.getContentResolver(), legacyKey, value);
        }
    }

    /**
     * Gets a given setting independent of the provider settings access
     * @param newKey key used for reading the provider value
     * @param legacyKey key used for reading the system value
     * @param defaultReturn value to return on any error
     * @return extracted int setting
     */
    private int readIntSetting(String newKey, String legacyKey, int defaultReturn) {
        // Stays defaultReturn when the provider returns no cursor or no row, or when either read
        // throws.
        int returnValue = defaultReturn;
        Cursor cursor = null;
        try {
            if (usesProviderFor(newKey)) {
                cursor = context.getContentResolver().query(Uri.withAppendedPath(CONTENT_URI, newKey),
                        new String[]{"value"}, null, null, null);

                // Only the first row is read.
                if (cursor != null && cursor.moveToFirst()) {
                    returnValue = cursor.getInt(cursor.getColumnIndex("value"));
                }
            } else {
                returnValue = Settings.System.getInt(context.getContentResolver(), legacyKey);
            }
        } catch (Settings.SettingNotFoundException ex) {
            // A missing system setting is logged under legacyKey; every other failure, including
            // provider errors, is logged under newKey.
            Log.e(TAG, "Get " + legacyKey + " exception", ex);
        } catch (Exception ex) {
            Log.e(TAG, "Get " + newKey + " exception", ex);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * @return true if the ABC display feature is available for the current model
     */
    boolean isAbcEnabled() {
        // Only models outside the three listed cases consult the hardware fabric.
        switch (SMARTBuild.MODEL) {
            case iQH811:
                return !SMARTBuild.isPhantomSquirrel();
            case BSQ:
                return SettingsUtils.isColdRiver(context);
            case iQV811:
                return true;
            default:
                return Hardware.boolValue("display.abc.$status",
                        Legacy.fallback(false));
        }
    }

    /**
     * Checks whether WRITE_SETTINGS is granted to this package. The brightness, contrast,
     * proximity and timeout setters skip their write when it is absent.
     */
    private boolean hasWriteSettingsPermission() {
        boolean hasPermission = context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_SETTINGS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    String getHdmiSettingsApp() {
        return Hardware.nonNullStringValue("video.uncommon.hdmi_settings_app");
    }

    boolean hasHdmiSettingsApp() {
        // An empty value from the fabric means there is no HDMI settings app.
        return !getHdmiSettingsApp().isEmpty();
    }

    boolean isAutoBrightness() {
        // usesProviderFor always selects the provider for auto_brightness, so this reads the
        // provider boolean with a default of false and never reaches the SCREEN_BRIGHTNESS_MODE
        // fallback key.
        return readBooleanSetting("auto_brightness",
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                false);
    }

    boolean isAutoContrast() {
        // auto_contrast is also always read from the provider, and it defaults to true when it
        // cannot be read.
        boolean enabled = readBooleanSetting("auto_contrast",
                "auto_contrast",
                true);
        Log.d(TAG, "auto_contrast value - " + enabled);
        return enabled;
    }

        /**
         * Parses the value column with Boolean.parseBoolean, which gives true only for the text
         * true in any letter case. A present row holding 1, yes or null therefore reads false
         * rather than defaultReturn, while a missing row or any exception keeps defaultReturn.
         */
        private boolean readProviderBoolean(String key, boolean defaultReturn) {
        boolean returnValue = defaultReturn;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.withAppendedPath(CONTENT_URI, key), new String[]{"value"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                returnValue = Boolean.parseBoolean(value);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Get " + key + " exception", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * Errors from the update are logged and swallowed, so callers cannot tell whether the value
     * was stored.
     */
    private void writeProviderBoolean(String key, boolean value) {
        try {
            ContentValues values = new ContentValues();
            values.put("value", value);
            context.getContentResolver().update(Uri.withAppendedPath(CONTENT_URI, key), values, null, null);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to set key=" + key + " exception", ex);
        }
    }

    boolean isAutoSwitchToInputLobby() {
        // Always read from the provider, returning true when no value can be read.
        return readProviderBoolean("auto_switch_to_input_lobby", true);
    }

    boolean isHdmiCecEnabled() {
        // The hardware CEC default is used only when the provider row cannot be read.
        return readProviderBoolean("hdmi_cec_status", Hardware.boolValue("video.inputs.cec.default", Legacy.fallback(false)));
    }

    int getBrightness() {
        // Subtracts the model offset and clamps at zero. With offset 13, a stored 113 gives 100,
        // while a stored 5 or the default 0 gives 0.
        int value = readIntSetting("screen_brightness",
                Settings.System.SCREEN_BRIGHTNESS,
                0 )- brightnessOffset;

        return value >= 0 ? value:0;

    }

    int getContrast() {
        // Uses the same scheme with the fixed offset 13: a stored 63 gives 50, and anything below
        // 13 gives 0.
        int value = readIntSetting("screen_contrast",
                "screen_contrast",
                0) - CONTRAST_OFFSET;

        return value >= 0 ? value:0;
    }

    int getInactivityTimeoutMinutes() {
        // Stored in seconds with a default of 3600, which reads as 60 minutes. toMinutes
        // truncates, so 90 seconds reads as 1 minute.
        int seconds = readIntSetting("inactivity_timeout",
                "inactivity_timeout",
                60*60);
        return (int) TimeUnit.SECONDS.toMinutes(seconds);
    }

    int getProximityToOn(boolean hasProximity) {
        // The default depends on the caller: -1 when hasProximity is false, which lets
        // isAvailableOnDevice treat an unreadable value as absent, and 0 otherwise.
        return readIntSetting("proximity_to_on",
                "proximity_to_on",
                hasProximity ? 0 : -1);
    }

    int getHdmi1InputFormat() {
        // The null legacy key is never used because usesProviderFor sends every _input_format key
        // to the provider. The same holds for hdmi_output_res below.
        return readIntSetting("hdmi1_input_format", null, 0);
    }

    int getHdmi2InputFormat() {
        return readIntSetting("hdmi2_input_format", null, 0);
    }

    int getHdmi3InputFormat() {
        return readIntSetting("hdmi3_input_format", null, 0);
    }

    int getHdmiOutputRes() {
        return readIntSetting("hdmi_output_res", null, 0);
    }

    void setAutoContrast(boolean autoContrast) {
        // Only iQV811 writes anything; on other models the call has no effect. On iQV811 the
        // provider row is updated first, then ENABLE_DCR is broadcast to all users with the new
        // value. If the update throws, the broadcast is skipped, and any failure is logged at info
        // level.
        if (SettingsUtils.isModelIQV811()) {
            try {
                ContentValues values = new ContentValues();
                values.put("value", autoContrast);
                context.getContentResolver().update(Uri.withAppendedPath(CONTENT_URI, "auto_contrast"), values, null, null);

                Intent enableDCR = new Intent("com.norletor.intent.action.ENABLE_DCR");
                enableDCR.putExtra("enable_dcr", autoContrast);
                context.sendBroadcastAsUser(enableDCR, SMARTUserHandle.ALL);
            } catch (Exception ex) {
                Log.i(TAG, "Error setting AutoContrast: " + ex);
            }
        }
    }

    void setAutoBrightness(boolean autoBrightness) {
        // The provider row is always written. Scaler boards also mirror the value into
        // SCREEN_BRIGHTNESS_MODE as automatic or manual so that the system setting holds the same
        // state.
        ContentValues values = new ContentValues();
        values.put("value", autoBrightness);

        context.getContentResolver().update(Uri.withAppendedPath(CONTENT_URI, "auto_brightness"), values, null, null);
        if (SMARTBuild.MODEL.isScalerBoard()) {
            // also set legacy value
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, autoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    void setAutoSwitchToInputLobby(boolean autoSwitchToInputLobby) {
        writeProviderBoolean("auto_switch_to_input_lobby", autoSwitchToInputLobby);
    }

    /**
     * Sets the brightness value to a given value
     * @param value for the brightness, without the model offset
     */
    void setBrightness(int value) {

        // Adds the model offset before writing: setBrightness(100) stores 113 on models with
        // offset 13, and getBrightness turns it back into 100.
        if (hasWriteSettingsPermission()) {

            writeIntSetting("screen_brightness",
                    Settings.System.SCREEN_BRIGHTNESS,
                    value + brightnessOffset);
        } else {
            Log.e(TAG, "No WRITE_SETTINGS permission");
        }
    }

    /**
     * Sets the contrast value to a given value
     * @param value - the contrast value, without the contrast offset
     */
    void setContrast(int value) {

        // A check must be made to ensure we have the ability to write system settings.
        if (hasWriteSettingsPermission()) {

            // Stores 50 as 63. Without the permission, nothing is written and nothing is logged.
            writeIntSetting("screen_contrast",
                    "screen_contrast",
                    value + CONTRAST_OFFSET);
        }
    }

    void setHdmiCecStatus(boolean status) {
        writeProviderBoolean("hdmi_cec_status", status);
    }

    void setHdmi1InputFormat(int format) {
        // Negative formats are clamped to 0, so -3 is stored as 0. HDMI writes make no permission
        // check.
        format = format >= 0 ? format : 0;
        writeIntSetting("hdmi1_input_format", null, format);
    }

    void setHdmi2InputFormat(int format) {
        format = format >= 0 ? format : 0;
        writeIntSetting("hdmi2_input_format", null, format);
    }

    void setHdmi3InputFormat(int format) {
        format = format >= 0 ? format : 0;
        writeIntSetting("hdmi3_input_format", null, format);
    }

    void setHdmiOutputRes(int format) {
        format = format >= 0 ? format : 0;
        writeIntSetting("hdmi_output_res", null, format);
    }

    void setProximityToOn(boolean status) {
        if (hasWriteSettingsPermission()) {

            // Stored as 1 or 0, while getProximityToOn can also return its caller's default of -1
            // when nothing is stored.
            writeIntSetting("proximity_to_on",
                    "proximity_to_on",    // old system property
                    status ? 1 : 0);
        } else {
            Log.e(TAG, "No WRITE_SETTINGS permission");
        }
    }

    void setInactivityTimeout(int minutes) {
        if (hasWriteSettingsPermission()) {

            // Converted to seconds to match the getter: 5 minutes is stored as 300.
            minutes = (int) TimeUnit.MINUTES.toSeconds(minutes);
            writeIntSetting("inactivity_timeout",
                    "inactivity_timeout",
                    minutes);
        } else {
            Log.e(TAG, "No WRITE_SETTINGS permission");
        }
    }
}
