package app.analytics;

import android.util.Log;

import com.norletor.commonframework.ModuleType;

/**
 * A helper class to format ModuleType for MixPanel.
 */
public final class ModuleTypeFormatter {
    /**
     * Format ModuleType for MixPanel.
     * @param moduleType ModuleType to format.
     * @return The result.
     */
    public static String formatModuleType(ModuleType moduleType) {
        // Unknown and any constant without a case both give an empty string; only the second logs
        // a warning. A null moduleType throws NullPointerException here.
        switch (moduleType) {
            case Enterprise:
                return "ENT";
            case Education:
                return "EDU";
            case Legacy:
                return "LEGACY";
            case Unknown:
                return "";
            default:
                Log.w("SYS:Mixpanel", "formatModuleType: unhandled moduleType " + moduleType);
                return "";
        }
    }

}
