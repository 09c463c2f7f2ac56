package util;

import android.content.ContentProviderClient;
import android.content.Context;

/**
 * Tells whether this device serves the display settings provider, which then holds the display
 * values instead of Settings.System.
 */
public final class ProviderSupport {
    private static final String DISPLAY_AUTHORITY = "com.norletor.settingsprovider.display";

    private ProviderSupport() {
    }

    public static boolean isSupported(Context context) {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(DISPLAY_AUTHORITY);
        if (client == null) {
            return false;
        }
        client.close();
        return true;
    }
}
