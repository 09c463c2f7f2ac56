/*
 * Wraps a user id of at most 36 bytes that can be built from, and read back as, US-ASCII text, and
 * parcels it as a byte array. Equality and hashing compare the bytes by content, and toString
 * shows them as hex.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.commonframework.util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class NfcUserId implements Parcelable {
  private static final int USER_MAX_LEN = 36;

  private final byte[] mData;

  /**
   * Builds from the parcelled bytes without the length check in create.
   */
  public static final Creator<NfcUserId> CREATOR = new Creator<NfcUserId>() {
    @Override
    public NfcUserId createFromParcel(Parcel in) {
      byte[] userData = in.createByteArray();
      return new NfcUserId(userData);
    }

    @Override
    public NfcUserId[] newArray(int size) {
      return new NfcUserId[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(mData);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof NfcUserId) {
      return Arrays.equals(mData, ((NfcUserId) o).mData);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(mData);
  }

  @Override
  public String toString() {
    return "NfcUserId{"
        + HexUtils.byteArrayToHexString(mData, false)
        + "}";
  }

  private NfcUserId(byte[] data) {
    mData = data;
  }

  /**
   * Each char becomes one byte, so the 36-byte cap is also a 36-character cap; characters outside
   * ASCII are replaced, not rejected.
   */
  public static NfcUserId create(String text) {
    return create(text.getBytes(StandardCharsets.US_ASCII));
  }

  /**
   * A 36-byte array passes and 37 bytes throws IllegalArgumentException; an empty array is
   * allowed.
   */
  public static NfcUserId create(byte[] data) {
    if (data.length > USER_MAX_LEN) {
      throw new IllegalArgumentException("Len of the user id should not be bigger than " +
          USER_MAX_LEN);
    }
    return new NfcUserId(data);
  }

  public byte[] getBytes() {
    return mData;
  }

  /**
   * Bytes above 0x7f decode to the replacement character.
   */
  public String getString() {
    return new String(mData, StandardCharsets.US_ASCII);
  }
}
