/*
 * Interface exposing a map from string keys to Setting objects.
 */
package app.settings2;

import app.settings.Setting;

import java.util.Map;

public interface HandlerMapProvider {
    public Map<String, Setting> getHandlers();
}
