/*
 * Converts setting values between their string form and typed Java values. Each constant
 * implements decode for one type, and encode defaults to toString, which only BOOLEAN overrides.
 * coerce lets a caller treat an already-typed object as V without parsing.
 */
package com.norletor.commonframework.hardware.settings;

public abstract class Codec<V> {

    public static final Codec<String> STRING = new Codec<String>() {

        @Override
        public String decode(String encoded) {
            return encoded;
        }

    };

    //1 or true or yes (case insensitive) -> true
    //0 or false or no (case insensitive) -> false
    //any other non-zero integer means true
    //anything else means false
    public static final Codec<Boolean> BOOLEAN = new Codec<Boolean>() {

        @Override
        public Boolean decode(String encoded) {
            if ("1".equals(encoded) || "true".equalsIgnoreCase(encoded) || "yes".equalsIgnoreCase(encoded)) {
                return true;
            }
            if ("0".equals(encoded) || "false".equalsIgnoreCase(encoded) || "no".equalsIgnoreCase(encoded)) {
                return false;
            }
            // Parsing does not trim, so "-2" gives true while " 2", "2.5" or null throw
            // NumberFormatException and give false.
            try {
                int integer = Integer.valueOf(encoded);
                return integer != 0;
            }
            catch (NumberFormatException nfe) {
                return false;
            }
        }

        @Override
        public String encode(Boolean value) {
            // A null Boolean encodes to "0", so it decodes back as false rather than null.
            return value !=null && value ? "1" : "0";
        }

    };

    public static final Codec<Integer> INTEGER = new Codec<Integer>() {

        @Override
        public Integer decode(String encoded) {
            // Non-numeric or out-of-range input such as "2147483648" throws NumberFormatException,
            // and this codec does not catch it.
            return Integer.valueOf(encoded);
        }

    };

    public static final Codec<Long> LONG = new Codec<Long>() {

        @Override
        public Long decode(String encoded) {
            return Long.valueOf(encoded);
        }

    };

    public static final Codec<Float> FLOAT = new Codec<Float>() {

        @Override
        public Float decode(String encoded) {
            // Float.valueOf trims whitespace and accepts forms such as "NaN" and "1e3".
            return Float.valueOf(encoded);
        }

    };

    public static final Codec<Double> DOUBLE = new Codec<Double>() {

        @Override
        public Double decode(String encoded) {
            return Double.valueOf(encoded);
        }

    };

    public abstract V decode(String encoded);

    /**
     * The value must be non-null, since toString on null throws NullPointerException.
     */
    public String encode(V value) {
        return value.toString();
    }

    /**
     * The cast is unchecked, and erasure means it does not verify the type here; a mismatch shows
     * up only where the result is used as V.
     */
    @SuppressWarnings("unchecked")
    public V coerce (Object value) {
        return (V)value;
    }
}
