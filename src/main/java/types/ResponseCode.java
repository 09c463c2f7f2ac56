package types;

/**
 * A provider's answer to a validation request, as the "Response" column's number.
 */
public enum ResponseCode {
    Allowed,
    Disallowed,
    PromptForConfirmation,
    PromptForError;

    public static ResponseCode fromValue(int value) {
        ResponseCode[] codes = values();
        return value >= 0 && value < codes.length ? codes[value] : Disallowed;
    }
}
