/*
 * Fans each logged event out to every registered listener, in registration order, with the same
 * origin, name, params and timestamp.
 */
package analytics;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each logged event to every registered listener.
 */
public class AnalyticsHub {

    public interface EventListener {
        void onEvent(String origin, String name, Bundle params, long timestampMillis);
    }

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void logEvent(String origin, String name, Bundle params) {
        long timestampMillis = System.currentTimeMillis();
        // Copy-on-write iteration: a listener registered while this loop runs is not called for
        // this event.
        for (EventListener listener : listeners) {
            listener.onEvent(origin, name, params, timestampMillis);
        }
    }
}
