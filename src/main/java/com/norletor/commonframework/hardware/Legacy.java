package com.norletor.commonframework.hardware;

/**
 * A value a Hardware lookup falls back to when hw.json does not define the key, as older devices
 * had it before hw.json.
 */
public final class Legacy {
    private final Object mValue;

    private Legacy(Object value) {
        mValue = value;
    }

    /**
     * Always matches and yields the given value; null yields the type's default.
     */
    public static Legacy fallback(Object value) {
        return new Legacy(value);
    }

    public boolean matches() {
        return true;
    }

    public Object value() {
        return mValue;
    }

    public boolean boolValue() {
        return Conversions.anyToBool(mValue);
    }

    public double doubleValue() {
        return Conversions.anyToDouble(mValue);
    }

    public int intValue() {
        return Conversions.anyToInt(mValue);
    }

    public String stringValue() {
        return Conversions.anyToString(mValue);
    }
}
