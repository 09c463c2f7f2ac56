/*
 * Reads a global system setting as an on/off flag and notifies a listener when it changes.
 * registerObserver keeps at most one ContentObserver at a time. unregisterObserver releases that
 * observer and clears the field, so a later registerObserver can attach a new one.
 */
package app.settings.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public class CcbFeatureObserver {
    private static final Uri FEATURE_URI = Settings.Global.getUriFor("CCB_FEATURE_SYSTEM_SETTING");
    private ContentObserver observer;

    public boolean isFeatureEnabled(Context context) {
        // A setting that does not exist leaves this at 0, so it reads as disabled.
        int value = 0;
        try {
            value = Settings.Global.getInt(context.getContentResolver(), "CCB_FEATURE_SYSTEM_SETTING");
        } catch (Settings.SettingNotFoundException ignore) {
        }
        return value != 0;
    }

    public void registerObserver(Context context, ChangeListener listener) {
        // A second registration is ignored while one is active, even when a different listener is
        // passed.
        if (null != observer) {
            return;
        }

        // A Handler built with no Looper argument binds to the calling thread's Looper, so this
        // must run on a thread that has one, and onChange is delivered there.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The older single-argument callback is forwarded, so the listener fires whichever
                // onChange variant the system calls.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (null != listener) {
                    listener.onChanged();
                }
            }
        };
        // Passing true also reports changes to URIs below the setting's URI.
        context.getContentResolver().registerContentObserver(FEATURE_URI, true, observer);
    }

    public void unregisterObserver(Context context) {
        if (null != observer) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public interface ChangeListener{
        void onChanged();
    }
}
