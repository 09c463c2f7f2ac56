/*
 * Shows a read-only Wi-Fi status dialog built from name/value rows. newInstance attaches the
 * dialog parameters, onCreateView loads the signal-level names and inflates the root layout, and
 * onViewCreated reads the parameters bundle and appends rows in a fixed order. Status and security
 * rows are always added; the signal, speed and band rows appear only when their values are usable.
 */
package app.wifi.dialog;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.commonnetwork.R;
import com.norletor.commonnetwork.wifi.model.AccessPointInfo;

import app.commondialogs.DialogFragmentBase;
import dialogparams.DialogParameters;
import dialogparams.ParcelableDialogParameters;

public class WifiStatusDialogFragment extends DialogFragmentBase {



    /**
     * Loaded in onCreateView, so levelName works only after that call.
     */
    private String[] signalLevels;

    /**
     * Inflates the row without attaching it, then appends it, so rows appear in the order the
     * calls are made.
     */
    private void addRow(Context context, ViewGroup container, int nameRes, String value) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.status_wifi_dialog_row,
                container, false);
        TextView name = view.findViewById(R.id.name);
        name.setText(nameRes);
        TextView text = view.findViewById(R.id.value);
        text.setText(value);
        container.addView(view);
    }

    /**
     * Example: with four names, level 3 gives the fourth name, while 4 or -1 give null and the
     * signal row is left out.
     */
    private String levelName(int level) {
        if (level > -1 && level<signalLevels.length)
            return signalLevels[level];
        return null;
    }

    public static WifiStatusDialogFragment newInstance(DialogParameters param) {

        WifiStatusDialogFragment fragment = new WifiStatusDialogFragment();

        attachParameters(param, fragment);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        signalLevels = getActivity().getResources().getStringArray(
                R.array.wifi_signal);

        View rootView = inflater.inflate(
                R.layout.status_wifi_dialog_fragment, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();

        // Rows are added straight to the root view, so the root of the fragment layout must be a
        // ViewGroup.
        ViewGroup contentView = (ViewGroup) view;

        // Missing parameters or a missing bundle are errors, not an empty dialog.
        ParcelableDialogParameters params = getArguments().getParcelable(
                "parameters");
        if (params == null)
            throw new IllegalArgumentException(TAG + ": Parameters are null");

        BaseBundle bundle = params.toBundle();
        if (bundle == null)
            throw new IllegalArgumentException(TAG + ": Bundle is null");

        String ssid = bundle.getString("summary");
        addRow(context, contentView, R.string.wifi_status, ssid);

        // getInt returns 0 for a missing key, so a missing level shows the first signal name.
        String level = levelName(bundle.getInt("level"));
        if (level != null)
            addRow(context, contentView, R.string.wifi_signal, level);

        // -1 marks an unknown speed and hides the row; a missing key reads as 0 and is still
        // shown.
        int speed = bundle.getInt("field_speed");
        if (speed != -1)
            addRow(context, contentView, R.string.wifi_speed, String.format(
                    context.getResources().getString(R.string.link_speed),
                    speed));

        int frequency = bundle.getInt("field_frequency");
        if (frequency != -1) {

            String band = null;
            // Each band range includes its lower bound and excludes its upper one; a frequency
            // outside both is logged and gets no row.
            if (frequency >= AccessPointInfo.LOWER_FREQ_24GHZ && frequency < AccessPointInfo.HIGHER_FREQ_24GHZ) {
                band = context.getResources().getString(R.string.wifi_band_24ghz);
            } else if (frequency >= AccessPointInfo.LOWER_FREQ_5GHZ && frequency < AccessPointInfo.HIGHER_FREQ_5GHZ) {
                band = context.getResources().getString(R.string.wifi_band_5ghz);
            } else {
                Log.e(TAG, "Unexpected frequency " + frequency);
            }

            if (band != null) {
                addRow(context, contentView, R.string.wifi_frequency, band);
            }
        }

        // Added even when the string is absent, so the row may show an empty value.
        String security = bundle.getString("field_security_string");
        addRow(context, contentView, R.string.wifi_security, security);
    }

}
