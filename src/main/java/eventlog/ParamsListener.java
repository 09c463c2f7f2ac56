/*
 * Forwards each event whose origin is non-null, is not "crash" and whose name
 * EventNames.isForwardable accepts, packing the name, the timestamp and the params bundle into a
 * message delivered to the forwarder's bridge with code 3.
 */
package eventlog;

import android.os.Bundle;

import analytics.AnalyticsHub;

/**
 * Event listener that forwards an event with its name, time and parameters.
 */
final class ParamsListener implements AnalyticsHub.EventListener {
    private final EventForwarder forwarder;

    public ParamsListener(EventForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampMillis) {
        if(origin != null &&
                !origin.equals("crash") && EventNames.isForwardable(name)) {
            Bundle message = new Bundle();
            message.putString("name", name);
            message.putLong("timestampInMillis", timestampMillis);
            message.putBundle("params", params);
            this.forwarder.bridge.deliver(3, message);
        }
    }
}
