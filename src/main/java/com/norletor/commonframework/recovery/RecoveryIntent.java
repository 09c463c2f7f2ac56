/*
 * Holds recovery flags and an optional previous version, and converts between them and a string of
 * '&'-separated entries where flags are bare names and the version is a name=value pair. A Builder
 * either starts from an update flag plus setters or parses such a string. build() copies the
 * Builder's fields into the immutable object. toString writes the entries back in a fixed order
 * that Builder(String) can read.
 */
package com.norletor.commonframework.recovery;

/**
 * RecoveryIntent parses and serializes recovery intent string parameters.
 */
public final class RecoveryIntent {

  /**
   * Builder for {@link RecoveryIntent} object.
   */
  public static final class Builder {
    /**
     * Flags default to false and prevVersion to null until they are set or parsed.
     */
    private boolean factoryReset;
    private boolean failed;
    private boolean hwConfig;
    private String prevVersion;
    private boolean update;

    public Builder(boolean update) {
      this.update = update;
    }

    public RecoveryIntent build() {
      return new RecoveryIntent(this);
    }

    public Builder setFactoryReset(boolean factoryReset) {
      this.factoryReset = factoryReset;
      return this;
    }

    public Builder setFailed(boolean failed) {
      this.failed = failed;
      return this;
    }

    public Builder setHwConfigUpdate(boolean hwConfig) {
      this.hwConfig = hwConfig;
      return this;
    }

    public Builder setPrevVersion(String prevVersion) {
      this.prevVersion = prevVersion;
      return this;
    }

    public Builder setUpdate(boolean update) {
      this.update = update;
      return this;
    }

    public Builder(String intentString) {
      // Parsing parameter names/values given as name[=value] separated by "&" delimiter
      String[] pairs = intentString.split(PARAMS_DELIM);
      // An empty string yields one empty name that matches nothing, so all defaults are kept.
      for (String str : pairs) {
        // A limit of 2 keeps any further '=' inside the value, so "version=1.2=3" yields
        // prevVersion "1.2=3".
        String[] pair = str.split(NAME_VALUE_DELIM, 2);
        String name = pair[0];
        // Names are case-sensitive and unknown ones are ignored. A flag name given with a value,
        // such as "update=1", sets nothing.
        if (pair.length > 1) { // Parameter with value
          String value = pair[1];
          if (PREV_VERSION_PARAM.equals(name)) {
            prevVersion = value;
          }
        } else { // Argument without value (flag)
          if (UPDATE_PARAM.equals(name)) {
            update = true;
          } else if (FACTORY_RESET_PARAM.equals(name)) {
            factoryReset = true;
          } else if (HW_CONFIG_UPDATE_PARAM.equals(name)) {
            hwConfig = true;
          } else if (FAILED_PARAM.equals(name)) {
            failed = true;
          }
        }
      }
    }
  }

  private static final String HW_CONFIG_UPDATE_PARAM = "hw_config";
  private static final String UPDATE_PARAM = "update";
  private static final String FAILED_PARAM = "failed";

  private static final String FACTORY_RESET_PARAM = "reset";
  private static final String PREV_VERSION_PARAM = "version";

  private static final String NAME_VALUE_DELIM = "=";
  private static final String PARAMS_DELIM = "&";

  /**
   * Prepends '&' unless the builder is still empty, which matches the split in Builder(String), so
   * the output can be read back by parse.
   */
  private static void addParameter(StringBuilder s, String name, String value) {
    if (s.length() != 0) {
      s.append(RecoveryIntent.PARAMS_DELIM);
    }
    s.append(name);
    s.append(RecoveryIntent.NAME_VALUE_DELIM);
    s.append(value);
  }

  private static void addParameter(StringBuilder s, String name) {
    if (s.length() != 0) {
      s.append(RecoveryIntent.PARAMS_DELIM);
    }
    s.append(name);
  }

  /**
   * Returns null for null input. Otherwise parsing never throws and only ignores entries it does
   * not recognise.
   */
  public static RecoveryIntent parse(String intent) {
    if (intent != null) {
      return new Builder(intent).build();
    }
    return null;
  }

  public final boolean factoryReset;
  public final boolean failed;
  public final boolean hwConfig;
  public final String prevVersion;
  public final boolean update;

  /**
   * Serialize intent object into string representation
   */
  @Override
  public String toString() {
    StringBuilder intent = new StringBuilder();
    // update is appended without the helper because it always comes first and needs no leading
    // '&'. For example, update, version "5" and reset produce "update&version=5&reset".
    if (update) {
      intent.append(UPDATE_PARAM);
    }
    if (prevVersion != null) {
      addParameter(intent, PREV_VERSION_PARAM, prevVersion);
    }
    if (factoryReset) {
      addParameter(intent, FACTORY_RESET_PARAM);
    }
    if (hwConfig) {
      addParameter(intent, HW_CONFIG_UPDATE_PARAM);
    }
    if (failed) {
      addParameter(intent, FAILED_PARAM);
    }
    return intent.toString();
  }

  private RecoveryIntent(Builder builder) {
    prevVersion = builder.prevVersion;
    update = builder.update;
    factoryReset = builder.factoryReset;
    hwConfig = builder.hwConfig;
    failed = builder.failed;
  }
}
