/*
 * Immutable record of an NFC tag's contents that can cross process boundaries as a Parcelable: a
 * state, packed flags, a one-byte version, a counter UUID, a user id, a key id UUID and key bytes.
 * The public create factories check the version and key length and then call the private
 * constructor. The constructor wraps both UUIDs in ParcelUuid so that writeToParcel can write them
 * as Parcelables. CREATOR reads the fields back in the same order, and equals and hashCode compare
 * every field, the key by content.
 */
package com.norletor.commonframework.nfc.api;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public final class NfcTagInfo implements Parcelable {
  private final NfcTagInfoState mState;
  private final NfcTagInfoFlags mFlags;
  private final int mVersion;
  private final ParcelUuid mCounter;
  private final NfcUserId mUserId;
  private final ParcelUuid mKeyId;
  private final byte[] mKey;

  /**
   * Reads fields in exactly the order writeToParcel writes them, so a change to either side must
   * be mirrored in the other. It builds through the private constructor, not create, so the
   * version and key-length checks are not run on parcelled data.
   */
  public static final Creator<NfcTagInfo> CREATOR = new Creator<NfcTagInfo>() {
    @Override
    public NfcTagInfo createFromParcel(Parcel in) {
      NfcTagInfoState state = in.readParcelable(NfcTagInfoState.class.getClassLoader());
      NfcTagInfoFlags flags = in.readParcelable(NfcTagInfoFlags.class.getClassLoader());
      int version = in.readInt();
      ParcelUuid counter = in.readParcelable(ParcelUuid.class.getClassLoader());
      NfcUserId userId = in.readParcelable(NfcUserId.class.getClassLoader());
      ParcelUuid keyId = in.readParcelable(ParcelUuid.class.getClassLoader());
      byte[] key = in.createByteArray();
      return new NfcTagInfo(state, flags, version, counter.getUuid(), userId, keyId.getUuid(), key);
    }

    @Override
    public NfcTagInfo[] newArray(int size) {
      return new NfcTagInfo[size];
    }
  };

  /**
   * Rejects with IllegalArgumentException a version outside 0 to 255 and a key longer than 512
   * bytes; for example, 256 throws and 255 passes. The key array is stored as given, without
   * copying.
   */
  public static NfcTagInfo create(NfcTagInfoState state,
                                  NfcTagInfoFlags flags,
                                  int version,
                                  UUID counter,
                                  NfcUserId userId,
                                  UUID keyId,
                                  byte[] key) {
    if (version < 0 || version > 255) {
      throw new IllegalArgumentException("version should be in range [0-255] but it is: " + version);
    }

    if (key.length < 0 || key.length > 512) {
      throw new IllegalArgumentException("key length should be in range [0-512] but it is: "
          + key.length);
    }

    return new NfcTagInfo(state,
        flags,
        version,
        counter,
        userId,
        keyId,
        key);
  }

  public static NfcTagInfo create(NfcTagInfoFlags flags,
                                  int version,
                                  UUID counter,
                                  NfcUserId userId,
                                  UUID keyId,
                                  byte[] key) {
    return NfcTagInfo.create(NfcTagInfoState.Valid,
        flags,
        version,
        counter,
        userId,
        keyId,
        key);
  }

  /**
   * Placeholder of the given state with version 0 and every other field zeroed or empty.
   */
  public static NfcTagInfo create(NfcTagInfoState state) {
    return createHelper(state, 0);
  }

  /**
   * Invalid-state placeholder that keeps only the version; because it goes through create, a
   * version of 300 or -1 still throws IllegalArgumentException.
   */
  public static NfcTagInfo createInvalidVersion(int version) {
    return createHelper(NfcTagInfoState.Invalid, version);
  }

  /**
   * Shared placeholder builder: both flag halves 0, zero-valued counter and key id UUIDs, an empty
   * user id and an empty key, all passed through create for validation.
   */
  private static NfcTagInfo createHelper(NfcTagInfoState state, int version) {
    NfcTagInfoFlags flags = NfcTagInfoFlags.create(0, 0);
    UUID counter = new UUID(0, 0);
    NfcUserId userId = NfcUserId.create(new byte[]{});
    UUID keyId = new UUID(0, 0);
    byte[] key = {};
    return NfcTagInfo.create(state,
        flags,
        version,
        counter,
        userId,
        keyId,
        key);
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof test comes before the identity shortcut and also turns away null.
    if (!(o instanceof NfcTagInfo)) {
      return false;
    }

    if (this == o) {
      return true;
    }

    NfcTagInfo nti = (NfcTagInfo) o;
    return Objects.equals(mState, nti.mState)
        && Objects.equals(mFlags, nti.mFlags)
        && mVersion == nti.mVersion
        && Objects.equals(mCounter, nti.mCounter)
        && Objects.equals(mUserId, nti.mUserId)
        && Objects.equals(mKeyId, nti.mKeyId)
        && Arrays.equals(mKey, nti.mKey);
  }

  /**
   * Folds every field in with the 17/31 scheme and uses Arrays.hashCode for the key, so objects
   * equal under equals always hash alike.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(mState);
    result = 31 * result + Objects.hashCode(mFlags);
    result = 31 * result + Integer.hashCode(mVersion);
    result = 31 * result + Objects.hashCode(mCounter);
    result = 31 * result + Objects.hashCode(mUserId);
    result = 31 * result + Objects.hashCode(mKeyId);
    result = 31 * result + Arrays.hashCode(mKey);

    return result;
  }

  /**
   * The key bytes are never printed; the user id is shown decoded as ASCII, and the flags in their
   * own hex form.
   */
  @Override
  public String toString() {
    return "NfcTagInfo{"
        + "TagState=" + mState
        + ",Version=" + mVersion
        + ",Flags=" + mFlags.toString()
        + ",Counter=" + mCounter.toString()
        + ",UserId=" + mUserId.getString()
        + ",KeyId=" + mKeyId.toString()
        + ",PrivateKey=<redacted>"
        + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(mState, flags);
    dest.writeParcelable(mFlags, flags);
    dest.writeInt(mVersion);
    dest.writeParcelable(mCounter, flags);
    dest.writeParcelable(mUserId, flags);
    dest.writeParcelable(mKeyId, flags);
    dest.writeByteArray(mKey);
  }

  /**
   * Keeps the UUIDs as ParcelUuid for writeParcelable; getCounter and getKeyId unwrap them on the
   * way out.
   */
  private NfcTagInfo(NfcTagInfoState state,
                     NfcTagInfoFlags flags,
                     int version,
                     UUID counter,
                     NfcUserId userId,
                     UUID keyId,
                     byte[] key) {
    mState = state;
    mFlags = flags;
    mVersion = version;
    mCounter = new ParcelUuid(counter);
    mUserId = userId;
    mKeyId = new ParcelUuid(keyId);
    mKey = key;
  }

  public NfcTagInfoState getState() {
    return mState;
  }

  public NfcTagInfoFlags getFlags() {
    return mFlags;
  }

  public int getVersion() {
    return mVersion;
  }

  public UUID getCounter() {
    return mCounter.getUuid();
  }

  public NfcUserId getUserId() {
    return mUserId;
  }

  public UUID getKeyId() {
    return mKeyId.getUuid();
  }

  public byte[] getKey() {
    return mKey;
  }
}
