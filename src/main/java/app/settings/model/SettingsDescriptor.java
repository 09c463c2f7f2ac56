/*
 * Builds a text description of settings entries from two sources. Entries contributed as
 * components are formatted once, when the object is constructed. Entries held by the registry are
 * formatted again on every describe call. buildDescriptor declares the set-of-SettingEntry
 * dependency and hands creation to SettingsDescriptorFactory, which supplies both sources.
 */
package app.settings.model;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class SettingsDescriptor implements Descriptor {

    private final EntryRegistry source;
    private final String summary;

    SettingsDescriptor(Set<SettingEntry> aggregateEntries, EntryRegistry source) {
        this.summary = formatEntries(aggregateEntries);
        this.source = source;
    }

    public static Component<Descriptor> buildDescriptor() {
        return Component.builder(Descriptor.class)
                .add(Dependency.setOf(SettingEntry.class))
                .factory(SettingsDescriptorFactory.getInstance())
                .build();
    }

    /**
     * Joins entries as key/value pairs separated by single spaces, with no trailing space, in the
     * set's iteration order; e.g. entries a=1 and b=2 give "a/1 b/2", and an empty set gives "".
     */
    private static String formatEntries(Set<SettingEntry> aggregateEntries) {
        StringBuilder summary = new StringBuilder();
        Iterator<SettingEntry> iter = aggregateEntries.iterator();
        while (iter.hasNext()) {
            SettingEntry entry = iter.next();
            summary.append(entry.getKey()).append('/').append(entry.getValue());
            if (iter.hasNext()) {
                summary.append(' ');
            }
        }
        return summary.toString();
    }

    @Override
    public String describe() {
        // The registry is read on each call, so entries added after construction still appear;
        // when it has none, the summary fixed at construction is returned unchanged.
        if (source.getEntries().isEmpty()) {
            return summary;
        }

        return summary + " " + formatEntries(source.getEntries());
    }
}
