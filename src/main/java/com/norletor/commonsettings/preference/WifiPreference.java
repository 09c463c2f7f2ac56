/*
 * A preference that opens the Wi-Fi access-point list. A click calls executeAction, which asks the
 * hosting MainActivity to show a WifiAccessPoints fragment. It passes a status provider authority
 * and the access-point section name.
 */
package com.norletor.commonsettings.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.norletor.commonsettings.MainActivity;
import com.norletor.commonsettings.wifi.WifiAccessPoints;

public class WifiPreference extends ActionPreference {

  private static final String TAG = "WifiPreference";

  public static final String PROVIDER_SECTION_NAME = "wifi_access_point_list";
  private static final String PROVIDER_AUTHORITY = "com.norletor.networksettingsprovider.status";

  public WifiPreference(Context context) {
    super(context);
  }

  public WifiPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WifiPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public WifiPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  @Override
  protected void executeAction() {
    Log.d(TAG, "executeAction()");
    // The context must be a MainActivity; any other context throws ClassCastException here.
    MainActivity activity = (MainActivity) getContext();
    activity.showFragment(WifiAccessPoints.class, PROVIDER_AUTHORITY,
        PROVIDER_SECTION_NAME);
  }

  @Override
  protected void initListener() {
    // Returning true reports the click as handled.
    setOnPreferenceClickListener(preference -> {
      executeAction();
      return true;
    });
  }
}
