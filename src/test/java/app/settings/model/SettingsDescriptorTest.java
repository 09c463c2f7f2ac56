/*
 * Builds a Descriptor in a component runtime and checks that its text lists the registered library
 * first, then entries added to the shared EntryRegistry.
 */
package app.settings.model;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

public class SettingsDescriptorTest {
    @Test
    public void describesRegisteredEntriesThenRegistryOnes() {
        Descriptor descriptor = ComponentRuntime.builder(Runnable::run)
                .addComponent(SettingDescriptors.describe("lib", "1.0"))
                .addComponent(SettingsDescriptor.buildDescriptor())
                .build().get(Descriptor.class);
        assertEquals("lib/1.0", descriptor.describe());
        SettingEntry entry = SettingEntry.create("kotlin", BuildInfo.getSystemInfo());
        // The registry is a shared instance, so the entry is removed in finally; otherwise a
        // failed assertion would leave it for later tests.
        EntryRegistry.getInstance().getEntries().add(entry);
        try {
            assertEquals("lib/1.0 kotlin/" + kotlin.KotlinVersion.CURRENT, descriptor.describe());
        } finally {
            EntryRegistry.getInstance().getEntries().remove(entry);
        }
    }
}
