/*
 * Checks that the framework's value types survive serialisation and keep their meaning. Each
 * Parcelable goes through roundTrip, and the test then compares the copy's string form, equality
 * or filtering behaviour with the original. Recovery intents and hardware config are also checked
 * through their '&'-joined string forms. The pending intent is checked through JSON and by sending
 * it, with Robolectric's shadow application recording the broadcast or started service. The tests
 * share nothing beyond the Robolectric application.
 */
package com.norletor.commonframework;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norletor.commonframework.input.InputEventFilter;
import com.norletor.commonframework.input.NoTouchRegion;
import com.norletor.commonframework.input.NoTouchRegionHandle;
import com.norletor.commonframework.recovery.HardwareConfig;
import com.norletor.commonframework.recovery.RecoveryIntent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Parcel, string and JSON round trips: recovery intents, hardware config, input filters, pending intents, enums. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(value, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 before
        // reading, or readParcelable would read past what was written.
        p.setDataPosition(0);
        // The value's own class loader is passed so the framework class named in the parcel can be
        // resolved when it is read back.
        T back = p.readParcelable(value.getClass().getClassLoader());
        p.recycle();
        return back;
    }

    @Test
    public void recoveryIntentAndHardwareConfig() {
        // The unknown token "junk" is expected to be dropped, while the known tokens set their
        // flags and "version=1.2" is kept for the string form.
        RecoveryIntent intent = RecoveryIntent.parse("update&version=1.2&reset&junk");
        assertTrue(intent.update && intent.factoryReset && !intent.failed);
        assertEquals("update&version=1.2&reset", intent.toString());
        // A builder with only the hw_config update and failed flags set is expected to print
        // exactly those two tokens, in this order.
        assertEquals("hw_config&failed", new RecoveryIntent.Builder(false).setHwConfigUpdate(true).setFailed(true).build().toString());

        HardwareConfig.Builder b = new HardwareConfig.Builder();
        b.pin = "1234";
        b.wifiRadio = false;
        b.useMode = ModuleType.Enterprise;
        HardwareConfig config = b.build();
        // Fields left unset are omitted from the string; the boolean prints as 0 and Enterprise
        // prints as 1.
        assertEquals("pin=1234&wifiRadio=0&useMode=1", config.toString());
        HardwareConfig back = roundTrip(config);
        assertEquals(config.toString(), back.toString());
        // nfc was never set, so after parcelling it must still be null rather than a default
        // value.
        assertNull(back.nfc);
        assertTrue(new HardwareConfig.Builder().build().isEmpty());

        // A pin containing '=' is expected to make build throw; the string form already uses '='
        // between key and value.
        b.pin = "a=b";
        assertThrows(IllegalArgumentException.class, b::build);
        b.pin = null;
        // The pin is cleared first, so the Legacy module type alone must be what makes build throw
        // here.
        b.useMode = ModuleType.Legacy;
        assertThrows(IllegalArgumentException.class, b::build);
    }

    @Test
    public void inputFiltersAndNoTouchRegions() {
        InputEventFilter filter = roundTrip(new InputEventFilter.Builder().addKeyCode(KeyEvent.KEYCODE_BACK).allowAllMotionActions().build());
        assertTrue(filter.isAllowedKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0));
        assertFalse(filter.isAllowedKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME), 0));
        assertTrue(filter.isAllowedMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0), 0));
        // A filter allowing one key code and all motion actions counts as neither allow-nothing
        // nor allow-everything.
        assertFalse(filter.isAllowedNothing() || filter.isAllowedEverything());
        // An empty builder is expected to yield an allow-nothing filter, which still holds after
        // parcelling and rejects a touch-down.
        InputEventFilter none = roundTrip(new InputEventFilter.Builder().build());
        assertTrue(none.isAllowedNothing());
        assertFalse(none.isAllowedMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0), 0));

        // The cast selects the Region overload of the constructor for the null argument.
        NoTouchRegion region = new NoTouchRegion((Region) null);
        region.setFlags(NoTouchRegion.FLAG_DRAG_OVERHEAD);
        // Equality after the round trip shows the flag survives parcelling, and the flag alone
        // makes the region differ from EMPTY.
        assertEquals(region, roundTrip(region));
        assertNotEquals(NoTouchRegion.EMPTY, region);
        assertEquals(new NoTouchRegionHandle("h1"), roundTrip(new NoTouchRegionHandle("h1")));
    }

    @Test
    public void pendingIntentRoundTripsAndSends() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SMARTPendingIntent pending = SMARTPendingIntent.getBroadcastAsUser(5, new Intent("a.b").putExtra("k", 1), SMARTUserHandle.ALL, "perm");
        JSONObject json = pending.toJsonObject();
        // The JSON form of a broadcast intent carries no "type" field, while a JSON object holding
        // only a type field of 1 is expected to be rejected with JSONException.
        assertFalse(json.has("type"));
        assertEquals(pending, SMARTPendingIntent.fromJsonObject(json));
        assertEquals(pending.hashCode(), SMARTPendingIntent.fromJsonObject(json).hashCode());
        assertEquals(pending, roundTrip(pending));
        // Same request code and action but no extra, user or permission: equality must cover more
        // than those two fields.
        assertNotEquals(pending, SMARTPendingIntent.getBroadcast(5, new Intent("a.b")));
        assertThrows(org.json.JSONException.class, () -> SMARTPendingIntent.fromJsonObject(new JSONObject("{\"type\":1}")));

        // Sending with response code 7 is expected to put 7 into EXTRA_RESPONSE_CODE of the
        // broadcast that Robolectric records.
        pending.send(context, 7);
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("a.b", sent.getAction());
        assertEquals(7, sent.getIntExtra(SMARTPendingIntent.EXTRA_RESPONSE_CODE, 0));

        // setClassName gives the intent an explicit component, so the service start can be
        // recorded and its action checked.
        SMARTPendingIntent.getService(0, new Intent("s.t").setClassName("p", "p.S")).send(context, 0);
        assertEquals("s.t", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void videoEnums() {
        assertEquals(HdmiOutResolution.RES_720P_60HZ, roundTrip(HdmiOutResolution.RES_720P_60HZ));
        // A number with no matching resolution, 99 here, maps to RES_AUTO, and -1 maps to
        // VideoInput.NONE.
        assertEquals(HdmiOutResolution.RES_AUTO, HdmiOutResolution.valueOf(99));
        assertEquals(VideoInput.HDMI3, VideoInput.valueOf(7));
        assertEquals(VideoInput.NONE, VideoInput.valueOf(-1));
        assertEquals(ModuleType.Education, roundTrip(ModuleType.Education));
    }
}
