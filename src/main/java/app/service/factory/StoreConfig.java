package app.service.factory;

import android.content.Context;

import storage.DataStore;

/**
 * The context and the two stores a {@link Consumer} works with.
 */
public final class StoreConfig {
    final Context context;
    final DataStore primaryStore;
    final DataStore secondaryStore;

    public StoreConfig(Context context, DataStore primaryStore, DataStore secondaryStore) {
        this.context = context;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }
}
