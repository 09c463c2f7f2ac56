// Stand-in for the display platform's android.os.SettingsMessage: one key and its value, parcelled to the board settings service.
package android.os;

public final class SettingsMessage implements Parcelable {
    private final String mKey;
    private final Object mObject;

    /** value is an Integer, String or Boolean. */
    public SettingsMessage(String key, Object value) {
        mKey = key;
        mObject = value;
    }

    public String getKey() {
        return mKey;
    }

    public Object getObject() {
        return mObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeValue(mObject);
    }

    public static final Creator<SettingsMessage> CREATOR = new Creator<SettingsMessage>() {
        @Override
        public SettingsMessage createFromParcel(Parcel in) {
            return new SettingsMessage(in.readString(), in.readValue(SettingsMessage.class.getClassLoader()));
        }

        @Override
        public SettingsMessage[] newArray(int size) {
            return new SettingsMessage[size];
        }
    };
}
