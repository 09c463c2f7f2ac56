/*
 * Declares an empty final class with no members or behavior.
 */
package com.norletor.commonsettings.preference;

public final class PreferenceMarker {}
