/*
 * Shows a dialog whose title, message, footer, warning strip and up to three buttons are filled
 * from a DialogParameters object, with a child fragment below them for every type except alerts.
 * Parameters come either from the arguments bundle (newInstance, read in onViewCreated) or
 * directly through setUpDialog; both paths run populateViews and then showContentFragment.
 * setUpDialog needs onViewCreated to have run first, because populateViews reads rootView and the
 * arguments bundle. Child fragments report results, selections and shadow changes through the
 * DialogListener methods, and those stored values go to the DialogCallback when a button is
 * clicked.
 */
package app.commondialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.board.commonui.R;
import com.norletor.board.commonui.ShadowedButton;

import app.dialog.callbacks.DialogCallback;
import dialogparams.DialogParameters;
import dialogtype.DialogType;

public class CommonDialogFragment extends DialogFragment implements DialogFragmentBase.DialogListener, View.OnClickListener {
    public static final String TAG = "b";
    /**
     * Static, so it is shared by every instance. populateViews reloads it from the dimension
     * resource each time, and the shift methods use the latest value.
     */
    private static int warningStripWidth;

    /**
     * Together with buttonTextColor, caches the negative button's current style resource.
     * setNegativeButtonStyle then reloads a drawable or colour only when it changes. Both start at
     * the default resources, so asking for the defaults again does nothing.
     */
    private int buttonBackground;
    private int buttonTextColor;
    private DialogCallback callback;
    private DialogFragmentBase customFragment;
    private DialogParameters parameters;

    private boolean dismissOnAction;
    /**
     * Set on a button click and reset by populateViews. While it is true, onDismiss does not also
     * report a plain dismissal.
     */
    private boolean resultDelivered;
    private boolean negativeDisabled;
    private boolean negativeShadow;
    private boolean neutralDisabled;
    private boolean neutralShadow;
    private boolean positiveDisabled;
    private boolean positiveShadow;
    /**
     * Records whether the start margins are currently reduced by the strip width. Repeated
     * populateViews calls therefore shift each way once instead of stacking offsets.
     */
    private boolean shiftedLeft;

    private Bundle resultBundle;
    private String selectionValue;
    /**
     * Starts at -1 in populateViews and stays there until a child fragment reports a selection.
     */
    private int selectionIndex;

    private View rootView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    public CommonDialogFragment() {
        this.buttonBackground = R.drawable.commondialogs_button_background;
        this.buttonTextColor = R.color.commondialogs_button_text_color;
    }

    /**
     * Alert dialogs get no child fragment. For CUSTOM_DIALOG the fragment passed to showDialog or
     * setUpDialog is used when present. Any other case goes to the factory, which returns null for
     * types it does not map, and that null is only logged.
     */
    private void showContentFragment() {
        DialogType type;
        if((type = this.parameters.getType()) == null) {
            throw new IllegalStateException(TAG + ": dialog type cannot be null");
        } else if(type != DialogType.ALERT_DIALOG) {
            DialogFragmentBase fragment = this.customFragment;
            if(fragment == null || type != DialogType.CUSTOM_DIALOG) {
                fragment = DialogFragmentFactory.createFragment(type, this.parameters);
            }

            if(fragment == null) {
                Log.e(TAG, ": DialogFragmentFactory returned null");
            } else {
                Log.d(TAG, "Add fragment to " + TAG);
                FragmentManager childFragmentManager = this.getChildFragmentManager();
                // The first show adds the fragment. A later setUpDialog on a live dialog finds the
                // old one by tag and replaces it, and commitAllowingStateLoss keeps that from
                // throwing after state is saved.
                if(childFragmentManager.findFragmentByTag(DialogFragmentBase.TAG) == null) {
                    childFragmentManager.beginTransaction().add(R.id.commondialogs_dialog_fragment_container, fragment, DialogFragmentBase.TAG).commit();
                } else {
                    childFragmentManager.beginTransaction().replace(R.id.commondialogs_dialog_fragment_container, fragment, DialogFragmentBase.TAG).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Rules are removed first because the layout params persist across populateViews calls. With
     * positive and neutral both shown, the negative button chains before the neutral button only
     * when the neutral sits in the same row, that is, outside single-choice and full-width
     * layouts. Example: a single-choice dialog with all three buttons puts neutral at the parent
     * start and negative directly before positive. With no positive button, negative takes the end
     * edge and the positive button's look.
     */
    private void configureNegativeButton() {
        Log.d(TAG, "Configuring negative button appearance");
        this.negativeButton.setVisibility(this.parameters.showNegativeButton() ? View.VISIBLE : View.GONE);
        if(this.parameters.showNegativeButton()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.negativeButton.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.START_OF);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            if(this.parameters.showPositiveButton()) {
                if(this.parameters.showNeutralButton()) {
                    boolean besideNeutral = this.parameters.getType() != DialogType.SINGLE_CHOICE_DIALOG && !this.parameters.isFullWidthButtons();
                    if(besideNeutral) {
                        layoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_neutral_button);
                    } else {
                        layoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_positive_button);
                    }
                } else {
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_positive_button);
                }

                this.setNegativeButtonStyle(R.drawable.commondialogs_button_background, R.color.commondialogs_button_text_color);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                this.setNegativeButtonStyle(R.drawable.commondialogs_positive_button_background, R.color.commondialogs_blue_button_text_color);
            }

            this.negativeButton.setLayoutParams(layoutParams);
        }
    }

    private void configureNeutralButton() {
        Log.d(TAG, "Configuring neutral button appearance");
        this.neutralButton.setVisibility(this.parameters.showNeutralButton() ? View.VISIBLE : View.GONE);
        if(this.parameters.showNeutralButton()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.neutralButton.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.START_OF);
            // Side-by-side layout places neutral before positive, else before negative, else at
            // the end. Single-choice or full-width dialogs pin it to the parent start with its own
            // margin.
            if(this.parameters.getType() != DialogType.SINGLE_CHOICE_DIALOG && !this.parameters.isFullWidthButtons()) {
                layoutParams.setMarginStart((int) this.getResources().getDimension(R.dimen.commondialogs_margin_between_buttons));
                if(this.parameters.showPositiveButton()) {
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_positive_button);
                } else if(this.parameters.showNegativeButton()) {
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_negative_button);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.setMarginStart((int) this.getResources().getDimension(R.dimen.commondialogs_single_choice_dialog_neutral_button_margin_start));
            }

            this.neutralButton.setLayoutParams(layoutParams);
        }

    }

    private void configurePositiveButton() {
        Log.d(TAG, "Configuring positive button appearance");
        this.positiveButton.setVisibility(this.parameters.showPositiveButton() ? View.VISIBLE : View.GONE);
    }

    /**
     * A single flag drives both shadow and enabled state, so hiding the shadow also disables the
     * button.
     */
    private void setButtonShadow(ShadowedButton sButton, boolean shadow) {
        sButton.setShadowVisible(shadow);
        sButton.setEnabled(shadow);
    }

    public static CommonDialogFragment newInstance(DialogParameters parameters) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("parameters", parameters);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Null or empty text hides the view. Otherwise it is made visible only when it was GONE, so an
     * INVISIBLE view stays invisible but still gets the text.
     */
    private void setTextOrHide(TextView tView, CharSequence text) {
        if(!TextUtils.isEmpty(text)) {
            if(tView.getVisibility() == View.GONE) {
                tView.setVisibility(View.VISIBLE);
            }

            tView.setText(text);
        } else {
            tView.setVisibility(View.GONE);
        }
    }

    /**
     * Reduces the start margin by the strip width. Example: margin 24 with a strip of 8 becomes
     * 16. shiftViewRight adds the same width back.
     */
    private void shiftViewLeft(View vView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vView.getLayoutParams();
        layoutParams.setMarginStart(layoutParams.getMarginStart() - warningStripWidth);
        vView.setLayoutParams(layoutParams);
        this.shiftedLeft = true;
    }

    private void shiftViewRight(View vView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vView.getLayoutParams();
        layoutParams.setMarginStart(layoutParams.getMarginStart() + warningStripWidth);
        vView.setLayoutParams(layoutParams);
        this.shiftedLeft = false;
    }

    /**
     * Only buttons both disabled by the parameters and flagged for shadow follow the child's
     * toggle. Those become shadowed and enabled together, or neither.
     */
    private void updateShadowBorders(boolean shown) {
        Log.d(TAG, "Update shadow border for buttons");
        if(this.positiveDisabled && this.positiveShadow) {
            this.setButtonShadow((ShadowedButton) this.positiveButton, shown);
        }

        if(this.negativeDisabled && this.negativeShadow) {
            this.setButtonShadow((ShadowedButton) this.negativeButton, shown);
        }

        if(this.neutralDisabled && this.neutralShadow) {
            this.setButtonShadow((ShadowedButton) this.neutralButton, shown);
        }

    }

    /**
     * Looks up resources through the activity, so it needs the fragment to be attached.
     */
    private void setNegativeButtonStyle(int buttonBack, int buttonTextCol) {
        if(buttonBack != this.buttonBackground) {
            this.buttonBackground = buttonBack;
            Drawable background = ContextCompat.getDrawable(this.getActivity().getApplicationContext(), buttonBack);
            this.negativeButton.setBackground(background);
        }

        if(buttonTextCol != this.buttonTextColor) {
            this.buttonTextColor = buttonTextCol;
            this.negativeButton.setTextColor(ContextCompat.getColor(this.getActivity().getApplicationContext(), buttonTextCol));
        }

    }

    private void populateViews() {
        // Writing the parameters back to the arguments means a recreated fragment reads the values
        // last passed to setUpDialog in onViewCreated.
        this.getArguments().putParcelable("parameters", this.parameters);
        // Clears the result state of the previous show, so a reused dialog starts with no
        // selection and no delivered result.
        this.resultDelivered = false;
        this.selectionValue = null;
        this.resultBundle = null;
        this.selectionIndex = -1;
        this.dismissOnAction = this.parameters.isDismissOnAction();
        this.setCancelable(this.parameters.isCancelable());

        TextView titleView = (TextView) this.rootView.findViewById(R.id.commondialogs_dialog_title);
        TextView messageView = (TextView) this.rootView.findViewById(R.id.commondialogs_dialog_message);
        TextView footerView = (TextView) this.rootView.findViewById(R.id.commondialogs_dialog_footer_message);
        View warningStrip = this.rootView.findViewById(R.id.commondialogs_warning_strip);
        FrameLayout fragmentContainer = (FrameLayout) this.rootView.findViewById(R.id.commondialogs_dialog_fragment_container);
        warningStripWidth = (int) this.getResources().getDimension(R.dimen.commondialogs_warning_strip_width);
        CharSequence title = this.parameters.getTitle();
        // The title is required, while the message and footer are optional and hidden when empty.
        if(TextUtils.isEmpty(title)) {
            throw new IllegalStateException(TAG + ": Dialog title cannot be null or empty");
        }
        titleView.setText(title);
        this.setTextOrHide(messageView, this.parameters.getMessage());
        this.setTextOrHide(footerView, this.parameters.getFooter());
        RelativeLayout buttonsContainer = (RelativeLayout) this.rootView.findViewById(R.id.commondialogs_buttons_container);
        this.positiveButton = (Button) this.rootView.findViewById(R.id.commondialogs_positive_button);
        this.negativeButton = (Button) this.rootView.findViewById(R.id.commondialogs_negative_button);
        this.neutralButton = (Button) this.rootView.findViewById(R.id.commondialogs_neutral_button);
        buttonsContainer.setVisibility(this.parameters.showButtons() ? View.VISIBLE : View.GONE);
        fragmentContainer.setVisibility(this.parameters.getType() == DialogType.ALERT_DIALOG ? View.GONE : View.VISIBLE);

        // the warning strip takes space at the start, so the other views are shifted to keep their place
        if(this.parameters.hasWarningStrip()) {
            if(!this.shiftedLeft) {
                Log.d(TAG, "Shift views to left");
                this.shiftViewLeft(titleView);
                this.shiftViewLeft(messageView);
                this.shiftViewLeft(footerView);
                this.shiftViewLeft(fragmentContainer);
                this.shiftViewLeft(buttonsContainer);
            }

            warningStrip.setVisibility(View.VISIBLE);
        } else {
            if(this.shiftedLeft) {
                Log.d(TAG, "Shift views to right");
                this.shiftViewRight(titleView);
                this.shiftViewRight(messageView);
                this.shiftViewRight(footerView);
                this.shiftViewRight(fragmentContainer);
                this.shiftViewRight(buttonsContainer);
            }

            warningStrip.setVisibility(View.GONE);
        }

        // Empty button texts fall back to the platform's yes, no and cancel strings.
        CharSequence buttonText = this.parameters.getPositiveText();
        if(TextUtils.isEmpty(buttonText)) {
            this.positiveButton.setText(android.R.string.yes);
        } else {
            this.positiveButton.setText(buttonText);
        }

        buttonText = this.parameters.getNegativeText();
        if(TextUtils.isEmpty(buttonText)) {
            this.negativeButton.setText(android.R.string.no);
        } else {
            this.negativeButton.setText(buttonText);
        }

        buttonText = this.parameters.getNeutralText();
        if(TextUtils.isEmpty(buttonText)) {
            this.neutralButton.setText(android.R.string.cancel);
        } else {
            this.neutralButton.setText(buttonText);
        }

        // Disabled buttons start without shadow and not enabled. updateShadowBorders can later
        // turn them on when their shadow flag is set.
        this.positiveDisabled = this.parameters.isPositiveDisabled();
        ((ShadowedButton) this.positiveButton).setShadowVisible(!this.positiveDisabled);
        this.positiveButton.setEnabled(!this.positiveDisabled);
        this.negativeDisabled = this.parameters.isNegativeDisabled();
        ((ShadowedButton) this.negativeButton).setShadowVisible(!this.negativeDisabled);
        this.negativeButton.setEnabled(!this.negativeDisabled);
        this.neutralDisabled = this.parameters.isNeutralDisabled();
        ((ShadowedButton) this.neutralButton).setShadowVisible(!this.neutralDisabled);
        this.neutralButton.setEnabled(!this.neutralDisabled);
        this.positiveShadow = this.parameters.isPositiveShadow();
        this.negativeShadow = this.parameters.isNegativeShadow();
        this.neutralShadow = this.parameters.isNeutralShadow();
        // Listeners are set only when a callback exists, and cleared otherwise, as onClick calls the
        // callback without a null check.
        if(this.callback != null) {
            Log.d(TAG, "Set callback");
            this.positiveButton.setOnClickListener(this);
            this.negativeButton.setOnClickListener(this);
            this.neutralButton.setOnClickListener(this);
        } else {
            this.positiveButton.setOnClickListener(null);
            this.negativeButton.setOnClickListener(null);
            this.neutralButton.setOnClickListener(null);
        }

        // The configure methods run after text and enabled state are set. Placement depends only
        // on the parameters, not on earlier view state.
        this.configurePositiveButton();
        this.configureNegativeButton();
        this.configureNeutralButton();
        this.positiveButton.requestFocus();
    }

    /**
     * The bundle is kept until a button click passes it to the callback for custom dialogs.
     */
    @Override
    public void onResultBundle(Bundle bundle) {
        this.resultBundle = bundle;
    }

    @Override
    public void onShadowToggled(final boolean shadowVisible) {
        this.updateShadowBorders(shadowVisible);
    }

    @Override
    public void onSelectionChanged(int index, String selection) {
        this.selectionIndex = index;
        this.selectionValue = selection;
    }

    /**
     * Clears the custom fragment, so a later show without one does not reuse it.
     */
    public void dismissDialog() {
        this.customFragment = null;
        this.dismiss();
    }

    /**
     * Callback and fragment are stored before show. Once the view exists, populateViews uses them
     * to set the button listeners and showContentFragment to pick the fragment.
     */
    public void showDialog(FragmentManager manager, DialogCallback dialogCallback, DialogFragmentBase fragment) {
        this.callback = dialogCallback;
        this.customFragment = fragment;
        this.show(manager, TAG);
    }

    /**
     * Maps the clicked view to a DialogInterface button constant and ignores any other view
     * without marking a result. Custom dialogs first pass the code to their fragment, then the
     * stored bundle to the callback. Other types pass the selection value and index, which are
     * null and -1 if nothing was chosen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int which;
        if(id == this.positiveButton.getId()) {
            which = DialogInterface.BUTTON_POSITIVE;
        } else if(id == this.negativeButton.getId()) {
            which = DialogInterface.BUTTON_NEGATIVE;
        } else if(id == this.neutralButton.getId()) {
            which = DialogInterface.BUTTON_NEUTRAL;
        } else {
            return;
        }

        this.resultDelivered = true;
        if(this.parameters.getType() == DialogType.CUSTOM_DIALOG) {
            DialogFragmentBase fragment = this.customFragment;
            if(fragment != null) {
                fragment.onResultCode(which);
            }

            this.callback.onButtonClicked(which, this.resultBundle);
        } else {
            this.callback.onButtonClicked(which, this.selectionValue, this.selectionIndex);
        }

        // If the dialog stays open, resultDelivered stays true, so a later dismissal of this show
        // is not reported.
        if(this.dismissOnAction) {
            this.dismissDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window can be null, in which case the dialog is returned without styling.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window;
        if((window = dialog.getWindow()) != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // dimAmount takes effect only with FLAG_DIM_BEHIND. The transparent background lets the
            // layout draw its own. FEATURE_NO_TITLE must be requested before content is set.
            attributes.dimAmount = 0.65F;
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(attributes);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commondialogs_container_fragment, container, false);
    }

    /**
     * For a retained instance, the dialog's dismiss message is cleared, so destroying the view
     * during recreation does not deliver onDismiss through it.
     */
    @Override
    public void onDestroyView() {
        if(this.getDialog() != null) {
            if(this.getRetainInstance()) {
                this.getDialog().setDismissMessage(null);
            }
        }

        super.onDestroyView();
    }

    /**
     * The callback hears of a dismissal only when no button result was delivered first.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        DialogCallback dialogCallback = this.callback;
        if(dialogCallback != null && !this.resultDelivered) {
            dialogCallback.onDialogDismissed();
        }

        super.onDismiss(dialogInterface);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Parameters are required. newInstance and populateViews both store them under the
        // "parameters" key.
        if((this.parameters = (DialogParameters) this.getArguments().getParcelable("parameters")) == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        } else {
            this.rootView = view;
            this.populateViews();
            this.showContentFragment();
        }
    }

    /**
     * Replaces the parameters, callback and fragment, then rebuilds the already created view in
     * place.
     */
    public void setUpDialog(DialogParameters parameters, DialogCallback callback, DialogFragmentBase customFragment) {
        this.parameters = parameters;
        this.callback = callback;
        this.customFragment = customFragment;
        this.populateViews();
        this.showContentFragment();
    }
}
