package dialogparams;

import android.os.Bundle;
import android.os.Parcel;

import dialogtype.DialogType;

/**
 * Parameters of a custom dialog: the content fragment reads its arguments from the carried bundle.
 * Its buttons leave the dialog open; the flow that showed it closes it.
 */
public class ParcelableDialogParameters extends DialogParameters<ParcelableDialogParameters> {
    private Bundle bundle;

    public ParcelableDialogParameters() {
        setType(DialogType.CUSTOM_DIALOG);
        setDismissible(false);
    }

    protected ParcelableDialogParameters(Parcel in) {
        super(in);
        bundle = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(bundle);
    }

    public static final Creator<ParcelableDialogParameters> CREATOR = new Creator<ParcelableDialogParameters>() {
        @Override
        public ParcelableDialogParameters createFromParcel(Parcel in) {
            return new ParcelableDialogParameters(in);
        }

        @Override
        public ParcelableDialogParameters[] newArray(int size) {
            return new ParcelableDialogParameters[size];
        }
    };

    public ParcelableDialogParameters applyArguments(Bundle arguments) {
        this.bundle = arguments;
        return this;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
