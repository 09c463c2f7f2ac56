/*
 * Returns the version string of the Kotlin runtime on the classpath, or null when those classes
 * cannot be loaded.
 */
package app.settings.model;

public final class BuildInfo {

    public static String getSystemInfo() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
