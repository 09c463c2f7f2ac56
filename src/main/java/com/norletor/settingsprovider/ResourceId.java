/*
 * Names a drawable by package and resource name and loads it from that package's resources. The
 * name is looked up as a drawable first and then as a mipmap, and the first nonzero identifier
 * wins; an unknown package or missing resource gives null with a warning logged. The
 * "package:name" text form round-trips through toString and the one-string constructor.
 */
package com.norletor.settingsprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ResourceId {

  private static final String[] resourceTypes = { "drawable", "mipmap" };

  private final String packageName;
  private final String resourceName;

  public ResourceId(String packageName, String resourceName) {
    this.packageName = packageName;
    this.resourceName = resourceName;
  }

  public Drawable loadDrawable(Context context) {
    try {
      Resources r = context.getPackageManager().getResourcesForApplication(packageName);
      int resourceId = 0;
      for (int i = 0; i < resourceTypes.length; i++) {
        resourceId = r.getIdentifier(resourceName, resourceTypes[i], packageName);
        if (resourceId != 0) {
          break;
        }
      }

      return resourceId == 0 ? null : r.getDrawable(resourceId);
    } catch (PackageManager.NameNotFoundException nfe) {
      Log.w("ResourceID", "Unable to lookup " + packageName + ":" + resourceName + " --> " + nfe);
    } catch (Resources.NotFoundException nfex) {
      Log.w("ResourceID", "Unable to lookup " + packageName + ":" + resourceName + " --> " + nfex);
    }
    return null;
  }

  public String toString() {
    if (packageName != null) {
      return packageName + ":" + resourceName;
    } else {
      return resourceName;
    }
  }

  /**
   * Splits on colons: no colon means no package, and with more colons only the first two parts
   * count, so "a:b:c" gives package a and name b. A value of only colons, such as ":", splits to
   * nothing and leaves both parts null.
   */
  public ResourceId(String value) {
    String[] tokens = value.split(":");
    if (tokens.length == 1) {
      packageName = null;
      resourceName = tokens[0];
    } else if (tokens.length == 0) {
      packageName = null;
      resourceName = null;
    } else {
      packageName = tokens[0];
      resourceName = tokens[1];
    }
  }
}
