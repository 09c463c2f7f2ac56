package com.norletor.commonframework.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SMARTBuild;
import android.util.Log;

import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.hardware.Hardware;

/**
 * Utility class to navigate to specific NFC pages.
 * 
 * <pre>
 * How to use example:
 * Example #1. Navigate to NFC Profile page.
 * Context context = this;
 * NfcUi.navigate(this, Screen.PROFILE);
 * 
 * Example #2. Navigate to NFC Setup page.
 * Context context = this;
 * NfcUi.navigate(this, Screen.NFC_SETUP);
 * 
 * Example #3. Show error Notification.
 * Context context = this;
 * // Can supply additional extra data to the error message if necessary.
 * // For example: error code or error_trace_id. For more info check constants declared in this class.
 * NfcUi.showError(this, "NFC Tag could not be created.", "NfcUi.CREATE_FAILED", null);
 * 
 * Example #4. Show warning Notification.
 * Context context = this;
 * NfcUi.showWarning(this, "The Tool setup is not complete yet. Please set it up through Setup activity.");
 * </pre>
 */
public final class NfcUi {

    private static final String TAG = "NfcUi";

    /**
     * List of all screen types.
     */
    public enum Screen {
        /**
         * Screens travel as ordinals in the intent extra, so sender and reader must share the same
         * order of constants. Reordering or inserting a constant changes which screen the other
         * side gets.
         */
        PROFILE, NFC_SETUP
    }
    
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_TRACE_ID = "error_trace_id";

    /**
     * Intent extra telling the notification UI service to show the message.
     */
    public static final String EXTRA_SHOW = "show";
    
    /**
     * Beta feature flag for NFC login.
     */
    public static final String BETA_FLAG_NFC_LOGIN = "nfc_login";
    
    /**
     * Intent extra signature for NFC Login screen types.
     */
    private static final String SCREEN_TYPE = "screen_type";
    
    private static final String SMART_NC_PKG = "com.norletor.smartnotificationui";
    private static final String SMART_NC_SERVICE_PATH = ".services.NotificationUIService";
    private static final String SMART_SIGN_IN_PKG = "com.norletor.smartsignin";
    private static final String SMART_SIGN_IN_SERVICE_PATH = ".nfc.core.UiService";

    /**
     * Returns NFC implementations list.
     * 
     * @return the list
     */
    public static Hardware.JsonArray getNfcImplementationsSupported() {
        // On models where isAMx() is true, JsonArray.NULL is returned instead of reading
        // "nfc.$impl".
        return SMARTBuild.MODEL.isAMx() ? Hardware.JsonArray.NULL : Hardware.arrayValue("nfc.$impl");
    }

    /**
     * Returns Screen from the {@link Intent} extras object.
     * 
     * @param intent the intent
     * @return null if intent does not contain {@link #SCREEN_TYPE} extra or entry is invalid
     */
    public static Screen getScreenTypeFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        
        // A missing extra gives -1, which matches no ordinal, so null is returned. Any
        // out-of-range number does the same.
        int screen = intent.getIntExtra(SCREEN_TYPE, -1);
        
        for (Screen s : Screen.values()) {
            if (s.ordinal() == screen) {
                return s;
            }
        }
        
        return null;
    }

    /**
     * Checks if the Android NFC implementation is supported on this device.
     * 
     * @return true if allow
     */
    public static boolean isAndroidNfcAllowed() {
        return isNfcImplementationSupported("android");
    }

    /**
     * Checks if the Android NFC implementation is supported on this device.
     * 
     * @param context the context
     * @return true if allow
     */
    public static boolean isAndroidNfcAllowed(Context context) {
        return isNfcImplementationSupported("android");
    }

    /**
     * @param context the context
     * @return true if the NFC feature should be shown, otherwise false.
     */
    public static boolean isFeatureAllowed(Context context) {
        // Display nfc Login page if: 
        // 1. There is Nfc beta-flag enabled
        // 2. The device supports an NFC implementation
        // 3. NFC and iQ are enabled in the settings
        if (!BetaFeatureHelper.isFeatureEnabled(context, BETA_FLAG_NFC_LOGIN) || getNfcImplementationsSupported().isEmpty()) {
            return false;
        }
        // Settings are read only after the beta flag and implementation checks pass. Both NFC and
        // iQ must be enabled.
        SMARTPersistenceSettings settings = new SMARTPersistenceSettings(context);
        return settings.isNfcEnabled() && settings.isIqEnabled();
    }

    /**
     * Checks if the Kansas NFC implementation is supported on this device.
     * 
     * @return true if allow
     */
    public static boolean isKansasNfcAllowed() {
        return isNfcImplementationSupported("kansas");
    }

    /**
     * Checks whether the implementation supported.
     * 
     * @param impl the impl
     * @return true, if is nfc implementation supported
     */
    private static boolean isNfcImplementationSupported(String impl) {
        for (Hardware.JsonValue val : getNfcImplementationsSupported()) {
            if (val == null) {
                continue;
            }
            // Exact, case-sensitive match against each non-null entry, such as "android" or
            // "kansas".
            if (impl.equals(val.asNonNullString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Navigates to specific Nfc screen.
     * 
     * @param context the context from which the navigation must occur.
     * @param screen the screen type
     */
    public static void navigate(Context context, Screen screen) {

        if (screen == null) {
            // Checked here because startService swallows every exception; without this check a
            // null screen would only be logged.
            throw new IllegalArgumentException("Screen type cannot be null!");
        }

        startService(context, screen);
    }

    /**
     * Shows error message notification.
     * 
     * @param context the context from which action is initiated
     * @param errorMessage the error message
     * @param errorCode error code
     * @param errorTraceId error trace id
     */
    public static void showError(Context context, String errorMessage, String errorCode, String errorTraceId) {
        if (errorMessage == null) {
            // The message is required, unlike the code and trace id. A null message throws before
            // the feature check runs.
            throw new IllegalArgumentException("Error message cannot be null!");
        }

        startServiceNC(context, errorMessage, errorCode, errorTraceId);
    }

    /**
     * Shows warning message notification.
     * 
     * @param context the context from which action is initiated
     * @param errorMessage the error message
     */
    public static void showWarning(Context context, String errorMessage) {
        if (errorMessage == null) {
            throw new IllegalArgumentException("Warning message cannot be null!");
        }

        startServiceNC(context, errorMessage, null, null);
    }

    private static void startService(Context context, Screen screen) {
        try {
            Intent i = new Intent();
            // The class name is the package plus the suffix, here
            // "com.norletor.smartsignin.nfc.core.UiService".
            i.setComponent(new ComponentName(SMART_SIGN_IN_PKG, SMART_SIGN_IN_PKG + SMART_SIGN_IN_SERVICE_PATH));
            i.putExtra(SCREEN_TYPE, screen.ordinal());
            Log.d(TAG, "Starting NFC UI service with " + screen.name() + "screen");
            // Any exception while starting is logged and swallowed, so navigate gives the caller
            // no sign of failure.
            context.startService(i);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to start NFC UI service: ", ex);
        }
    }

    private static void startServiceNC(Context context, String errorMessage, String errorCode, String errorTraceId) {

        // When the feature is not allowed, showError and showWarning return without showing or
        // logging anything. navigate has no such check.
        if (!isFeatureAllowed(context)) {
            return;
        }

        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName(SMART_NC_PKG, SMART_NC_PKG + SMART_NC_SERVICE_PATH));
            i.putExtra(EXTRA_SHOW, true);
            i.putExtra(ERROR_MESSAGE, errorMessage);
            // The code and trace id extras are set only when non-null.
            if (errorCode != null) {
                i.putExtra(ERROR_CODE, errorCode);
            }
            if (errorTraceId != null) {
                i.putExtra(ERROR_TRACE_ID, errorTraceId);
            }
            Log.d(TAG, "Starting NC UI service with an error or warning message: " + errorMessage);
            context.startService(i);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to start NC UI service: ", ex);
        }
    }

    private NfcUi() {
    }
}
