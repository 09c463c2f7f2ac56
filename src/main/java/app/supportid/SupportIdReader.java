/*
 * Reads one support ID string from a settings content provider and falls back to "Unknown" when
 * nothing usable comes back. Only the first row is read: column 0 must equal the expected name,
 * and column 1 then holds the value. The cursor is closed in finally whether the query succeeds or
 * throws.
 */
package app.supportid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Retrieves the support ID of the device.
 */
public class SupportIdReader {
    private static final Uri SETTINGS_URI = Uri.parse("content://com.android.providers.smartsettings");
    private static final Uri SUPPORT_ID_URI = Uri.withAppendedPath(SETTINGS_URI, "supprot_id");

    /**
     * Gets the support id of the device
     *
     * @param context the context
     * @return the support id of the device
     */
    public static String readSupportId(Context context) {
        String supportId = "Unknown";
        Cursor cursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(SUPPORT_ID_URI, null, null, null, null);

            // A null cursor or one with no rows leaves the default "Unknown".
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                if ("supprot_id".equals(cursor.getString(0))) {
                    supportId = cursor.getString(1);
                }
            }
        } catch (IllegalArgumentException e) {
            // A query that throws IllegalArgumentException is only logged, and the default value
            // is returned; other exceptions propagate.
            Log.e("BoardConfiguration", "Couldn't query uri: " + SUPPORT_ID_URI);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return supportId;
    }
}
