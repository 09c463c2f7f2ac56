/*
 * Checks MainActivity's home screen: section order in the header list, a header from the provider
 * found by the scan, the wallpaper view and the toolbar's back and close buttons. headerTitles and
 * collect are package-level static helpers that LockedHomeTest and ProviderPagesTest reuse.
 * StandIns.install runs before the activity is built and the looper is idled after it.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity.Header;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.norletor.board.commonui.toolbar.ToolbarButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        StandIns.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Titles are resolved through the activity's resources, so headers given a string resource and
     * headers given plain text come out alike; String.valueOf turns a null title into "null".
     */
    static List<String> headerTitles(MainActivity activity) {
        ListAdapter adapter = activity.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Header) adapter.getItem(i)).getTitle(activity.getResources())));
        }
        return titles;
    }

    /**
     * Depth-first in child order; a matching view is added and not searched further, so a match
     * nested inside another match is skipped.
     */
    static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    @Test
    public void homeShowsSectionsBuiltinAndScannedTilesToolbarAndBackdrop() {
        List<String> titles = headerTitles(activity);
        int network = titles.indexOf("Network"), personal = titles.indexOf("Personalisation");
        int apps = titles.indexOf("Applications"), system = titles.indexOf("System");
        // Network must be row 0 and the sections must follow in this order; a missing title gives
        // index -1 and fails the chain.
        assertTrue(titles.toString(), 0 == network && network < personal && personal < apps && apps < system);
        assertTrue(titles.toString(), titles.indexOf("Wallpaper") > personal && titles.indexOf("Display") > system);
        assertTrue(titles.toString(), titles.contains("Room display")); // the stand-in provider found by the scan

        assertNotNull(activity.findViewById(R.id.wallpaper));
        List<View> buttons = new ArrayList<>();
        collect(activity.findViewById(R.id.frag_toolbar_content), ToolbarButton.class, buttons);
        // Exactly two toolbar buttons: back first, disabled on the home screen, then close.
        assertEquals(2, buttons.size());
        assertFalse(buttons.get(0).isEnabled()); // back
        buttons.get(1).performClick(); // close
        assertTrue(activity.isFinishing());
    }
}
