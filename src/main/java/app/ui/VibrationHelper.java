/*
 * Gives short haptic buzzes that follow the system haptic-feedback setting. start gets the
 * Vibrator when VIBRATE is granted, reads the setting and registers an observer that rereads it on
 * change; stop drops the vibrator and unregisters the observer. vibrate does nothing before start
 * or after stop, and allows at most one buzz per 125 ms.
 */
package app.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

public class VibrationHelper {
    private final Context context;
    private final ContentObserver settingsObserver;
    private Vibrator vibrator;
    private boolean hapticEnabled;
    private long lastVibrateTime;

    public VibrationHelper(Context context) {
        this.context = context;
        // With a null handler, onChange runs on whichever thread delivers the notification, not on
        // the main thread.
        settingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                hapticEnabled = isHapticFeedbackEnabled(VibrationHelper.this.context);
            }
        };
    }

    /**
     * A missing setting counts as 0, so only a stored value of 1 means enabled.
     */
    private static boolean isHapticFeedbackEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    private boolean hasVibratePermission(Context context) {
        PackageManager pm = context.getPackageManager();
        return (pm.checkPermission(Manifest.permission.VIBRATE, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED);

    }

    public void start() {
        if (hasVibratePermission(context)) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        hapticEnabled = isHapticFeedbackEnabled(context);

        final Uri hapticUri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        final ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(hapticUri, false, settingsObserver);
    }

    public void stop() {
        vibrator = null;
        final ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(settingsObserver);
    }

    public void vibrate() {
        if (vibrator != null && hapticEnabled) {
            long time = SystemClock.uptimeMillis();
            // Example: a buzz at 900 ms blocks every call until 1025 ms; a blocked call leaves
            // lastVibrateTime unchanged, so the window is counted from the last real buzz.
            if (time - lastVibrateTime >= 125) { // Block frequent vibration below 125 ms
                vibrator.vibrate(50); // 50 ms
                lastVibrateTime = time;
            }
        }
    }
}
