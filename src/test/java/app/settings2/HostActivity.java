/*
 * Test host that builds one ProviderManager on demand and attaches fragments with a provider name
 * argument.
 */
package app.settings2;

import android.app.Activity;

import com.norletor.commonsettings.ProviderManager;

/**
 * A plain activity that hosts one settings screen, with the provider manager the screens ask for.
 */
public class HostActivity extends Activity implements SettingsController {
    private ProviderManager providerManager;

    @Override
    public ProviderManager getController() {
        return getProviderManager();
    }

    @Override
    public ProviderManager getProviderManager() {
        // The manager is built on first request and reused afterwards.
        if (providerManager == null) {
            providerManager = new ProviderManager(this);
        }
        return providerManager;
    }

    /**
     * The provider name goes in as the "provider" argument; commitNow runs the transaction at
     * once, so the fragment is attached when this returns.
     */
    public <T extends android.app.Fragment> T show(T fragment, String provider) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("provider", provider);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
