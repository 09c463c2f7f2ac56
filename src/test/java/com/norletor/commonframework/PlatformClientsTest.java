/*
 * Exercises the client wrappers around platform binder services in three situations. With no
 * service registered, each create is expected to return null and the static helpers to fall back
 * to defaults or system properties. When a service is present, it is supplied either by a
 * ContextWrapper whose getSystemService returns a Stub, or by a dynamic proxy passed straight to a
 * constructor. The proxy from record logs method names to the caller's list and argument arrays to
 * the shared args field. It throws RemoteException once its answers map holds "!", so one test can
 * cover both the working and the failing path of a client.
 */
package com.norletor.commonframework;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;
import android.os.IOnSettingChangedListener;
import android.os.ISMARTAMX0UpdateService;
import android.os.ISMARTInputFilter;
import android.os.ISMARTSettingsBSqService;
import android.os.RemoteException;
import android.os.SettingsMessage;
import android.os.SystemProperties;
import android.view.ISMARTInputReceiver;

import com.norletor.commonframework.input.InputEventFilter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Board settings, persistence storage, update service and input filter clients: fallbacks and service path. */
@RunWith(RobolectricTestRunner.class)
public class PlatformClientsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A context on which one platform service is registered. */
    private Context with(final String name, final IBinder service) {
        // Only the named service is replaced; every other lookup goes to the real Robolectric
        // application.
        return new ContextWrapper(app) {
            @Override
            public Object getSystemService(String n) {
                return name.equals(n) ? service : super.getSystemService(n);
            }
        };
    }

    /** Records each call as "method" and answers from the map (or throws RemoteException for "!"). */
    private final List<Object[]> args = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type, List<String> calls, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName());
            // args is shared by all proxies in a test instance, so a test that reads argument
            // positions clears it first.
            args.add(a);
            // This check comes before the answer lookup, so once "!" is present every method
            // fails, including those that have an answer.
            if (answers.containsKey("!")) throw new RemoteException("down");
            Object r = answers.get(m.getName());
            // Proxies may not return null for a primitive boolean or long, so those get false or
            // 0. Methods returning another primitive, such as int, need an entry in answers,
            // because a null there cannot be unboxed.
            return r != null ? r : m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == long.class ? 0L : null;
        });
    }

    @Test
    public void fallbacksWithoutPlatformServices() {
        // With no platform services, each factory returns null, BSQ detection is false and the
        // module type is Unknown.
        assertNull(SMARTBoardSettings.create(app));
        assertFalse(SMARTBoardSettings.isBsqPanelType(app));
        assertNull(SMARTPersistenceStorage.create(app));
        assertEquals(ModuleType.Unknown, SMARTPersistenceStorage.getModuleType(app));
        assertNull(SMARTUpdateService.create(app));
        assertNull(com.norletor.commonframework.input.SMARTInputReceiver.create(app));

        SMARTPersistenceSettings settings = new SMARTPersistenceSettings(app);
        // Wi-Fi radio reads as enabled when no property is set. The setter writes "false" to
        // persist.cfg.wifi_radio, and the getter then reads that value back.
        assertTrue(settings.isWifiRadioEnabled());
        assertTrue(settings.setWifiRadioEnabled(false));
        assertEquals("false", SystemProperties.get("persist.cfg.wifi_radio"));
        assertFalse(settings.isWifiRadioEnabled());
        assertFalse(CommonFrameworkUtils.isNoIqEnabled(app));
        // Disabling IQ through the settings object is expected to flip the static isNoIqEnabled
        // check as well.
        assertTrue(settings.setIqEnabled(false));
        assertTrue(CommonFrameworkUtils.isNoIqEnabled(app));
    }

    @Test
    public void boardSettingsService() {
        final Map<String, SettingsMessage> options = new HashMap<>();
        final List<IOnSettingChangedListener> listeners = new ArrayList<>();
        // In-memory service: setOption stores the message and then calls each registered listener
        // in the same call, so callbacks arrive before setOption returns.
        ISMARTSettingsBSqService.Stub service = new ISMARTSettingsBSqService.Stub() {
            public String getDeviceType() { return SMARTBoardSettings.DEV_TYPE_BSQ; }
            public SettingsMessage getOption(String key) { return options.get(key); }
            public void setOption(SettingsMessage m) throws RemoteException {
                options.put(m.getKey(), m);
                for (IOnSettingChangedListener l : listeners) l.onChanged(m);
            }
            public void registerListener(IOnSettingChangedListener l) { listeners.add(l); }
            public void unregisterListener(IOnSettingChangedListener l) { listeners.remove(l); }
        };
        Context context = with("SMARTSettingsBSqService", service);
        // BSQ detection succeeds because getDeviceType returns DEV_TYPE_BSQ.
        assertTrue(SMARTBoardSettings.isBsqPanelType(context));
        SMARTBoardSettings board = SMARTBoardSettings.create(context);
        // With nothing stored, the board pid reads as 0 and getOption returns the caller's
        // default.
        assertEquals(0, board.getBoardPid());
        assertEquals("dflt", board.getOption("k", "dflt"));

        final List<String> seen = new ArrayList<>();
        SMARTBoardSettings.OnSettingChangedListener listener = new SMARTBoardSettings.OnSettingChangedListener() {
            @Override
            public void onSettingChanged(String key, Object value) {
                seen.add(key + "=" + value);
            }
        };
        board.subscribe(listener);
        board.setOption(SMARTBoardSettings.SYSINFO_BOARD_MODEL, "SBID");
        board.requestDefaultBoardPid();
        // A null message and a message with a null key are expected to be ignored, since seen ends
        // with only two entries.
        listener.onChanged(null);
        listener.onChanged(new SettingsMessage(null, 1));
        board.unsubscribe(listener);
        // After unsubscribe the change is still stored (checked two lines down) but no longer
        // reaches the listener.
        board.setOption("k", true);
        assertEquals("SBID", board.getBoardModel());
        assertEquals(true, board.getOption("k", false));
        // The model key is SMART_SYSINFO_BOARD_MODEL, and requestDefaultBoardPid is expected to
        // surface as SMART_SYSINFO_BOARD_SET_DEFAULT_REQ with value 0.
        assertEquals(List.of("SMART_SYSINFO_BOARD_MODEL=SBID", "SMART_SYSINFO_BOARD_SET_DEFAULT_REQ=0"), seen);

        List<String> calls = new ArrayList<>();
        // Every call on this proxy throws, so the device type falls back to DEV_TYPE_NA and
        // getOption falls back to its default.
        SMARTBoardSettings down = new SMARTBoardSettings(record(ISMARTSettingsBSqService.class, calls, Map.of("!", 0)));
        assertEquals(SMARTBoardSettings.DEV_TYPE_NA, down.getDeviceType());
        assertEquals("d", down.getOption("k", "d"));
    }

    @Test
    public void persistenceStorageService() {
        List<String> calls = new ArrayList<>();
        // The map is copied into a HashMap because Map.of is immutable, and "!" is added to it
        // later.
        Map<String, Object> answers = new HashMap<>(Map.of("getModuleType", ModuleType.Education, "isIqDisabled", true,
                "isNfcEnabled", false, "getSystemUpdateChannelId", 3));
        ISMARTPersistenceStorageService remote = record(ISMARTPersistenceStorageService.class, calls, answers);
        SMARTPersistenceStorage storage = new SMARTPersistenceStorage(remote);
        assertEquals(ModuleType.Education, storage.getModuleType());
        assertEquals(3, storage.getSystemUpdateChannelId());

        SMARTPersistenceSettings settings = new SMARTPersistenceSettings(app, storage);
        // With this storage, the settings object is expected to report IQ as not configurable and
        // to refuse the IQ, NFC and USB mass storage changes.
        assertFalse(settings.isIqConfigurable());
        assertFalse(settings.setIqEnabled(true));
        assertFalse(settings.isNfcEnabled());
        assertFalse(settings.setNfcEnabled(true));
        assertFalse(settings.setUsbMassStorageEnabled(true));

        // From here on the proxy throws, and each getter is expected to return its fallback:
        // Unknown, -1, ethernet enabled, IQ not disabled, and refreshCache false.
        answers.put("!", 0);
        assertEquals(ModuleType.Unknown, storage.getModuleType());
        assertEquals(-1, storage.getSystemUpdateChannelId());
        assertTrue(storage.isEthernetEnabled());
        assertFalse(storage.isIqDisabled());
        assertFalse(storage.refreshCache());
    }

    @Test
    public void updateServiceWakeLocksAlarmsAndNames() throws RemoteException {
        List<String> calls = new ArrayList<>();
        ISMARTAMX0UpdateService remote = record(ISMARTAMX0UpdateService.class, calls, new HashMap<>());
        SMARTUpdateService updates = new SMARTUpdateService(app, remote);
        SMARTUpdateService.WakeLock lock = updates.newWakeLock(SMARTUpdateService.PARTIAL_WAKE_LOCK, "t");
        lock.acquire();
        lock.acquire();
        lock.release();
        // Two acquires and one release leave the lock held, and only the first acquire and the
        // last release reach the service, as the call list shows.
        assertTrue(lock.isHeld());
        lock.release();
        assertFalse(lock.isHeld());
        assertEquals(List.of("acquireWakeLock", "releaseWakeLock"), calls);
        try {
            // A release beyond the acquire count is expected to throw.
            lock.release();
            fail();
        } catch (RuntimeException expected) {
        }

        final int[] alarms = {0};
        SMARTUpdateService.AlarmListener listener = new SMARTUpdateService.AlarmListener() {
            @Override
            public void onAlarm() {
                alarms[0]++;
            }
        };
        calls.clear();
        args.clear();
        updates.setAlarm(SMARTUpdateService.RTC_ALARM, 10, "a", listener);
        // setAlarm is expected to register through setAlarmListener, with a binder listener as its
        // third argument; calling onAlarm on that argument must reach the local listener.
        assertEquals(List.of("setAlarmListener"), calls);
        ((android.os.ISMARTAlarmListener) args.get(0)[2]).onAlarm();
        assertEquals(1, alarms[0]);

        // Known flag bits are named and joined with '|', so 0x101 gives two names. Values with no
        // name are printed as UNKNOWN with eight hex digits.
        assertEquals("ELAPSED_REALTIME|WAKEUP", SMARTUpdateService.getAlarmName(0x101));
        assertEquals("UNKNOWN (0x00000007)", SMARTUpdateService.getAlarmName(7));
        assertEquals("PARTIAL|MUTE_AUDIO", SMARTUpdateService.getWakelockName(0x201));
        assertEquals("UNKNOWN (0x00000000)", SMARTUpdateService.getWakelockName(0));
        assertEquals("WakeLock{flags=PARTIAL, tag='t', packageName='" + app.getPackageName() + "'}", lock.toString());

        calls.clear();
        Map<String, Object> down = new HashMap<>(Map.of("!", 0));
        // On a failing service, sendPendingUpdate returns false and getAlarmScheduledTime returns
        // -1, while acquiring a wake lock throws a RuntimeException.
        SMARTUpdateService broken = new SMARTUpdateService(app, record(ISMARTAMX0UpdateService.class, calls, down));
        assertFalse(broken.sendPendingUpdate());
        assertEquals(-1, broken.getAlarmScheduledTime(SMARTPendingIntent.getBroadcast(1, new android.content.Intent("x"))));
        try {
            broken.newWakeLock(SMARTUpdateService.FULL_WAKE_LOCK, "b").acquire();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void inputReceiverRegistersByFilter() {
        List<String> calls = new ArrayList<>();
        final List<InputEventFilter> filters = new ArrayList<>();
        ISMARTInputFilter.Stub service = new ISMARTInputFilter.Stub() {
            public void registerInputReceiver(ISMARTInputReceiver r, InputEventFilter f) { calls.add("register"); filters.add(f); }
            public void unregisterInputReceiver(ISMARTInputReceiver r) { calls.add("unregister"); }
        };
        com.norletor.commonframework.input.SMARTInputReceiver receiver =
                com.norletor.commonframework.input.SMARTInputReceiver.create(with("SMARTInputFilter", service));
        ISMARTInputReceiver client = new ISMARTInputReceiver.Stub() { };
        InputEventFilter keys = new InputEventFilter.Builder().addKeyCode(4).build();
        receiver.register(client, keys);
        receiver.register(client, new InputEventFilter.Builder().build());
        receiver.register(client, new InputEventFilter.Builder().allowAllKeyCodes().allowAllMotionActions().build());
        // A filter with key codes registers with that same object, and an allow-nothing filter
        // causes an unregister. An allow-everything filter registers with null, which is why
        // filters.get(1) is null.
        assertEquals(List.of("register", "unregister", "register"), calls);
        assertSame(keys, filters.get(0));
        assertNull(filters.get(1));
    }
}
