/*
 * Turns permission-guarded broadcasts into dialogs, progress messages and banners on a
 * MainActivity, and reports the user's answers back by broadcast. register ties the receiver to an
 * activity through a weak reference, and every handler reads that reference, so register must run
 * before any broadcast arrives. onReceive routes by action to showProgress or showDialog, which
 * draw through the activity's SettingsStore and SettingsUtils. The progressShowing flag is shared
 * by all paths: dialogs set it, callbacks and dismiss requests clear it, and it gates both
 * dismissal and the logs-state action.
 */
package app.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.norletor.commonsettings.MainActivity;

import app.R;
import banner.MessageBanner;
import app.dialog.SettingsStore;
import app.dialog.callbacks.DialogCallback;
import app.settings.ui.SettingsUtils;

import java.lang.ref.WeakReference;

public class DialogReceiver extends BroadcastReceiver {
    /**
     * Only apps holding this signature permission may ask for dialogs and hear their answers.
     */
    private static final String PERMISSION = "com.norletor.commonsettings.permission.DIALOG";
    /**
     * Weak so a receiver left registered does not keep a destroyed activity alive; each use
     * null-checks the result of get().
     */
    private WeakReference<MainActivity> activityRef;
    /**
     * True while a prompt or progress dialog opened here may be on screen; dismiss requests act
     * only when it is set.
     */
    private boolean progressShowing = false;
    /**
     * Title kept from the last non-final progress update and reused when a finishing update
     * arrives with a message.
     */
    private String progressTitle = "Progress";

    /**
     * Each activity gets its own receiver, registered while it is resumed.
     */
    public static DialogReceiver getInstance() {
        return new DialogReceiver();
    }

    /**
     * With a null action the callback only dismisses and clears the flag, and it sends no result
     * broadcast.
     */
    private DialogCallback createCallback(final SettingsStore store) {
        return createCallbackWithAction(store, null);
    }
    
    private DialogCallback createCallbackWithAction(final SettingsStore store, final String action) {
        return new DialogCallback() {
            @Override
            public void onButtonClicked(int which, String value, int index) {
                // Clearing the flag here stops a later -1 request or finishing progress update
                // from dismissing again.
                store.dismissDialog();
                progressShowing = false;
                if (!TextUtils.isEmpty(action)) {
                    MainActivity activity = activityRef.get();
                    if (activity != null) {
                        // The answer goes back on the requester's action, limited to receivers
                        // holding PERMISSION; the extra named CallbackResultName carries the
                        // chosen index.
                        Intent intent = new Intent(action);
                        intent.putExtra("CallbackResultName", index);
                        intent.putExtra("CallbackResultValue", value);
                        intent.putExtra("CallbackResultButtonIdValue", which);
                        activity.sendBroadcast(intent, PERMISSION);
                    }
                }
            }

            @Override
            public void onDialogDismissed() {
                progressShowing = false;
                if (!TextUtils.isEmpty(action)) {
                    MainActivity activity = activityRef.get();
                    if (activity != null) {
                        Intent intent = new Intent(action);
                        // A dismissal without a button press is reported as index -1, with no
                        // value or button extras.
                        intent.putExtra("CallbackResultName", -1);
                        activity.sendBroadcast(intent, PERMISSION);
                    }
                }
            }

            // Bundle-based clicks are ignored; only the index and value overload reports results.
            @Override
            public void onButtonClicked(int buttonType, Bundle resultBundle) {
            }
        };
    }

    public static DialogReceiver newInstance() {
        return new DialogReceiver();
    }

    private void showDialog(Context context, Intent intent) {
        MainActivity activity = activityRef.get();
        SettingsStore store = activity != null ? activity.getFragmentHelper() : null;
        if (store == null) {
            return;
        }
        
        // A missing type defaults to 0, so a bare request shows a prompt dialog; unknown types
        // reach default and do nothing.
        int dialogType = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("userMessage");
        boolean hasOk = intent.getBooleanExtra("okButton", false);
        String okText = intent.getStringExtra("okText");
        boolean hasCancel = intent.getBooleanExtra("cancelButton", false);
        String cancelText = intent.getStringExtra("cancelText");
        // Dialogs can be dismissed unless the sender explicitly passes false.
        boolean dismissable = intent.getBooleanExtra("cancelable", true);
        String callbackAction = intent.getStringExtra("CallbackIntentAction");
        switch (dialogType) {
            // Type -1 is a dismiss request and acts only while this receiver's dialog is marked as
            // showing.
            case -1: {
                if (progressShowing) {
                    store.dismissDialog();
                    progressShowing = false;
                }
                break;
            }
            case 0: {
                progressShowing = true;
                SettingsUtils.showPromptDialog(activity, title, message, 
                		okText, hasCancel, cancelText, 
                		createCallbackWithAction(store, callbackAction), dismissable);
                break;
            }
            case 1: {
                progressShowing = true;
                store.showDialog(SettingsUtils.createSettingsDialog(
                        context, title, message, hasOk, okText, hasCancel, cancelText, true, dismissable),
                        createCallbackWithAction(store, callbackAction));
                break;
            }
            case 2: {
                int topLeftLogoSize = context.getResources().getDimensionPixelOffset(R.dimen.top_left_logo_size);
                int margin = (int)context.getResources().getDimension(R.dimen.top_left_logo_margin);
                // The banner is offset by the logo size plus its margin, except during lockdown,
                // when only the logo size is used.
                MessageBanner banner = MessageBanner.create(title, okText, ContextCompat.getColor(activity, R.color.banner_background), !MainActivity.lockdownActive ? topLeftLogoSize + margin : topLeftLogoSize);
                banner.show(activity, null, 5000L);
                break;
            }
            default: {
                break;
            }
        }
    }

    private void showProgress(Intent intent) {
        MainActivity activity = activityRef.get();
        SettingsStore store = activity != null ? activity.getFragmentHelper() : null;
        if (store == null) {
            return;
        }
        String message = intent.getStringExtra("userMessage");
        boolean finish = intent.getBooleanExtra("progressFinish", false);

        // Worked cases: an empty message with finish closes the dialog; a message with finish
        // shows a final prompt under the stored title; anything else stores the new title and
        // shows a message dialog.
        if (TextUtils.isEmpty(message) && finish) {
            if (progressShowing) {
                store.dismissDialog();
                progressShowing = false;
            }
            return;
        }
        if (finish) {
            SettingsUtils.showPromptDialog(activity, progressTitle, message, null, false, null, createCallback(store), true);
            return;
        }
        progressTitle = intent.getStringExtra("title");
        SettingsUtils.showMessageDialog(activity, progressTitle, message, false, createCallback(store));
    }

    public void register(MainActivity activity) {
        // These three actions are accepted only from senders holding PERMISSION.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norletor.commonsettings.ACTION_OPEN_PROGRESS_DIALOG");
        filter.addAction("com.norletor.utilitysettingsprovider.LOGS_STATE_CHANGED");
        filter.addAction("com.norletor.commonsettings.SHOW_DIALOG");
        activity.registerReceiver(this, filter, PERMISSION, null);
        this.activityRef = new WeakReference<>(activity);
    }
    
    public void unregister() {
        // Unregistering needs the activity, so it happens only while the weak reference still
        // resolves.
        MainActivity activity = activityRef.get();
        if (activity != null) {
            activity.unregisterReceiver(this);
            activityRef.clear();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        
        String action = intent.getAction();
        // The flag is set first, so an opening request that is already finished with no message
        // still reaches the dismiss branch.
        if (action.equals("com.norletor.commonsettings.ACTION_OPEN_PROGRESS_DIALOG")) {
            progressShowing = true;
            showProgress(intent);
        }
        // Log-state updates are ignored unless progress is showing, so they can change an open
        // dialog but cannot start one from nothing.
        if (action.equals("com.norletor.utilitysettingsprovider.LOGS_STATE_CHANGED") && progressShowing) {
            showProgress(intent);
        }
        if ("com.norletor.commonsettings.SHOW_DIALOG".equals(action)) {
            showDialog(context, intent);
        }
    }
}
