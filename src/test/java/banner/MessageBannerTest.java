/*
 * Shows a MessageBanner twice on a bare activity's content view: a tap reports true and removes
 * it, and leaving it alone reports false once the 5000 ms timeout passes, then removes it.
 */
package banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessageBannerTest {
    /**
     * Last value passed to the banner callback; null means the callback has not run.
     */
    private Boolean undone;

    @Test
    public void tapUndoesAndTimeoutCommits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        MessageBanner.create("Removed", "Tap to undo", 0xFF303F9F, 10).show(activity, undo -> undone = undo, 5000);
        // The banner is added as the next child of the content view, so its index is the child
        // count taken before showing.
        content.getChildAt(before).performClick();
        assertEquals(Boolean.TRUE, undone);
        assertEquals(before, content.getChildCount());

        undone = null;
        MessageBanner.create("Removed", "Tap to undo", 0xFF303F9F, 10).show(activity, undo -> undone = undo, 5000);
        // At 4000 ms the callback has not run; the further 1000 ms reaches the 5000 ms timeout
        // passed to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(undone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Boolean.FALSE, undone);
        assertEquals(before, content.getChildCount());
    }
}
