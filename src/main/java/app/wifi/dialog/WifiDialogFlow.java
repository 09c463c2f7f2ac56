/*
 * Drives a chain of Wi-Fi dialogs for one access point: a saved-network dialog, a network/IP
 * dialog and a proxy dialog, each moving to another through its button callbacks. One static
 * instance holds the active flow; connect and show create it only while none exists, and dismiss
 * or any dialog's dismissal clears it. The network fields live in one Bundle and the IP plus proxy
 * fields in a second; saveState and restoreState snapshot and roll back both. The IP dialog's
 * positive button turns both bundles into a WifiConfig, saves it, and then returns to the
 * saved-network dialog if that one was shown earlier, or ends the flow.
 */
package app.wifi.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;
import com.norletor.commonnetwork.wifi.model.WifiConfig;
import com.norletor.settingsprovider.network.InetAddrSettings;
import com.norletor.settingsprovider.network.ProxySettings;

import app.dialog.SettingsStore;
import app.dialog.callbacks.DialogCallback;
import belralia.NetworkSettingsDialogs;
import ethernet.EthernetUtils;
import app.wifi.WifiUtils;

public class WifiDialogFlow {
    private Context context;

    /**
     * Passed to every dialog it shows, and told through onFlowDismissed when the flow ends by
     * dismiss.
     */
    private SettingsStore callback;

    private AccessPointInfo accessPoint;

    private Bundle settings;

    private Bundle proxySettings;

    /**
     * Becomes true once the saved-network dialog has been shown; the IP dialog's positive and
     * negative buttons then return to it instead of ending the flow.
     */
    private boolean configuring = false;

    /**
     * The active flow; while it is non-null, connect and show do nothing.
     */
    private static WifiDialogFlow instance;

    /**
     * Snapshot slots for restoreState; they hold the same Bundle references as the live fields,
     * not copies.
     */
    private Bundle savedSettings;

    private Bundle savedProxySettings;

    private WifiDialogFlow(Context context, SettingsStore callback,
                           AccessPointInfo accessPoint) {
        this.context = context;
        this.callback = callback;
        this.accessPoint = accessPoint;

        // accessPoint may be null (a flow for a network with no chosen access point), so the
        // defaults below apply unless a config with values exists.
        settings = WifiUtils.accessPointToBundle(context, accessPoint);

        InetAddrSettings ipSettings = InetAddrSettings.createDHCP();

        ProxySettings proxySettings = ProxySettings.createNoProxy();

        if (accessPoint != null && accessPoint.getConfig() != null) {
            if (accessPoint.getConfig().getIpConfiguration() != null) {
                ipSettings = accessPoint.getConfig().getIpConfiguration();
            }

            if (accessPoint.getConfig().getProxySettings() != null)
                proxySettings = accessPoint.getConfig().getProxySettings();
        }

        // The IP settings are merged into the proxy bundle, so this one Bundle carries both; the
        // IP dialog later reads the IP configuration back out of proxySettings as well.
        this.proxySettings = EthernetUtils.putProxySettings(proxySettings,
                EthernetUtils.ipSettingsToBundle(ipSettings));

        // Records the starting values so a later cancel in the IP dialog can return to them.
        saveState();
    }


    private void saveState() {
        savedSettings = settings;

        savedProxySettings = proxySettings;
    }


    /**
     * Static so any dialog callback can end the flow; the listener is told first, then the slot is
     * cleared so a new flow can start.
     */
    public static void dismiss() {
        if (instance != null && instance.callback != null)
            instance.callback.onFlowDismissed();

        instance = null;
    }

    private void restoreState() {
        settings = savedSettings;

        proxySettings = savedProxySettings;
    }

    /**
     * Both buttons lead back to the IP dialog; only the positive one replaces proxySettings, and
     * only when values are given, so a cancel keeps the earlier proxy and IP values.
     */
    private void showProxyDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onButtonClicked(int which, Bundle values) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // calculate the new settings and
                        // process them
                        if (values != null)
                            proxySettings = values;

                        showIpDialog();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        showIpDialog();
                        break;
                }

            }

            @Override
            public void onDialogDismissed() {
                // Clears the active flow so connect or show can start a new one.
                instance = null;
            }

            @Override
            public void onButtonClicked(int which, String value, int index) {
            }
        };

        // Uses the Ethernet advanced-settings dialog, fed the combined proxy and IP bundle.
        NetworkSettingsDialogs.showEthernetAdvancedSettings(context, this.callback,
                callback, proxySettings);
    }

    /**
     * The neutral button keeps the entered values and opens the proxy dialog. The positive button
     * saves a config. The negative button rolls back and returns to the saved-network dialog, or
     * ends the flow if that dialog was never shown.
     */
    private void showIpDialog() {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onButtonClicked(int which, Bundle values) {

                WifiConfig conf = null;

                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        // go to proxy dialog
                        if (values != null)
                            settings = values;

                        showProxyDialog();
                        break;
                    case DialogInterface.BUTTON_POSITIVE: {
                        // calculate the new wifi config, and
                        // process it
                        if (values != null)
                            settings = values;

                        // True only for an access point that is not yet saved, so only a newly
                        // added network is joined by SSID once its config is saved.
                        boolean connected = accessPoint != null
                                && !accessPoint.isSaved();

                        try {

                            // Any exception during conversion is logged and leaves conf null, so
                            // nothing is saved, but the flow still moves on below.
                            conf = WifiUtils.bundleToWifiConfig(settings);
                            if (conf != null) {
                                conf.setIpConfiguration(EthernetUtils
                                        .bundleToIpSettings(proxySettings));

                                conf.setProxySettings(EthernetUtils.bundleToProxySettings(proxySettings));
                            }

                            // The password is removed from settings before saveState, so the
                            // snapshot a later cancel rolls back to holds no password.
                            WifiUtils.removePassword(settings);

                            saveState();
                        } catch (Exception e) {
                            Log.e("WiFiDialogsFlow", "Failed to prepare wifi config", e);
                            conf = null;
                        }

                        if (conf != null) {
                            WifiUtils.saveConfig(context, conf);

                            if (connected) {
                                WifiUtils.connectBySsid(context,
                                        accessPoint.getSsid());
                            }
                        }

                        // Example: when the flow started from connect, configuring is true, so
                        // saving returns to the saved-network dialog; when it started from show,
                        // saving ends the flow.
                        if (configuring) {
                            showConnectDialog();
                        } else {
                            WifiDialogFlow.dismiss();
                        }
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:

                        if (configuring) {
                            // Drops edits made since the last saveState before returning to the
                            // saved-network dialog.
                            restoreState();
                            showConnectDialog();
                        } else {
                            WifiDialogFlow.dismiss();
                        }
                        break;
                }

            }

            @Override
            public void onDialogDismissed() {
                instance = null;
            }

            @Override
            public void onButtonClicked(int which, String value, int index) {
            }
        };

        NetworkSettingsDialogs.showWifiNetworkDialog(context, this.callback, callback, settings);
    }

    /**
     * Returns without showing any dialog when there is no access point.
     */
    private void showConnectDialog() {
        if (accessPoint == null)
            return;

        // A missing detailed state counts as DISCONNECTED.
        NetworkInfo.DetailedState state = accessPoint.getDetailedState() != null ? accessPoint
                .getDetailedState() : NetworkInfo.DetailedState.DISCONNECTED;

        int level = accessPoint.getLevel();


        // Example: DISCONNECTED with level 2 gives true; level -1 or any other state, such as
        // CONNECTED, gives false and is passed on to the dialog.
        final boolean connectable = state == NetworkInfo.DetailedState.DISCONNECTED && level>-1;


        DialogCallback callback = new DialogCallback() {
            @Override
            public void onButtonClicked(int which, Bundle values) {

                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // go to edit Ip dialog
                        showIpDialog();
                        break;
                    // When connectable, a saved network joins by network id, a secured or active
                    // network that is not saved does nothing, and an open network joins by SSID;
                    // the flow ends in every case.
                    case DialogInterface.BUTTON_POSITIVE:
                        // connect
                        if (connectable) {
                            if (accessPoint.isSecured() || accessPoint.isSaved()
                                    || accessPoint.isActive()) {
                                // saved network
                                if (accessPoint != null
                                        && accessPoint.isSaved())
                                    WifiUtils.connectByNetworkId(
                                            context,
                                            accessPoint.networkId());
                            } else {
                                // open
                                WifiUtils.connectBySsid(context,
                                        accessPoint.getSsid());
                            }
                        }

                        WifiDialogFlow.dismiss();
                        break;
                    // Forgets the network only if it is saved, then ends the flow.
                    case DialogInterface.BUTTON_NEUTRAL:

                        if (accessPoint != null && accessPoint.isSaved()) {
                            WifiUtils.forgetByNetworkId(context,
                                    accessPoint.networkId());
                        }
                        WifiDialogFlow.dismiss();
                        break;
                }
            }

            @Override
            public void onDialogDismissed() {
                instance = null;
            }

            @Override
            public void onButtonClicked(int which, String value, int index) {
            }
        };

        // Set before the dialog is shown so that opening the IP dialog from here brings its
        // buttons back to this dialog.
        configuring = true;

        NetworkSettingsDialogs.showSavedNetworkDialog(context, this.callback, callback, settings, connectable);
    }


    /**
     * Starts at the saved-network dialog, unless a flow is already active.
     */
    public static void connect(Context context, SettingsStore callback,
                               AccessPointInfo accessPoint) {
        if (instance == null) {
            instance = new WifiDialogFlow(context, callback, accessPoint);

            instance.showConnectDialog();
        }
    }

    /**
     * Starts at the IP dialog with configuring false, so that dialog's buttons end the flow
     * instead of returning to a saved-network dialog.
     */
    public static void show(Context context, SettingsStore callback,
                            AccessPointInfo accessPoint) {
        if (instance == null) {
            instance = new WifiDialogFlow(context, callback, accessPoint);
            instance.showIpDialog();
        }
    }
}
