package com.norletor.commonframework.util;

/**
 * Hex text of byte arrays, two digits a byte, for logs and toString.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /**
     * Null gives "null"; upperCase picks the digits' case.
     */
    public static String byteArrayToHexString(byte[] data, boolean upperCase) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return upperCase ? sb.toString().toUpperCase(java.util.Locale.ROOT) : sb.toString();
    }
}
