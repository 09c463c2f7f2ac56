/*
 * Drives SettingsStore against a real Robolectric activity, showing each kind of dialog through
 * its parameters and reading the resulting CommonDialogFragment's views by id. Each test shows a
 * dialog, idles the main looper so that the fragment transaction runs, then works the buttons,
 * list or text field and checks what the Recorder callback received. The custom-content test also
 * checks that a later show reuses the same fragment and that onFlowDismissed closes it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norletor.board.commonui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.commondialogs.CommonDialogFragment;
import app.commondialogs.DialogFragmentBase;
import app.dialog.callbacks.DialogCallback;
import dialogparams.ChoiceParams;
import dialogparams.DialogParameters;
import dialogparams.InputTextParams;
import dialogparams.MessageParams;
import dialogparams.ParcelableDialogParameters;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private Activity activity;
    private SettingsStore store;
    /**
     * Recorder keeps only the values of its latest call, so each assertion reads the most recent
     * button press.
     */
    private final Recorder callback = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = new SettingsStore(activity.getFragmentManager());
    }

    @Test
    public void alertReportsTheButtonAndCloses() {
        store.show(new DialogParameters<>().setTitle("Title").setMessage("Message")
                .setPositiveButtonVisible(true).setNegativeText("No"), callback);
        // Until the looper is idled, the fragment transaction is still pending and dialog() finds
        // nothing.
        idle();
        assertEquals("Message", text(R.id.commondialogs_dialog_message));
        assertEquals(View.GONE, view(R.id.commondialogs_neutral_button).getVisibility());
        click(R.id.commondialogs_negative_button);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, callback.which);
        // An alert carries no selection, so the reported index is -1.
        assertEquals(-1, callback.index);
        assertNull(dialog());
        // Closing through a button removes the fragment but is not reported as a dismissal.
        assertFalse(callback.dismissed);
    }

    @Test
    public void singleChoiceReportsPreselectedThenTappedChoice() {
        Map<String, CharSequence> choices = new LinkedHashMap<>();
        choices.put("a", "First");
        choices.put("b", "Second");
        store.show(new ChoiceParams().setSelectedKey("b").setChoices(choices).setTitle("Pick")
                .setPositiveText("Done").setDismissible(false), callback);
        idle();
        // Pressing positive without touching the list reports the preselected "b" at index 1, its
        // place in the LinkedHashMap's insertion order.
        click(R.id.commondialogs_positive_button);
        assertEquals("b", callback.value);
        assertEquals(1, callback.index);

        ListView list = (ListView) view(R.id.commondialogs_choice_list);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(R.id.commondialogs_positive_button);
        assertEquals(DialogInterface.BUTTON_POSITIVE, callback.which);
        assertEquals("a", callback.value);
        assertEquals(0, callback.index);
    }

    @Test
    public void emptyOptionalInputHasNoWarningAndTypedTextIsReported() {
        store.show(new InputTextParams().setMaxLength(5).setTitle("Name").setPositiveText("Done"), callback);
        idle();
        // An empty field with no minimum length shows no warning; INVISIBLE still keeps the
        // warning's space in the layout.
        assertEquals(View.INVISIBLE, view(R.id.commondialogs_warning_message).getVisibility());
        ((EditText) view(R.id.commondialogs_edit_text)).setText("hi");
        // The counter shows the typed length over setMaxLength: 2 characters of 5.
        assertEquals("2/5", text(R.id.commondialogs_max_char_number));
        click(R.id.commondialogs_positive_button);
        assertEquals(DialogInterface.BUTTON_POSITIVE, callback.which);
        assertEquals("hi", callback.value);
    }

    @Test
    public void dialogReplacedWithoutCallbackIgnoresItsButtons() {
        store.show(new DialogParameters<>().setTitle("First").setPositiveButtonVisible(true), callback);
        idle();
        // The first dialog is replaced with one that has a null callback, so pressing its button
        // must not reach the Recorder and which stays at its default 0.
        store.show(new DialogParameters<>().setTitle("Second").setPositiveButtonVisible(true), null);
        idle();
        click(R.id.commondialogs_positive_button);
        assertEquals(0, callback.which);
    }

    @Test
    public void progressHasNoButtonsAndCancelReportsDismissal() {
        store.show(new MessageParams().setTitle("Working").setMessage("Please wait"), callback);
        idle();
        // A MessageParams without buttons shows a progress bar and hides the whole button row.
        assertEquals(View.GONE, view(R.id.commondialogs_buttons_container).getVisibility());
        assertTrue(view(R.id.commonddialogs_progress_bar).isShown());
        // Cancelling the Dialog, unlike a button press, reaches onDialogDismissed.
        dialog().getDialog().cancel();
        idle();
        assertTrue(callback.dismissed);
    }

    @Test
    public void customDialogReportsItsBundleStaysOpenAndIsReplacedInPlace() {
        ResultFragment content = new ResultFragment();
        store.show(new ParcelableDialogParameters().setTitle("Custom").setPositiveText("Save")
                .setDestructive(true), callback, content);
        idle();
        assertEquals(View.VISIBLE, view(R.id.commondialogs_warning_strip).getVisibility());
        // ResultFragment sent its bundle from onViewCreated; the positive press delivers that
        // bundle to the callback and the button code back to the content.
        click(R.id.commondialogs_positive_button);
        assertEquals("saved", callback.bundle.getString("result"));
        assertEquals(DialogInterface.BUTTON_POSITIVE, content.resultCode);

        CommonDialogFragment shown = dialog();
        // A custom dialog stays open after the press.
        assertTrue(shown.getDialog().isShowing());
        store.show(new DialogParameters<>().setTitle("Next"), callback);
        idle();
        // The following show updates the same fragment in place, replacing the title and hiding
        // the warning strip.
        assertSame(shown, dialog());
        assertEquals("Next", text(R.id.commondialogs_dialog_title));
        assertEquals(View.GONE, view(R.id.commondialogs_warning_strip).getVisibility());

        store.onFlowDismissed();
        idle();
        // getDialog may be null once the flow is dismissed, hence the guarded check.
        assertFalse(shown.getDialog() != null && shown.getDialog().isShowing());
    }

    private CommonDialogFragment dialog() {
        return (CommonDialogFragment) activity.getFragmentManager().findFragmentByTag(CommonDialogFragment.TAG);
    }

    private View view(int id) {
        return dialog().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Runs every task pending on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Custom content that reports a fixed result bundle to its DialogListener host as soon as its
     * view exists and records the result code it is given.
     */
    public static class ResultFragment extends DialogFragmentBase {
        int resultCode;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Bundle result = new Bundle();
            result.putString("result", "saved");
            findHost(this, DialogListener.class).onResultBundle(result);
        }

        @Override
        protected void onResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * Records the arguments of its latest callback; each field keeps its default until a call sets
     * it.
     */
    static class Recorder implements DialogCallback {
        int which;
        String value;
        int index;
        Bundle bundle;
        boolean dismissed;

        @Override
        public void onButtonClicked(int which, Bundle result) {
            this.which = which;
            this.bundle = result;
        }

        @Override
        public void onButtonClicked(int which, String selectionValue, int selectionIndex) {
            this.which = which;
            this.value = selectionValue;
            this.index = selectionIndex;
        }

        @Override
        public void onDialogDismissed() {
            dismissed = true;
        }
    }
}
