// Stand-in for the display's analytics service client (EventManager): hands each event to the service by broadcast.
package com.norletor.commonframework.metrics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventManager {
    public static final String ACTION_TRACK_EVENT = "com.norletor.metrics.action.TRACK_EVENT";
    public static final String ACTION_FLUSH = "com.norletor.metrics.action.FLUSH";
    public static final String EXTRA_SUPER_PROPERTIES = "super_properties";
    public static final String EXTRA_TESTING = "testing";

    private static final String TAG = "EventManager";
    private static EventManager sInstance;

    private final Context mContext;
    private final Map<String, String> mAppProperties = new ArrayMap<>();
    private JSONObject mSuperProperties = new JSONObject();
    private boolean mEnabled = true;
    private boolean mTesting;

    private EventManager(Context context) {
        mContext = context;
        mAppProperties.put("App Package", context.getPackageName());
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No package info: " + e);
        }
        mAppProperties.put("App Version", version == null ? "" : version);
        mAppProperties.put("Model", Build.MODEL);
        mAppProperties.put("OS Version", Build.VERSION.RELEASE);
    }

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public Map<String, String> getAppProperties() {
        return mAppProperties;
    }

    /** data holds the properties as JSON under "json_to_string"; they are added to every later event. */
    public synchronized void registerSuperProperty(Context context, Bundle data) {
        try {
            JSONObject props = new JSONObject(data.getString("json_to_string", "{}"));
            for (java.util.Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mSuperProperties.put(key, props.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Bad super property: ", e);
        }
    }

    public synchronized void unregisterSuperProperty(Context context, String superProperty) {
        mSuperProperties.remove(superProperty);
    }

    public synchronized void setEnabled(boolean enable) {
        mEnabled = enable;
    }

    public synchronized void setTesting() {
        mTesting = true;
    }

    /** data holds "event_name" and the properties as JSON under "json_to_string". */
    public synchronized void trackEvent(Context context, Bundle data) {
        if (!mEnabled) {
            return;
        }
        Intent intent = new Intent(ACTION_TRACK_EVENT);
        intent.putExtras(data);
        intent.putExtra(EXTRA_SUPER_PROPERTIES, mSuperProperties.toString());
        intent.putExtra(EXTRA_TESTING, mTesting);
        context.sendBroadcast(intent);
    }

    public synchronized void flush() {
        if (mEnabled) {
            mContext.sendBroadcast(new Intent(ACTION_FLUSH));
        }
    }
}
