/*
 * Dagger Factory for StoreConfig. The constructor, or the static create that only forwards to it,
 * stores three providers. get then reads a Context and two DataStores from them and hands them to
 * the StoreConfig constructor.
 */
package app.service.factory;

import android.content.Context;

import dagger.internal.Factory;
import storage.DataStore;
import javax.inject.Provider;

/**
 * Every get builds a new StoreConfig, and nothing is cached.
 */
public final class StoreConfigFactory implements Factory<StoreConfig>
{
    private final Provider<Context> contextProvider;
    private final Provider<DataStore> primaryStoreProvider;
    private final Provider<DataStore> secondaryStoreProvider;

    public StoreConfigFactory(Provider<Context> contextProvider, Provider<DataStore> primaryStoreProvider, Provider<DataStore> secondaryStoreProvider) {
        this.contextProvider = contextProvider;
        this.primaryStoreProvider = primaryStoreProvider;
        this.secondaryStoreProvider = secondaryStoreProvider;
    }


    public static StoreConfigFactory create(Provider<Context> contextProvider, Provider<DataStore> primaryStoreProvider, Provider<DataStore> secondaryStoreProvider)
    {
        return new StoreConfigFactory(contextProvider, primaryStoreProvider, secondaryStoreProvider);
    }

    @Override
    public StoreConfig get()
    {
        // Both store providers have the same type, so swapping the second and third arguments
        // would still compile but mix up primary and secondary; the order here must match the
        // StoreConfig constructor.
        return new StoreConfig(contextProvider.get(), primaryStoreProvider.get(), secondaryStoreProvider.get());
    }
}
