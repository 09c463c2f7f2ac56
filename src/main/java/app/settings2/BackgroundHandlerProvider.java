/*
 * Interface exposing a shared Handler and a WifiDialogManager to implementers.
 */
package app.settings2;

import android.os.Handler;

import app.wifi.dialog.WifiDialogManager;

public interface BackgroundHandlerProvider {
    public Handler getHandler();

    public WifiDialogManager getWifiDialogManager();
}
