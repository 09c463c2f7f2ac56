package eventlog;

/**
 * Event names as the forwarders pass them on. Names starting with "_" are reserved for internal
 * events.
 */
final class EventNames {
    private static final String RESERVED_PREFIX = "_";

    static boolean isForwardable(String name) {
        return name != null && !name.isEmpty() && !name.startsWith(RESERVED_PREFIX);
    }

    /**
     * The entry of an event in the "events" list is its name without the reserved prefix.
     */
    static String toEventsEntry(String name) {
        return name.startsWith(RESERVED_PREFIX) ? name.substring(RESERVED_PREFIX.length()) : name;
    }

    private EventNames() {
    }
}
