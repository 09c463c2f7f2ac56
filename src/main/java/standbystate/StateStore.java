/*
 * Decides whether a heartbeat is the first of its calendar day, once per SDK under a key prefixed
 * "sdk." and once globally. It compares the stored time with the new one as yyyy-MM-dd strings in
 * the default time zone.
 */
package standbystate;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remembers when each SDK, and any SDK at all, last had its heartbeat. A check holds for the first
 * heartbeat of a day and records it.
 */
final class StateStore {
    private static final String PREFERENCES_NAME = "standbystate";
    private static final String GLOBAL_KEY = "global";

    private final SharedPreferences preferences;

    static StateStore getInstance(Context context) {
        return new StateStore(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    private StateStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    synchronized boolean checkSdk(String sdkId, long timeMs) {
        return firstToday("sdk." + sdkId, timeMs);
    }

    synchronized boolean checkGlobal(long timeMs) {
        return firstToday(GLOBAL_KEY, timeMs);
    }

    private boolean firstToday(String key, long timeMs) {
        // A missing key counts as never seen, so the very first heartbeat returns true.
        if (preferences.contains(key) && sameDay(preferences.getLong(key, -1), timeMs)) {
            return false;
        }
        // Only the first heartbeat of a day is stored, because later ones that day return before
        // this write.
        preferences.edit().putLong(key, timeMs).apply();
        return true;
    }

    private static boolean sameDay(long firstMs, long secondMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // For example, 23:59 and 00:01 the next day format to different dates and so count as
        // different days.
        return format.format(new Date(firstMs)).equals(format.format(new Date(secondMs)));
    }
}
