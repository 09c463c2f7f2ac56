/*
 * Tests what EventForwarder and FilteredEventForwarder pass on from an AnalyticsHub. Each delivery
 * is recorded as a string so a whole run can be compared at once.
 */
package eventlog;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.AnalyticsHub;

@RunWith(RobolectricTestRunner.class)
public class EventForwarderTest {
    private final List<String> delivered = new ArrayList<>();

    /**
     * Code 3 records the event name and the params' "p" value, and any other code records the
     * message's "events" string.
     */
    private void deliver(int code, Bundle message) {
        delivered.add(code + ":" + (code == 3 ? message.getString("name") + "/"
                + message.getBundle("params").getString("p") : message.getString("events")));
    }

    @Test
    public void forwardsNamedEventsButNotCrashOrReservedOnes() {
        AnalyticsHub hub = new AnalyticsHub();
        new EventForwarder(hub, this::deliver);
        Bundle params = new Bundle();
        params.putString("p", "v");
        hub.logEvent("app", "opened", params);
        hub.logEvent("crash", "opened", params);
        hub.logEvent(null, "opened", params);
        hub.logEvent("app", "_internal", params);
        // Only the named event from the "app" origin arrives, while the crash origin, the null
        // origin and the underscore-prefixed name are all dropped.
        assertEquals(List.of("3:opened/v"), delivered);
    }

    @Test
    public void filteredForwarderPassesOnlyAllowedEvents() {
        AnalyticsHub hub = new AnalyticsHub();
        FilteredEventForwarder forwarder = new FilteredEventForwarder(hub, this::deliver);
        // Logged before any name is allowed, so it is not delivered.
        hub.logEvent("app", "opened", null);
        forwarder.allowedEvents.add("opened");
        forwarder.allowedEvents.add("_ae");
        hub.logEvent("app", "opened", null);
        hub.logEvent("crash", "_ae", null);
        hub.logEvent("app", "closed", null);
        // "_ae" is delivered as "ae", without its underscore, even though it came from the crash
        // origin, and "closed" is not allowed.
        assertEquals(List.of("2:opened", "2:ae"), delivered);
    }
}
