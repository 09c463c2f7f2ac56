/*
 * Holds an immutable set of optional hardware settings, each null when unset, and converts it to
 * two formats. A Builder collects values, and build() validates the pin and use mode before
 * copying them. toString joins the non-null settings as name=value pairs separated by '&', writing
 * booleans and the mode as 1 or 0. writeToParcel and the Parcel constructor, reached through
 * CREATOR, must share one field order and use a tri-state byte for each nullable Boolean.
 */
package com.norletor.commonframework.recovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.commonframework.ModuleType;

/**
 * Parameter values for hardware configuration.
 */
public final class HardwareConfig implements Parcelable {

  /**
   * Builder for {@link HardwareConfig} object.
   */
  public static class Builder {
    /**
     * Builder fields are read once by build(). A null in any field means the setting is left out
     * of toString and written as absent to a parcel.
     */
    public String pin;
    public Boolean usbMassStorage;
    public Boolean bluetoothRadio;
    public Boolean wifiRadio;
    public Boolean ethernet;
    public Boolean micArray;
    public Boolean nfc;
    public Boolean forceNoIq;
    public ModuleType useMode;

    /**
     * Runs the private constructor, which throws IllegalArgumentException for a pin rejected by
     * verifyPin or for a use mode other than null, Enterprise or Education.
     */
    public HardwareConfig build() {
      return new HardwareConfig(this);
    }
  }

  /**
   * Rebuilds an instance through the Parcel constructor, which reads fields in the same order
   * writeToParcel writes them.
   */
  public static final Parcelable.Creator<HardwareConfig> CREATOR =
      new Parcelable.Creator<HardwareConfig>() {
        public HardwareConfig createFromParcel(Parcel source) {
          return new HardwareConfig(source);
        }

        public HardwareConfig[] newArray(int size) {
          return new HardwareConfig[size];
        }
      };

  /**
   * verifyPin bars both delimiters from pin values, so a serialized pin cannot split into extra
   * parameters.
   */
  private static final char NAME_VALUE_DELIM = '=';
  private static final char PARAMS_DELIM = '&';

  private static final String PIN_PARAM = "pin";
  private static final String USB_MASS_STORAGE_PARAM = "usbMassStorage";
  private static final String BLUETOOTH_RADIO_PARAM = "bluetoothRadio";
  private static final String WIFI_RADIO_PARAM = "wifiRadio";
  private static final String ETHERNET_PARAM = "ethernet";
  private static final String MIC_ARRAY_PARAM = "micArray";
  private static final String NFC_PARAM = "nfc";
  private static final String FORCE_NO_IQ_PARAM = "forceNoIq";
  private static final String USE_MODE_PARAM = "useMode";

  private static final int MAX_PIN_LENGTH = 32;

  /**
   * Tri-state byte encoding for nullable Boolean fields in a parcel, where BOOL_NULL marks an
   * unset value.
   */
  private static final byte BOOL_FALSE = 0;
  private static final byte BOOL_TRUE = 1;
  private static final byte BOOL_NULL = 2;

  /**
   * Skips null values entirely, so unset settings leave no trace in the output string.
   */
  private static void addParameter(StringBuilder s, String name, String value) {
    if (value != null) {
      addParameterName(s, name);
      s.append(value);
    }
  }

  /**
   * Add parameter name. Separates name and value with NAME_VALUE_DELIM character.
   */
  private static void addParameterName(StringBuilder s, String name) {
    // The separator goes before every name except the first, so the output never starts with '&'.
    if (s.length() != 0) {
      s.append(PARAMS_DELIM);
    }
    s.append(name);
    s.append(NAME_VALUE_DELIM);
  }

  private static void addParameter(StringBuilder s, String name, Boolean value) {
    if (value != null) {
      addParameterName(s, name);
      // Booleans are written as digits: true becomes 1 and false becomes 0.
      s.append(value ? 1 : 0);
    }
  }

  private static void addParameter(StringBuilder s, String name, ModuleType useMode) {
    if (useMode != null) {
      addParameterName(s, name);
      // Enterprise maps to 1 and every other mode to 0. The builder constructor admits only
      // Enterprise and Education, so for builder-made objects 0 means Education.
      s.append(useMode == ModuleType.Enterprise ? 1 : 0);
    }
  }

  private static boolean readBoolean(Parcel src) {
    // Any nonzero byte counts as true.
    return (src.readByte() != BOOL_FALSE);
  }

  private static Boolean readNullableBoolean(Parcel src) {
    byte value = src.readByte();
    switch (value) {
      case BOOL_FALSE:
        return false;
      case BOOL_TRUE:
        return true;
      case BOOL_NULL:
        return null;
      // Bytes outside 0 to 2 are read as null rather than failing.
      default:
        return null;
    }
  }

  private static boolean verifyPin(String pin) {
    if (pin == null) {
      // null value is valid
      return true;
    }
    // Length is counted in chars: a 33-char pin fails and a 32-char one passes this test.
    if (pin.isEmpty() || pin.length() > MAX_PIN_LENGTH) {
      return false;
    }
    // Delimiters, line breaks, NUL and non-ASCII characters are not allowed
    for (char c : pin.toCharArray()) {
      // For example, "12=4" is rejected because '=' would be read as a second name/value split.
      // Every char from 0x7F upward is refused as well.
      if (c == PARAMS_DELIM || c == NAME_VALUE_DELIM || c == '\n' || c == '\r' || c == '\0'
          || c >= 0x7F) {
        return false;
      }
    }
    return true;
  }

  private static void writeBoolean(Parcel dest, boolean value) {
    dest.writeByte(value ? BOOL_TRUE : BOOL_FALSE);
  }

  private static void writeNullableBoolean(Parcel dest, Boolean value) {
    if (value != null) {
      writeBoolean(dest, value);
    } else {
      dest.writeByte(BOOL_NULL);
    }
  }

  /**
   * Pin value or null
   */
  public final String pin;

  /**
   * USB mass storage enable/disable value
   */
  public final Boolean usbMassStorage;

  /**
   * Bluetooth radio enable/disable value
   */
  public final Boolean bluetoothRadio;

  /**
   * Wifi radio enable/disable value
   */
  public final Boolean wifiRadio;

  /**
   * Ethernet enable/disable value
   */
  public final Boolean ethernet;

  /**
   * Microphone array enable/disable value
   */
  public final Boolean micArray;

  /**
   * NFC enable/disable value
   */
  public final Boolean nfc;

  /**
   * Force no-IQ value
   */
  public final Boolean forceNoIq;

  /**
   * Device usage mode (Enterprise or Education).
   */
  public final ModuleType useMode;

  /**
   * Check if structure contains settings that should be set.
   */
  public boolean isEmpty() {
    // True only when every field is null. A Boolean set to false still counts as a setting to
    // apply.
    return pin == null &&
        usbMassStorage == null &&
        bluetoothRadio == null &&
        wifiRadio == null &&
        ethernet == null &&
        micArray == null &&
        nfc == null &&
        forceNoIq == null &&
        useMode == null;
  }

  /**
   * Serialize hardware settings object into string representation
   * Note: pin codes are serialized in plain text.
   */
  @Override
  public String toString() {
    // Fields are emitted in a fixed order. For example, pin "1234", wifiRadio false and useMode
    // Education give "pin=1234&wifiRadio=0&useMode=0".
    StringBuilder params = new StringBuilder();
    addParameter(params, PIN_PARAM, pin);
    addParameter(params, USB_MASS_STORAGE_PARAM, usbMassStorage);
    addParameter(params, BLUETOOTH_RADIO_PARAM, bluetoothRadio);
    addParameter(params, WIFI_RADIO_PARAM, wifiRadio);
    addParameter(params, ETHERNET_PARAM, ethernet);
    addParameter(params, MIC_ARRAY_PARAM, micArray);
    addParameter(params, NFC_PARAM, nfc);
    addParameter(params, FORCE_NO_IQ_PARAM, forceNoIq);
    addParameter(params, USE_MODE_PARAM, useMode);
    return params.toString();
  }

  /**
   * Placeholder for parcelable interface.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes object to instance of {@link Parcel}.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the Parcel constructor exactly: the pin string, then seven tri-state
    // bytes, then a presence byte followed by useMode only when it is set.
    dest.writeString(pin);
    writeNullableBoolean(dest, usbMassStorage);
    writeNullableBoolean(dest, bluetoothRadio);
    writeNullableBoolean(dest, wifiRadio);
    writeNullableBoolean(dest, ethernet);
    writeNullableBoolean(dest, micArray);
    writeNullableBoolean(dest, nfc);
    writeNullableBoolean(dest, forceNoIq);
    if (useMode != null) {
      writeBoolean(dest, true);
      dest.writeParcelable(useMode, flags);
    } else {
      writeBoolean(dest, false);
    }
  }

  private HardwareConfig(Builder builder) {
    if (!verifyPin(builder.pin)) {
      throw new IllegalArgumentException("Invalid pin value: " + builder.pin);
    }
    pin = builder.pin;
    usbMassStorage = builder.usbMassStorage;
    bluetoothRadio = builder.bluetoothRadio;
    wifiRadio = builder.wifiRadio;
    ethernet = builder.ethernet;
    micArray = builder.micArray;
    nfc = builder.nfc;
    forceNoIq = builder.forceNoIq;
    // Only null, Enterprise and Education are accepted, matching the 1/0 encoding used by
    // toString.
    if (builder.useMode == null || builder.useMode == ModuleType.Enterprise
        || builder.useMode == ModuleType.Education) {
      useMode = builder.useMode;
    } else {
      throw new IllegalArgumentException("Invalid use mode value: " + builder.useMode);
    }
  }

  private HardwareConfig(Parcel src) {
    String pinValue = src.readString();
    // Unlike the builder path, an invalid pin read from a parcel is dropped to null instead of
    // throwing.
    pin = verifyPin(pinValue) ? pinValue : null;
    usbMassStorage = readNullableBoolean(src);
    bluetoothRadio = readNullableBoolean(src);
    wifiRadio = readNullableBoolean(src);
    ethernet = readNullableBoolean(src);
    micArray = readNullableBoolean(src);
    nfc = readNullableBoolean(src);
    forceNoIq = readNullableBoolean(src);
    // The presence byte decides whether a ModuleType parcelable follows. Reading one
    // unconditionally would misread a parcel written with a null mode.
    boolean hasUseMode = readBoolean(src);
    if (hasUseMode) {
      useMode = src.readParcelable(ModuleType.class.getClassLoader());
    } else {
      useMode = null;
    }
  }
}
