package app.wifi.dialog;

import android.content.Context;
import android.util.Log;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;

import app.dialog.SettingsStore;
import app.wifi.WifiUtils;

/**
 * Decides, for a chosen access point, whether to connect directly or open a dialog flow.
 */
public class WifiDialogManager {

    private AccessPointInfo selectedAccessPoint;

    private SettingsStore callback;

    public WifiDialogManager(SettingsStore callback) {
        this.callback = callback;
    }

    /**
     * Opens the IP dialog with no access point, for adding a network by hand.
     */
    public void clearSelection(Context context) {
        selectedAccessPoint = null;

        WifiDialogFlow.show(context, callback, null);
    }

    /**
     * Only saved access points can be chosen in the locked state. They are joined by SSID, and any
     * other access point is ignored.
     */
    public void chooseLockedAccessPoint(Context context, AccessPointInfo info) {
        if (info.isSaved()) {
            selectedAccessPoint = info;

            Log.d("WifiDialogManager", "Chose in locked state: " + selectedAccessPoint);

            WifiUtils.connectBySsid(context,
                    info.getSsid());
        }
    }


    /**
     * A null choice clears the selection. Saved networks get the connect flow, other secured or
     * active ones get the edit flow, and open ones are joined at once.
     */
    public void chooseAccessPoint(Context context, AccessPointInfo accessPoint) {
        selectedAccessPoint = accessPoint;

        Log.d("WifiDialogManager", "Chose: " + selectedAccessPoint);

        if (selectedAccessPoint == null) {
            clearSelection(context);
            return;
        }

        if (selectedAccessPoint.isSecured() || selectedAccessPoint.isSaved()
                || selectedAccessPoint.isActive()) {
            if (selectedAccessPoint.isSaved()) {
                // for a saved network, instead of
                // showing Add dialog with all info, we
                // show status box with most common
                // configurations, and an option to modify
                // them


                WifiDialogFlow.connect(context, callback, accessPoint);
            } else {
                // add dialog is needed
                WifiDialogFlow.show(context, callback, accessPoint);
            }
        } else {
            // in open state any further input is not
            // needed
            WifiUtils.connectBySsid(context,
                    selectedAccessPoint.getSsid());
        }
    }

}
