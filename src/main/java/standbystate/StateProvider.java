/*
 * Implements ModeSource on top of a shared StateStore, and exposes a Firebase component that
 * requires a Context and is built by StateFactory.
 */
package standbystate;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class StateProvider implements ModeSource {

    private StateStore store;

    StateProvider(Context context) {
        store = StateStore.getInstance(context);
    }

    public static Component<ModeSource> component() {
        return Component.builder(ModeSource.class)
                .add(Dependency.required(Context.class))
                .factory(StateFactory.getInstance())
                .build();
    }

    /**
     * Both checks use the same timestamp. Both true gives COMBINED, global alone gives GLOBAL, SDK
     * alone gives SDK, and neither gives NONE.
     */
    @Override
    public Mode resolve(String sdkId) {
        final long timeMs = System.currentTimeMillis();

        final boolean sdkState = store.checkSdk(sdkId, timeMs);
        final boolean globalState = store.checkGlobal(timeMs);

        if (sdkState && globalState) {
            return Mode.COMBINED;
        } else if (globalState) {
            return Mode.GLOBAL;
        } else if (sdkState) {
            return Mode.SDK;
        }
        return Mode.NONE;
    }
}
