package app.analytics;

import android.util.Log;

import org.json.JSONObject;

/**
 * A wrapper class to separate logging of MixPanel events.
 */
public final class MixpanelLogger {
    /**
     * Logs a MixPanel event.
     * @param eventName Event name
     * @param properties Properties
     */
    public static void logTrackEvent(String eventName, JSONObject properties) {
        String log = "Track MixPanel event: " + eventName;
        String message = "\nWith Properties: ";
        // The properties suffix is added only when the object has at least one entry, so empty
        // events log just the name.
        log += properties.length() == 0 ? "" : message + properties.toString();
        Log.i("MixpanelWrapper", log);
    }
}
