/*
 * Converts NFC tag info to and from a fixed binary layout: a 4-byte big-endian CRC32, a length
 * word, a version and flags word, a 16-byte counter UUID, a 16-byte key id UUID, then the user id
 * and key bytes. toByteArray fills the header and payload, computes the CRC over the bytes from
 * the key id to the end of the key, and writes it at the front. fromByteArray checks sizes,
 * recomputes that CRC and rebuilds the object. A stored CRC of zero is read as a blank tag.
 */
package com.norletor.commonframework.nfc;

import android.util.Log;

import com.norletor.commonframework.nfc.api.NfcTagInfo;
import com.norletor.commonframework.nfc.api.NfcTagInfoFlags;
import com.norletor.commonframework.nfc.api.NfcTagInfoState;
import com.norletor.commonframework.nfc.api.NfcUserId;
import com.norletor.commonframework.util.HexUtils;

import java.util.UUID;
import java.util.zip.CRC32;

public final class NfcTagInfoSerializer {
    private static final String TAG = "NFCTagInfoSerializer";

    public static final int SUPPORTED_DATA_VERSION = 1;
    /**
     * Upper bound on the padded buffer that toByteArray will produce.
     */
    private static final int MAX_DATA_SIZE = 312;

    /**
     * Byte layout: CRC at 0-3; lengths at 4-7, with the padded size as a little-endian 16-bit
     * value in 4-5, the user id length in 6 and the key length in 7; version, hardware flags,
     * reserved and user flags at 8-11; counter at 12-27; key id at 28-43; variable data from 44.
     */
    private static final int OFF_CRC32 = 0;
    private static final int OFF_FLOAT_LEN = 4;
    private static final int OFF_FLAG_VER = OFF_FLOAT_LEN + 4;
    private static final int OFF_COUNTER = OFF_FLAG_VER + 4;
    /**
     * CRC coverage starts at the key id, so the counter, flags and length bytes are not covered by
     * the checksum.
     */
    private static final int OFF_CRC32_DATA = OFF_COUNTER + 16;
    private static final int OFF_KEYID = OFF_CRC32_DATA;
    private static final int OFF_FLOAT = OFF_KEYID + 16;

    private NfcTagInfoSerializer() {
    }

    /**
     * Writes the most significant half into bytes 0-7 and the least significant half into bytes
     * 8-15, each big-endian, filling from the last byte while shifting right; bytesToUUID reverses
     * this.
     */
    public static byte[] UUIDToBytes(UUID uuid) {
        byte[] result = new byte[16];
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        for (int i = 7; i >= 0; i--) {
            long msbmask = 255L;
            result[i] = (byte) (msb & msbmask);
            msb >>= 8;
        }
        for (int i = 15; i >= 8; i--) {
            long lsbmask = 255L;
            result[i] = (byte) (lsb & lsbmask);
            lsb >>= 8;
        }
        return result;
    }

    /**
     * Reads the first four bytes as an unsigned big-endian value to match checksumToBytes; using a
     * long keeps values above 0x7FFFFFFF positive so they compare equal to CRC32.getValue().
     */
    private static long bytesToChecksum(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < 4; i++) {
            result <<= 8;
            result |= (bytes[i] & 0xff);
        }
        return result;
    }

    private static UUID bytesToUUID(byte[] bytes) {
        long msb = 0;
        long lsb = 0;
        for (int i = 0; i < 8; i++)
            msb = (msb << 8) | (bytes[i] & 255);
        for (int i = 8; i < 16; i++)
            lsb = (lsb << 8) | (bytes[i] & 255);
        return new UUID(msb, lsb);
    }

    /**
     * Keeps only the low 32 bits, most significant byte first, so 0x1A2B3C4D becomes the bytes 1A
     * 2B 3C 4D.
     */
    private static byte[] checksumToBytes(long checksum) {
        byte[] data = new byte[4];
        for (int i = data.length - 1; i >= 0; i--) {
            long msbmask = 255L;
            data[i] = (byte) (checksum & msbmask);
            checksum >>= 8;
        }
        return data;
    }

    /**
     * Checksums the whole array, unlike the tag CRC, which covers only the range starting at the
     * key id.
     */
    public static byte[] computeCRC32(byte[] data) {
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(data, 0, data.length);
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
            // Out-of-range errors from the CRC32 update are ignored
        }
        return checksumToBytes(crc32.getValue());
    }

    public static NfcTagInfo fromByteArray(byte[] data) {
        // The minimum is the 44-byte fixed header; a shorter buffer cannot hold the key id.
        if (data.length < OFF_FLOAT)
            throw new IllegalArgumentException("data is too small. Min len is: " + OFF_FLOAT);

        // NFC tag is blank
        long checkSum = bytesToChecksum(data);
        if (checkSum == 0L)
            return NfcTagInfo.create(NfcTagInfoState.Blank);

        // Get dataSize
        int appDataSizeAligned = (data[OFF_FLOAT_LEN + 1] & 0xFF) << 8 | (data[OFF_FLOAT_LEN] & 0xFF);
        Log.d(TAG, "fromByteArray: dataSizeAligned=" + appDataSizeAligned);

        if (appDataSizeAligned > data.length) {
            throw new IllegalArgumentException("The application data len is: " + appDataSizeAligned +
                    " but the read data len is: " + data.length);
        }
        int appUserIdSize = (data[OFF_FLOAT_LEN + 2] & 0xFF);
        int appMobileKeySize = (data[OFF_FLOAT_LEN + 3] & 0xFF);
        // CalculateData Size
        int dataSize = 16 + appMobileKeySize + appUserIdSize;
        if(dataSize + OFF_CRC32_DATA > data.length) {
            throw new IllegalArgumentException("The calculated data len eqauls to "+dataSize+" but the received data is " + data.length);
        }

        Log.d(TAG, "fromByteArray: dataSize=" + dataSize + " checkSum=0x" + Long.toHexString(checkSum));
        // Compute CRC32
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(data, OFF_CRC32_DATA, dataSize);
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
            // Out-of-range errors from the CRC32 update are ignored
        }

        // CRC32 differs!
        if (checkSum != crc32.getValue()) {
          // A CRC mismatch is treated as corrupt data, not as a blank tag.
          throw new IllegalArgumentException("The calculated CRC32 is " + crc32.getValue() + " but the CRC32 in the buffer is " + checkSum);
        }

        // A newer version returns an invalid-version result before the flags or reserved byte are
        // examined.
        int version = data[OFF_FLAG_VER] & 0xFF;
        // reject unsupported version
        if (version > SUPPORTED_DATA_VERSION)
          return NfcTagInfo.createInvalidVersion(version);

        // Construct tag object
        int hwFlags = data[OFF_FLAG_VER + 1] & 0xff;
        int reserved = data[OFF_FLAG_VER + 2] & 0xff;
        int userFlags = data[OFF_FLAG_VER + 3] & 0xff;

        NfcTagInfoFlags flags = NfcTagInfoFlags.create(userFlags, hwFlags);

        // The flags object is already built at this point, but a nonzero reserved byte still
        // rejects the whole buffer.
        if (reserved != 0)
          throw new IllegalArgumentException("The reserved field is non zero");

        byte[] counterData = new byte[16];
        System.arraycopy(data, OFF_COUNTER, counterData, 0, counterData.length);
        UUID counter = bytesToUUID(counterData);

        byte[] keyIdData = new byte[16];
        System.arraycopy(data, OFF_KEYID, keyIdData, 0, keyIdData.length);
        UUID keyId = bytesToUUID(keyIdData);

        byte[] userIdData = new byte[appUserIdSize];
        System.arraycopy(data, OFF_FLOAT, userIdData, 0, userIdData.length);
        NfcUserId userId = NfcUserId.create(userIdData);

        byte[] mobileKey = new byte[appMobileKeySize];
        // The key follows the user id directly, so its start depends on the user id length read
        // from byte 6.
        System.arraycopy(data, OFF_FLOAT + appUserIdSize, mobileKey, 0, mobileKey.length);

        return NfcTagInfo.create(flags, version, counter, userId, keyId, mobileKey);
    }

    /**
     * Gives the position of the 16-byte counter, byte 12, which lies outside the CRC range.
     */
    public static int getCounterOffset() {
        return OFF_COUNTER;
    }

    public static byte[] toByteArray(NfcTagInfo tagInfo) {

        byte[] mobileKey = tagInfo.getKey();
        byte[] userIdData = tagInfo.getUserId().getBytes();

        // The unpadded size is the header plus both variable fields; for example, a 5-byte user id
        // and a 16-byte key give 44 + 5 + 16 = 65.
        int dataSize = mobileKey.length;
        dataSize += OFF_FLOAT; // Header sizes
        dataSize += userIdData.length;

        // add aligment bytes
        int dataSizeAligned = dataSize + (4 - dataSize % 4);

        // Padding always adds 1 to 4 bytes, so 65 becomes 68 and an already aligned 64 also
        // becomes 68. The limit is checked against this padded size.
        if (dataSizeAligned > MAX_DATA_SIZE)
            throw new IllegalArgumentException("Nfc tag data could not be bigger than: " + MAX_DATA_SIZE);

        Log.d(TAG, "toByteArray: dataSizeAligned=" + dataSizeAligned);

        // lengths are stored in one byte each
        if (userIdData.length > 255)
            throw new IllegalArgumentException("UserId length cannot be bigger than: " + 255);
        if (mobileKey.length > 255)
            throw new IllegalArgumentException("Key length cannot be bigger than: " + 255);

        NfcTagInfoFlags flags = tagInfo.getFlags();

        // flags are stored in one byte each
        if (flags.getHardwareFlags() > 255)
            throw new IllegalArgumentException("The hardware flags should fit in: 0xff");
        if (flags.getUserFlags() > 255)
            throw new IllegalArgumentException("The user flags should fit in: 0xff");

        byte[] data = new byte[dataSizeAligned];

        // Only version 1 is ever written, although fromByteArray accepts any version up to
        // SUPPORTED_DATA_VERSION.
        if (tagInfo.getVersion() != 1)
            throw new IllegalArgumentException("Version should be 1");

        data[OFF_FLAG_VER] = (byte) (tagInfo.getVersion() & 0xff);
        data[OFF_FLAG_VER + 1] = (byte) (flags.getHardwareFlags() & 0xff);
        // The reserved byte is written as zero because fromByteArray rejects any other value.
        data[OFF_FLAG_VER + 2] = (byte) (0 & 0xff);
        data[OFF_FLAG_VER + 3] = (byte) (flags.getUserFlags() & 0xff);

        // The size is stored low byte first, matching the little-endian read in fromByteArray.
        data[OFF_FLOAT_LEN] = (byte) (dataSizeAligned & 0xff);
        data[OFF_FLOAT_LEN + 1] = (byte) ((dataSizeAligned >> 8) & 0xff);
        data[OFF_FLOAT_LEN + 2] = (byte) (userIdData.length & 0xff);
        data[OFF_FLOAT_LEN + 3] = (byte) (mobileKey.length & 0xff);

        byte[] counterData = UUIDToBytes(tagInfo.getCounter());
        System.arraycopy(counterData, 0, data, OFF_COUNTER, counterData.length);

        byte[] keyId = UUIDToBytes(tagInfo.getKeyId());
        System.arraycopy(keyId, 0, data, OFF_KEYID, keyId.length);

        System.arraycopy(userIdData, 0, data, OFF_FLOAT, userIdData.length);
        System.arraycopy(mobileKey, 0, data, OFF_FLOAT + userIdData.length, mobileKey.length);

        // The CRC is computed after every covered byte is in place; the padding bytes past
        // dataSize stay zero and are excluded from it.
        CRC32 crc32 = new CRC32();
        try {
            crc32.update(data, OFF_CRC32_DATA, dataSize - OFF_CRC32_DATA);
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
            // Out-of-range errors from the CRC32 update are ignored
        }

        byte[] checksum = checksumToBytes(crc32.getValue());

        // Writing a nonzero checksum at offset 0 is what lets the tag be read back as non-blank,
        // since a zero value there is reported as Blank.
        System.arraycopy(checksum, 0, data, OFF_CRC32, checksum.length);
        Log.d(TAG, "toByteArray: dataSize=" + (dataSize - OFF_CRC32_DATA) +
                " checkSumLong=0x" + Long.toHexString(crc32.getValue()) +
                " checkSumBytes=" + HexUtils.byteArrayToHexString(checksum, false));
        return data;
    }
}
