/*
 * Opens MainActivity under Robolectric with native graphics on a 1920×1080 dp landscape screen,
 * after StandIns installs the providers and a plain-colour wallpaper is set. The system property
 * "open" picks the start: a value containing a dot becomes the launch intent's action, and any
 * other value is matched against the header titles, clicking the header that matches. Prints the
 * header list, then the rows or visible texts of the screen shown, and draws the window into
 * target/start.png.
 */
package com.norletor.commonsettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import wallpaperapi.WallpaperApi;

/**
 * The README's start command, not a test: opens MainActivity the way a user does, on the
 * stand-ins, optionally with -Dopen=<intent action or header title>, prints what the screen
 * shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-xlarge-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIns.install(RuntimeEnvironment.getApplication());
        // the board's current wallpaper, a plain colour, for the backdrop
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wallpaper.png");
        // 192×108 keeps the 16:9 shape of the configured screen.
        Bitmap plain = Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFFB0BEC5);
        try (FileOutputStream out = new FileOutputStream(image)) {
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WallpaperApi.getInstance(RuntimeEnvironment.getApplication()).setWallpaper(Uri.fromFile(image));
        // Defaults to an empty string, so with no property the activity starts with ACTION_MAIN; a
        // header is clicked only if its title is empty.
        String open = System.getProperty("open", "");
        Intent intent = new Intent(open.contains(".") ? open : Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter headers = activity.getListView().getAdapter();
        System.out.println("== Settings");
        for (int i = 0; i < headers.getCount(); i++) {
            Header header = (Header) headers.getItem(i);
            CharSequence title = header.getTitle(activity.getResources());
            // A header with neither a fragment nor an intent is a section title. It is printed in
            // brackets and never clicked.
            boolean section = header.fragment == null && header.intent == null;
            System.out.println(section ? "[" + title + "]" : "  " + title);
            // The dot test keeps an action name from also being matched as a title.
            if (!open.contains(".") && !section && open.contentEquals(title)) {
                activity.onHeaderClick(header, i);
            }
        }
        // Twenty rounds of 50 ms real sleep plus 50 ms of clock give about 1 s of each for the
        // work described.
        for (int i = 0; i < 20; i++) { // pages load on worker threads and post back, Picasso's after its batch delay
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }

        // Resolves the framework's "prefs" container through the activity's resources; it is null
        // when no header was opened.
        Fragment shown = activity.getFragmentManager().findFragmentById(
                activity.getResources().getIdentifier("prefs", "id", "android"));
        if (shown != null) {
            System.out.println("== " + shown.getClass().getSimpleName());
            // Prefers the preference hierarchy; a fragment without one falls back to the text
            // views in its layout.
            if (shown instanceof PreferenceFragment && ((PreferenceFragment) shown).getPreferenceScreen() != null) {
                printRows(((PreferenceFragment) shown).getPreferenceScreen(), "  ");
            } else if (shown.getView() != null) {
                printTexts(shown.getView());
            }
        }

        View window = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view, and createBitmap throws when either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path is resolved against the working directory, and the target folder must
        // already exist or the stream cannot be opened.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /**
     * Depth first: each nesting level adds two spaces of indent, and the summary follows a colon
     * only when it is not null.
     */
    private static void printRows(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference row = group.getPreference(i);
            System.out.println(indent + row.getTitle() + (row.getSummary() != null ? ": " + row.getSummary() : ""));
            if (row instanceof PreferenceGroup) {
                printRows((PreferenceGroup) row, indent + "  ");
            }
        }
    }

    private static void printTexts(View view) {
        // Prints only shown TextViews with text, EditTexts included; any other ViewGroup is
        // searched down through all its children.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
