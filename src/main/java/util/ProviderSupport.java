package util;

import android.content.Context;

/**
 * Tells whether this device carries the display settings provider, which then holds the display
 * values instead of Settings.System.
 */
public final class ProviderSupport {
    private static final String DISPLAY_AUTHORITY = "com.norletor.settingsprovider.display";

    private ProviderSupport() {
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().resolveContentProvider(DISPLAY_AUTHORITY, 0) != null;
    }
}
