/*
 * Shows the status of one access point as a multi-line preference. setOptions takes the first
 * AccessPointInfo from the option list and, when it differs from the previous one, refreshes the
 * signal icon and asks for a redraw. fillRows then adds rows for the SSID with its state summary,
 * the MAC address and the IP address, and onBindView sets the background and updates the icon's
 * signal level. When hosted in MainActivity, a click passes the current access point to the
 * activity's WifiDialogManager.
 */
package com.norletor.commonsettings.wifi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.wifi.dialog.WifiDialogManager;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;
import com.norletor.commonsettings.MainActivity;
import com.norletor.commonsettings.R;
import com.norletor.commonsettings.preference.MultilineStatusPreference;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

// Status preference of an access point, with a click listener.
public class AccessPointStatusPreference extends MultilineStatusPreference {

  private static final String TAG = "APStatusPreference";
  /**
   * Null when the last setOptions call supplied no options.
   */
  private AccessPointInfo mAccessPoint;

  public AccessPointStatusPreference(Context context) {
    super(context);
    setListener(context);
  }

  private void addRow(LinearLayout container, String name, String value) {
    // Inflated without a parent, so the row's root layout attributes are not applied and the
    // container's default layout parameters are used.
    View rootView = LayoutInflater.from(getContext())
        .inflate(R.layout.simple_network_layout, null);

    TextView textName = rootView.findViewById(R.id.name);
    TextView textValue = rootView.findViewById(R.id.value);
    textName.setText(name);
    textValue.setText(value);
    container.addView(rootView);
  }

  private void safeSetDefaultIcon() {
    setIcon(null);
  }

  private void setListener(final Context context) {
    // The click listener is only attached when the context is MainActivity; in any other context
    // this class sets no click handler.
    if (context instanceof MainActivity) {
      setOnPreferenceClickListener(preference -> {
        final MainActivity mainActivity = (MainActivity) context;
        WifiDialogManager wifiDialogManager = mainActivity.getWifiDialogManager();
        if (wifiDialogManager != null) {
          // mAccessPoint is read when the click happens, so the dialog gets the latest access
          // point, which may be null.
          wifiDialogManager.chooseAccessPoint(context, mAccessPoint);
        }
        return true;
      });
    }
  }


  @Override
  protected void fillRows(LinearLayout container) {
    // With no access point no rows are added.
    if (mAccessPoint != null) {
      final String summary = mAccessPoint.getStateSummary(getContext(),
          mAccessPoint.getDetailedState());
      addRow(container, mAccessPoint.getSsidStr(), summary);
      addRow(container, getContext().getResources().getString(R.string.label_mac_address),
          mAccessPoint.getMacAddress());
      addRow(container, getContext().getResources().getString(R.string.label_ip_address),
          mAccessPoint.getIpAddress());
    }
  }

  @Override
  public Class<? extends ExtendedOption> getOptionClass() {
    return AccessPointInfo.class;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.wifi_background_states));
    if (mAccessPoint == null) {
      return;
    }
    Drawable d = getIcon();
    // An existing icon only gets its level updated; a new icon is built only when none is set.
    if (d != null) {
      d.setLevel(mAccessPoint.getLevel());
    } else {
      updateIcon(mAccessPoint.getLevel());
    }
  }

  @Override
  public void setOptions(List<? extends ExtendedOption> options) {
    super.setOptions(options);
    AccessPointInfo lastAccessPoint = mAccessPoint;
    boolean changed = false;
    // Only the first option is used, and it is cast to AccessPointInfo.
    if (options != null && options.size() > 0) {
      AccessPointInfo ap = ((AccessPointInfo) options.get(0));
      mAccessPoint = ap;
      // Compared with the previous access point, which is null on the first call.
      changed = ap.isStateChangedForUpdate(lastAccessPoint);
    } else {
      mAccessPoint = null;
      if (lastAccessPoint != null) {
        changed = true;
      }
    }

    if (changed) {
      // -1 marks that there is no access point and selects the empty icon in updateIcon.
      int level = mAccessPoint != null ? mAccessPoint.getLevel() : -1;
      updateIcon(level);
      notifyChanged();
    }
  }

  protected void updateIcon(final int level) {
    Log.d(TAG, "updateIcon ");
    // Default to showing nothing
    if (level == -1) {
      safeSetDefaultIcon();
    } else if (getIcon() == null) {
      Resources res = getContext().getResources();
      // For example, level 3 on a secured network gives "ic_signal_wifi_3_lock" and an open one
      // "ic_signal_wifi_3".
      String iconName = String.format("ic_signal_wifi_%d%s", level,
          mAccessPoint.isSecured() ? "_lock" : "");
      int iconId = res.getIdentifier(iconName, "drawable", getContext().getPackageName());
      // getIdentifier returns 0 when no drawable has that name, in which case the icon is cleared.
      if (iconId != 0) {
        setIcon(AppCompatResources.getDrawable(getContext(), iconId));
      } else {
        safeSetDefaultIcon();
      }
    }
  }
}
