/*
 * Subscribes a ParamsListener to the given AnalyticsHub when constructed, and holds the relay
 * receiver that the listener delivers forwarded events to.
 */
package eventlog;

import analytics.AnalyticsHub;
import relay.MessageRelay;

/**
 * Forwards non-crash events together with their parameters.
 */
public final class EventForwarder {
    private AnalyticsHub analytics;
    private ParamsListener listener;
    MessageRelay.Receiver bridge;

    public EventForwarder(AnalyticsHub analytics, MessageRelay.Receiver bridge) {
        this.bridge = bridge;
        this.analytics = analytics;
        this.listener = new ParamsListener(this);
        this.analytics.registerListener(this.listener);
    }
}
