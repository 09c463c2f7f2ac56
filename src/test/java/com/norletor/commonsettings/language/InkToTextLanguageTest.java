/*
 * Checks the ink-to-text language list. Installing, selecting and uninstalling languages through
 * LanguageUtils must change the states read back with queryLanguages, and the preference row must
 * show progress text, a size summary and a removal button. After LocaleStandIns.install sets up
 * the locale provider, a content observer on the InkToTextLanguage URI counts the change
 * notifications.
 */
package com.norletor.commonsettings.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norletor.commonsettings.R;
import com.norletor.localesettingsprovider.LocaleStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InkToTextLanguageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The list is queried again on each call so every check sees the current state. get() fails
     * the test if the id is absent.
     */
    private LanguageInfo language(String id) {
        return LanguageUtils.queryLanguages(context.getContentResolver()).stream()
                .filter(l -> l.getId().equals(id)).findFirst().get();
    }

    private View row(LanguageInfo language) {
        // Builds a fresh row view with a throwaway FrameLayout as parent.
        return new InkToTextLanguagePreference(context, language).getView(null, new FrameLayout(context));
    }

    @Test
    public void installSetAndUninstallChangeTheLanguageStates() {
        LocaleStandIns.install(context);
        int[] changes = new int[1];
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://com.norletor.localesettingsprovider.language/Settings/InkToTextLanguage"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changes[0]++;
                    }
                });

        LanguageUtils.installLanguage(context, "fr_FR");
        assertTrue(language("fr_FR").isInstalling());
        assertEquals(context.getString(R.string.language_in_progress),
                ((Button) row(language("fr_FR")).findViewById(R.id.swipe_button1)).getText().toString());
        // The language reports installing until the main looper runs its queued work, and only
        // then reports installed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(language("fr_FR").isInstalled());

        LanguageUtils.setLocale(context, "fr_FR");
        assertTrue(language("fr_FR").isSelected());
        assertFalse(language("en_US").isSelected());

        View german = row(language("de_DE"));
        assertEquals("12 MB", ((TextView) german.findViewById(R.id.summary)).getText().toString());
        Button remove = german.findViewById(R.id.swipe_button1);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertTrue(language("de_DE").isUninstalled());
        // Install, select and uninstall together must produce exactly four notifications on the
        // watched URI.
        assertEquals(4, changes[0]);
    }
}
