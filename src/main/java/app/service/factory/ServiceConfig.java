/*
 * AutoValue value type holding a Context, a primary and a secondary DataStore, and a name. create
 * passes them, in that order, to the AutoValue-generated subclass, which implements the abstract
 * accessors below.
 */
package app.service.factory;

import android.content.Context;

import com.google.auto.value.AutoValue;

import storage.DataStore;

@AutoValue
public abstract class ServiceConfig {

    public static ServiceConfig create(Context context, DataStore primaryStore, DataStore secondaryStore, String name) {
        return new AutoValue_ServiceConfig(context, primaryStore, secondaryStore, name);
    }

    public abstract Context context();

    public abstract DataStore primaryStore();

    public abstract DataStore secondaryStore();
    public abstract String name();
}
