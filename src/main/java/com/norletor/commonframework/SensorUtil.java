/*
 * Static checks for whether particular sensors are present, each based on one key read through
 * Hardware. The CO2, particulate-matter and VOC checks read boolean availability keys with no
 * fallback, and the presence check reads a boolean key with a Legacy.fallback of false. The
 * environmental, humidity and temperature checks all test the same "sensors.hts.$impl" key, so
 * they always give the same answer. The light check tests its own key in the same way.
 */
package com.norletor.commonframework;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

import java.util.Arrays;
import java.util.List;

public class SensorUtil {
    private static final String TAG = "SensorUtil";

    private static final int TYPE_CO2_SENSOR = 65547;
    private static final int TYPE_VOC_SENSOR = 65550;
    private static final int TYPE_PM_SENSOR = 65546;
    private static final List<Integer> specificSmartSensorTypes =
            Arrays.asList(TYPE_CO2_SENSOR, TYPE_VOC_SENSOR,TYPE_PM_SENSOR);

    private SensorUtil() {}

    public static boolean hasCarbonDioxideSensor() {
        return Hardware.boolValue("sensors.co2.available");
    }

    public static boolean hasEnvironmentalSensor() {
        // Presence here means the lookup returned any non-null string; the fallback passed in is
        // null.
        return Hardware.stringValue("sensors.hts.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasHumiditySensor() {
        return Hardware.stringValue("sensors.hts.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasLightSensor() {
        return Hardware.stringValue("sensors.als.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasParticulateMatterSensor() {
        return Hardware.boolValue("sensors.pm.available");
    }

    public static boolean hasPresenceSensor() {
        return Hardware.boolValue("sensors.pir.available", Legacy.fallback(false));
    }

    public static boolean hasTemperatureSensor() {
        return Hardware.stringValue("sensors.hts.$impl", Legacy.fallback(null)) != null;
    }

    public static boolean hasVolatileOrganicCompoundSensor() {
        return Hardware.boolValue("sensors.voc.available");
    }
}
