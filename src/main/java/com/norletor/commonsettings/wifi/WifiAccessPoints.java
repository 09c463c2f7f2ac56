/*
 * Builds a preference screen in code and fills it from WifiUtils.getAvailableAccessPoints, one row
 * per access point followed by a fixed add-network row. A ContentObserver on the provider's
 * WifiAccessPoints settings uri is registered in onCreate and removed in onDestroy. It rebuilds
 * the whole list on each change, and a lockdown change does the same. Row clicks arrive either
 * through onClick, with the preference in the view's tag, or through onAccessPointClicked. Both
 * lead to choose, which hands the access point to the activity's WifiDialogManager.
 */
package com.norletor.commonsettings.wifi;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;
import com.norletor.commonsettings.R;

import app.settings2.BackgroundHandlerProvider;
import app.settings2.SettingsPreferenceFragment;
import app.wifi.WifiUtils;
import app.wifi.dialog.WifiDialogManager;

/**
 * The access point list that WifiPreference opens: one row per access point of the network
 * provider, then "Add network". A row opens the dialog flow for its access point; in lockdown only
 * saved networks can be joined. The list follows the provider's changes.
 */
public class WifiAccessPoints extends SettingsPreferenceFragment
    implements View.OnClickListener, AccessPointPreference.Listener {

  private static final String KEY_ADD_NETWORK = "add_network";

  private ContentObserver observer;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // The screen is created here rather than from XML, so loadAccessPoints has a screen to clear
    // from the first load on.
    setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
    // Notifications are delivered on handler; the activity check skips rebuilding once the
    // fragment is detached, since loading needs the activity.
    observer = new ContentObserver(handler) {
      @Override
      public void onChange(boolean selfChange) {
        if (getActivity() != null) {
          loadAccessPoints();
        }
      }
    };
    // The true flag also reports changes to uris below this path.
    getResolver().registerContentObserver(
        Uri.parse("content://" + provider + "/Settings/WifiAccessPoints"), true, observer);
    loadAccessPoints();
  }

  @Override
  public void onDestroy() {
    getResolver().unregisterContentObserver(observer);
    super.onDestroy();
  }

  @Override
  protected void onLockdownChanged() {
    loadAccessPoints();
  }

  private void loadAccessPoints() {
    PreferenceScreen screen = getPreferenceScreen();
    // Each load starts from an empty screen, so rows of access points that have gone do not linger
    // and repeated loads do not duplicate rows.
    screen.removeAll();
    for (AccessPointInfo accessPoint : WifiUtils.getAvailableAccessPoints(getActivity())) {
      screen.addPreference(new LongPressAccessPointPreference(accessPoint, getActivity(), this,
          false, this));
    }
    Preference add = new Preference(getActivity());
    add.setKey(KEY_ADD_NETWORK);
    add.setTitle(R.string.wifi_add_network);
    add.setSummary(R.string.wifi_add_network_summary);
    // adding a network by hand is not offered in lockdown
    add.setEnabled(!isLockdownEnabled());
    // The click clears the dialog manager's selection, and does nothing when the activity provides
    // no manager.
    add.setOnPreferenceClickListener(preference -> {
      WifiDialogManager dialogs = getDialogs();
      if (dialogs != null) {
        dialogs.clearSelection(getActivity());
      }
      return true;
    });
    screen.addPreference(add);
  }

  /**
   * The activity must implement BackgroundHandlerProvider or this cast throws ClassCastException;
   * the manager it returns may be null, which both callers check.
   */
  private WifiDialogManager getDialogs() {
    return ((BackgroundHandlerProvider) getActivity()).getWifiDialogManager();
  }

  private void choose(AccessPointInfo accessPoint) {
    WifiDialogManager dialogs = getDialogs();
    if (dialogs == null) {
      return;
    }
    // Lockdown is read at click time, so a change since the last load still picks the matching
    // flow.
    if (isLockdownEnabled()) {
      dialogs.chooseLockedAccessPoint(getActivity(), accessPoint);
    } else {
      dialogs.chooseAccessPoint(getActivity(), accessPoint);
    }
  }

  @Override
  public void onClick(View view) {
    // Relies on the clicked view carrying its AccessPointPreference as its tag.
    choose(((AccessPointPreference) view.getTag()).getAccessPoint());
  }

  @Override
  public void onAccessPointClicked(AccessPointPreference preference) {
    choose(preference.getAccessPoint());
  }
}
