/*
 * Edits the Ethernet static IP configuration through a dialog. On click, executeAction reads the
 * current settings, converts them to a Bundle and opens the static IP dialog with this object as
 * callback. The dialog answers through onButtonClicked(int, Bundle), which dismisses the dialog
 * and, on a positive result, posts a task that converts the Bundle back and writes it. The hosting
 * context must be MainActivity, since both paths cast to it for the fragment helper and handler.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import com.norletor.commonsettings.MainActivity;
import com.norletor.settingsprovider.network.InetAddrSettings;

import app.dialog.callbacks.DialogCallback;

import ethernet.EthernetUtils;

import belralia.NetworkSettingsDialogs;

public class IpModeActionPreference extends ActionPreference implements DialogCallback {

    private static final String TAG = IpModeActionPreference.class.getSimpleName();

    public IpModeActionPreference(Context context) {
        super(context);
    }

    public IpModeActionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IpModeActionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IpModeActionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void executeAction() {
        Log.d(TAG, "executeAction()");
        Bundle bundle = EthernetUtils.ipSettingsToBundle(EthernetUtils.readIpSettings(getContext()));
        // Throws ClassCastException if the preference is hosted by any context other than
        // MainActivity.
        MainActivity mainActivity = (MainActivity)getContext();
        NetworkSettingsDialogs.showStaticIpDialog(getContext(), mainActivity.getFragmentHelper(), this, bundle);
    }

    /**
     * This callback variant and onDialogDismissed are deliberately empty; results arrive only
     * through the Bundle variant.
     */
    @Override
    public void onButtonClicked(int resultCode, String viewId, int checkBoxChecked) {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onButtonClicked(int resultCode, final Bundle value) {
        final MainActivity mainActivity = (MainActivity)getContext();
		// The dialog is dismissed for every result, not only a positive one.
		mainActivity.getFragmentHelper().dismissDialog();

		if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            // The write runs later on the handler's thread; any exception from parsing or writing
            // is caught and logged instead of propagating.
            mainActivity.getHandler().post(() -> {
                try {
                    InetAddrSettings ipSettings = EthernetUtils.bundleToIpSettings(value);
                    EthernetUtils.writeIpSettings(getContext(), ipSettings);
				} catch (Exception e) {
                    Log.e(TAG, "Couldn't parse or apply new  Ethernet IP configuration", e);
				}
            });
		}
	}

	@Override
    protected void initListener() {
		// Replaces the inherited listener so a click calls executeAction directly; returning true
		// marks the click as handled.
		setOnPreferenceClickListener(preference -> {
            executeAction();
			return true;
        });
	}
}
