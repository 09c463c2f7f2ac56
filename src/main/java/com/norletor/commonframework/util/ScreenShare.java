package com.norletor.commonframework.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SMARTContext;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SMARTBuild;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.SMARTUserHandle;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Provides common functionality for launching the screen sharing apps
 */
public class ScreenShare {

  private static final String TAG = "ScreenShare";

  // Screen sharing apps
  private static final String PACKAGE_SMART_SCREENSHARE = "com.norletor.smartscreencast";
  private static final String PACKAGE_SMART_MIRROR = "com.norletor.smartmirror";
  // App's option to allow install packages is stored with following values.
  private static final String OPSTR_REQUEST_INSTALL_PACKAGES = "android:request_install_packages";
  /**
   * The string name is used for checkOpNoThrow and this number for setMode. Both must refer to the
   * same op.
   */
  private static final int OP_REQUEST_INSTALL_PACKAGES = 66;

  // Screen sharing settings
  private static final String SELECTED_PACKAGE = "SelectedPackage";

  /**
   * The same string serves as the broadcast action and as the extra key holding the target
   * package.
   */
  private static final String INTENT_APP_SWITCH = "com.android.systemui.channels.SWITCHAPP";

  /**
   * @return package of the app, which is selected for launching from
   *         home button for screen casting
   */
  private static String getSelectedAppPackage(Context context) {

    // Load previously saved settings
    String selectedAppPackage = getStringFromSettings(context, SELECTED_PACKAGE, "");

    // try to set at least something.
    if (TextUtils.isEmpty(selectedAppPackage)) {
      if (isPackageInstalled(context, PACKAGE_SMART_MIRROR) &&
              SMARTBuild.MODEL == ModelType.iQM995) {
        selectedAppPackage = PACKAGE_SMART_MIRROR;
      } else if (isPackageInstalled(context, PACKAGE_SMART_SCREENSHARE)) {
        selectedAppPackage = PACKAGE_SMART_SCREENSHARE;
      }
    }
    return selectedAppPackage;
  }

  /**
   * Loads string value from system setting and returns default
   * if the setting is not exists or empty.
   */
  private static String getStringFromSettings(
          Context context, String settingName, String defaultValue) {
    // An empty setting value is treated as absent, and defaultValue is returned.
    String value = Settings.Global.getString(
            context.getContentResolver(), settingName);
    if (!TextUtils.isEmpty(value)) {
      defaultValue = value;
    }

    Log.d(TAG, "getSettings: " + settingName + " ->" + defaultValue);
    return defaultValue;
  }

  /**
   * Checks the list of installed programs for package with particular name
   * @param context context to use to obtain list with programs
   * @param name name of the program
   * @return  execution result: true - is applications with given name
   * or false - not
   */
  private static boolean isPackageInstalled(Context context, String name) {
    // A package counts as installed only if it has a launch intent that resolves to at least one
    // activity.
    final PackageManager packageManager = context.getPackageManager();
    final Intent launchIntent = packageManager.getLaunchIntentForPackage(name);
    // packages without a launch intent are treated as not installed
    if (launchIntent == null) {
      return false;
    }
    final List<ResolveInfo> activities = packageManager.queryIntentActivities(launchIntent,
            PackageManager.MATCH_DEFAULT_ONLY);
    return activities.size() > 0;
  }

  /**
   * Notify systemui that apps is about to switch
   * @param context context to use
   * @param pkg package of the target app
   */
  private static void notifyAppSwitchEvent(Context context, String pkg) {
    Intent intent = new Intent(INTENT_APP_SWITCH);
    intent.putExtra(INTENT_APP_SWITCH, pkg);
    context.sendBroadcastAsUser(intent, SMARTUserHandle.CURRENT);
  }

  /**
   * Starts screen sharing activity
   */
  public static void openScreenShare(Context context, boolean useAsUser) {
    // On 995 platforms SmartMirror gets its install op before launch. The app switch is broadcast
    // only after the start call.
    Log.d(TAG, "starting screen share as user.");
    String appToLaunch = getSelectedAppPackage(context);
    if (!TextUtils.isEmpty(appToLaunch)) {
      PackageManager pm = context.getPackageManager();
      Intent launchIntent = pm.getLaunchIntentForPackage(appToLaunch);
      if (launchIntent != null) {
        if (SMARTBuild.MODEL.isPlatform995() &&
            PACKAGE_SMART_MIRROR.equals(appToLaunch)) {
          setCanSmartMirrorInstall(context);
        }
        Log.d(TAG, " Launch screen casting app on KEYCODE_SCREENSHARE, package  "
                + appToLaunch);
        // NEW_TASK lets the launch work from a non-Activity context. setFlags replaces any flags
        // already on the launch intent.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (useAsUser) {
          // With useAsUser the app starts in the current user instead of the context's user.
          SMARTContext.startActivityAsUser(context, launchIntent, SMARTUserHandle.CURRENT);
        } else {
          context.startActivity(launchIntent);
        }
        notifyAppSwitchEvent(context, appToLaunch);
      } else {
        Log.e(TAG, "No launch intent for screen cast.");
      }
    } else {
      Log.e(TAG, "No selected app package to launch screen cast.");
    }
  }

  /**
   * Enables the "request install packages" app op for SmartMirror, so that it can
   * update itself. The hidden AppOpsManager.setMode method is called via reflection.
   */
  public static void setCanSmartMirrorInstall(Context context) {
    // Any failure, such as a missing package or the reflective call, is logged and swallowed; the
    // caller never sees it.
    try {
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      PackageManager pm = context.getPackageManager();
      PackageInfo packageInfo = pm.getPackageInfo(PACKAGE_SMART_MIRROR, 0);
      int installPermission = appOps.checkOpNoThrow(
              OPSTR_REQUEST_INSTALL_PACKAGES,
              packageInfo.applicationInfo.uid,
              PACKAGE_SMART_MIRROR);
      // setMode is only called when the op is not already allowed.
      if (installPermission != AppOpsManager.MODE_ALLOWED) {
        // setMode(int op, int uid, String packageName, int mode) is looked up by reflection
        // because it is hidden from the public SDK.
        Method m = appOps.getClass().getMethod(
                "setMode", int.class, int.class, String.class, int.class);
        m.invoke(appOps, OP_REQUEST_INSTALL_PACKAGES,
                packageInfo.applicationInfo.uid, PACKAGE_SMART_MIRROR, AppOpsManager.MODE_ALLOWED);
        Log.d(TAG, "Enabling option to allow updating SmartMirror, installPermission:"
                + installPermission);
      } else {
        Log.d(TAG, "SmartMirror has permission to update itself");
      }
    }  catch (Exception e) {
      Log.e(TAG, "Can't update option to allow updating SmartMirror", e);
    }
  }

}
