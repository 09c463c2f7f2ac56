/*
 * Enumerates HDMI output resolutions, each with a fixed integer code. That code, not the ordinal,
 * is what gets written to and read back from a Parcel, so the codes must stay stable.
 */
package com.norletor.commonframework;

import android.os.Parcel;
import android.os.Parcelable;

public enum HdmiOutResolution implements Parcelable {

    RES_AUTO(0),
    RES_4K_60HZ(1),
    RES_1080P_60HZ(2),
    RES_720P_60HZ(3),
    RES_VGA_60HZ(4),
    RES_480P_60HZ(5);

    private final int value;

    HdmiOutResolution(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by code; an unknown code such as 9 maps to RES_AUTO rather than failing, and
     * this also applies to parcels carrying unknown values.
     */
    public static HdmiOutResolution valueOf(int value) {
        for (HdmiOutResolution resolution : HdmiOutResolution.values()) {
            if (resolution.value == value) {
                return resolution;
            }
        }
        return RES_AUTO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    public static final Parcelable.Creator<HdmiOutResolution> CREATOR = new Parcelable.Creator<HdmiOutResolution>() {

        @Override
        public HdmiOutResolution createFromParcel(Parcel in) {
            return HdmiOutResolution.valueOf(in.readInt());
        }

        @Override
        public HdmiOutResolution[] newArray(int size) {
            return new HdmiOutResolution[size];
        }
    };
}
