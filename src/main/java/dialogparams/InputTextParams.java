/*
 * Holds the settings of a text-input dialog and carries them across a Parcel. The fluent setters
 * fill the fields, and the getters hand them to the dialog. The Parcel constructor and
 * writeToParcel copy the fields after the base class's own values, in one fixed order that both
 * must share.
 */
package dialogparams;

import android.os.Parcel;
import android.text.InputType;
import android.text.TextUtils;

import dialogtype.DialogType;

/**
 * A single text field, prefilled with the default text. A max length of -1 means no limit.
 */
public class InputTextParams extends DialogParameters<InputTextParams> {
    private CharSequence text;
    private CharSequence hint;
    /**
     * This is plain text by default. getInputType may add the multi-line flag on top of it without
     * changing this stored value.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private int maxLength = -1;
    private boolean multiline;
    private boolean mandatory;

    public InputTextParams() {
        // Marks these parameters as the text-input kind, so the dialog builds a text field below
        // its message.
        setType(DialogType.INPUT_TEXT_DIALOG);
    }

    protected InputTextParams(Parcel in) {
        super(in);
        // Reads must mirror writeToParcel exactly: base values, text, hint, input type, max
        // length, then the two flags as ints.
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        hint = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        inputType = in.readInt();
        maxLength = in.readInt();
        // Booleans travel as ints, and any non-zero value reads back as true.
        multiline = in.readInt() != 0;
        mandatory = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first because the Parcel constructor calls super(in) before it
        // reads these fields.
        super.writeToParcel(dest, flags);
        TextUtils.writeToParcel(text, dest, flags);
        TextUtils.writeToParcel(hint, dest, flags);
        dest.writeInt(inputType);
        dest.writeInt(maxLength);
        dest.writeInt(multiline ? 1 : 0);
        dest.writeInt(mandatory ? 1 : 0);
    }

    /**
     * Android's Parcelable protocol uses this CREATOR to rebuild the parameters from a Parcel.
     */
    public static final Creator<InputTextParams> CREATOR = new Creator<InputTextParams>() {
        @Override
        public InputTextParams createFromParcel(Parcel in) {
            return new InputTextParams(in);
        }

        @Override
        public InputTextParams[] newArray(int size) {
            return new InputTextParams[size];
        }
    };

    public InputTextParams setDefaultText(CharSequence text) {
        this.text = text;
        return this;
    }

    public InputTextParams setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public InputTextParams setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public InputTextParams setMultiline(boolean multiline) {
        this.multiline = multiline;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public CharSequence getHint() {
        return hint;
    }

    /**
     * The input type, with the multi-line flag added for a multiline field.
     */
    public int getInputType() {
        // For example, with the default TYPE_CLASS_TEXT and multiline set, the result is
        // TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE. Turning multiline off returns the stored
        // type unchanged.
        return multiline ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
