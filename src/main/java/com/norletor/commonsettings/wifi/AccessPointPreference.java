package com.norletor.commonsettings.wifi;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;

/**
 * One access point of the Wi-Fi list: the SSID as title, its settings summary, and the signal icon
 * of its level (ic_signal_wifi_N, with "_lock" for secured networks).
 */
public class AccessPointPreference extends Preference {

  /**
   * Told when an access point row is clicked.
   */
  public interface Listener {
    void onAccessPointClicked(AccessPointPreference preference);
  }

  private AccessPointInfo mAccessPoint;
  private final Listener mListener;
  /** Shown when the level has no signal icon, such as a saved network out of range; 0 for none. */
  private final int mIconResId;

  public AccessPointPreference(AccessPointInfo accessPointInfo, Context context, Listener listener,
                               boolean badgeWithError) {
    this(accessPointInfo, context, listener, 0, badgeWithError);
  }

  public AccessPointPreference(AccessPointInfo accessPointInfo, Context context, Listener listener,
                               int iconResId, boolean badgeWithError) {
    super(context);
    mListener = listener;
    mIconResId = iconResId;
    setAccessPoint(accessPointInfo);
  }

  public AccessPointPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    mListener = null;
    mIconResId = 0;
  }

  public AccessPointInfo getAccessPoint() {
    return mAccessPoint;
  }

  /**
   * Takes the new state of the access point and refreshes title, summary and icon.
   */
  public void setAccessPoint(AccessPointInfo accessPoint) {
    mAccessPoint = accessPoint;
    accessPoint.setTag(this);
    setKey(accessPoint.getSsid());
    setTitle(accessPoint.getSsid());
    setSummary(accessPoint.getSummary(getContext()));
    int level = accessPoint.getLevel();
    int iconId = level < 0 ? 0 : getContext().getResources().getIdentifier(
        String.format("ic_signal_wifi_%d%s", level, accessPoint.isSecured() ? "_lock" : ""),
        "drawable", getContext().getPackageName());
    if (iconId == 0) {
      iconId = mIconResId;
    }
    setIcon(iconId != 0 ? AppCompatResources.getDrawable(getContext(), iconId) : null);
  }

  @Override
  protected void onClick() {
    if (mListener != null) {
      mListener.onAccessPointClicked(this);
    }
  }
}
