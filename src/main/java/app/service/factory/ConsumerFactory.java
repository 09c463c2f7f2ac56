/*
 * Dagger Factory that builds a Consumer from a Context and a StoreConfig, each taken from its own
 * provider. The providers are stored once, by the constructor or by create, and are read again on
 * every get call.
 */
package app.service.factory;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConsumerFactory implements Factory<Consumer>
{
    private final Provider<Context> contextProvider;
    private final Provider<StoreConfig> dependencyProvider;

    public ConsumerFactory(Provider<Context> contextProvider, Provider<StoreConfig> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ConsumerFactory create(Provider<Context> contextProvider, Provider<StoreConfig> dependencyProvider)
    {
        return new ConsumerFactory(contextProvider, dependencyProvider);
    }

    /**
     * Each call asks both providers anew and passes the Context first and the StoreConfig second,
     * so every call returns a new Consumer.
     */
    @Override
    public Consumer get()
    {
        return new Consumer(contextProvider.get(), dependencyProvider.get());
    }
}
