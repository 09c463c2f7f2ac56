// Stands for the AV settings app's power settings provider (authority com.norletor.avsettingsprovider.PowerSettingsProvider).
package com.norletor.avsettingsprovider;

import com.norletor.settingsprovider.display.DisplaySettingsProvider;

/**
 * The same key/value table as the display provider's stand-in, under its own authority.
 */
public class PowerSettingsProvider extends DisplaySettingsProvider {
}
