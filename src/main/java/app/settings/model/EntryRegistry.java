package app.settings.model;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entries registered at run time, besides those the components publish.
 */
public final class EntryRegistry {
    private static final EntryRegistry INSTANCE = new EntryRegistry();

    private final Set<SettingEntry> entries = new CopyOnWriteArraySet<>();

    public static EntryRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The live set: entries added to it show in every later describe.
     */
    public Set<SettingEntry> getEntries() {
        return entries;
    }

    private EntryRegistry() {
    }
}
