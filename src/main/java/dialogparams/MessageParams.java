/*
 * Parameters for a progress dialog that shows only a message with a spinner. It adds no fields, so
 * parceling relies wholly on the base class.
 */
package dialogparams;

import android.os.Parcel;

import dialogtype.DialogType;

/**
 * A message shown with a progress spinner below it.
 */
public class MessageParams extends DialogParameters<MessageParams> {

    public MessageParams() {
        setType(DialogType.PROGRESS_DIALOG);
    }

    protected MessageParams(Parcel in) {
        super(in);
    }

    public static final Creator<MessageParams> CREATOR = new Creator<MessageParams>() {
        @Override
        public MessageParams createFromParcel(Parcel in) {
            return new MessageParams(in);
        }

        @Override
        public MessageParams[] newArray(int size) {
            return new MessageParams[size];
        }
    };
}
