package app.service.factory;

import android.content.Context;

/**
 * Works with the stores of its {@link StoreConfig}.
 */
public final class Consumer {
    final Context context;
    final StoreConfig config;

    public Consumer(Context context, StoreConfig config) {
        this.context = context;
        this.config = config;
    }
}
