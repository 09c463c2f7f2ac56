/*
 * Drives MainActivity's dialog handling through broadcasts: a SHOW_DIALOG intent carries the
 * dialog type, texts, buttons and a callback action, and the user's answer comes back as a
 * broadcast on that action, which the receiver registered in start collects into answers. Helpers
 * send intents, read texts and click buttons inside the CommonDialogFragment found by its tag,
 * idling the main looper after each step so receivers and fragment transactions finish. Other
 * tests cover the progress dialog fed by LOGS_STATE_CHANGED, the banner type, broadcasts from
 * another package and a paused activity.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norletor.board.commonui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.commondialogs.CommonDialogFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DialogReceiverTest {
    /**
     * Callback action put into every dialog intent; only the receiver registered in start listens
     * for it in this package.
     */
    private static final String ANSWER = "test.ANSWER";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Every answer broadcast heard during one test, in order; JUnit builds a new instance per
     * test, so it starts empty each time.
     */
    private final List<Intent> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // StandIns.install runs before the activity is built, so the activity's setup sees
        // whatever it installs.
        StandIns.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Registered on the application context and exported, so the other-package test can
        // compare what this package hears with what a second context hears.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter(ANSWER), Context.RECEIVER_EXPORTED);
    }

    private void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /**
     * The tests use type 0 for a prompt with a title, 1 for a message whose negative button shows
     * cancelText, and 2 for a banner.
     */
    private Intent dialog(int type) {
        return new Intent("com.norletor.commonsettings.SHOW_DIALOG").putExtra("type", type)
                .putExtra("title", "Title").putExtra("userMessage", "Message").putExtra("okButton", true)
                .putExtra("cancelButton", true).putExtra("cancelText", "No").putExtra("CallbackIntentAction", ANSWER);
    }

    private CommonDialogFragment shown() {
        // Null when no dialog fragment is attached, which the tests use to show a dialog was
        // dismissed or never shown.
        return (CommonDialogFragment) activity.getFragmentManager().findFragmentByTag(CommonDialogFragment.TAG);
    }

    private String text(int id) {
        // getView is null once the fragment has no view, so call this only while a dialog is
        // shown.
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogAnswerIsBroadcastOnTheCallbackAction() {
        send(dialog(1));
        assertEquals("Message", text(R.id.commondialogs_dialog_message));
        assertEquals("No", text(R.id.commondialogs_negative_button));
        click(R.id.commondialogs_negative_button);
        // Exactly one answer: the negative click broadcasts once and the dialog then goes away, as
        // the null from shown() confirms.
        assertEquals(1, answers.size());
        // The pressed button travels as DialogInterface.BUTTON_NEGATIVE, -2, under
        // CallbackResultButtonIdValue; reading the default 0 would mean the extra was missing.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, answers.get(0).getIntExtra("CallbackResultButtonIdValue", 0));
        assertNull(shown());
    }

    @Test
    public void promptCancelledBroadcastsDismissal() {
        send(dialog(0));
        assertEquals("Title", text(R.id.commondialogs_dialog_title));
        // Cancelling the dialog itself, as back or an outside touch would, instead of pressing one
        // of its buttons.
        shown().getDialog().cancel();
        idle();
        assertEquals(1, answers.size());
        // A cancelled prompt reports -1 under CallbackResultName.
        assertEquals(-1, answers.get(0).getIntExtra("CallbackResultName", 0));
    }

    @Test
    public void progressShowsUpdatesOnLogsStateAndCloses() {
        send(new Intent("com.norletor.commonsettings.ACTION_OPEN_PROGRESS_DIALOG")
                .putExtra("title", "Logs").putExtra("userMessage", "Collecting"));
        assertEquals("Collecting", text(R.id.commondialogs_dialog_message));
        // The state broadcast updates the open dialog in place: the title from the opening intent
        // stays, only the message changes, and with progressFinish true the positive button closes
        // it.
        send(new Intent("com.norletor.utilitysettingsprovider.LOGS_STATE_CHANGED")
                .putExtra("userMessage", "Done").putExtra("progressFinish", true));
        assertEquals("Logs", text(R.id.commondialogs_dialog_title));
        assertEquals("Done", text(R.id.commondialogs_dialog_message));
        click(R.id.commondialogs_positive_button);
        assertNull(shown());
    }

    @Test
    public void bannerUsesPinnedColourAndLogoPadding() {
        send(dialog(2).putExtra("okText", "Saved"));
        // The banner is looked up through the activity's own views rather than through a dialog
        // fragment.
        View banner = activity.findViewById(com.norletor.commonsettings.R.id.message_banner_title);
        assertNotNull(banner);
        View bar = (View) banner.getParent();
        assertEquals(activity.getColor(com.norletor.commonsettings.R.color.banner_background),
                ((ColorDrawable) bar.getBackground()).getColor());
        // Expected padding is the logo size plus its margin, each truncated to whole pixels; for
        // example 48.6 px and 8.6 px give 48 + 8 = 56.
        assertEquals(activity.getResources().getDimensionPixelOffset(com.norletor.commonsettings.R.dimen.top_left_logo_size)
                + (int) activity.getResources().getDimension(com.norletor.commonsettings.R.dimen.top_left_logo_margin),
                bar.getPaddingStart());
    }

    @Test
    public void otherAppsNeitherShowDialogsNorHearAnswers() throws Exception {
        // A context for a different package, so registrations and broadcasts made through it come
        // from that app.
        Context other = RuntimeEnvironment.getApplication().createPackageContext("com.norletor.remotecontrolsettingsprovider", 0);
        List<Intent> overheard = new ArrayList<>();
        other.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                overheard.add(intent);
            }
        }, new IntentFilter(ANSWER), Context.RECEIVER_EXPORTED);
        // A show request sent from the other package must not open a dialog.
        other.sendBroadcast(dialog(0));
        idle();
        assertNull(shown());
        // A dialog from this package is answered to check the answer reaches this package's
        // receiver and not the one registered by the other package.
        send(dialog(1));
        click(R.id.commondialogs_negative_button);
        assertEquals(1, answers.size());
        assertEquals(0, overheard.size());
    }

    @Test
    public void pausedActivityIgnoresDialogBroadcasts() {
        // Paused before the request arrives, so the broadcast comes in while the activity is not
        // resumed.
        controller.pause();
        send(dialog(1));
        assertNull(shown());
    }
}
