package com.norletor.commonframework.metrics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;

import com.norletor.commonframework.util.ScreenShare;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mixpanel events as handed to the analytics service, and the screen-share launch. */
@RunWith(RobolectricTestRunner.class)
public class MetricsAndScreenShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private JSONObject lastEvent(String name) throws Exception {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent event = sent.get(sent.size() - 1);
        assertEquals(EventManager.ACTION_TRACK_EVENT, event.getAction());
        assertEquals(name, event.getStringExtra("event_name"));
        return new JSONObject(event.getStringExtra("json_to_string"));
    }

    @Test
    public void wrapperBuildsEvents() throws Exception {
        MixPanelEventWrapper.initializeCommonData(app);
        MixPanelEventWrapper.track(app, "Opened", Map.of("Screen", "Display"));
        JSONObject props = lastEvent("Opened");
        assertEquals("Display", props.getString("Screen"));
        assertEquals(app.getPackageName(), props.getString("App Package"));
        assertTrue(props.has("UTC Event Time"));

        MixPanelEventWrapper.trackTimeEvent(app, "Session", true);
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 2500);
        MixPanelEventWrapper.trackTimeEvent(app, "Session", false);
        assertEquals(2, lastEvent("Session").getLong("Duration"));
        MixPanelEventWrapper.trackTimeEvent(app, "Session", false);
        assertEquals(0, lastEvent("Session").getLong("Duration"));

        int count = shadowOf(app).getBroadcastIntents().size();
        MixPanelEventWrapper.track(null, "Ignored");
        MixPanelEventWrapper.setEnabled(false);
        MixPanelEventWrapper.track(app, "Off");
        MixPanelEventWrapper.setEnabled(true);
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void screenShareLaunchesSelectedApp() {
        ScreenShare.openScreenShare(app, false);
        assertNull(shadowOf(app).getNextStartedActivity());

        String pkg = "com.norletor.smartscreencast";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        ScreenShare.openScreenShare(app, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(pkg, started.getComponent().getPackageName());
        Intent switched = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(pkg, switched.getStringExtra("com.android.systemui.channels.SWITCHAPP"));

        Settings.Global.putString(app.getContentResolver(), "SelectedPackage", "com.other");
        ScreenShare.openScreenShare(app, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
