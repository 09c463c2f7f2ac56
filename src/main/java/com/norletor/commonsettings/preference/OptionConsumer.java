package com.norletor.commonsettings.preference;

import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

/**
 * Defines a consumer for options that are passed in to a specific preference type.
 */
public interface OptionConsumer {
  /**
   * Returns the option class that the argument to setOptions() is based on.
   */
  public Class<? extends ExtendedOption> getOptionClass();

  /**
   *  Sets the list of options for this preference.
   */
  public void setOptions(List<? extends ExtendedOption> options);
}
