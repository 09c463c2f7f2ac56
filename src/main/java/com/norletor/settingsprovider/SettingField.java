/*
 * Describes one setting, with category, default, group, hint and label left to subclasses. Each
 * field has a fixed name and FieldType, a replaceable set of SettingFlags, a LockdownBehavior
 * state that starts as Disabled, an optional extra string and a values map set from outside. The
 * flag set drives isDisabled, isInvisible and requiresValidation, and subclasses can add
 * validation by overriding hasExtraValidation.
 */
package com.norletor.settingsprovider;

import android.graphics.drawable.Drawable;

import flags.SettingFlags;
import lockdown.LockdownBehavior;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class SettingField {

  public enum FieldType {
    String,
    Boolean,
    Number,
    Choice,
    Action;
    
    public boolean isNumber() {
    	return this == Number;
    }
  };

  private String extra;
  protected Map<String, Object> values;
  private final String name;
  protected final FieldType type;
  private final Set<SettingFlags> flags = new HashSet<SettingFlags>();
  protected LockdownBehavior state = LockdownBehavior.Disabled;

  protected SettingField(String name, FieldType type, SettingFlags... flags) {
    this.name = name;
    this.type = type;
    // Duplicate flags collapse, since the set holds each flag once.
    Collections.addAll(this.flags, flags);
  }

  public abstract String getCategory();

  public abstract String getDefaultValue();

  public abstract String getGroup();

  public abstract String getHint();

  public abstract String getLabel();

  /**
   * Builds argument keys by index, so 2 gives "arg2".
   */
  public static String argumentName(int argument) {
    return "arg" + String.valueOf(argument);
  }

  public Map<String, Object> getValues() {
    return values;
  }

  public String getExtra() {
    return extra;
  }

  public String getName() {
    return name;
  }

  public Drawable getIcon() {
    return null;
  }

  public LockdownBehavior getState() {
    return this.state;
  }

  public FieldType getType() {
    return type;
  }

  public boolean hasFlag(SettingFlags flag) {
    return flags.contains(flag);
  }

  public boolean isDisabled() {
    return flags.contains(SettingFlags.Disabled);
  }

  public boolean isInvisible() {
    return flags.contains(SettingFlags.Invisible);
  }

  protected boolean hasExtraValidation() {
    return false;
  }

  /**
   * Depends on the subclass's getDefaultValue; a null default means the field has none.
   */
  public boolean hasDefault() {
    return getDefaultValue() != null;
  }

  public boolean requiresValidation() {
    return flags.contains(SettingFlags.RequiresValidation) || hasExtraValidation();
  }

  /**
   * Keeps the given map itself, which getValues later returns.
   */
  public void setValues(Map<String, Object> values) {
    this.values = values;
  }

  protected void setExtra(String extra) {
    this.extra = extra;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Field: ").append(name)
      .append(" (Category: ").append(getCategory()).append(") ")
      .append(type).append(" ")
      .append(isDisabled() ? "Disabled" : "Enabled");
    return sb.toString();
  }

  /**
   * Replaces the flag set rather than adding to it; a null array just clears it.
   */
  public void setFlags(SettingFlags... flags) {
    this.flags.clear();
    if (flags != null) {
      Collections.addAll(this.flags, flags);
    }
  }

  public void setState(LockdownBehavior state) {
    this.state = state;
  }
}
