/*
 * Builds provider URIs by appending path segments to a base URI: an optional "Nested" segment with
 * a name, then "Settings", then an optional key and "options". The info and validation URIs use
 * their own segment, with the field name added only when given.
 */
package com.norletor.settingsprovider;

import android.net.Uri;

public abstract class SettingsUri {
  /**
   * With nested "n" and key "k", the base gains the segments Nested/n/Settings/k/options.
   */
  public static Uri buildOptionsUri(Uri baseUri, String nested, String key) {
    return buildSettingUri(baseUri, nested, key).buildUpon().appendPath("options").build();
  }

  public static Uri buildSettingUri(Uri baseUri, String nested, String key) {
    Uri.Builder uriBuilder = baseUri.buildUpon();
    if (nested != null) {
      uriBuilder.appendPath("Nested").appendPath(nested);
    }
    uriBuilder.appendPath("Settings");
    uriBuilder.appendPath(key);
    return uriBuilder.build();
  }

  public static Uri buildInfoFieldUri(Uri baseUri) {
    return baseUri.buildUpon().appendPath("SmartSettingProviderInfoField").build();
  }

  public static Uri buildSettingsUri(Uri baseUri) {
    return buildNestedSettingsUri(baseUri, null);
  }

  public static Uri buildNestedSettingsUri(Uri baseUri, String nested) {
    Uri.Builder uriBuilder = baseUri.buildUpon();
    if (nested != null) {
      uriBuilder.appendPath("Nested").appendPath(nested);
    }
    uriBuilder.appendPath("Settings");
    return uriBuilder.build();
  }

  public static Uri buildValidateFieldUri(Uri baseUri, String fieldName) {
    Uri.Builder uriBuilder = baseUri.buildUpon().appendPath("ValidateField");
    if (fieldName != null) {
      uriBuilder.appendPath(fieldName);
    }
    return uriBuilder.build();
  }
}
