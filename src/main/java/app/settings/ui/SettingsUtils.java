/*
 * Static helpers for the settings screens: building and showing message, text-input, choice and
 * prompt dialogs, making toolbar buttons, and reading device facts from a content provider, system
 * properties and build constants. Each dialog helper casts the given Context to MainActivity,
 * fills a params object and passes it, together with a DialogCallback, to the activity's
 * getFragmentHelper().show. showPromptIfNeeded turns an AccessResult into a call to
 * showPromptDialog, choosing between an error prompt and a confirmation prompt.
 */
package app.settings.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SMARTBuild;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;

import com.norletor.board.commonui.toolbar.ToolbarButton;
import com.norletor.board.commonui.toolbar.ToolbarLayout;
import com.norletor.commonframework.ModelType;
import com.norletor.commonsettings.MainActivity;
import com.norletor.commonsettings.R;

import java.lang.reflect.Method;
import java.util.Map;

import app.dialog.callbacks.DialogCallback;
import dialogparams.ChoiceParams;
import dialogparams.DialogParameters;
import dialogparams.InputTextParams;
import dialogparams.MessageParams;
import app.dialog.SettingsStore;
import validation.AccessResult;

public class SettingsUtils {

    /**
     * Only builds the params and never shows them. Each button becomes visible only when its flag
     * is set, and an empty or null label falls back to the app's OK or Cancel string.
     */
    public static MessageParams createSettingsDialog(Context context,
                                                     String title,
                                                     String message,
                                                     boolean has_positive_button,
                                                     String positive_text,
                                                     boolean has_negative_button,
                                                     String negative_text,
                                                     boolean is_show_icon,
                                                     boolean dismiss) {
        MessageParams params = new MessageParams();
        params.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setShowIcon(is_show_icon)
                .setShowCloseButton(false)
                .setDismissible(dismiss);

        if (has_positive_button) {
            params.setPositiveButtonVisible(true)
                    .setPositiveText(TextUtils.isEmpty(positive_text) ? context.getString(
                            R.string.button_ok) : positive_text);
        }
        if (has_negative_button) {
            params.setNegativeButtonVisible(true)
                    .setNegativeText(TextUtils.isEmpty(negative_text) ? context.getString(
                            R.string.button_cancel) : negative_text);
        }
        return params;
    }

    /**
     * Calls the runtime's VMDebug.crash method by reflection to stop the process for debugging; if
     * that class or method cannot be reached or invoked, the exception is only printed.
     */
    public static void crashForDebug() {
        try {
            Log.d("Utils", "Force native crash!");
            Class.forName("dalvik.system.VMDebug").getMethod("crash").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon is loaded through AppCompatResources, and the returned button is not yet added to
     * any toolbar.
     */
    public static ToolbarButton createToolbarButton(Context context, ToolbarLayout.Location location,
                                                    int resId) {
        Drawable icon = AppCompatResources.getDrawable(context, resId);
        ToolbarButton button = new ToolbarButton(context);
        button.setLocation(location);
        button.setImageDrawable(icon);
        return button;
    }

    /**
     * Queries the advanced-settings provider with the column name appended as a URI path segment
     * and takes the second column of the first row. Returns null when the cursor is null, has no
     * rows or the query throws; the cursor is closed in every case.
     */
    public static String getBoardName(Context context) {
        String boardName = null;
        String URI = "content://smart.settings.advanced.AdvancedSettingsProvider/";
        String BOARD_COLUMN = "Board name";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(URI + BOARD_COLUMN), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                boardName = cursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Utils", "getBoardName: failed to get board name: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return boardName;
    }

    /**
     * Calls the hidden SystemProperties.get(String, String) by reflection through the context's
     * class loader. On any reflection failure defval is returned, and for a property that is not
     * set, get itself returns defval.
     */
    public static String getSystemProperty(Context context, String prop, String defval) {
        String value = defval;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties;
            SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", new Class[]{String.class, String.class});
            value = (String) get.invoke(SystemProperties, new Object[]{prop, defval});
        } catch (Exception e) {
            Log.e("Utils", "Error in getting system property", e);
        }

        return value;
    }

    /**
     * Only the exact string "1" counts as true; a missing property falls back to "0" and yields
     * false.
     */
    public static boolean isColdRiver(Context context) {
        return getSystemProperty(context, "persist.product.hw.cold_river",
                "0").equals("1");
    }


    /**
     * Compares model values by reference with ==.
     */
    public static boolean isModelIQV811() {
        return SMARTBuild.MODEL == ModelType.iQV811;
    }

    public static boolean isModelIQM995() {
        return SMARTBuild.MODEL == ModelType.iQM995;
    }

    public static boolean isPhantomTrain() {
        return SMARTBuild.isPhantomTrain();
    }

    /**
     * The board name must match "pitaya" exactly, including case.
     */
    public static boolean isPitaya() {
        return Build.BOARD.equals("pitaya");
    }

    /**
     * context must be a MainActivity, and a null context returns without showing anything.
     * selectedKey is put into the input field as its starting text, and the dialog closes on an
     * outside touch or the back key.
     */
    public static void showOptionsDialog(Context context, int inputType, String title, String selectedKey,
                                         final DialogCallback dialogCallback, int maxInputSize, boolean multiline) {
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity == null) {
            return;
        }

        InputTextParams inputTextParams = new InputTextParams();
        inputTextParams.setCancelable(true)
                .setTitle(title)
                .setDefaultText(selectedKey)
                .setShowCloseButton(true)
                .setPositiveButtonVisible(true)
                .setPositiveText(context.getString(
                        R.string.button_done))
                .setOutsideTouchDismiss(true)
                .setBackKeyDismiss(true)
                .setNegativeButtonVisible(true)
                .setNegativeText(context.getString(
                        R.string.button_cancel))
                .setInputType(inputType)
                .setMultiline(multiline);

        // A limit of zero or less leaves the maximum length unset.
        if (maxInputSize > 0) {
            inputTextParams.setMaxLength(maxInputSize);
        }
        mainActivity.getFragmentHelper().show(inputTextParams, dialogCallback);
    }

    /**
     * Shows a single-choice dialog whose items map choice keys to display text, with selectedKey
     * marked as chosen. Message and sub-message lines are set only when they are non-empty.
     */
    public static void showListDialog(Context context, String title,
                                      String message, String subMessage, boolean showIcon,
                                      String selectedKey, Map<String, CharSequence> items, final DialogCallback dialogCallback) {
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity == null) {
            return;
        }

        ChoiceParams choiceParams = new ChoiceParams();
        choiceParams.setTitle(title)
                .setCancelable(true)
                .setShowIcon(showIcon)
                .setPositiveButtonVisible(true)
                .setOutsideTouchDismiss(true)
                .setPositiveText(context.getString(
                        R.string.button_done))
                .setBackKeyDismiss(true)
                .setNegativeButtonVisible(true)
                .setNegativeText(context.getString(
                        R.string.button_cancel))
                .setShowCloseButton(true)
                .setSelectedKey(selectedKey)
                .setChoices(items);

        if (!TextUtils.isEmpty(message)) {
            choiceParams.setMessage(message);
        }

        if (!TextUtils.isEmpty(subMessage)) {
            choiceParams.setSubMessage(subMessage);
        }
        mainActivity.getFragmentHelper().show(choiceParams, dialogCallback);
    }

    /**
     * Same list dialog with no message, no sub-message and no icon.
     */
    public static void showSimpleListDialog(Context context, String title, String selectedKey,
                                            Map<String, CharSequence> items, final DialogCallback dialogCallback) {
        showListDialog(context, title, null, null, false, selectedKey, items, dialogCallback);
    }

    /**
     * Shows a dismissible message with no close button; no buttons are configured here.
     */
    public static void showMessageDialog(Context context,
                                         String title,
                                         String message,
                                         boolean is_show_icon,
                                         final DialogCallback dialogCallback) {
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity == null) {
            return;
        }

        MessageParams messageParams = new MessageParams();
        messageParams.setTitle(title)
                .setMessage(message)
                .setShowIcon(is_show_icon)
                .setShowCloseButton(false)
                .setDismissible(true);
        mainActivity.getFragmentHelper().show(messageParams, dialogCallback);
    }

    /**
     * Returns false, showing nothing, unless the response asks for an error or a confirmation
     * prompt, or when context is null. Otherwise it shows a prompt and returns true. An error
     * prompt has only a positive button and never runs onPositiveClick; a confirmation prompt adds
     * a negative button, and its positive button runs onPositiveClick.
     */
    public static boolean showPromptIfNeeded(Context context, AccessResult response, String title,
                                             Runnable onPositiveClick, boolean dismiss) {
        boolean showPromptError = response.getType() == types.ResponseCode.PromptForError;
        boolean showPromptMessage = response.getType() == types.ResponseCode.PromptForConfirmation;

        if (!showPromptError && !showPromptMessage) {
            return false;
        }

        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity == null) {
            return false;
        }
        String responseTitle = response.getTitle();
        // The response's own title wins; the caller's title is used only when that one is null or
        // empty.
        String updatedTitle = TextUtils.isEmpty(responseTitle) ? title : responseTitle;
        final SettingsStore settingsStore = mainActivity.getFragmentHelper();
        final boolean showError = showPromptError;

        DialogCallback callback = new DialogCallback() {
            @Override
            public void onButtonClicked(int buttonId, String selectedKey, int choice) {
                // Any button click dismisses through the activity's fragment helper before the
                // button is checked.
                settingsStore.dismiss();
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    // Error prompts are only acknowledged, so their positive button does nothing
                    // further.
                    if (!showError) {
                        onPositiveClick.run();
                    }
                }
            }

            @Override
            public void onDialogDismissed() {

            }

            @Override
            public void onButtonClicked(int buttonId, Bundle data) {
            }
        };

        // showPromptMessage is passed as the negative-button flag, so only confirmation prompts
        // get a Cancel button.
        showPromptDialog(context, updatedTitle, response.getMessage(), response.getPositiveText(),
                showPromptMessage, response.getNegativeText(), callback, dismiss);

        return true;
    }

    /**
     * Always shows a positive button and an icon. An empty positive label becomes OK, and when the
     * negative button is requested, an empty negative label becomes Cancel. Returns false only for
     * a null context.
     */
    public static boolean showPromptDialog(Context context,
                                           String title,
                                           String message, String positiveText, boolean showNegativeButton, String negativeText,
                                           final DialogCallback dialogCallback, boolean dismiss) {
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity == null) {
            return false;
        }

        DialogParameters params = new DialogParameters<>();

        params.setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButtonVisible(true)
                .setDismissible(dismiss)
                .setShowCloseButton(false);

        // The negative button is configured only when requested; otherwise no negative visibility
        // or text is set.
        if (showNegativeButton) {
            params.setNegativeButtonVisible(true);
            params.setNegativeText(TextUtils.isEmpty(negativeText) ?
                    context.getString(R.string.button_cancel) : negativeText);
        }

        params.setShowIcon(true);
        positiveText = TextUtils.isEmpty(positiveText) ? context.getString(
                R.string.button_ok) : positiveText;
        params.setPositiveText(positiveText);

        mainActivity.getFragmentHelper().show(params, dialogCallback);
        return true;
    }
}
