package com.norletor.settingsprovider.network;

import android.content.ContentValues;

import com.norletor.settingsprovider.ExtendedOption;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents InetAddr settings for network. It stores following fields:
 * <li>IP assignment type</li>
 * <li>IP address</li>
 * <li>Domain name server (DNS) address</li>
 * <li>Gateway address</li>
 * <li>prefix length</li>
 */
public final class InetAddrSettings extends ExtendedOption {
    /** Name of the entire InetAddr settings field. */
    public static final String IPCONFIG_FIELD_ID = "ipconfig_field_id";
    /**
     * Used both as the fallback for an out-of-range prefix and as the default for a missing one,
     * so "undefined" reads back as a plain /24.
     */
    public static final int PREFIX_LEN_UNDEF = 24; // undefined prefix length
    public static final String KEY_DNS1_ADDR = "dns1_addr";
    public static final String KEY_DNS2_ADDR = "dns2_addr";
    public static final String KEY_GATEWAY = "gateway";
    public static final String KEY_IP_ADDR = "ip_addr";
    public static final String KEY_IP_ASSIGNMENT = "ip_assignment";
    public static final String KEY_PREFIX_LEN = "prefix_len";
    private static final int INET_ADDR_RADIX = 16;

    /** Types of IP assignment */
    public enum IpAssignment {
        NONE,
        DHCP,
        STATIC
    }

    /**
     * Null addresses are not stored, so their getters return null. A prefix outside 0..32 is
     * stored as PREFIX_LEN_UNDEF. The assignment must not be null.
     */
    private InetAddrSettings(IpAssignment assignment, InetAddress address, int prefix_len,
                             InetAddress gateway,
                             InetAddress DNS1_addr, InetAddress DNS2_addr) {
        super(IPCONFIG_FIELD_ID);

        // Stored by enum name and parsed back with valueOf in getIpAssignment, so renaming a
        // constant orphans saved values.
        setString(KEY_IP_ASSIGNMENT, assignment.toString());
        setInetAddress(KEY_IP_ADDR, address);

        if (isPrefixLengthValid(prefix_len))
            setInteger(KEY_PREFIX_LEN, prefix_len);
        else
            setInteger(KEY_PREFIX_LEN, PREFIX_LEN_UNDEF);

        setInetAddress(KEY_GATEWAY, gateway);
        setInetAddress(KEY_DNS1_ADDR, DNS1_addr);
        setInetAddress(KEY_DNS2_ADDR, DNS2_addr);
    }

    /**
     * Factory method for new InetAddrSettings object for a DHCP connection.
     * @return InetAddrSetting instance
     */
    public static InetAddrSettings createDHCP(){
        return new InetAddrSettings(IpAssignment.DHCP, null, PREFIX_LEN_UNDEF, null, null, null);
    }

    /**
     * Factory method for new InetAddrSettings object from content values.
     * @param fields content values holding the settings fields
     * @return InetAddrSetting instance
     */
    public static InetAddrSettings createFromContentValues(ContentValues fields) {
        Map<String, Object> map = new HashMap<>();
        for (String key: fields.keySet()) {
            if (fields.containsKey(key))
                map.put(key, fields.get(key));
        }
        return new InetAddrSettings(map);
    }

    /**
     * Factory method for new InetAddrSettings object from its fields
     * @param fields map of the settings fields
     * @return InetAddrSetting instance
     */
    public static InetAddrSettings createFromFields(Map<String, Object> fields) {
        return new InetAddrSettings(fields);
    }

    /**
     * Factory method for new InetAddrSettings object that represents a static IP connection.
     * @param ipAddress IP address of the connection
     * @param prefixLen prefix length
     * @param gatewayAddress gateway address
     * @param dns1Address DNS1 address
     * @param dns2Address DNS2 address
     * @return InetAddrSetting instance
     */
    public static InetAddrSettings createStaticIP(InetAddress ipAddress, int prefixLen,
                                                 InetAddress gatewayAddress,
                                                 InetAddress dns1Address, InetAddress dns2Address)
    {
        return new InetAddrSettings(IpAssignment.STATIC, ipAddress, prefixLen, gatewayAddress,
                dns1Address, dns2Address);

    }

    private InetAddress getInetAddress(String name) {
        String str = getString(name);
        if (str == null) {
            return null;
        }
        try {
            // Reverses setInetAddress by parsing the hex text back to address bytes. Example:
            // "a000001" gives bytes 0a 00 00 01, which is 10.0.0.1. Bad hex or more than 16
            // bytes yields null.
            return InetAddress.getByAddress(toAddressBytes(new BigInteger(str, INET_ADDR_RADIX)));
        } catch (UnknownHostException | NumberFormatException e) {
        }
        return null;
    }

    /**
     * The hex text drops leading zero and sign bytes (0.0.0.1 is "1", 255.255.255.255 is "-1"),
     * so the bytes are widened back to a whole IPv4 (or IPv6) address.
     */
    private static byte[] toAddressBytes(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] bytes = new byte[raw.length <= 4 ? 4 : 16];
        if (raw.length > bytes.length) {
            return raw;
        }
        Arrays.fill(bytes, (byte) (value.signum() < 0 ? 0xff : 0));
        System.arraycopy(raw, 0, bytes, bytes.length - raw.length, raw.length);
        return bytes;
    }

    private void setInetAddress(String name, InetAddress ipAddr) {
        if (ipAddr == null)
            return;
        setString(name, new BigInteger(ipAddr.getAddress()).toString(INET_ADDR_RADIX));
    }

    /**
     * IP address assigned to the network
     * @return instance of {@link java.net.InetAddress} for the IP address.
     */
    public InetAddress getAddress() {
        return getInetAddress(KEY_IP_ADDR);
    }

    /**
     * Domain Name Server(DNS) address assigned to the network
     * @return instance of {@link java.net.InetAddress} for the DNS address.
     */
    public InetAddress getDNS1() {
        return getInetAddress(KEY_DNS1_ADDR);
    }

    /**
     * Domain Name Server(DNS) address assigned to the network
     * @return instance of {@link java.net.InetAddress} for the DNS address.
     */
    public InetAddress getDNS2() {
        return getInetAddress(KEY_DNS2_ADDR);
    }

    /**
     * Gateway address of the network
     * @return instance of {@link java.net.InetAddress} for the gateway address.
     */
    public InetAddress getGateway() {
        return getInetAddress(KEY_GATEWAY);
    }

    /**
     * IP assignment type: DHCP / Static
     * @see IpAssignment
     * @return IP assignment type
     */
    public IpAssignment getIpAssignment() {
        // A missing or unrecognised stored name reads as NONE rather than throwing.
        IpAssignment assignment = IpAssignment.NONE;
        try {
            String str = getString(KEY_IP_ASSIGNMENT);
            if (str != null)
                assignment = IpAssignment.valueOf(str);
        } catch (IllegalArgumentException e) {
            assignment = IpAssignment.NONE;
        }
        return assignment;
    }

    /**
     * Calculate out netmask from prefix length
     * @return instance of {@link java.net.InetAddress} for the netmask address.
     */
    public InetAddress getNetmask() {
        int prefix = getPrefixLen();
        // Example: prefix 24 gives 0xFFFFFF00, which is 255.255.255.0.
        int mask = (int) (0xffffffffL << (32 - prefix));

        // Bytes go most significant first, in network order. >>> keeps the top byte free of the
        // sign bit.
        byte[] maskBytes = new byte[] {
                (byte)(mask >>> 24), (byte)(mask >> 16 & 0xff),
                (byte)(mask >> 8 & 0xff), (byte)(mask & 0xff) };

        try {
            return InetAddress.getByAddress(maskBytes);
        } catch (UnknownHostException e) {
        }

        // Reached only if getByAddress rejects the array, which a 4-byte array never triggers.
        return null;
    }

    /**
     * Prefix length of the network
     * @return prefix length
     */
    public int getPrefixLen() {
        return getInteger(KEY_PREFIX_LEN, PREFIX_LEN_UNDEF);
    }

    /**
     * Check if the prefix length is valid: not negative or greater than 32
     * @param prefix prefix length to check
     * @return the result of the check
     */
    public boolean isPrefixLengthValid(int prefix) {
        // Both ends are inclusive: 0 and 32 are accepted.
        return prefix >= 0 && prefix <= 32;
    }

    private InetAddrSettings(Map<String, Object> fields) {
        super(IPCONFIG_FIELD_ID, fields);
    }

    /**
     * Helper method to calculate prefix length for a network from its network mask.
     * @param netmask netmask IP address
     * @return prefix length
     */
    public static int maskToPrefixLen(InetAddress netmask) {
        // IPv4 only; any other address length throws IllegalArgumentException.
        byte[] bytes = netmask.getAddress();

        if (bytes == null || bytes.length != 4) {
            throw new IllegalArgumentException();
        }

        int mask = 0;
        for (byte b : bytes) {
            // Builds a big-endian int. The & 0xFF stops negative bytes from sign-extending over
            // earlier bits.
            mask = mask << 8 | (b & 0xFF);
        }

        int prefixLen = 32;
        for (int mask_bit = 0xFFFFFFFF; prefixLen > 0; --prefixLen, mask_bit <<= 1) {
            if (mask == mask_bit) {
                return prefixLen;
            }
        }
        throw new IllegalArgumentException();
    }

}
