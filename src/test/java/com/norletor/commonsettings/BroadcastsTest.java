/*
 * Checks three paths under Robolectric: a provider notification broadcast that posts on the app's
 * channel and sets a language flag, USB storage actions turned into booleans for a listener, and a
 * global setting change reaching a CcbFeatureObserver callback. Each test sends or writes first
 * and then idles the main looper, because Robolectric queues receiver and observer dispatch there
 * and assertions made before the idle would see nothing.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.settings.ui.CcbFeatureObserver;
import app.settings.ui.UsbStorageReceiver;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {
    /**
     * Shared application context; broadcasts, system services and the content resolver are all
     * reached through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void providerNotificationIsPostedOnTheAppChannelAndLanguageFlagIsSet() {
        context.sendBroadcast(new Intent("com.norletor.intent.action.NotificationReceiver")
                .putExtra("title", "Languages").putExtra("summary", "Installed"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification is read under id 1; getNotification gives null for an id nothing was
        // posted under, so a different id fails on the next line with a NullPointerException.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("commonsettings.ink_to_text_languages", posted.getChannelId());
        assertEquals("Languages", shadowOf(posted).getContentTitle());

        // A second action carries the status extra; once delivered, the static getter must report
        // true.
        context.sendBroadcast(new Intent("com.norletor.intent.action.SystemLanguageEnabled").putExtra("status", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationFromProvidersReceiver.getSystemLanguageEnabled());
    }

    @Test
    public void usbStorageBroadcastsReachTheListener() {
        List<Boolean> states = new ArrayList<>();
        // states gets true for each mount and false for each unmount, in arrival order.
        new UsbStorageReceiver(states::add).register(context);
        context.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_MOUNTED"));
        context.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_UNMOUNTED"));
        shadowOf(Looper.getMainLooper()).idle();
        // One idle delivers both broadcasts, and order must follow send order: mounted then
        // unmounted gives [true, false].
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void ccbFeatureChangesReachTheListenerThroughBothCallbacks() throws Exception {
        CcbFeatureObserver monitor = new CcbFeatureObserver();
        // A one-slot array lets the lambda increment a count while the captured variable stays
        // effectively final.
        int[] changes = {0};
        monitor.registerObserver(context, () -> changes[0]++);
        // Writing 1 to this global key both fires the observer the monitor registered and makes
        // isFeatureEnabled read true.
        Settings.Global.putInt(context.getContentResolver(), "CCB_FEATURE_SYSTEM_SETTING", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.isFeatureEnabled(context));
        assertEquals(1, changes[0]);

        // the single-argument callback is routed to the Uri one, not back into itself
        Field observer = CcbFeatureObserver.class.getDeclaredField("observer");
        observer.setAccessible(true);
        ((ContentObserver) observer.get(monitor)).onChange(false);
        // The count going from 1 to exactly 2 shows the direct call reached the listener once.
        assertEquals(2, changes[0]);
    }
}
