/*
 * Builds a ModeSource from StateProvider's component with the application context and checks which
 * heartbeat modes a call reports.
 */
package standbystate;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateProviderTest {
    @Test
    public void onlyTheFirstHeartbeatOfTheDayCounts() {
        // Runnable::run runs the component work on the calling thread, so the test never waits.
        ModeSource source = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class))
                .addComponent(StateProvider.component())
                .build().get(ModeSource.class);
        // The first call for sdk-a counts for both the SDK and the global heartbeat (COMBINED),
        // and a repeat counts for neither. sdk-b then counts only for the SDK, since the global
        // heartbeat was already taken.
        assertEquals(ModeSource.Mode.COMBINED, source.resolve("sdk-a"));
        assertEquals(ModeSource.Mode.NONE, source.resolve("sdk-a"));
        assertEquals(ModeSource.Mode.SDK, source.resolve("sdk-b"));
        // Setting the stored global time to 0 makes the global heartbeat due again, so the next
        // call gives GLOBAL.
        RuntimeEnvironment.getApplication().getSharedPreferences("standbystate", Context.MODE_PRIVATE)
                .edit().putLong("global", 0).apply();
        assertEquals(ModeSource.Mode.GLOBAL, source.resolve("sdk-b"));
    }
}
