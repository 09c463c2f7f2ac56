/*
 * Holds every setting of a dialog as plain fields that chainable setters fill and getters read
 * back, and flattens them into a Parcel. Writing puts the type as its enum ordinal, six texts
 * through TextUtils, then all twenty flags as one boolean array, and the Parcel constructor reads
 * them in the same order; subclasses append their own fields after these. Button visibility is
 * derived on read: a positive or negative button shows when its flag is set or it has text, a
 * neutral button only when it has text.
 */
package dialogparams;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import dialogtype.DialogType;

/**
 * What CommonDialogFragment shows: title, message, footer and buttons. Setters return the subtype
 * so calls chain. A plain instance is an alert; a button shows when flagged visible or given a text.
 */
public class DialogParameters<T extends DialogParameters<T>> implements Parcelable {
    /**
     * Subclasses such as ChoiceParams replace this default in their own constructors.
     */
    private DialogType type = DialogType.ALERT_DIALOG;
    private CharSequence title;
    private CharSequence message;
    private CharSequence footer;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private boolean positiveVisible;
    private boolean negativeVisible;
    /**
     * Both cancelable and dismissOnAction start true, so a dialog built without those setters can
     * be cancelled and closes on any button.
     */
    private boolean cancelable = true;
    private boolean dismissOnAction = true;
    private boolean destructive;
    private boolean fullWidthButtons;
    /**
     * Disabled and shadow are separate flags for each button, and each is parcelled on its own.
     */
    private boolean positiveDisabled;
    private boolean negativeDisabled;
    private boolean neutralDisabled;
    private boolean positiveShadow;
    private boolean negativeShadow;
    private boolean neutralShadow;
    // kept for the callers that set them; the dialog shell has no icon, close, header or divider views
    private boolean showIcon;
    private boolean showClose;
    private boolean showHeader;
    private boolean showFooter;
    private boolean showDivider;
    private boolean showStatus;
    private boolean outsideTouchDismiss;
    private boolean backKeyDismiss;

    public DialogParameters() {
    }

    protected DialogParameters(Parcel in) {
        // The ordinal is mapped back through values(), so both sides of the parcel need the same
        // DialogType constant order.
        type = DialogType.values()[in.readInt()];
        // CHAR_SEQUENCE_CREATOR pairs with TextUtils.writeToParcel, so a null text comes back as
        // null.
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        footer = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        positiveText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        negativeText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        neutralText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // The array must be exactly as long as the one written, since Parcel.readBooleanArray
        // throws when the lengths differ; adding a flag means growing both this size and the
        // written array.
        boolean[] flags = new boolean[20];
        in.readBooleanArray(flags);
        // Index i here must name the same field as position i of the array in writeToParcel;
        // swapping two entries on one side silently exchanges those flags.
        positiveVisible = flags[0];
        negativeVisible = flags[1];
        cancelable = flags[2];
        dismissOnAction = flags[3];
        destructive = flags[4];
        fullWidthButtons = flags[5];
        positiveDisabled = flags[6];
        negativeDisabled = flags[7];
        neutralDisabled = flags[8];
        positiveShadow = flags[9];
        negativeShadow = flags[10];
        neutralShadow = flags[11];
        showIcon = flags[12];
        showClose = flags[13];
        showHeader = flags[14];
        showFooter = flags[15];
        showDivider = flags[16];
        showStatus = flags[17];
        outsideTouchDismiss = flags[18];
        backKeyDismiss = flags[19];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes is the parcel's format and must stay in step with the Parcel
        // constructor; subclasses call this first and append theirs.
        dest.writeInt(type.ordinal());
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(message, dest, flags);
        TextUtils.writeToParcel(footer, dest, flags);
        TextUtils.writeToParcel(positiveText, dest, flags);
        TextUtils.writeToParcel(negativeText, dest, flags);
        TextUtils.writeToParcel(neutralText, dest, flags);
        dest.writeBooleanArray(new boolean[]{positiveVisible, negativeVisible, cancelable, dismissOnAction,
                destructive, fullWidthButtons, positiveDisabled, negativeDisabled, neutralDisabled,
                positiveShadow, negativeShadow, neutralShadow, showIcon, showClose, showHeader, showFooter,
                showDivider, showStatus, outsideTouchDismiss, backKeyDismiss});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This creator builds the base class, so a subclass parcel needs that subclass's own CREATOR
     * to keep its extra fields.
     */
    public static final Creator<DialogParameters> CREATOR = new Creator<DialogParameters>() {
        @Override
        public DialogParameters createFromParcel(Parcel in) {
            return new DialogParameters<>(in);
        }

        @Override
        public DialogParameters[] newArray(int size) {
            return new DialogParameters[size];
        }
    };

    /**
     * The unchecked cast holds when T is the concrete class, as with ChoiceParams extends
     * DialogParameters<ChoiceParams>; it lets setters return the subtype for chaining.
     */
    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setType(DialogType type) {
        this.type = type;
        return self();
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    /**
     * The sub-message is shown as the dialog's footer line.
     */
    public T setSubMessage(CharSequence subMessage) {
        this.footer = subMessage;
        return self();
    }

    public T setPositiveText(CharSequence text) {
        this.positiveText = text;
        return self();
    }

    public T setNegativeText(CharSequence text) {
        this.negativeText = text;
        return self();
    }

    /**
     * The resolved text, not the resource id, is what is stored and parcelled.
     */
    public T setPositiveRes(Context context, int resId) {
        return setPositiveText(context.getString(resId));
    }

    public T setNegativeRes(Context context, int resId) {
        return setNegativeText(context.getString(resId));
    }

    /**
     * There is no visibility flag for the neutral button, so this text alone decides whether it
     * shows.
     */
    public T setNeutralRes(Context context, int resId) {
        this.neutralText = context.getString(resId);
        return self();
    }

    /**
     * Lets the positive button show even with no text; see showPositiveButton.
     */
    public T setPositiveButtonVisible(boolean visible) {
        this.positiveVisible = visible;
        return self();
    }

    public T setNegativeButtonVisible(boolean visible) {
        this.negativeVisible = visible;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /**
     * Whether a button click also closes the dialog.
     */
    public T setDismissible(boolean dismissible) {
        this.dismissOnAction = dismissible;
        return self();
    }

    /**
     * A destructive dialog shows the warning strip.
     */
    public T setDestructive(boolean destructive) {
        this.destructive = destructive;
        return self();
    }

    /**
     * The positive button begins disabled and follows the content fragment's onShadowToggled.
     */
    public T setPositiveShadowToggled(boolean toggled) {
        // One call sets both the disabled and shadow flags, which are parcelled as separate
        // entries.
        this.positiveDisabled = toggled;
        this.positiveShadow = toggled;
        return self();
    }

    public T setShowIcon(boolean show) {
        this.showIcon = show;
        return self();
    }

    public T setShowCloseButton(boolean show) {
        this.showClose = show;
        return self();
    }

    /**
     * Same field as setShowCloseButton.
     */
    public T setShowClose(boolean show) {
        return setShowCloseButton(show);
    }

    public T setShowHeader(boolean show) {
        this.showHeader = show;
        return self();
    }

    public T setShowFooter(boolean show) {
        this.showFooter = show;
        return self();
    }

    public T setShowDivider(boolean show) {
        this.showDivider = show;
        return self();
    }

    public T setShowStatus(boolean show) {
        this.showStatus = show;
        return self();
    }

    public T setOutsideTouchDismiss(boolean dismiss) {
        this.outsideTouchDismiss = dismiss;
        return self();
    }

    /**
     * Same field as setOutsideTouchDismiss.
     */
    public T setDismissOnTouch(boolean dismiss) {
        return setOutsideTouchDismiss(dismiss);
    }

    public T setBackKeyDismiss(boolean dismiss) {
        this.backKeyDismiss = dismiss;
        return self();
    }

    public DialogType getType() {
        return type;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    /**
     * Holds what setSubMessage set.
     */
    public CharSequence getFooter() {
        return footer;
    }

    public CharSequence getPositiveText() {
        return positiveText;
    }

    public CharSequence getNegativeText() {
        return negativeText;
    }

    public CharSequence getNeutralText() {
        return neutralText;
    }

    /**
     * Example: setPositiveText("OK") with no visibility flag still shows the button, while an
     * empty or null text shows it only after setPositiveButtonVisible(true).
     */
    public boolean showPositiveButton() {
        return positiveVisible || !TextUtils.isEmpty(positiveText);
    }

    public boolean showNegativeButton() {
        return negativeVisible || !TextUtils.isEmpty(negativeText);
    }

    /**
     * Empty text counts like null, as TextUtils.isEmpty treats both as empty.
     */
    public boolean showNeutralButton() {
        return !TextUtils.isEmpty(neutralText);
    }

    /**
     * False only when none of the three buttons would show.
     */
    public boolean showButtons() {
        return showPositiveButton() || showNegativeButton() || showNeutralButton();
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isDismissOnAction() {
        return dismissOnAction;
    }

    public boolean hasWarningStrip() {
        return destructive;
    }

    public boolean isFullWidthButtons() {
        return fullWidthButtons;
    }

    public boolean isPositiveDisabled() {
        return positiveDisabled;
    }

    public boolean isNegativeDisabled() {
        return negativeDisabled;
    }

    public boolean isNeutralDisabled() {
        return neutralDisabled;
    }

    public boolean isPositiveShadow() {
        return positiveShadow;
    }

    public boolean isNegativeShadow() {
        return negativeShadow;
    }

    public boolean isNeutralShadow() {
        return neutralShadow;
    }
}
