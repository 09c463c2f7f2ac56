package com.norletor.commonframework.hardware;

import org.json.JSONObject;

/**
 * Converts the raw values of hw.json (or legacy fallbacks) to the type a caller asks for. Missing
 * or unconvertible values give Hardware's defaults.
 */
public final class Conversions {

    private Conversions() {
    }

    private static boolean isNull(Object value) {
        return value == null || JSONObject.NULL.equals(value);
    }

    /**
     * Booleans as they are, numbers by != 0, the words "true"/"false", numeric strings by != 0,
     * and status words ("$status" keys) by their availability: "optional", "recommended" and
     * "required" are true, "unavailable" and anything else false.
     */
    public static boolean anyToBool(Object value) {
        if (isNull(value)) {
            return Hardware.DEFAULT_BOOL;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        final String s = value.toString().trim();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        final double d = anyToDouble(s);
        if (!Double.isNaN(d)) {
            return d != 0;
        }
        return Hardware.Status.parseStatus(s).isAvailable();
    }

    /**
     * Numbers as they are, booleans as 1 or 0, numeric strings parsed; else NaN.
     */
    public static double anyToDouble(Object value) {
        if (isNull(value)) {
            return Hardware.DEFAULT_DOUBLE;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException ex) {
            return Hardware.DEFAULT_DOUBLE;
        }
    }

    /**
     * Numbers truncated, booleans as 1 or 0, numeric strings parsed (also "0x" hex); else 0.
     */
    public static int anyToInt(Object value) {
        if (isNull(value)) {
            return Hardware.DEFAULT_INT;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        final String s = value.toString().trim();
        try {
            return Integer.decode(s);
        } catch (NumberFormatException ex) {
            final double d = anyToDouble(s);
            return Double.isNaN(d) ? Hardware.DEFAULT_INT : (int) d;
        }
    }

    public static String anyToString(Object value) {
        return isNull(value) ? Hardware.DEFAULT_STRING : value.toString();
    }
}
