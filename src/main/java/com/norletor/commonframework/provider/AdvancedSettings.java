/*
 * Static accessors for settings held by a content provider. Each field key is appended to the
 * provider's base URI. A read queries that URI and takes the "value" column of the first row, and
 * a write sends an update whose ContentValues holds the key and the new value. Typed getters and
 * setters delegate to private read and update helpers for strings, ints and booleans. These return
 * the caller's default, or false, when the provider path raises IllegalArgumentException. The
 * sensitive-bugreport flag and the old Mixpanel user id use Settings.Global instead of the
 * provider.
 */
package com.norletor.commonframework.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public final class AdvancedSettings {
	
	private static final String TAG = "AdvancedSettings";
    private static final boolean DEBUG = false;

    /**
     * Every field gets its own URI by appending its key to this base in buildFieldUri.
     */
    private static final Uri BASE_URI = Uri.parse(
            "content://smart.settings.advanced.AdvancedSettingsProvider");

    // Fields
    public static final String FIELD_RESTORE_LAUNCHER_IQ_PRO    = "launcher_pro_restore_key";
    public static final String FIELD_RESET_BROWSER              = "browser_reset_key";
    public static final String FIELD_RESET_OTHER_APPS           = "other_app_reset_key";
    /**
     * Each key string is both a path segment of its URI and the ContentValues key, so editing a
     * key's text points reads and writes at a different entry.
     */
    public static final String FIELD_ENABLE_SHARED_WHITEBOARD   = "Enable Shared Whiteboard";
    public static final String FIELD_COLLECT_SENSITIVE_BUGREPORT= "Collect sensitive bugreport";
    public static final String FIELD_SELECTED_UPDATE_CHANNEL    = "Channel";
    public static final String FIELD_SMALL_UPDATE_DIALOG_DELAY  = "Small update dialog delay";
    public static final String FIELD_SHORT_UPDATE_TESTING       = "Short Update Testing Mode";
    public static final String FIELD_ENABLE_ALPHA_CHANNEL       = "Enable alpha channel";
    public static final String FIELD_ALLOW_MANUAL_APPS_INSTALLATION = "Allow manual installation of apps";
    public static final String FIELD_CLEAN_UP_POLICY            = "board_reset_policy_key";
    public static final String FIELD_SHOW_ALL_APPS              = "Show all installed apps in apps library";
    public static final String FIELD_BOARD_NAME                 = "Board name";
    public static final String FIELD_COUNTRY                    = "Country";
    public static final String FIELD_SPOTLIGHT_ENABLED_KEY      = "spotlight_enabled";
    public static final String FIELD_MAGIC_PEN_ENABLED_KEY      = "magic_pen_enabled";
    public static final String FIELD_SHARE_DATA_USAGE           = "kapp_share_usage_data";
    public static final String FIELD_CHROMIUM_FULLSCREEN_VIDEO  = "chromium_fullscreen_video";
    public static final String FIELD_WHITEBOARD_LIBRARY_STATE   = "Enable library";
    public static final String FIELD_MIXPANEL_TOKEN             = "Mixpanel repo";
    public static final String FIELD_MIXPANEL_USER_ID           = "Mixpanel Userid";
    public static final String FIELD_WEBSERVICE_SUBDOMAIN       = "Set webservice subdomain";
    /**
     * Read only by getOldMixpanelUserId, from Settings.Global rather than the provider.
     */
    private static final String MIXPANEL_OLD_USER_ID            = "Old Mixpanel Userid";

    public static final String LOBBY_SETTING_RETENTION_POLICY = "Retention policy";

    // Cleanup policy values
    public static final int CLEANUP_POLICY_MANUALLY = -1;
    /**
     * Special cleanup policy values, both negative; setCleanupPolicy stores any int without
     * checking it against them.
     */
    public static final int CLEANUP_POLICY_DISABLED = -2;

    // Boards name constraints
    public static final int MAX_BOARD_NAME_LENGTH = 32;
    public static final int MIN_BOARD_NAME_LENGTH = 1;

    /**
     * Accepts lengths 1 to 32 inclusive, counted in UTF-16 chars; null, "" and a 33-character name
     * all fail.
     */
    public static boolean isValidBoardName(String name) {
        return name != null && name.length() >= MIN_BOARD_NAME_LENGTH && name.length() <= MAX_BOARD_NAME_LENGTH;
    }

    public static String getBoardName(Context context, String defaultValue) {
        return readValue(context, FIELD_BOARD_NAME, defaultValue);
    }

    /**
     * An invalid name is refused before any provider call, so false means either a bad name or a
     * failed update.
     */
    public static boolean setBoardName(Context context, String boardName) {
        if (isValidBoardName(boardName)) {
            return updateValue(context, FIELD_BOARD_NAME, boardName);
        }

        return false;
    }
    
    /**
     * readValue returns whatever text the cursor holds, which can be empty or null; both are
     * replaced by defaultValue here.
     */
    public static String getCountry(Context context, String defaultValue) {
    	String country = readValue(context, FIELD_COUNTRY, defaultValue);
    	if(!TextUtils.isEmpty(country)) {
    		return country;
    	}
        return defaultValue;
    }

    public static boolean setCountry(Context context, String country) {
        return updateValue(context, FIELD_COUNTRY, country);
    }

    public static int getCleanupPolicy(Context context, int defaultValue) {
        return readIntValue(context, FIELD_CLEAN_UP_POLICY, defaultValue);
    }

    public static boolean setCleanupPolicy(Context context, int policy) {
        return updateIntValue(context, FIELD_CLEAN_UP_POLICY, policy);
    }

    public static boolean isShareDataUsageEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SHARE_DATA_USAGE, defaultValue);
    }

    public static boolean setShareDataUsageEnabled(Context context, boolean allow) {
        return updateValue(context, FIELD_SHARE_DATA_USAGE, allow);
    }

    public static boolean isAllAppsInLibraryShown(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SHOW_ALL_APPS, defaultValue);
    }

    public static boolean setShowAllAppsInLibrary(Context context, boolean allShown) {
        return updateValue(context, FIELD_SHOW_ALL_APPS, allShown);
    }

    /**
     * Writes the flag that isManualAppsInstallationAllowed reads back.
     */
    public static boolean allowManualAppsInstallation(Context context, boolean allow) {
        return updateValue(context, FIELD_ALLOW_MANUAL_APPS_INSTALLATION, allow);
    }

    public static boolean isManualAppsInstallationAllowed(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_ALLOW_MANUAL_APPS_INSTALLATION, defaultValue);
    }

    public static boolean isUpdateAlphaChannelEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_ENABLE_ALPHA_CHANNEL, defaultValue);
    }

    /**
     * Stored as an int through updateIntValue and read back by parsing its string form in
     * readIntValue; a stored value that is not a number reads as the default.
     */
    public static boolean setSelectedUpdateChannel(Context context, int channel) {
        return updateIntValue(context, FIELD_SELECTED_UPDATE_CHANNEL, channel);
    }

    public static int getSelectedUpdateChannel(Context context, int defaultValue) {
        return readIntValue(context, FIELD_SELECTED_UPDATE_CHANNEL, defaultValue);
    }

    public static int getSmallUpdateDialogDelay(Context context, int defaultValue) {
        return readIntValue(context, FIELD_SMALL_UPDATE_DIALOG_DELAY, defaultValue);
    }

    public static boolean isShortUpdateTestingEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SHORT_UPDATE_TESTING, defaultValue);
    }

    /**
     * Only a stored 1 counts as true, so 2 reads as false; when the setting is absent,
     * defaultValue is mapped to 1 or 0 first.
     */
    public static boolean isCollectSensitiveBugreport(Context context, boolean defaultValue) {
        int valueInInt = Settings.Global.getInt(context.getContentResolver(),
                                                FIELD_COLLECT_SENSITIVE_BUGREPORT,
                                                defaultValue ? 1 : 0);
        return valueInInt == 1;
    }

    /**
     * Returns the result of Settings.Global.putInt directly, unlike the provider-backed setters.
     */
    public static boolean setCollectSensitiveBugreport(Context context, boolean enable) {
        return Settings.Global.putInt(context.getContentResolver(),
                                      FIELD_COLLECT_SENSITIVE_BUGREPORT,
                                      enable ? 1 : 0);
    }

    public static boolean isRestoreLauncherIqPro(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_RESTORE_LAUNCHER_IQ_PRO, defaultValue);
    }

    public static boolean setRestoreLauncherIqPro(Context context, boolean restore) {
        return updateValue(context, FIELD_RESTORE_LAUNCHER_IQ_PRO, restore);
    }

    public static boolean isResetBrowser(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_RESET_BROWSER, defaultValue);
    }

    public static boolean setResetBrowser(Context context, boolean restore) {
        return updateValue(context, FIELD_RESET_BROWSER, restore);
    }

    public static boolean isResetOtherApps(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_RESET_OTHER_APPS, defaultValue);
    }

    public static boolean setResetOtherApps(Context context, boolean reset) {
        return updateValue(context, FIELD_RESET_OTHER_APPS, reset);
    }

    public static boolean isSharedWhiteboardEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_ENABLE_SHARED_WHITEBOARD, defaultValue);
    }

    public static boolean setSharedWhiteboardEnabled(Context context, boolean enable) {
        return updateValue(context, FIELD_ENABLE_SHARED_WHITEBOARD, enable);
    }

    public static boolean getSpotlightEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_SPOTLIGHT_ENABLED_KEY, defaultValue);
    }

    public static boolean setSpotlightEnabled(Context context, boolean enable) {
        return updateValue(context, FIELD_SPOTLIGHT_ENABLED_KEY, enable);
    }

    public static boolean getMagicPenEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_MAGIC_PEN_ENABLED_KEY, defaultValue);
    }

    public static boolean setMagicPenEnabled(Context context, boolean enable) {
        return updateValue(context, FIELD_MAGIC_PEN_ENABLED_KEY, enable);
    }

    public static boolean isWhiteboardLibraryEnabled(Context context, boolean defaultValue) {
        return readBoolValue(context, FIELD_WHITEBOARD_LIBRARY_STATE, defaultValue);
    }

    public static boolean setWhiteboardLibraryEnabled(Context context, boolean enable) {
        return updateValue(context, FIELD_WHITEBOARD_LIBRARY_STATE, enable);
    }

    public static String getMixpanelToken(Context context, String defaultValue) {
        return readValue(context, FIELD_MIXPANEL_TOKEN, defaultValue);
    }

    public static String getMixpanelUserId(Context context, String defaultValue) {
        return readValue(context, FIELD_MIXPANEL_USER_ID, defaultValue);
    }

    public static String getWebserviceSubdomain(Context context, String defaultValue) {
        return readValue(context, FIELD_WEBSERVICE_SUBDOMAIN, defaultValue);
    }

    /**
     * Converts any value with String.valueOf, so true is stored as "true" and 5 as "5", which is
     * what readBoolValue and readIntValue later parse. The result reports only whether an
     * IllegalArgumentException was raised; the row count from update is not examined.
     */
    private static boolean updateValue(Context context, String fieldKey, Object value) {
        boolean isSucceeded = true;

        try {
            ContentValues values = new ContentValues();
            values.put(fieldKey, String.valueOf(value));

            Uri fieldUri = buildFieldUri(fieldKey);
            // Where clause and arguments are null because the URI alone selects the field.
            context.getContentResolver().update(fieldUri, values, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed update value key: " + fieldKey, e);
            isSucceeded = false;
        }

        return isSucceeded;
    }

    /**
     * Like updateValue, but puts the int itself into ContentValues instead of its string form.
     */
    private static boolean updateIntValue(Context context, String fieldKey, int value) {
        boolean isSucceeded = true;

        try {
            ContentValues values = new ContentValues();
            values.put(fieldKey, value);

            Uri fieldUri = buildFieldUri(fieldKey);
            context.getContentResolver().update(fieldUri, values, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed update value key: " + fieldKey, e);
            isSucceeded = false;
        }

        return isSucceeded;
    }

    /**
     * Starts from defaultValue and changes it only when a first row exists and has a "value"
     * column. In that case only the exact string "true" gives true; "TRUE", "1" or null give
     * false, not the default.
     */
    private static boolean readBoolValue(Context context,
                                         String fieldKey,
                                         boolean defaultValue) {
        boolean isEnabled = defaultValue;
        Cursor cursor = null;

        try {
            Uri fieldUri = buildFieldUri(fieldKey);
            cursor = context.getContentResolver().query(fieldUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex("value");
                if (col >= 0) {
                    isEnabled = "true".equals(cursor.getString(col));
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read value key: " + fieldKey, e);
        } finally {
            // Closes the cursor on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return isEnabled;
    }

    /**
     * A stored null is returned as null rather than replaced by defaultValue; getCountry handles
     * that case itself.
     */
    private static String readValue(Context context,
                                                  String fieldKey,
                                                  String defaultValue) {
        String value = defaultValue;
        Cursor cursor = null;

        try {
            Uri fieldUri = buildFieldUri(fieldKey);
            cursor = context.getContentResolver().query(fieldUri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex("value");
                if (col >= 0) {
                    value = cursor.getString(col);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed read value key: " + fieldKey, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    private static int readIntValue(Context context,
                                                  String fieldKey,
                                                  int defaultValue) {
		int value = defaultValue;
		Cursor cursor = null;

		try {
			Uri fieldUri = buildFieldUri(fieldKey);
			cursor = context.getContentResolver().query(fieldUri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int col = cursor.getColumnIndex("value");
				if (col >= 0) {
					// Integer.parseInt throws NumberFormatException, a subclass of
					// IllegalArgumentException, for text such as "abc" or null, so such entries
					// are logged and the default is returned.
					value = Integer.parseInt(cursor.getString(col));
				}
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Failed read value key: " + fieldKey, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return value;
    }

    public static String getOldMixpanelUserId(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Settings.Global.getString gives null when this key has never been set.
        return Settings.Global.getString(resolver, MIXPANEL_OLD_USER_ID);
    }

    /**
     * Returns the retention policy of the lobby screen.
     * @param context context
     * @return days count, or an empty string if no value is stored.
     */
    public static String getRetentionPolicyDays(Context context) {
        // The stored text is returned unparsed, and a provider error also yields the empty
        // default.
        return readValue(context, LOBBY_SETTING_RETENTION_POLICY, "");
    }

	/**
	 * Builds the per-field URI used by every provider read and write here: BASE_URI followed by
	 * the key as one more path segment.
	 */
	public static Uri buildFieldUri(String fieldKey) {
		return Uri.withAppendedPath(BASE_URI, fieldKey);
	}
}
