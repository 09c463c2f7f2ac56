/*
 * Checks the analytics wrapper by reading the broadcasts it sends. lastEvent takes the newest
 * broadcast from Robolectric's shadow application, checks its action and event name, and parses
 * its JSON properties. initializeCommonData runs first, so later events carry common properties
 * such as App Package and UTC Event Time.
 */
package com.norletor.commonframework.metrics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mixpanel events as handed to the analytics service. */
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
        // The clock moves 2500 ms, and the duration is reported in whole seconds: 2.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 2500);
        MixPanelEventWrapper.trackTimeEvent(app, "Session", false);
        assertEquals(2, lastEvent("Session").getLong("Duration"));
        // A second stop with no new start reports 0.
        MixPanelEventWrapper.trackTimeEvent(app, "Session", false);
        assertEquals(0, lastEvent("Session").getLong("Duration"));

        int count = shadowOf(app).getBroadcastIntents().size();
        // A null context and a disabled wrapper send nothing, so the count stays unchanged.
        // Tracking is re-enabled before the check, so later tests still send.
        MixPanelEventWrapper.track(null, "Ignored");
        MixPanelEventWrapper.setEnabled(false);
        MixPanelEventWrapper.track(app, "Off");
        MixPanelEventWrapper.setEnabled(true);
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }
}
