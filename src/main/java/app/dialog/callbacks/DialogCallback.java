package app.dialog.callbacks;

import android.os.Bundle;

/**
 * Implemented by dialog users. CommonDialogFragment does not call onDialogDismissed after any
 * button click has been delivered for the current setup.
 */
public interface DialogCallback {
    /**
     * Called every time whenever one of the dialog's buttons is clicked.
     * @param which: indicate which button was clicked e.g., POSITIVE_BUTTON
     * @param result: additional data (result) which we might want to return paired with a specific button
     */
    void onButtonClicked(int which, Bundle result);

    /**
     * Used by DIALOGS too (single_choice_dialog)... to get selected item value and index
     * @param which: indicate which button was clicked e.g., POSITIVE_BUTTON
     * @param selectionIndex: index of selection
     * @param selectionValue: value of selection
     */
    void onButtonClicked(final int which, final String selectionValue, final int selectionIndex);

    /**
     * Called every time whenever the dialog is dismissed
     */
    void onDialogDismissed();

}
