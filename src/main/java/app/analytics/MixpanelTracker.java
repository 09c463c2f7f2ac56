package app.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.norletor.commonframework.metrics.EventManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper. initialize must run before trackEvent, because trackEvent and putAppProperties
 * dereference eventManager.
 */
public final class MixpanelTracker {
    private static final String TAG = "MixpanelWrapper";
    private static EventManager eventManager;

    private static Map<String, Long> lastEventTimes = new ArrayMap<>();
    private static final boolean isUserDebug = "userdebug".equals(Build.TYPE);

   /**
     * Appends timestamp to the Mixpanel properties.
     * @param p: properties to append the timestamp to
     * @return boolean indicating success/failure.
     */
    private static boolean appendTimestamp(JSONObject p){
        // JSONObject.put replaces any caller value under this key. The value is epoch
        // milliseconds.
        final String UTC_EVENT_TIME_KEY = "UTC Event Time";
        try {
            p.put(UTC_EVENT_TIME_KEY, System.currentTimeMillis());
            return true;
        }catch(JSONException e){
            Log.e(TAG, "Failed append property timestamp: ", e);
            return false;
        }
    }

    /**
     * Logs before the common properties and timestamp are added, so the log shows only the
     * caller's properties. Mutates the given object in place.
     */
    private static Bundle buildEventBundle(final String eventName, final JSONObject mixpanelProperties) {

        MixpanelLogger.logTrackEvent(eventName, mixpanelProperties);

        // common properties
        putAppProperties(mixpanelProperties);

        // Added last, so it overrides an app property with the same key. Its result is ignored: on
        // failure the event is still sent without a timestamp.
        appendTimestamp(mixpanelProperties);

        Bundle messageData = new Bundle();
        messageData.putString("event_name", eventName);
        // Properties are sent as a JSON string, so later changes to the object do not reach this
        // event.
        messageData.putString("json_to_string", mixpanelProperties.toString());
        return messageData;
    }

    /**
     * Initializes the tracker
     */
    public static void initialize(Context context) {
        // The application context outlives any Activity that calls this.
        eventManager = EventManager.getInstance(context.getApplicationContext());
    }


    /**
     * Puts the non-empty application properties of the event manager into the given mixpanel properties.
     */
    private static void putAppProperties(JSONObject p) {
        Log.d(TAG,"putAppProperties");

        // App properties overwrite caller properties with the same key. Empty values are skipped
        // so they do not replace caller values.
        Map<String, String> applicationProperties = eventManager.getAppProperties();
        if(applicationProperties == null) {
            Log.e(TAG,"Failed to put app properties -> applicationProperties is null");
            return;
        }
        for (Map.Entry<String, String> entry : applicationProperties.entrySet()) {
            String key = entry.getKey();
            try {
                String value = entry.getValue();
                if (!value.isEmpty()) {
                    p.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put app property for: " + key, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Track events using the mixpanelProperties
     * @param eventId ID of the event to track
     * @param mixpanelProperties JSON object with mixpanel properties
     */
    public static void trackEvent(final Context context, final int eventId, final JSONObject mixpanelProperties) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        // getString throws Resources.NotFoundException for an unknown id, and nothing here catches
        // it.
        String eventName = context.getString(eventId);
        eventManager.trackEvent(context, buildEventBundle(eventName, mixpanelProperties));
    }

    /**
     * Track events using eventId and properties.
     * @param context context used to resolve the string resources
     * @param eventId the id of the event to track
     * @param properties pairs of property name resource id and property value
     */
    @SafeVarargs
    public static void trackEventWithProperties(final Context context,
                                                final int eventId,
                                                final Pair<Integer, Object>... properties)  {
        // A null context returns before any property is resolved, so no event is sent.
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }
        JSONObject mixpanelProperties = new JSONObject();
        for (Pair<Integer, Object> property : properties) {
            try {
                // Each pair's first is a string resource id used as the key, so a later pair with
                // the same key wins. A null value removes the key instead of storing it. A failing
                // pair is logged and skipped, and the rest are still sent.
                mixpanelProperties.put(context.getString(property.first), property.second);
            } catch (JSONException e) {
                Log.e(TAG, "Failed append property: ", e);
            }
        }
        trackEvent(context, eventId, mixpanelProperties);
    }

}
