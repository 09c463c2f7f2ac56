package lockdown;

/**
 * What becomes of a tile or field while the device is locked down, as the number a provider sends.
 */
public enum LockdownBehavior {
    Accessible,
    Disabled,
    Invisible,
    UsersOnly;

    public static LockdownBehavior fromValue(int value) {
        LockdownBehavior[] behaviors = values();
        return value >= 0 && value < behaviors.length ? behaviors[value] : Disabled;
    }

    public boolean isHidden() {
        return this == Invisible;
    }

    public boolean isAccessible() {
        return this == Accessible;
    }
}
