package com.norletor.commonframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the board is configured to be used, as the persistence storage service reports it.
 */
public enum ModuleType implements Parcelable {
    Unknown, Enterprise, Education, Legacy;

    public static final Creator<ModuleType> CREATOR = new Creator<ModuleType>() {
        @Override
        public ModuleType createFromParcel(Parcel in) {
            // An unknown name (from a newer sender) reads as Unknown.
            String name = in.readString();
            for (ModuleType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return Unknown;
        }

        @Override
        public ModuleType[] newArray(int size) {
            return new ModuleType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
