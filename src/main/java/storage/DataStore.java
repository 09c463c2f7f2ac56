package storage;

/**
 * A store that a service configuration names as its primary or secondary one.
 */
public interface DataStore {
}
