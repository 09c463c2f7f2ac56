/*
 * Packs an 8-bit user flags value and an 8-bit hardware flags value into one int, with user bits
 * in 0–7 and hardware bits in 8–15. That int is what gets parcelled. The getters mask and shift
 * each half back out, and equality and hashing use the packed int.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public final class NfcTagInfoFlags implements Parcelable {
  private static final int ALL_FLAGS_MASK = 0xffff;

  private static final int HW_FLAGS_SHIFT = 0x8;
  private static final int HW_FLAGS_MASK = 0xff00;

  private static final int USER_FLAGS_SHIFT = 0x0;
  private static final int USER_FLAGS_MASK = 0x00ff;

  private final int mFlags;

  public static final Creator<NfcTagInfoFlags> CREATOR = new Creator<NfcTagInfoFlags>() {
    // Takes the packed int straight from the parcel, without the range checks in create.
    @Override
    public NfcTagInfoFlags createFromParcel(Parcel in) {
      int flags = in.readInt();
      return new NfcTagInfoFlags(flags);
    }

    @Override
    public NfcTagInfoFlags[] newArray(int size) {
      return new NfcTagInfoFlags[size];
    }
  };

  /**
   * Values above 0xff throw IllegalArgumentException. Example: create(0x12, 0x34) packs 0x12 |
   * (0x34 << 8) = 0x3412.
   */
  public static NfcTagInfoFlags create(int userFlags, int hwFlags) {
    if (userFlags > 0xff) {
      throw new IllegalArgumentException("userFlags is bigger than allowed: " + userFlags);
    }

    if (hwFlags > 0xff) {
      throw new IllegalArgumentException("hwFlags is bigger than allowed: " + hwFlags);
    }

    // Shifts bind tighter than |, so each half is moved into place before the two are joined.
    int flags = userFlags << USER_FLAGS_SHIFT | hwFlags << HW_FLAGS_SHIFT;
    Log.d("NfcTagInfoFlags", "flags=" + flags + " userFlags=" + userFlags
        + " hwFlags=" + hwFlags);
    return new NfcTagInfoFlags(flags);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NfcTagInfoFlags)) {
      return false;
    }

    return mFlags == ((NfcTagInfoFlags) o).mFlags;
  }

  @Override
  public int hashCode() {
    return Integer.hashCode(mFlags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mFlags);
  }

  /**
   * For 0x3412, (0x3412 & 0xff00) >> 8 gives 0x34, and getUserFlags gives 0x12.
   */
  public int getHardwareFlags() {
    return (mFlags & HW_FLAGS_MASK) >> HW_FLAGS_SHIFT;
  }

  public int getUserFlags() {
    return (mFlags & USER_FLAGS_MASK) >> USER_FLAGS_SHIFT;
  }

  @Override
  public String toString() {
    return "NfcTagInfoFlags{"
        + "user=0x" + Integer.toHexString(getUserFlags())
        + ",hardware=0x" + Integer.toHexString(getHardwareFlags())
        + "}";
  }

  private NfcTagInfoFlags(int flags) {
    mFlags = flags;
  }
}
