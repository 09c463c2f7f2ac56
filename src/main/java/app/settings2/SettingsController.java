/*
 * Interface declaring two getters that each return a ProviderManager.
 */
package app.settings2;

import com.norletor.commonsettings.ProviderManager;

public interface SettingsController {
    public ProviderManager getController();

    public ProviderManager getProviderManager();
}
