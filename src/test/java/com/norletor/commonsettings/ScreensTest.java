/*
 * Drives MainActivity under Robolectric through its settings tiles, opening each screen by
 * clicking its header, then checking what the screen shows and what it writes to the content
 * providers. Each test begins in start(), which installs the providers and hardware description
 * through StandIns, pins SMARTBuild.MODEL and builds the activity; stop() destroys the activity
 * and puts the saved model back. The helpers open a tile by title, find views inside the common
 * dialog, read the first column of a provider row and write small PNG files. After each action the
 * main looper is drained, because the screens post their work to it.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SMARTBuild;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.preference.PreferenceActivity.Header;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.commonframework.ModelType;
import com.norletor.commonsettings.display.BrightnessContrastActivity;
import com.norletor.commonsettings.display.DisplaySettingsManager;
import com.norletor.commonsettings.language.InkToTextLanguagePreference;
import com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider;

import app.commondialogs.CommonDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import storage.PathType;
import storage.RepositoryProvider;
import wallpaperapi.WallpaperApi;
import wallpaperapi.WallpaperType;

/** The screens of issues 6, 7 and 9 opened from their tiles in MainActivity, on the stand-ins' device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ScreensTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own copies of these
     * fields.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Holds SMARTBuild.MODEL as start() found it, so stop() can restore it. Static fields keep
     * their values across the tests that run in one sandbox.
     */
    private Object model;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Runs before the activity is built, so the providers and hardware description are in
        // place for the activity's first reads.
        StandIns.install(app);
        // SMARTBuild reads ro.smart.model once per sandbox, maybe before StandIns set it; the
        // display manager's offset is read from it once too: both are left as found
        assertNotNull(DisplaySettingsManager.CONTENT_URI);
        model = SMARTBuild.MODEL;
        // Sets the model by reflection whatever the field already held; stop() writes the saved
        // value back.
        ReflectionHelpers.setStaticField(SMARTBuild.class, "MODEL", ModelType.iQV811);
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks the activity posted while starting, so the header list is filled before a
        // test reads it.
        idle();
    }

    @After
    public void stop() {
        controller.destroy(); // leaves the wallpaper service's listeners
        // Restores the static model for the next test in the same sandbox.
        ReflectionHelpers.setStaticField(SMARTBuild.class, "MODEL", model);
    }

    private static void idle() {
        // Runs every task that is due at the current clock time without moving the clock, so
        // delayed tasks stay queued; the tests use idleMainLooper with a duration where a delay
        // has to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares each header's resolved title with the text and clicks every match, since the loop
     * does not stop at the first. If nothing matches, nothing is clicked and the fragment already
     * in the pane is returned, or a NullPointerException is thrown when the pane is empty.
     */
    private View open(String title) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Header header = (Header) adapter.getItem(i);
            if (title.equals(String.valueOf(header.getTitle(activity.getResources())))) {
                activity.onHeaderClick(header, i);
            }
        }
        idle();
        // The framework's "prefs" id is looked up by name from the system resources, because
        // header fragments are shown in that container.
        Fragment shown = activity.getFragmentManager().findFragmentById(Resources.getSystem().getIdentifier("prefs", "id", "android"));
        return shown.getView();
    }

    private View dialog(int id) {
        // Throws if no dialog with CommonDialogFragment.TAG is showing; otherwise returns the view
        // with that id from the dialog's layout.
        return ((Fragment) activity.getFragmentManager().findFragmentByTag(CommonDialogFragment.TAG)).getView().findViewById(id);
    }

    private String get(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // Returns column 0 of the first row, or null when the query returns no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static File image(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; any decodable image serves
            // as a thumbnail.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void wallpaperTileShowsBothGridsChoosesDeletesWithUndoAndReloadsUsbOnMount() throws Exception {
        // Board images go to the folder the repository reports for PathType.BOARD, and USB images
        // go to a cache folder that stays unseen until a volume is mounted there.
        File board = new File(RepositoryProvider.getRepository(app).getPath(PathType.BOARD).getPath());
        File usb = new File(app.getCacheDir(), "usb");
        board.mkdirs();
        usb.mkdirs();
        File a = image(board, "a.png"), b = image(board, "b.png");
        File c = image(board, "c.png");
        image(usb, "u.png");
        assertNotNull(open("Wallpaper")); // no wallpaper chosen yet
        // Opening another tile in between means the later Wallpaper open shows that screen anew,
        // after the wallpaper below has been set.
        open("Country");
        // b is the second of a, b and c, so index 1 is the item expected to be highlighted.
        WallpaperApi.getInstance(app).setWallpaper(Uri.fromFile(b));
        View screen = open("Wallpaper");
        ViewGroup list = screen.findViewById(R.id.wallpaper_list_fragment);
        // The list's first section holds the USB grid and its second holds the board grid.
        RecyclerView usbGrid = list.getChildAt(0).findViewById(R.id.recycler_section);
        RecyclerView boardGrid = list.getChildAt(1).findViewById(R.id.recycler_section);
        // Empty because no storage volume is mounted yet, even though u.png is already on disk.
        assertEquals(0, usbGrid.getAdapter().getItemCount());
        assertEquals(3, boardGrid.getChildCount());
        assertThumbnails(boardGrid, 1);

        // choosing sets the system wallpaper and the backdrop
        ImageView backdrop = activity.findViewById(R.id.wallpaper);
        boardGrid.getChildAt(0).performClick();
        // Drains the looper behind the activity's handler first, then the main looper runs
        // anything that work posted back.
        shadowOf(activity.getHandler().getLooper()).idle();
        idle();
        assertEquals(Uri.fromFile(a), RepositoryProvider.getRepository(app).getPath(PathType.ORIGINAL));
        assertNotNull(SystemWallpaper.bitmap);
        // The backdrop view is given the URI of the blurred variant, not the original file.
        assertEquals(WallpaperApi.getInstance(app).getWallpaperUri(WallpaperType.BLURRED), ReflectionHelpers.getField(backdrop, "mUri"));
        Bitmap first = SystemWallpaper.bitmap;
        boardGrid.getChildAt(2).performClick(); // and a second one
        shadowOf(activity.getHandler().getLooper()).idle();
        idle();
        assertEquals(Uri.fromFile(c), RepositoryProvider.getRepository(app).getPath(PathType.ORIGINAL));
        // A second choice must produce a new system bitmap object, not reuse the first.
        assertNotSame(first, SystemWallpaper.bitmap);

        // a USB stick is mounted
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "usb", usb, "usb", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        app.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_MOUNTED"));
        // Moves the clock 750 ms instead of only idling, so a delayed reload that follows the
        // broadcast also runs.
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(1, usbGrid.getAdapter().getItemCount());
        // -1 matches no index, so no USB item may be highlighted, because the current wallpaper is
        // on the board.
        assertThumbnails(usbGrid, -1);

        // the button of one item takes it out of the grid and hands it to the wallpaper service
        boardGrid.getChildAt(1).performLongClick();
        idle();
        boardGrid.getChildAt(1).findViewById(R.id.image_delete_button).performClick();
        idle();
        assertEquals(Uri.fromFile(b), RepositoryProvider.getRepository(app).getPath(PathType.ORIGINAL));
        // One item removed: the grid count drops from 3 to 2.
        assertEquals(2, boardGrid.getAdapter().getItemCount());

        // clear all, undo through the banner, then clear again and let the banner expire
        screen.findViewById(R.id.button_select_all).performClick();
        screen.findViewById(R.id.button_clear_all).performClick();
        // The grid empties at once when cleared; the banner that appears offers the undo.
        assertEquals(0, boardGrid.getAdapter().getItemCount());
        ((View) activity.findViewById(R.id.message_banner_title).getParent()).performClick();
        idle();
        // Clicking the banner's parent view brings both items back.
        assertEquals(2, boardGrid.getAdapter().getItemCount());
        longPress(boardGrid.getChildAt(0)); // selects the item; releasing it is no click
        assertTrue(screen.findViewById(R.id.button_clear_all).isEnabled());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.button_select_all).performClick();
        screen.findViewById(R.id.button_clear_all).performClick();
        // 5000 ms of clock time lets the second banner expire, and its title view is then gone
        // from the activity.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(activity.findViewById(R.id.message_banner_title));
        // A single name is left, so the order in which File.list returns names does not matter.
        assertEquals(java.util.List.of("b.png"), java.util.Arrays.asList(board.list()));
    }

    /**
     * Presses at (1, 1), moves the clock 100 ms past the long-press timeout so the long-press
     * callback fires, then releases at the later uptime.
     */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Picasso decodes on its own threads: every item's thumbnail shows, no spinner; only the current one is highlighted. */
    private static void assertThumbnails(RecyclerView grid, int current) throws InterruptedException {
        // Each item may wait up to 50 rounds, about 5 s of real time plus 5 s of clock, for its
        // spinner to hide. A real sleep is needed because decoding runs off the main thread.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            for (int wait = 0; wait < 50 && item.findViewById(R.id.image_progress_bar).getVisibility() == View.VISIBLE; wait++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // its dispatcher batches on the clock
            }
            assertEquals(View.INVISIBLE, item.findViewById(R.id.image_progress_bar).getVisibility());
            assertNotNull(((ImageView) item.findViewById(R.id.image_thumbnail)).getDrawable());
            // Only the item at index current has a frame background; with -1 no item may have one.
            assertEquals(i == current, item.findViewById(R.id.image_frame).getBackground() != null);
        }
    }

    @Test
    public void displayAndPowerTilesShowStoredValuesAndAListChoiceLandsInTheProvider() {
        // Stores "2" for the resolution before the screen opens, so the summary must read 1080p60
        // from the first render.
        Uri resolution = Uri.withAppendedPath(DisplaySettingsManager.CONTENT_URI, "hdmi_output_res");
        ContentValues stored = new ContentValues();
        stored.put("value", "2");
        resolver.update(resolution, stored, null, null);
        View display = open("Display");
        TextView summary = display.findViewById(R.id.link_status);
        assertEquals("1080p60", summary.getText().toString());

        display.findViewById(R.id.localPortNumber).performClick();
        idle();
        ListView choices = (ListView) dialog(R.id.commondialogs_choice_list);
        // Clicks position 3 with a freshly made row view. The provider then holds "3" and the
        // summary changes to 720p60 without the screen being reopened.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        dialog(R.id.commondialogs_positive_button).performClick();
        idle();
        assertEquals("3", get(resolution));
        assertEquals("720p60", summary.getText().toString());

        // the picture-quality app is installed but has nothing to launch: the in-app screen opens
        PackageInfo pq = new PackageInfo();
        pq.packageName = "com.norletor.pq.settings";
        pq.applicationInfo = new ApplicationInfo();
        pq.applicationInfo.packageName = pq.packageName;
        pq.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(pq);
        display.findViewById(R.id.appVersion).performClick();
        assertEquals(BrightnessContrastActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View power = open("Power");
        // Shown with nothing stored for the display-off time.
        assertEquals("10 minutes", ((TextView) power.findViewById(R.id.displayOffValue)).getText().toString());
        // with nothing stored, the proximity switch shows (on Display outside eco countries) and is written
        Uri proximity = Uri.withAppendedPath(DisplaySettingsManager.CONTENT_URI, "proximity_to_on");
        assertEquals(View.VISIBLE, power.findViewById(R.id.proximityRow).getVisibility());
        power.findViewById(R.id.proximityRow).performClick();
        // The first click on the row writes "1" to proximity_to_on.
        assertEquals("1", get(proximity));
        // Switching the country from DE, set by StandIns, to US moves the switch onto the Display
        // screen; clicking it there writes "0".
        SystemProperties.set("persist.country.code.state", "US");
        display = open("Display");
        assertEquals(View.VISIBLE, display.findViewById(R.id.ks_3).getVisibility());
        display.findViewById(R.id.ks_3).performClick();
        assertEquals("0", get(proximity));
    }

    @Test
    public void countryRemoteControlAndLanguageTiles() {
        // The preselected country comes from the locale provider that StandIns installs.
        View country = open("Country");
        TextView selected = country.findViewById(R.id.selected_country_name);
        ListView countries = country.findViewById(android.R.id.list);
        assertEquals("United States", selected.getText().toString());
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // a capital I typed under a Turkish locale still finds
        try {
            ((EditText) country.findViewById(R.id.search_text)).setText("ITAL");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, countries.getAdapter().getCount());
        ((EditText) country.findViewById(R.id.search_text)).setText("GERM");
        assertEquals(1, countries.getAdapter().getCount());
        // A null view is enough, because the list's click listener receives only the position.
        countries.performItemClick(null, 0, 0);
        // The click updates the label and stores "DE" in the country provider.
        assertEquals("Germany", selected.getText().toString());
        assertEquals("DE", get(Uri.parse("content://com.norletor.localesettingsprovider.country/Settings/country")));

        View remote = open("Remote control");
        RadioButton brightness = remote.findViewById(R.id.brightnessButton);
        RadioButton volume = remote.findViewById(R.id.volumeButton);
        assertTrue(brightness.isChecked());
        remote.findViewById(R.id.volumeBlock).performClick();
        Uri mode = Uri.parse("content://" + RemoteControlSettingsProvider.AUTHORITY + "/Settings/brightness_control");
        assertEquals("volume", get(mode));
        ContentValues values = new ContentValues();
        values.put("value", "brightness");
        // Writing "brightness" straight to the provider flips the radio buttons after idling, so
        // the screen follows changes it did not make itself.
        resolver.update(mode, values, null, null);
        idle();
        assertTrue(brightness.isChecked() && !volume.isChecked());

        // a missing language installs after the prompt, an installed one is set, back resets the language
        ListView languages = open("Language").findViewById(android.R.id.list);
        tapLanguage(languages, "fr_FR");
        dialog(R.id.commondialogs_positive_button).performClick();
        idle();
        assertTrue(language(languages, "fr_FR").getLanguage().isInstalled());
        tapLanguage(languages, "fr_FR");
        idle();
        assertTrue(language(languages, "fr_FR").getLanguage().isSelected());
        assertTrue(NotificationFromProvidersReceiver.getSystemLanguageEnabled());
        activity.onBackPressed();
        idle();
        assertFalse(NotificationFromProvidersReceiver.getSystemLanguageEnabled());
        // Back press clears the system-language flag while the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the first row whose key equals id, or -1 when no row has that key.
     */
    private static int position(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof InkToTextLanguagePreference && id.equals(((InkToTextLanguagePreference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static InkToTextLanguagePreference language(ListView list, String id) {
        return (InkToTextLanguagePreference) list.getAdapter().getItem(position(list, id));
    }

    private static void tapLanguage(ListView list, String id) {
        int position = position(list, id);
        // Builds the row view at that position and clicks it, passing the position as the id as
        // well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
