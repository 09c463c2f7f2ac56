/*
 * Static helpers that read the home-button LED default brightness from the hardware configuration,
 * falling back to 0, and report whether IQ mode is off for a context.
 */
package com.norletor.commonframework;

import android.content.Context;

import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;

public abstract class CommonFrameworkUtils {

    public static int getHomeButtonDefaultBrightness() {
        return Hardware.intValue("leds.home.brightness_default_option", Legacy.fallback(0));
    }

    public static boolean isNoIqEnabled(Context context) {
        return !new SMARTPersistenceSettings(context).isIqEnabled();
    }

    private CommonFrameworkUtils() {
    }
}
