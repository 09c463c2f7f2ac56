/*
 * Maps a dialog type to a new child fragment. Progress, text input and single choice each get
 * their own fragment, and every other type yields null, which the caller only logs.
 */
package app.commondialogs;

import dialogparams.DialogParameters;
import dialogtype.DialogType;

public class DialogFragmentFactory {
    public static DialogFragmentBase createFragment(DialogType type, DialogParameters parameters) {
        DialogFragmentBase dialogFragment = null;
        switch(type) {
            case PROGRESS_DIALOG:
                dialogFragment = ProgressDialogFragment.newInstance(parameters);
                break;
            case INPUT_TEXT_DIALOG:
                dialogFragment = InputTextDialogFragment.newInstance(parameters);
                break;
            case SINGLE_CHOICE_DIALOG:
                dialogFragment = SingleChoiceDialogFragment.newInstance(parameters);
        }

        return dialogFragment;
    }
}
