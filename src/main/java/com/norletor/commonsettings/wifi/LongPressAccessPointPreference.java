/*
 * Access point preference that, when given a fragment, hands context-menu creation for its bound
 * view to that fragment, also routes the view's clicks to it if the fragment implements
 * View.OnClickListener, and tags the view with this preference. The preference's own onClick only
 * logs.
 */
package com.norletor.commonsettings.wifi;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norletor.commonnetwork.wifi.model.AccessPointInfo;

public class LongPressAccessPointPreference extends AccessPointPreference {

  private static final String TAG = "LPAPP";
  /**
   * Null when created from XML attributes, in which case onBindView adds no listeners or tag.
   */
  private final Fragment mFragment;

  /**
   * Constructor for the access point preference.
   */
  public LongPressAccessPointPreference(AccessPointInfo accessPointInfo,
                                        Context context,
                                        Listener listener,
                                        boolean badgeWithError,
                                        Fragment fragment) {
    super(accessPointInfo, context, listener, badgeWithError);
    mFragment = fragment;
  }

  public LongPressAccessPointPreference(AccessPointInfo accessPointInfo,
                                        Context context,
                                        Listener listener,
                                        boolean badgeWithError,
                                        int iconResId,
                                        Fragment fragment) {
    // The superclass takes iconResId before badgeWithError, the reverse of this constructor's
    // order.
    super(accessPointInfo, context, listener, iconResId, badgeWithError);
    mFragment = fragment;
  }

  public LongPressAccessPointPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    mFragment = null;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    if (mFragment != null) {
      // Setting a context-menu listener also makes the view long-clickable, so a long press opens
      // the fragment's context menu.
      view.setOnCreateContextMenuListener(mFragment);
      if (mFragment instanceof View.OnClickListener) {
        view.setOnClickListener((View.OnClickListener) mFragment);
      }
      view.setTag(this);
    }
  }

  @Override
  protected void onClick() {
    // Only logs; this class adds no other behaviour when the preference itself is clicked.
    Log.d(TAG, "Clicked");
  }
}
