/*
 * Firebase component factory, kept as one shared instance, that builds a StateProvider from the
 * Context the container supplies.
 */
package standbystate;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class StateFactory implements ComponentFactory {

    private static final StateFactory instance = new StateFactory();

    public static ComponentFactory getInstance() {
        return instance;
    }

    private StateFactory() {
    }

    @Override
    public Object create(ComponentContainer container) {
        return new StateProvider(container.get(Context.class));
    }

}
