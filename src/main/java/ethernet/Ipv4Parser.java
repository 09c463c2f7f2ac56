/*
 * Parses strict dotted-quad IPv4 text into an Inet4Address, returning null instead of throwing for
 * any malformed input.
 */
package ethernet;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class Ipv4Parser {
    // Parses a decimal octet of at most three digits, without leading zeros
    private static byte parseOctet(String str) {
        // "0" passes, but "01" and "" are rejected.
        if (str.length() == 0 || (str.length() > 1 && str.charAt(0) == '0')) {
            throw new NumberFormatException();
        }
        int value = 0;
        for (int index = 0; index < str.length(); index++) {
            char digit = str.charAt(index);
            // The index check rejects a fourth digit, so "1000" fails at its last character.
            if (index >= 3 || digit < '0' || digit > '9') {
                throw new NumberFormatException();
            }
            // Subtracting '0' turns the char into its digit. "255" builds 2, 25, 255.
            value = ((value * 10) + digit) - '0';
        }
        // "256" gets through the digit checks and is rejected here.
        if (value <= 255) {
            return (byte) value;
        }
        throw new NumberFormatException();
    }

    // Returns null for anything that is not a dotted-quad IPv4 address
    public static Inet4Address parseIpv4Address(String str) {
        try {
            // Fifteen characters is the longest valid form, as in 255.255.255.255.
            if (!TextUtils.isEmpty(str) && str.length() < 16) {
                // The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts
                // and is rejected rather than passing as four.
                String[] parts = str.split("\\.", -1);
                if (parts.length != 4) {
                    return null;
                }
                byte[] octets = new byte[4];
                for (int i = 0; i < 4; i++) {
                    octets[i] = parseOctet(parts[i]);
                }
                InetAddress address = InetAddress.getByAddress(octets);
                if (!(address instanceof Inet4Address)) {
                    return null;
                }
                return (Inet4Address) address;
            }
        } catch (NumberFormatException | UnknownHostException e) {
        }
        return null;
    }
}
