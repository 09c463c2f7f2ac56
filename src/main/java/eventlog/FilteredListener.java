/*
 * Drops events whose name is not in its forwarder's allowedEvents set, and for the rest delivers a
 * bundle holding an entry built by EventNames to the forwarder's bridge with code 2.
 */
package eventlog;

import android.os.Bundle;

import analytics.AnalyticsHub;

/**
 * Simple Event listener for filtered events.
 */
final class FilteredListener implements AnalyticsHub.EventListener {
    private final FilteredEventForwarder filter;

    public FilteredListener(FilteredEventForwarder filter) {
        this.filter = filter;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampMillis) {
        if (!this.filter.allowedEvents.contains(name)) {
            return;
        }

        Bundle message = new Bundle();
        message.putString("events", EventNames.toEventsEntry(name));
        this.filter.bridge.deliver(2, message);
    }
}
