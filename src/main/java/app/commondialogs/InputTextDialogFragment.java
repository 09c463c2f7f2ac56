/*
 * Shows a text input dialog configured from an InputTextParams object read from the fragment
 * arguments under "parameters". onViewCreated binds the edit text, warning label and counter,
 * applies the optional length limit, and fills in the hint and the starting text. It then runs
 * validateText once, so the counter and warning match the starting content before the keyboard is
 * requested. After that, every edit passes through the text watcher to validateText, which updates
 * the counter, switches the warning look for empty mandatory text, and reports the text to the
 * host DialogListener. onDestroyView detaches the watcher.
 */
package app.commondialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.board.commonui.R;

import dialogparams.DialogParameters;
import dialogparams.InputTextParams;

public class InputTextDialogFragment extends DialogFragmentBase {

    public static final String TAG = "e";

    private EditText editText;
    private TextView warningView;
    private TextView counterView;
    private String maxCountSuffix;
    private boolean mandatory;

    /**
     * Any key event on the root view moves focus back to the edit text; returning false leaves the
     * event unconsumed, so normal key handling still runs.
     */
    View.OnKeyListener keyListener = (view, i, keyEvent) -> {
        editText.requestFocus();
        return false;
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no need
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no need
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the programmatic setText in onViewCreated,
            // because the watcher is attached before the starting text is set.
            validateText(String.valueOf(s));
        }
    };

    public static InputTextDialogFragment newInstance(DialogParameters parameters) {
        InputTextDialogFragment fragment = new InputTextDialogFragment();
        // onViewCreated expects these parameters back as InputTextParams under the "parameters"
        // argument key and throws if they are absent.
        DialogFragmentBase.attachParameters(parameters, fragment);
        return fragment;
    }

    private void showKeyboard() {
        // The soft keyboard is shown only when the edit text actually takes focus; SHOW_FORCED
        // keeps it open until it is dismissed explicitly.
        boolean hasFocus = editText.requestFocus();
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                Log.e(TAG, "Cannot show keyboard for edit text. InputMethodManager is null");
            }
        }
    }

    private void validateText(String text) {
        int length = text.length();
        if (length < 0) {
            return;
        }

        final Resources resources = getResources();

        // With maxCount 20 and three characters typed, the counter reads "3/20"; the text is only
        // written when the counter is visible, that is, when a maximum length was set.
        String counterString = length + maxCountSuffix;
        if ( counterView.getVisibility() == View.VISIBLE ) {
            counterView.setText(counterString);
        }
        // Warning state applies only to empty text when mandatory is true. Any other text clears
        // the warning and restores the normal colours.
        if ((length == 0) && mandatory) {
            // Empty mandatory text turns the host's shadow off and shows the warning colours and
            // label; any other text turns it back on and restores the normal look.
            findHost(this, DialogListener.class).onShadowToggled(false);
            counterView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.commondialogs_input_text_warning_message_color));
            editText.setBackground(resources.getDrawable(R.drawable.commondialogs_edittext_warning_background));
            warningView.setVisibility(View.VISIBLE);
        } else {
            findHost(this, DialogListener.class).onShadowToggled(true);
            counterView.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.dialog_text_color));
            editText.setBackground(resources.getDrawable(R.drawable.commondialogs_edittext_background));
            warningView.setVisibility(View.INVISIBLE);
        }

        // Every validated text, including the starting one, is passed to the host with position
        // -1, since free text has no list position.
        findHost(this, DialogListener.class).onSelectionChanged(-1, text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commondialogs_input_text_dialog_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaching the watcher stops later text changes from calling validateText against views
        // that belong to a destroyed layout.
        editText.removeTextChangedListener(textWatcher);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editText = view.findViewById(R.id.commondialogs_edit_text);
        warningView = view.findViewById(R.id.commondialogs_warning_message);
        counterView = view.findViewById(R.id.commondialogs_max_char_number);

        InputTextParams textParams = getArguments().getParcelable("parameters");

        if ( textParams == null ) {
            // The exception text starts with TAG, so this reads "e: Parameters are null".
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        int maxCount = textParams.getMaxLength();
        maxCountSuffix = "/" + maxCount;

        mandatory = textParams.isMandatory();

        // no filter if max count isn't set
        if ( maxCount != -1 ) {
            counterView.setVisibility(View.VISIBLE);
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(maxCount);
            editText.setFilters(filter);
        } else {
            counterView.setVisibility(View.GONE);
        }

        // The watcher is attached before the hint and starting text are applied, so setText below
        // already triggers one validation through it.
        editText.addTextChangedListener(textWatcher);
        view.setOnKeyListener(keyListener);

        CharSequence editTextHint = textParams.getHint();
        if (!TextUtils.isEmpty(editTextHint)) {
            editText.setHint(editTextHint);
        }

        CharSequence editTextText = textParams.getText();
        if (!TextUtils.isEmpty(editTextText)) {
            editText.setText(editTextText);
            int selectionPosition = editTextText.length();
            // The cursor is placed after the last character, e.g. starting text "abc" puts the
            // selection at 3.
            editText.setSelection(selectionPosition);
            validateText(String.valueOf(editText.getText()));
        } else {
            // Empty starting text is still validated, so a mandatory dialog opens in the warning
            // state and the counter starts at "0/max".
            validateText(String.valueOf(editText.getText()));
        }

        editText.setInputType(textParams.getInputType());

        // The keyboard is requested last, after the text, selection and input type are in place.
        showKeyboard();
    }
}
