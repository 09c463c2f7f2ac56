package standbystate;

import android.content.Context;

import components.ComponentLookup;
import components.InstanceFactory;

final class StateFactory implements InstanceFactory {

    /**
     * Holds no state. Each create call builds a new StateProvider from the container's Context.
     */
    private static final StateFactory instance = new StateFactory();

    public static InstanceFactory getInstance() {
        return instance;
    }

    private StateFactory() {
    }

    @Override
    public Object create(ComponentLookup container) {
        return new StateProvider(container.get(Context.class));
    }

}
