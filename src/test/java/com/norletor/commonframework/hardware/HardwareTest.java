/*
 * Loads a small hardware description into Hardware's shared root and checks how path lookups,
 * status words and the helpers built on them read it. Each test writes JSON to a temp file, parses
 * it with parseFile and installs it with adoptRoot. tearDown resets the root to null, so no test
 * sees another's data. Paths are dotted and address nested objects, and Legacy.fallback supplies
 * the value used when a path is absent.
 */
package com.norletor.commonframework.hardware;

import static org.junit.Assert.*;

import android.os.SystemProperties;

import com.norletor.commonframework.CommonFrameworkUtils;
import com.norletor.commonframework.EcoDesignSettings;
import com.norletor.commonframework.SensorUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** hw.json lookups, legacy fallbacks, status words, eco-design defaults and sensor checks. */
@RunWith(RobolectricTestRunner.class)
public class HardwareTest {
    /**
     * Written with single quotes, which load turns into double quotes. It mixes string, boolean
     * and number values, which the tests read through the typed accessors.
     */
    private static final String HW = "{'$id':'t','leds':{'home':{'brightness_default_option':'7'}},"
            + "'sensors':{'pir':{'available':true},'als':{'$impl':'tsl'},'co2':{'available':'yes'}},"
            + "'video':{'inputs':{'hdmiformat':{'$status':'Required'},'cec':{'$status':true}}},"
            + "'display':{'abc':{'$status':'optional'},'hdmitx':{'$status':'unavailable'}},"
            + "'nfc':{'$impl':'android'},"
            + "'power':{'countries':{'DE':'eu'},'profiles':{'eu':{'screen_off_timeout':900,"
            + "'standby_mode':'POWERSAVE','wake_on_lan':'optional'},'$default':{'energy_saver_timeout':60}}}}";

    @After
    public void tearDown() {
        // The root is static, so it is cleared after every test.
        Hardware.adoptRoot(null);
    }

    private static File write(String text) throws Exception {
        File f = File.createTempFile("hw_", ".json");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static void load(String json) throws Exception {
        Hardware.adoptRoot(Hardware.parseFile(write(json.replace('\'', '"')).getPath()));
    }

    @Test
    public void fileValuesLegacyFallbacksAndDefaults() throws Exception {
        load(HW);
        // The string "7" under leds.home is read as the number 7.
        assertEquals(7, CommonFrameworkUtils.getHomeButtonDefaultBrightness());
        assertEquals("tsl", Hardware.stringValue("sensors.als.$impl"));
        // x.y is absent, so the fallback "3" is converted to 3, and a null fallback becomes "" in
        // nonNullStringValue.
        assertEquals(3, Hardware.intValue("x.y", Legacy.fallback("3")));
        assertEquals("", Hardware.nonNullStringValue("x.y", Legacy.fallback(null)));
        // An object node read as an int gives 0, and a missing node read as a double gives NaN.
        assertEquals(0, Hardware.intValue("leds.home"));
        assertTrue(Double.isNaN(Hardware.doubleValue("x.y")));
        assertFalse(Hardware.value("x.y").isNumeric());
        // A string node is not an object, counts as a vector of length 1 and as an empty array.
        assertTrue(Hardware.objectValue("nfc.$impl").isNull());
        assertEquals(1, Hardware.value("nfc.$impl").asVector().length());
        assertTrue(Hardware.arrayValue("nfc.$impl").isEmpty());
        Hardware.adoptRoot(null);
        // With no root the helper falls back to 0.
        assertEquals(0, CommonFrameworkUtils.getHomeButtonDefaultBrightness());
    }

    @Test
    public void statusWordsAndValues() throws Exception {
        load(HW);
        // Status words match regardless of case, as 'Required' and 'optional' show; a boolean true
        // maps to RECOMMENDED.
        assertEquals(Hardware.Status.REQUIRED, Hardware.statusValue("video.inputs.hdmiformat.$status"));
        assertEquals(Hardware.Status.RECOMMENDED, Hardware.statusValue("video.inputs.cec.$status"));
        assertEquals(Hardware.Status.UNAVAILABLE, Hardware.statusValue("x.$status", Legacy.fallback("unavailable")));
        // A false fallback on a missing path maps to OPTIONAL.
        assertEquals(Hardware.Status.OPTIONAL, Hardware.statusValue("x.$status", Legacy.fallback(false)));
        // An 'optional' status reads as true and 'unavailable' as false whatever the fallback; the
        // fallback is used only when the path is missing.
        assertTrue(Hardware.boolValue("display.abc.$status", Legacy.fallback(false)));
        assertFalse(Hardware.boolValue("display.hdmitx.$status", Legacy.fallback(true)));
        assertTrue(Hardware.boolValue("x.$status", Legacy.fallback(true)));
        assertTrue(Hardware.Status.OPTIONAL.isUserChangeable());
        assertFalse(Hardware.Status.REQUIRED.isUserChangeable());
    }

    @Test
    public void badFilesGiveNull() throws Exception {
        // Unparseable text and a missing file both give null, while "{}" parses to a non-null
        // root.
        assertNull(Hardware.parseFile(write("{ not json").getPath()));
        assertNull(Hardware.parseFile("/nonexistent/hw.json"));
        assertNull(Hardware.parseJson("["));
        assertNotNull(Hardware.parseFile(write("{}").getPath()));
    }

    @Test
    public void ecoDesignDefaultsPerCountry() throws Exception {
        load(HW);
        // DE maps through power.countries to the eu profile, giving 900. US has no mapping, so it
        // gets DEFAULT_SCREENOFF_TIMEOUT or the given 42.
        assertEquals(900, EcoDesignSettings.getScreenOffTimeoutDefaultValueWithCountryOf("DE"));
        assertEquals(EcoDesignSettings.DEFAULT_SCREENOFF_TIMEOUT, EcoDesignSettings.getScreenOffTimeoutDefaultValueWithCountryOf("US"));
        assertEquals(42, EcoDesignSettings.getScreenOffTimeoutDefaultValueWithCountryOf("US", 42));
        // For US the $default profile value 60 beats the passed 42. DE's eu profile has no
        // energy_saver_timeout and yields DEFAULT_ENERGYSAVER_TIMEOUT rather than 60 from
        // $default.
        assertEquals(60, EcoDesignSettings.getEnergySaverTimeoutDefaultValueWithCountryOf("US", 42));
        assertEquals(EcoDesignSettings.DEFAULT_ENERGYSAVER_TIMEOUT, EcoDesignSettings.getEnergySaverTimeoutDefaultValueWithCountryOf("DE"));
        assertTrue(EcoDesignSettings.hasEcoPowerSettings("DE"));
        assertTrue(EcoDesignSettings.isStandByDefaultSetToPowerSaveWithCountryOf("DE"));
        assertFalse(EcoDesignSettings.isStandByDefaultSetToPowerSaveWithCountryOf("US"));
        // A wake_on_lan of 'optional' in the eu profile reads as not enabled, while US, with no
        // profile, reads as enabled.
        assertFalse(EcoDesignSettings.isWakeOnLanDefaultSetToEnableWithCountryOf("DE"));
        assertTrue(EcoDesignSettings.isWakeOnLanDefaultSetToEnableWithCountryOf("US"));
        Hardware.adoptRoot(Hardware.parseJson("{}"));
        assertFalse(EcoDesignSettings.hasEcoPowerSettings("DE"));

        // With the property unset the country code reads as the string "NULL".
        assertEquals("NULL", EcoDesignSettings.getCountryCode());
        SystemProperties.set("persist.country.code.state", "DE");
        assertEquals("DE", EcoDesignSettings.getCountryCode());
    }

    @Test
    public void sensorChecks() throws Exception {
        load(HW);
        // A pir with available true counts, and so does an als with an $impl. The co2 entry's
        // string 'yes' does not count, and absent sensors are false.
        assertTrue(SensorUtil.hasPresenceSensor());
        assertTrue(SensorUtil.hasLightSensor());
        assertFalse(SensorUtil.hasTemperatureSensor());
        assertFalse(SensorUtil.hasCarbonDioxideSensor());
        assertFalse(SensorUtil.hasParticulateMatterSensor());
    }
}
