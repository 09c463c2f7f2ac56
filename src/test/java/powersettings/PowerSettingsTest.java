/*
 * Sets the board model and loads the hw.json hardware description, then creates the display and
 * power providers under their authorities. The screen test opens the power fragment, checks the
 * eco values it shows for DE, clicks four rows, and reopens the fragment to check that the changes
 * were stored in the providers. The second test reads PowerSettingsManager's defaults as the
 * country code changes. tearDown clears the global hardware root so other tests do not see it.
 */
package powersettings;

import static org.junit.Assert.*;
import android.os.SMARTBuild;
import com.norletor.commonframework.ModelType;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.SystemProperties;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonsettings.R;
import com.norletor.commonsettings.display.DisplaySettingsManager;
import com.norletor.commonsettings.display.DisplaySettingsTest;
import com.norletor.avsettingsprovider.PowerSettingsProvider;
import com.norletor.settingsprovider.display.DisplaySettingsProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Power screen on the hw.json board with an eco profile, values in the power and display provider stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PowerSettingsTest {
    private static final Uri POWER = Uri.parse("content://com.norletor.avsettingsprovider.PowerSettingsProvider/Settings/");
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // Writes the static MODEL field by reflection before the hardware description is loaded.
        SMARTBuild.class.getField("MODEL").set(null, ModelType.Unknown); // as DisplaySettingsTest
        // adoptRoot installs the parsed hw.json globally, which is why tearDown resets it to null.
        Hardware.adoptRoot(Hardware.parseFile(new File(getClass().getResource("/hw.json").toURI()).getPath()));
        Robolectric.buildContentProvider(DisplaySettingsProvider.class).create("com.norletor.settingsprovider.display");
        // Creating the providers under these authorities lets the fragment's resolver queries
        // reach them.
        Robolectric.buildContentProvider(PowerSettingsProvider.class).create("com.norletor.avsettingsprovider.PowerSettingsProvider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        Hardware.adoptRoot(null);
    }

    private View open() {
        return DisplaySettingsTest.open(new PowerSettingsFragment(), "com.norletor.avsettingsprovider.PowerSettingsProvider").getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    @Test
    public void powerScreenShowsEcoProfileAndWritesChanges() {
        // With country DE the screen shows the eco profile, 10 and 30 minutes with eco mode
        // selected.
        SystemProperties.set("persist.country.code.state", "DE");
        // Proximity starts off here, so the click below turns it on.
        DisplaySettingsTest.put(resolver, DisplaySettingsManager.CONTENT_URI, "proximity_to_on", 0);
        View root = open();
        assertEquals("10 minutes", text(root, R.id.displayOffValue));
        assertEquals("30 minutes", text(root, R.id.energySaverValue));
        assertTrue(checked(root, R.id.ecoModeRadio));
        assertTrue(checked(root, R.id.wakeOnSourceSwitch));
        assertEquals(View.VISIBLE, root.findViewById(R.id.externalInputsRow).getVisibility());

        root.findViewById(R.id.proximityRow).performClick();
        // Selecting normal mode clears the eco radio button.
        root.findViewById(R.id.normalModeRow).performClick();
        root.findViewById(R.id.wakeOnSourceRow).performClick();
        root.findViewById(R.id.externalInputsRow).performClick();
        assertFalse(checked(root, R.id.ecoModeRadio));

        // A new fragment reads everything back from the providers, so these checks show the clicks
        // were stored, not just shown.
        View reopened = open();
        assertTrue(checked(reopened, R.id.proximitySwitch));
        assertTrue(checked(reopened, R.id.normalModeRadio));
        assertFalse(checked(reopened, R.id.ecoModeRadio));
        assertFalse(checked(reopened, R.id.wakeOnSourceSwitch));
        assertTrue(checked(reopened, R.id.externalInputsSwitch));
    }

    @Test
    public void ecoDefaultsFollowTheCountry() {
        // The manager is built before the country is set, and its getters change with the later
        // property values, so they read the country on each call: FR gives 10, 30 and 1, and US
        // gives 60, 120 and 0.
        PowerSettingsManager settings = new PowerSettingsManager(RuntimeEnvironment.getApplication());
        SystemProperties.set("persist.country.code.state", "FR");
        assertEquals(10, settings.getScreenOffTimeoutMinutes());
        assertEquals(30, settings.getEnergySaverTimeoutMinutes());
        assertEquals(1, settings.getStandbyMode());
        SystemProperties.set("persist.country.code.state", "US");
        assertEquals(60, settings.getScreenOffTimeoutMinutes());
        assertEquals(120, settings.getEnergySaverTimeoutMinutes());
        assertEquals(0, settings.getStandbyMode());
    }
}
