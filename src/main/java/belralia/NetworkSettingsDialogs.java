/*
 * Builds and shows the network settings dialogs. Each method fills a ParcelableDialogParameters
 * through its fluent setters for title, header, footer, buttons and cancel behaviour, then passes
 * the caller's bundle to applyArguments. It creates the matching fragment from those parameters
 * and hands both, with the callback, to the SettingsStore to show. The Wi-Fi dialogs derive their
 * title and button captions from flags and the SSID in the bundle; the settings dialogs use fixed
 * captions.
 */
package belralia;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norletor.commonnetwork.R;
import app.dialog.callbacks.DialogCallback;
import dialogparams.DialogParameters;
import dialogparams.ParcelableDialogParameters;
import app.dialog.SettingsStore;
import dialogtype.DialogType;
import wifidialog.WifiNetworkDialogFragment;
import app.wifi.dialog.WifiStatusDialogFragment;

public class NetworkSettingsDialogs {

    /* -- Ethernet Advanced settings dialog -- */

    public static void showEthernetAdvancedSettings(Context ctx,
            SettingsStore dialogStore,
            DialogCallback listener,
            Bundle bundle) {

        // The three settings dialogs share one shape: Cancel and Save buttons, not cancelable, and
        // setPositiveShadowToggled enabled. Their fragments report validity through
        // onShadowToggled after each check.
        DialogParameters<ParcelableDialogParameters> params = new ParcelableDialogParameters();
        params.setTitle(ctx.getString(R.string.eth_advanced_settings))
                .setShowHeader(true)
                .setShowFooter(true)
                .setShowDivider(true)
                .setShowIcon(true)
                .setShowClose(true)
                .setCancelable(false)
                .setNegativeText(ctx.getString(R.string.wifi_cancel))
                .setPositiveText(ctx.getString(R.string.wifi_save))
                .setPositiveShadowToggled(true)
                .applyArguments(bundle);

        // The same params object goes to both the fragment and the store.
        AdvancedSettingsFragment fragment = AdvancedSettingsFragment.newInstance(params);
        dialogStore.show(params, listener, fragment);
    }

    /* -- Add/Connect/Modify network -- */

    public static void showWifiNetworkDialog(Context ctx,
            SettingsStore dialogStore,
            DialogCallback listener,
            Bundle bundle) { // display a dialog: add, connect or save a network

        DialogParameters<ParcelableDialogParameters> params = new ParcelableDialogParameters();

        // Only the presence of "flag_new" counts, so the key marks the network as new even when
        // its stored value is false.
        boolean isNewNetwork = bundle.containsKey("flag_new");
        // getBoolean returns false when the key is absent.
        boolean isSavedNetwork = bundle.getBoolean("flag_saved");

        String title;
        if(isNewNetwork) {
            title = ctx.getString(R.string.wifi_add_network);
        } else {
            // Existing networks are titled by the "ssid" argument. A missing or empty one gets
            // the hidden-network title below.
            title = bundle.getString("ssid");
        }
        if (TextUtils.isEmpty(title)) {
            // a hidden network has no SSID to show, and the dialog needs a title
            title = ctx.getString(R.string.wifi_hidden_network);
        }

        /**
         * If network is a saved network, caption for a positive button should say Save otherwise
         * it should say Connect
         */
        int positiveTextId;
        // Save is used only for an existing saved network. A new network always gets Connect, even
        // when "flag_saved" is also true.
        if(!isNewNetwork && isSavedNetwork) {
            positiveTextId = R.string.wifi_save;
        } else {
            positiveTextId = R.string.wifi_connect;
        }

        // create network dialog: set parameters
        params.setTitle(title)
                .setType(DialogType.CUSTOM_DIALOG)
                .setShowHeader(true)
                .setShowFooter(true)
                .setShowDivider(true)
                .setDestructive(true)
                .setDismissOnTouch(false)
                .setCancelable(false)
                .setShowStatus(true)
                .setShowIcon(true)
                .setShowClose(true)
                .setPositiveRes(ctx, positiveTextId)
                .setNegativeRes(ctx, R.string.wifi_cancel)
                .setNeutralRes(ctx, R.string.wifi_show_advanced)
                .setPositiveShadowToggled(true)
                .applyArguments(bundle);

        // This dialog is destructive, shows a status line, and adds a neutral button for advanced
        // options, which the settings dialogs above do not.
        WifiNetworkDialogFragment fragment = WifiNetworkDialogFragment.newInstance(params);
        dialogStore.show(params, listener, fragment);
    }

    /* -- Static IP settings dialog --*/

    public static void showStaticIpDialog(Context ctx,
            SettingsStore dialogStore,
            DialogCallback listener,
            Bundle bundle) {

        DialogParameters<ParcelableDialogParameters> params = new ParcelableDialogParameters();
        params.setTitle(ctx.getString(R.string.static_ip_settings))
                .setShowHeader(true)
                .setShowFooter(true)
                .setShowDivider(true)
                .setShowIcon(true)
                .setShowClose(true)
                .setCancelable(false)
                .setNegativeText(ctx.getString(R.string.wifi_cancel))
                .setPositiveText(ctx.getString(R.string.wifi_save))
                .setPositiveShadowToggled(true)
                .applyArguments(bundle);

        // This dialog shows only the IP panel, without the proxy section of the advanced dialog.
        IpModeFragment fragment = IpModeFragment.newInstance(params);
        dialogStore.show(params, listener, fragment);
    }

    /* -- Proxy settings dialog --*/

    public static void showProxyDialog(Context ctx,
            SettingsStore dialogStore,
            DialogCallback listener,
            Bundle bundle) {

        DialogParameters<ParcelableDialogParameters> params = new ParcelableDialogParameters();
        params.setTitle(ctx.getString(R.string.eth_proxy_settings))
                .setShowHeader(true)
                .setShowFooter(true)
                .setShowDivider(true)
                .setShowIcon(true)
                .setShowClose(true)
                .setCancelable(false)
                .setNegativeText(ctx.getString(R.string.wifi_cancel))
                .setPositiveText(ctx.getString(R.string.wifi_save))
                .setPositiveShadowToggled(true)
                .applyArguments(bundle);

        // This dialog shows only the proxy panel.
        ProxySettingsFragment fragment = ProxySettingsFragment.newInstance(params);
        dialogStore.show(params, listener, fragment);
    }

    /* -- Saved network dialog -- */

    public static void showSavedNetworkDialog(Context ctx,
            SettingsStore dialogStore,
            DialogCallback listener,
            Bundle bundle,
            boolean connectable) {

        DialogParameters<ParcelableDialogParameters> params = new ParcelableDialogParameters();

        // Both flags default to false when absent, which leaves status, destructive style and the
        // forget button off.
        boolean isSaved = bundle.getBoolean("flag_saved");
        boolean isActive = bundle.getBoolean("flag_active");
        String title = bundle.getString("ssid"); // get SSID from arguments
        if (TextUtils.isEmpty(title)) {
            title = ctx.getString(R.string.wifi_hidden_network);
        }

        // set connect button text
        int positiveTextId;
        // When the network is not connectable, the positive button is captioned Cancel.
        if (connectable) {
            positiveTextId = R.string.wifi_connect;
        } else {
            positiveTextId = R.string.wifi_cancel;
        }

        // applyArguments runs first, and the conditional options below are set on the same params
        // afterwards.
        params.setTitle(title)
                .setType(DialogType.CUSTOM_DIALOG)
                .setShowHeader(true)
                .setShowFooter(true)
                .setShowDivider(true)
                .setDismissOnTouch(true)
                .setCancelable(false)
                .setPositiveRes(ctx, positiveTextId)
                .setNegativeRes(ctx, R.string.wifi_modify_network)
                .applyArguments(bundle);

        // saved or active network: show status and offer to forget it
        if(isSaved || isActive) {
            // Only saved or active networks get the destructive style, the status line and a
            // neutral button to forget the network.
            params
                    .setDestructive(true)
                    .setShowStatus(true)
                    .setNeutralRes(ctx, R.string.wifi_forget_network);
        }

        WifiStatusDialogFragment fragment = WifiStatusDialogFragment.newInstance(params);
        dialogStore.show(params, listener, fragment);
    }
}
