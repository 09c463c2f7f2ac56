/*
 * Shared factory that builds a SettingsDescriptor from the container's set of SettingEntry
 * components and the registry singleton. Its private constructor leaves INSTANCE as the only
 * instance.
 */
package app.settings.model;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class SettingsDescriptorFactory implements ComponentFactory {
    private static final SettingsDescriptorFactory INSTANCE = new SettingsDescriptorFactory();

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new SettingsDescriptor(
                container.setOf(SettingEntry.class), EntryRegistry.getInstance());
    }

    private SettingsDescriptorFactory() {
    }
}
