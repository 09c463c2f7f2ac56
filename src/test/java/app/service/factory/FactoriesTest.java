/*
 * Checks that the config and consumer factories build each object from whatever their providers
 * return, and that ServiceConfig compares by value and rejects a null secondary store.
 */
package app.service.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.DataStore;

@RunWith(RobolectricTestRunner.class)
public class FactoriesTest {
    @Test
    public void factoriesBuildNewConfigsFromTheirProviders() {
        Context context = RuntimeEnvironment.getApplication();
        // Two empty anonymous subclasses are distinct instances, so the identity checks below can
        // tell primary from secondary.
        DataStore primary = new DataStore() { };
        DataStore secondary = new DataStore() { };
        StoreConfigFactory configs = StoreConfigFactory.create(() -> context, () -> primary, () -> secondary);
        StoreConfig config = configs.get();
        assertSame(context, config.context);
        assertSame(primary, config.primaryStore);
        assertSame(secondary, config.secondaryStore);
        // Each get builds a new StoreConfig instead of returning a cached one.
        assertNotSame(config, configs.get());

        // The consumer draws its config from the factory above, so its secondary store is the same
        // instance passed in.
        Consumer consumer = ConsumerFactory.create(() -> context, configs).get();
        assertSame(context, consumer.context);
        assertSame(secondary, consumer.config.secondaryStore);

        assertEquals(ServiceConfig.create(context, primary, secondary, "n"),
                ServiceConfig.create(context, primary, secondary, "n"));
        assertThrows(NullPointerException.class, () -> ServiceConfig.create(context, primary, null, "n"));
    }
}
