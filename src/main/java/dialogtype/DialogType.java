package dialogtype;

/**
 * Kind of content CommonDialogFragment shows below its message.
 */
public enum DialogType {
    ALERT_DIALOG,
    PROGRESS_DIALOG,
    INPUT_TEXT_DIALOG,
    SINGLE_CHOICE_DIALOG,
    CUSTOM_DIALOG
}
