/*
 * Exercises the display settings fragment and the brightness and contrast activity against a
 * hardware root parsed from hw.json and a DisplaySettingsProvider registered under its authority.
 * setUp sets the static build model and hardware root, and tearDown resets both so they do not
 * leak into later tests in the same process. The put and get helpers write and read single keys as
 * text under a key path appended to a base URI. Brightness is kept in Settings.System and shown on
 * sliders shifted by a model-dependent offset: 13 for Unknown and 0 for iQM995.
 */
package com.norletor.commonsettings.display;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SMARTBuild;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonsettings.R;
import com.norletor.settingsprovider.display.DisplaySettingsProvider;

import app.settings2.HostActivity;
import lockdown.DeviceLockUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Display screen and brightness & contrast activity on the hw.json board, values in the display provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // MODEL is a public static field, so the test picks the model by reflection before
        // anything reads it.
        SMARTBuild.class.getField("MODEL").set(null, ModelType.Unknown); // a board of no known model
        // Loads hw.json from the test class path and adopts the parsed tree as the hardware root
        // the display code consults.
        Hardware.adoptRoot(Hardware.parseFile(new File(getClass().getResource("/hw.json").toURI()).getPath()));
        // Creating the provider under this authority routes resolver calls on that authority to
        // it.
        Robolectric.buildContentProvider(DisplaySettingsProvider.class).create("com.norletor.settingsprovider.display");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the static hardware root and resetting the model keep this board from affecting
        // later tests.
        Hardware.adoptRoot(null);
        SMARTBuild.class.getField("MODEL").set(null, ModelType.Unknown);
    }

    /**
     * Every value is stored as its String.valueOf text in the value column, so booleans arrive as
     * true or false and numbers as decimal text.
     */
    public static void put(ContentResolver resolver, Uri base, String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("value", String.valueOf(value));
        resolver.update(Uri.withAppendedPath(base, key), values, null, null);
    }

    /**
     * Returns column 0 of the first row, or null when the query gives no rows. The
     * try-with-resources closes the cursor in both cases.
     */
    static String get(ContentResolver resolver, Uri base, String key) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, key), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the screen the way MainActivity does for the provider's category. */
    public static <T extends Fragment> T open(T fragment, String provider) {
        // setupActivity takes HostActivity to resumed, and show then attaches the fragment for the
        // provider and returns it with its view built.
        return Robolectric.setupActivity(HostActivity.class).show(fragment, provider);
    }

    private DisplaySettingsFragment open() {
        return open(new DisplaySettingsFragment(), "com.norletor.settingsprovider.display");
    }

    @Test
    public void displayScreenShowsStoredValuesAndWritesChanges() throws Exception {
        Uri uri = DisplaySettingsManager.CONTENT_URI;
        // With offset 13, stored brightness 63 appears as progress 50 on a slider whose max is
        // 242, which is 255 minus 13.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 63);
        put(resolver, uri, "hdmi_output_res", 2);
        put(resolver, uri, "hdmi3_input_format", 1);
        // Starting from 0 lets the later value of 1 prove that the click on ks_3 wrote through
        // Settings.System.
        Settings.System.putInt(resolver, "proximity_to_on", 0); // no scaler board: not the provider
        DisplaySettingsFragment fragment = open();
        View root = fragment.getView();
        SeekBar brightness = root.findViewById(R.id.addBtn);
        assertEquals(242, brightness.getMax());
        assertEquals(50, brightness.getProgress());
        assertEquals("1080p60", ((TextView) root.findViewById(R.id.link_status)).getText().toString());
        assertEquals("HDMI 2.0", ((TextView) root.findViewById(R.id.detail4)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.adcVersion).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.net_img).getVisibility());

        // Switching auto brightness on writes true to the provider and moves the slider. A user
        // drag to 100 then stores 100 + 13 = 113 and writes auto brightness back to false.
        root.findViewById(R.id.import_rounded_corner).performClick();
        assertEquals("true", get(resolver, uri, "auto_brightness"));
        assertEquals(121, brightness.getProgress());
        fragment.onProgressChanged(brightness, 100, true);
        assertEquals(113, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("false", get(resolver, uri, "auto_brightness"));
        // Auto brightness goes back on and two more controls are toggled. Reopening a new fragment
        // then checks the states read back from storage, not what the old views held.
        root.findViewById(R.id.import_rounded_corner).performClick();
        root.findViewById(R.id.item_container).performClick();
        root.findViewById(R.id.ks_3).performClick();

        View reopened = open().getView();
        assertTrue(((Switch) reopened.findViewById(R.id.myCurrentDate)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.item_sub_title)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.line_6)).isChecked());
        assertEquals(1, Settings.System.getInt(resolver, "proximity_to_on", -1));

        SMARTBuild.class.getField("MODEL").set(null, ModelType.iQV811); // a model with dynamic contrast
        // Both auto flags are reset through the provider so the iQV811 fragment opens with those
        // switches off.
        put(resolver, uri, "auto_brightness", false);
        put(resolver, uri, "auto_contrast", false);
        View v811 = open().getView();
        // A one-element array lets the anonymous observer count changes. With descendants
        // included, a write to any key under the base URI counts.
        int[] writes = {0};
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                writes[0]++;
            }
        });
        // Each key is written true and then false from outside the fragment. Idling the main
        // looper delivers the change so the switch can follow it.
        for (String key : new String[]{"auto_brightness", "auto_contrast"}) { // written elsewhere, the switch follows
            Switch toggle = v811.findViewById(key.equals("auto_brightness") ? R.id.myCurrentDate : R.id.importXml);
            for (boolean value : new boolean[]{true, false}) {
                put(resolver, uri, key, value);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(value, toggle.isChecked());
            }
        }
        // Four is exactly the test's own writes, two keys times two values, so updating the
        // switches caused no provider write.
        assertEquals(4, writes[0]); // nothing written back

        DeviceLockUtils.storeLockData(RuntimeEnvironment.getApplication(), "Room 1", "hash"); // locked: the toggles too
        // The lock data is stored before reopening, and the fresh fragment must show these toggles
        // disabled.
        View locked = open().getView();
        assertFalse(locked.findViewById(R.id.item_sub_title).isEnabled());
        assertFalse(locked.findViewById(R.id.ks_2).isEnabled());
    }

    @Test
    public void sliderPreviewsConfirmKeepsCancelRestores() {
        // Slider changes write Settings.System at once: progress 80 plus offset 13 stores 93.
        // Cancel must then restore the 63 that was stored when the activity opened.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 63);
        ActivityController<BrightnessContrastActivity> cancelled =
                Robolectric.buildActivity(BrightnessContrastActivity.class).setup();
        SeekBar bar = cancelled.get().findViewById(R.id.brightness_seek_bar);
        assertEquals(242, bar.getMax());
        assertEquals(50, bar.getProgress());
        cancelled.get().onProgressChanged(bar, 80, true);
        assertEquals(93, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        cancelled.get().findViewById(R.id.cancel_button).performClick();
        assertEquals(63, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));

        ActivityController<BrightnessContrastActivity> confirmed =
                Robolectric.buildActivity(BrightnessContrastActivity.class).setup();
        bar = confirmed.get().findViewById(R.id.brightness_seek_bar);
        confirmed.get().onProgressChanged(bar, 80, true);
        confirmed.get().findViewById(R.id.confirm_button).performClick();
        // Pausing and stopping after confirm checks that leaving the activity keeps 93 rather than
        // restoring the old value, and that the result stays RESULT_OK.
        confirmed.pause().stop();
        assertEquals(93, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(confirmed.get()).getResultCode());
    }

    /** The model is a build property, read once; the test sets it as another device would have it. */
    @Test
    public void brightnessOffsetAndRangeFollowTheModel() throws Exception {
        Field model = SMARTBuild.class.getField("MODEL");
        // modelBrightnessOffset is private and static, so it is called by reflection with a null
        // receiver.
        Method offset = DisplaySettingsManager.class.getDeclaredMethod("modelBrightnessOffset");
        offset.setAccessible(true);
        // The finally block resets the model even when an assertion fails.
        try {
            assertEquals(13, offset.invoke(null));
            assertEquals(242, DisplaySettingsFragment.getMaxBrightness());
            model.set(null, ModelType.iQM995);
            assertEquals(0, offset.invoke(null));
            assertEquals(255, DisplaySettingsFragment.getMaxBrightness());
        } finally {
            model.set(null, ModelType.Unknown);
        }
        DisplaySettingsManager settings = new DisplaySettingsManager(RuntimeEnvironment.getApplication());
        // Stored 5 minus offset 13 would be -8, and getBrightness gives 0, so the value is clamped
        // at the bottom of the range.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 5);
        assertEquals(0, settings.getBrightness());
    }
}
