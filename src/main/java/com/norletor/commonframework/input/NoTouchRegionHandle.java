/*
 * Wraps a string handle as a Parcelable value. Two handles are equal and hash alike exactly when
 * their strings are equal, and the parcel form is that single string.
 */
package com.norletor.commonframework.input;

import android.os.Parcel;
import android.os.Parcelable;

public final class NoTouchRegionHandle implements Parcelable {

    private final String handle;

    /**
     * The handle must not be null, because equals and hashCode call methods on it directly.
     */
    public NoTouchRegionHandle(String handle) {
        this.handle = handle;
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

        NoTouchRegionHandle that = (NoTouchRegionHandle) o;
        return handle.equals(that.handle);
    }

    public String getHandle() {
        return handle;
    }

    @Override
    public int hashCode() {
        return handle.hashCode();
    }

    @Override
    public String toString() {
        return "NoTouchRegionHandle{" +
            "handle=" + handle +
            '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the string is written, so the Parcel constructor below reads back exactly this one
        // value.
        parcel.writeString(handle);
    }

    protected NoTouchRegionHandle(Parcel parcel) {
        handle = parcel.readString();
    }

    public static final Parcelable.Creator<NoTouchRegionHandle> CREATOR = new Parcelable.Creator<NoTouchRegionHandle>() {
        @Override
        public NoTouchRegionHandle createFromParcel(Parcel in) {
            return new NoTouchRegionHandle(in);
        }

        @Override
        public NoTouchRegionHandle[] newArray(int size) {
            return new NoTouchRegionHandle[size];
        }
    };
}
