package app.model;

/**
 * Where an {@link Entry} comes from.
 */
public interface Source {
}
