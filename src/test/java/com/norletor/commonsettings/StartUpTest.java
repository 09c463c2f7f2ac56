/*
 * Starts MainActivity under Robolectric on an extra-large landscape configuration and checks what
 * its start-up does. The tests cover whether Crashlytics collection follows the data-sharing
 * setting, whether the support id and custom keys reach Crashlytics, how a global setting hides
 * and shows the toolbar, and whether the screen-sharing header launches the package named in
 * global settings. Before each test, setUp routes proxied URL traffic through NO_NETWORK, clears
 * the Firebase instances and calls StandIns.install. Each test then calls start(), which drains
 * the main looper so that work posted during start-up has run before any assertion.
 */
package com.norletor.commonsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity.Header;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.norletor.commonframework.metrics.EventManager;
import com.norletor.commonframework.provider.AdvancedSettings;

import app.analytics.MixpanelTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MainActivity's start: crash reporting and tracking set-up, the CCB toolbar, the screen-sharing tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartUpTest {
    /**
     * Every URL connection is recorded and sent to a closed port of this machine, so nothing
     * reaches a server; it stays set, since Firebase's background work may outlive a test.
     */
    static final List<URI> CONNECTIONS = new CopyOnWriteArrayList<>();
    /**
     * Returning one HTTP proxy on the loopback address makes the connection fail locally instead
     * of reaching the real host. The URI is recorded before that happens, so even a failed attempt
     * shows up in CONNECTIONS.
     */
    static final ProxySelector NO_NETWORK = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            CONNECTIONS.add(uri);
            return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
        }

        // Failures through the loopback proxy are ignored, because select has already recorded the
        // attempt.
        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    };

    /**
     * This is the application MainActivity runs in, so preferences, broadcasts and content written
     * here are the ones the activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The selector is installed before anything starts. Clearing CONNECTIONS afterwards drops
        // requests left over from an earlier test's background work.
        ProxySelector.setDefault(NO_NETWORK);
        CONNECTIONS.clear();
        // Firebase keeps app instances in a static registry that outlives a test, so clearing it
        // lets MainActivity initialise Firebase again in each test.
        FirebaseApp.clearInstancesForTest();
        StandIns.install(app);
    }

    private MainActivity start() {
        // setup() takes the activity to resumed and visible. Idling the main looper then runs the
        // callbacks the activity posted, so assertions see the finished start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean collectionEnabled() {
        // Reads the flag Crashlytics keeps in its own shared preferences. Because the default is
        // true, a missing entry counts as enabled, so assertFalse passes only if false was
        // actually written.
        return app.getSharedPreferences("com.google.firebase.crashlytics", 0).getBoolean("firebase_crashlytics_collection_enabled", true);
    }

    /**
     * Looks up the field only on the owner's own class, not its superclasses. The tests use it to
     * walk from FirebaseCrashlytics down to its user metadata.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void optOutKeepsCrashlyticsOffAndOffline() throws Exception {
        // This test never enables data sharing, so collection must be off and CONNECTIONS must
        // still be empty after start-up.
        start();
        assertFalse(collectionEnabled());
        assertEquals(List.of(), CONNECTIONS);

        // Tracking still goes out as a broadcast carrying EventManager's track action, and the
        // check looks only at the first broadcast sent.
        MixpanelTracker.trackEvent(app, R.string.app_name, new JSONObject());
        assertEquals(EventManager.ACTION_TRACK_EVENT, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void optInTurnsCrashlyticsOnWithSupportId() throws Exception {
        // Sharing is switched on and the support id is written through the content resolver before
        // start(), so both are in place when the activity starts.
        AdvancedSettings.setShareDataUsageEnabled(app, true);
        ContentValues id = new ContentValues();
        id.put("supprot_id", "S-1234");
        app.getContentResolver().update(Uri.parse("content://com.android.providers.smartsettings/supprot_id"), id, null, null);
        start();

        assertTrue(collectionEnabled());
        // Reflection goes from FirebaseCrashlytics to its core, then its controller, then
        // userMetadata, to read back the user id and keys the activity set.
        Object controller = field(field(FirebaseCrashlytics.getInstance(), "core"), "controller");
        UserMetadata metadata = (UserMetadata) field(controller, "userMetadata");
        assertEquals("S-1234", metadata.getUserId());
        // The key set is used as the failure message, so a failing containment check shows which
        // keys were present.
        assertTrue(metadata.getCustomKeys().toString(), metadata.getCustomKeys().keySet().containsAll(List.of("boardConfiguration", "buildType", "deviceType")));
    }

    @Test
    public void ccbFeatureHidesAndShowsToolbar() {
        MainActivity activity = start();
        // The toolbar is the parent of the fragment toolbar content, and its visibility is what
        // the setting switches.
        View toolbar = (View) activity.findViewById(R.id.frag_toolbar_content).getParent();
        // Writing the global setting notifies observers, and idling delivers the change before the
        // check. A value of 1 leaves the toolbar INVISIBLE, which keeps its layout space, and 0
        // makes it VISIBLE again.
        Settings.Global.putInt(app.getContentResolver(), "CCB_FEATURE_SYSTEM_SETTING", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        Settings.Global.putInt(app.getContentResolver(), "CCB_FEATURE_SYSTEM_SETTING", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void screenSharingTileStartsSelectedApp() {
        // Registers a component with a launcher intent filter in the package manager, so the
        // package stored in SelectedPackage has a launchable activity.
        ComponentName cast = new ComponentName("com.example.cast", "com.example.cast.CastActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cast);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cast, launcher);
        Settings.Global.putString(app.getContentResolver(), "SelectedPackage", "com.example.cast");

        MainActivity activity = start();
        ListView list = activity.getListView();
        // Clicks every header whose extras name the screen-sharing provider. The extras null check
        // skips headers that carry no extras.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Header header = (Header) list.getAdapter().getItem(i);
            if (header.extras != null && "com.norletor.utilitysettingsprovider.screensharingappsprovider".equals(header.extras.getString("provider_id_key"))) {
                // The view is null, and position i is passed as both the position and the id.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The tile must start the chosen component as a new task. It must also broadcast SWITCHAPP
        // with the package stored under an extra keyed by the action string itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(cast, started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        Intent appSwitch = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.systemui.channels.SWITCHAPP", appSwitch.getAction());
        assertEquals("com.example.cast", appSwitch.getStringExtra(appSwitch.getAction()));
    }
}
