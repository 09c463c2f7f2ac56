/*
 * Holds a relay receiver and a set of allowed event names, and subscribes a FilteredListener that
 * reads both fields to decide what to forward and where.
 */
package eventlog;

import analytics.AnalyticsHub;
import relay.MessageRelay;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards events whose names are in the allowed set.
 */
public final class FilteredEventForwarder {

    MessageRelay.Receiver bridge;
    Set<String> allowedEvents;
    private AnalyticsHub analytics;
    private FilteredListener listener;

    public FilteredEventForwarder(AnalyticsHub analytics, MessageRelay.Receiver bridge) {
        this.bridge = bridge;
        this.analytics = analytics;
        this.listener = new FilteredListener(this);
        this.analytics.registerListener(this.listener);
        // Starts empty, and FilteredListener drops every event whose name is not in this set.
        this.allowedEvents = new HashSet();
    }
}
