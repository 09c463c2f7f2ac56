package com.norletor.commonframework.input;

import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class NoTouchRegion implements Parcelable {

    public static final int FLAG_DRAG_OVERHEAD = 0x1;

    /**
     * EMPTY has a null region and flags of 0.
     */
    public static final NoTouchRegion EMPTY = new NoTouchRegion((Region) null);

    private final Region region;

    /**
     * Flags are not final and are not set by either public constructor. They start at 0 and change
     * only through setFlags or a parcel.
     */
    private int flags;

    public NoTouchRegion(Region region) {
        this.region = region;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NoTouchRegion that = (NoTouchRegion) o;
        // Region.equals decides region equality, and two null regions are equal.
        return Objects.equals(region, that.region) && flags == that.flags;
    }

    /**
     * Get flags for specific behavior. Value may be 0, or one of the FLAG_ constants.
     *
     * @return the current setting for flags
     * @see NoTouchRegion#FLAG_DRAG_OVERHEAD
     */
    public int getFlags() {
        return flags;
    }

    public Region getRegion() {
        return region;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects hash alike.
        return Objects.hashCode(region) + flags;
    }

    /**
     * Set flags for specific behavior. Value may be 0, or one of the FLAG_ constants.
     *
     * @param flags the new setting for flags
     * @see NoTouchRegion#FLAG_DRAG_OVERHEAD
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "NoTouchRegion{" +
            "region=" + region +
            " flags=" + flags +
            '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable accepts a null region and readParcelable returns it as null. The region
        // must be written before the flags to match the Parcel constructor.
        parcel.writeParcelable(region, i);
        parcel.writeInt(flags);
    }

    protected NoTouchRegion(Parcel parcel) {
        region = parcel.readParcelable(Region.class.getClassLoader());
        flags = parcel.readInt();
    }

    public static final Parcelable.Creator<NoTouchRegion> CREATOR = new Parcelable.Creator<NoTouchRegion>() {
        @Override
        public NoTouchRegion createFromParcel(Parcel in) {
            return new NoTouchRegion(in);
        }

        @Override
        public NoTouchRegion[] newArray(int size) {
            return new NoTouchRegion[size];
        }
    };
}
