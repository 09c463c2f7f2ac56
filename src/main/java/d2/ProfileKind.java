package d2;

/**
 * The kind of a profile.
 */
public interface ProfileKind {
}
