package com.norletor.commonsettings.preference;

/**
 * Listener for updated property value. Useful to get notified and perform update preference
 * view component.
 */
public interface ValueListener {

  /**
   * Called on every update of the preference value.
   * @param newValue new value from settings
   */
  void onValueUpdated(Object newValue);
}
