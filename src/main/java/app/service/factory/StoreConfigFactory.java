package app.service.factory;

import android.content.Context;

import dagger.internal.Factory;
import storage.DataStore;
import javax.inject.Provider;

/**
 * Produces StoreConfig, not ServiceConfig. Every get builds a new instance, and nothing is cached.
 */
public final class ServiceConfigFactory implements Factory<StoreConfig>
{
    private final Provider<Context> contextProvider;
    private final Provider<DataStore> primaryStoreProvider;
    private final Provider<DataStore> secondaryStoreProvider;

    public ServiceConfigFactory(Provider<Context> contextProvider, Provider<DataStore> primaryStoreProvider, Provider<DataStore> secondaryStoreProvider) {
        this.contextProvider = contextProvider;
        this.primaryStoreProvider = primaryStoreProvider;
        this.secondaryStoreProvider = secondaryStoreProvider;
    }


    public static ServiceConfigFactory create(Provider<Context> contextProvider, Provider<DataStore> primaryStoreProvider, Provider<DataStore> secondaryStoreProvider)
    {
        return new ServiceConfigFactory(contextProvider, primaryStoreProvider, secondaryStoreProvider);
    }

    @Override
    public StoreConfig get()
    {
        // Providers are read on each call, in the order context, primary, secondary. This order
        // must match the StoreConfig constructor.
        return new StoreConfig(contextProvider.get(), primaryStoreProvider.get(), secondaryStoreProvider.get());
    }
}
