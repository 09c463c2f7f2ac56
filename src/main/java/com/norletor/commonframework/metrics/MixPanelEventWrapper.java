package com.norletor.commonframework.metrics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import app.analytics.MixpanelLogger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared. initializeCommonData must run before any method that reaches
 * eventManager, because the field stays null until then.
 */
public final class MixPanelEventWrapper {
    /**
     * A TAG for the class which is printed when logging informational messages
     */
    private static final String TAG = "MixPanelEventWrapper";

    /**
     * Store a boolean variable for indicating if build is a userdebug build
     */
    private static final boolean DEBUG = "userdebug".equals(Build.TYPE);

    /**
     * Store the elapsed time, in milliseconds, since boot of events that is send via this class object.<br>
     * This map is used for event duration.
     */
    private static Map<String /*EVENT NAME*/, Long /*Time in ms*/> timeEvents = new ArrayMap<>();

    /**
     * The event manager which provides the application properties and sends the events
     */
    private static EventManager eventManager;

    /**
     * The method appends the current time in milliseconds since the epoch (UTC).
     * @param props - The object in which the time will be append
     * @return true if time appended successfully or otherwise false
     */
    private static boolean appendCurrentTimestamp(JSONObject props) {
        // A failed put is only logged. generateEventData ignores the return value and sends the
        // event without a timestamp.
        try {
            // Set time as "utc"
            props.put("UTC Event Time", System.currentTimeMillis());
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property timestamp: ", e);
            return false;
        }
    }

    /**
     * The method encapsulates the event data for sending
     * @param eventName - The name of the event to be tracked
     * @param props     - The properties that should be registered for this event
     * @return a bundle with the event name and json format of the data.
     */
    private static Bundle generateEventData(String eventName, JSONObject props) {
        // props is changed in place. App properties are added first and then the timestamp, so a
        // caller key that equals an app property key or "UTC Event Time" is overwritten. The log
        // call comes first and sees only the caller's properties.
        MixpanelLogger.logTrackEvent(eventName, props);
        // Append application properties
        putAppProperties(props);

        // Append messaging time
        appendCurrentTimestamp(props);

        Bundle eventData = new Bundle();
        eventData.putString("event_name", eventName);
        // All properties travel as one JSON string under "json_to_string".
        eventData.putString("json_to_string", props.toString());

        return eventData;
    }

    /**
     * The method encapsulates the super property data for sending
     *
     * @param superProperties The {@link JSONObject} to be registered
     * @return a bundle with json format of the data.
     */
    private static Bundle generateSuperPropertyData(JSONObject superProperties) {
        Log.i(TAG, "Register super property: " + superProperties);

        Bundle superPropertyData = new Bundle();
        superPropertyData.putString("json_to_string", superProperties.toString());

        return superPropertyData;
    }

    /**
     * The method gets the duration in seconds of the event and removes its saved begin time
     *
     * @param eventName The name of the event as saved previously with the <code>trackTimeEvent</code> methods
     * @return the event duration in seconds, or if no begin time was saved, -1 on userdebug builds and 0 otherwise
     */
    private static long getEventDuration(String eventName) {
        // If no begin time was saved, the result is -1 on userdebug builds, a value no real
        // measurement produces, and 0 on other builds.
        long duration = DEBUG ? -1 : 0;
        if (timeEvents.containsKey(eventName)) {
            // remove makes each begin time usable once, so a second end call for the same name
            // falls back to the default above. elapsedRealtime is monotonic and counts deep sleep,
            // so wall-clock changes do not affect the result.
            long elapsed = SystemClock.elapsedRealtime() - timeEvents.remove(eventName);
            // The conversion truncates: 1999 ms gives 1 s, and anything under 1000 ms gives 0.
            duration = TimeUnit.MILLISECONDS.toSeconds(elapsed);
        }
        return duration;
    }

    /**
     * Initialization method.
     *
     * @param context The {@link Context} to be used for the method
     */
    public static void initializeCommonData(Context context) {
        // Only the application context is kept, so this static field does not hold the passed
        // Activity or Service. Calling this again replaces the manager.
        eventManager = EventManager.getInstance(context.getApplicationContext());
    }

    /**
     * The method gets the application properties by given key and put them into the "props" object
     * @param props -   The object in which the properties will be put
     */
    private static void putAppProperties(JSONObject props) {
        //First get application properties map from the event manager
        Log.d(TAG, "putAppProperties");
        Map<String, String> appProperties = eventManager.getAppProperties();
        // If the map is null, no app properties are added, but the event is still sent.
        if (null == appProperties) {
            Log.e(TAG, "Failed to put app properties -> applicationProperties is null");
            return;
        }
        //Iterate on the application properties map and assign values from it
        for (Map.Entry<String, String> appProperty : appProperties.entrySet()) {
            String key = appProperty.getKey();
            // Empty values are left out, so such a key is absent from the event rather than "".
            try {
                // if value is empty, we don't put it.
                if (!appProperty.getValue().isEmpty()) {
                    // Now put the value into props object
                    props.put(appProperty.getKey(), appProperty.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put app property for: " + key, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The method appends the duration of the event if it was saved (saveTimeEvent was invoked with correct event name before)
     * @param eventName The name of the event for which the duration should be added
     * @param props     The {@link JSONObject} in which the duration should be appended
     */
    private static void putDuration(String eventName, JSONObject props) {
        // Reading the duration also removes the stored begin time, even if the put below fails.
        try {
            // Check if there is corresponding time event saved
            // and calculate duration
            long duration = getEventDuration(eventName);

            // Append event duration in seconds
            props.put("Duration",  duration);
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property: ", e);
        }
    }

    /**
     * The method resisters new super property to be tracked with the events
     * @param context - The context for the event
     * @param superProperties - The super properties as JSONObject
     */
    public static void registerSuperProperty(Context context, JSONObject superProperties) {
        eventManager.registerSuperProperty(context, generateSuperPropertyData(superProperties));
    }

    /**
     * The method saves begin of time event "light".<br>
     * Event is saved only in local dictionary, Mix Panel don't know of any event until it is tracked
     * @param eventName - The name of the event without any parameters
     */
    private static void saveTimeEvent(String eventName) {
        // Begin times are keyed by event name only. A second begin for the same name overwrites
        // the first, and overlapping events with one name share one entry.
        timeEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * The method for enabling/disabling the MixPanel API calls.
     * @param enable If true, the MixPanel API will be used.
     */
    public static void setEnabled(boolean enable) {
        eventManager.setEnabled(enable);
    }

    /**
     * The method flushes the events of the event manager.
     *
     * @param context The {@link Context} for the call
     */
    public static void flush(Context context) {
        eventManager.flush();
    }

    /**
     * The method deregisters a previously register super property
     * @param context - The context for the event
     * @param superProperty - The super property name to be unregister
     */
    public static void unregisterSuperProperty(Context context, String superProperty) {
        eventManager.unregisterSuperProperty(context, superProperty);
    }

    /**
     * The method switches the event manager to testing mode
     */
    public static void setTesting() {
        eventManager.setTesting();
    }

    ////////////////////////////////////////
    // WITHOUT PARAMETERS

    /**
     * The method tracks event without any property.<br>
     * It is one time event - we don't need to measure the time of the event, so event will be sent only once
     * @param context - the context of the passed event.
     *                Note: If context is null - tracking is skipped
     * @param eventName - The name of the event without any parameters
     */
    public static void track(Context context, String eventName) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            JSONObject props = new JSONObject();
            eventManager.trackEvent(context, generateEventData(eventName, props));
        }
    }

    /**
     * The method tracks event without any property. Same as track(Context context, String eventName)
     * but string resource parameter is used instead string event name<br>
     * It is one time event - we don't need to measure the time of the event, so event will be sent only once
     * @param context - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param resId - The string resource id for the event name<br>
     */
    public static void track(Context context, int resId) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            String eventName = context.getString(resId);
            JSONObject props = new JSONObject();
            eventManager.trackEvent(context, generateEventData(eventName, props));
        }
    }

    ////////////////////////////////////////
    // WITH PARAMETERS

    /**
     * The method creates JSON object for the event properties from the passed pairs
     * and calls the track with string resource id and JSON object method
     * @param context   - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param resId - The string resource id for the event name<br>
     * @param eventPropertiesKeysAndValues - Pairs of the string resource id of the key name and the value
     */
    @SafeVarargs
    public static void track(Context context, int resId, Pair<Integer, Object>... eventPropertiesKeysAndValues) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            JSONObject props = new JSONObject();

            for (Pair<Integer, Object> pair : eventPropertiesKeysAndValues) {
                try {
                    // Keys are string resource ids resolved through the context, and values are
                    // put as given. A failing pair is logged and the remaining pairs are still
                    // added.
                    props.put(context.getString(pair.first), pair.second);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed append property: ", e);
                }
            }

            // Track event with JSON properties
            track(context, resId, props);
        }
    }

    /**
     * The method sends event.<br>
     * It is one time event - we don't need to measure the time of the event, so event will be sent only once
     * @param context   - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param resId - The string resource id for the event name
     * @param props     - The properties that should be sent in JSON
     */
    public static void track(Context context, int resId, JSONObject props) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            String eventName = context.getString(resId);
            eventManager.trackEvent(context, generateEventData(eventName, props));
        }
    }

    /**
     * The method sends event.<br>
     * it's time event - we don't know the time in advance so we have to call it twice on begin - track with default properties and on end - track with new properties
     * @param context   - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param resId   - The string resource for name of the event
     * @param isBegin - True - if event has just started, false - if event has ended
     */
    public static void trackTimeEvent(Context context, int resId, boolean isBegin) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            // On begin, only the time is saved locally and nothing is sent. The end call must
            // resolve to the same string for the duration to be found.
            String eventName = context.getString(resId);
            if (isBegin)
                saveTimeEvent(eventName);
            else {
                JSONObject props = new JSONObject();
                // Append duration
                putDuration(eventName, props);
                // Sent through the String overload, so the event carries only Duration plus app
                // properties and the timestamp.
                track(context, eventName, props);
            }
        }
    }

    /**
     * The method sends event.<br>
     * it's time event - we don't know the time in advance so we have to call it twice on begin - track with default properties and on end - track with new properties
     * @param context   - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param eventName - The name of the event
     * @param isBegin   - True - if event has just started, false - if event has ended
     */
    public static void trackTimeEvent(Context context, String eventName, boolean isBegin) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            if (isBegin) {
                saveTimeEvent(eventName);
            } else {
                JSONObject props = new JSONObject();
                // Append duration
                putDuration(eventName, props);
                track(context, eventName, props);
            }
        }
    }

    /**
     * The method sends event.<br>
     * it's time event - on begin only the begin time is saved, on end the event is tracked with its duration and the passed properties
     * @param context   - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param eventName - The name of the event
     * @param eventPropertiesKeysAndValues - Map with keys and values for the event, used when the event has ended
     * @param isBegin   - True - if event has just started, false - if event has ended
     */
    public static void trackTimeEvent(Context context, String eventName, Map<String, String> eventPropertiesKeysAndValues, boolean isBegin) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            if (isBegin) {
                saveTimeEvent(eventName);
            } else {
                JSONObject props = new JSONObject();
                // Append duration
                putDuration(eventName, props);
                // Duration is put before the map entries, so a map key "Duration" replaces the
                // measured value. The try wraps the whole loop, so the first failing put stops the
                // remaining entries; track with a Map skips only the failing one.
                try {
                    for (Map.Entry<String, String> pair : eventPropertiesKeysAndValues.entrySet()) {
                        props.put(pair.getKey(), pair.getValue());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed append property: ", e);
                }
                track(context, eventName, props);
            }
        }
    }

    /**
     * The method creates JSON object for the event properties from the passed properties map
     * and calls the track with event name and JSON object method
     * @param context   - the context of the send event.
     *                Note: If context is null - tracking is skipped
     * @param eventName - The name of the event
     * @param eventPropertiesKeysAndValues - Map with keys and values for the event
     */
    public static void track(Context context, String eventName, Map<String, String> eventPropertiesKeysAndValues) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            JSONObject props = new JSONObject();

            // Each entry is tried on its own, so one rejected entry does not drop the rest.
            for (Map.Entry<String, String> pair : eventPropertiesKeysAndValues.entrySet()) {
                try {
                    props.put(pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    Log.e(TAG, "Failed append property: ", e);
                }
            }

            // Track event with JSON properties
            track(context, eventName, props);
        }
    }

    /**
     * The method sends event.<br>
     * It is one time event - we don't need to measure the time of the event, so event will be sent only once
     * @param context - the context of the send event
     *                Note: If context is null - tracking is skipped
     * @param eventName - The name of the event
     * @param props - The properties that should be sent in JSON
     */
    public static void track(Context context, String eventName, JSONObject props) {
        if (context == null) {
            Log.e(TAG, "can not track for null context");
        } else {
            // Compile properties
            eventManager.trackEvent(context, generateEventData(eventName, props));
        }
    }

}
