package app.settings.model;

/**
 * Describes the settings entries known to the app.
 */
public interface Descriptor {
    String describe();
}
