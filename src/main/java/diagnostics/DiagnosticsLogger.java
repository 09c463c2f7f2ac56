package diagnostics;

import android.util.Log;

/**
 * Logs the crash-report and breadcrumb steps to the system log.
 */
public final class DiagnosticsLogger {
    private static final String TAG = "Diagnostics";
    private static final DiagnosticsLogger LOGGER = new DiagnosticsLogger();

    public static DiagnosticsLogger getLogger() {
        return LOGGER;
    }

    private DiagnosticsLogger() {
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
