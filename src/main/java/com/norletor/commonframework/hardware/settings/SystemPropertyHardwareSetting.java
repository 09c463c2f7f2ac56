/*
 * Stores one typed setting as an encoded string in a system property that is read and written
 * through SysProperties. The property key mProp is separate from the setting name, which goes only
 * to HardwareSetting. The factories choose the Codec for the value type. Reads and writes both
 * convert through getCodec(), and neither uses the Context it is given.
 */
package com.norletor.commonframework.hardware.settings;

import android.content.Context;
import android.os.SysProperties;

/**
 * HardwareSetting back end to store a setting in a Android System Property.
 *
 * @param <T> must be of a supported data Type, see HardwareSetting class;
 */
public class SystemPropertyHardwareSetting<T> extends HardwareSetting<T> {

    /**
     * Property key used for every read and write; getName() is never used as the key here.
     */
    private final String mProp;

    public SystemPropertyHardwareSetting(String prop, String name, Codec<T> codec, T default_, HardwareSetting.OnChangeListener<T> listener) {
        super(name, codec, default_, listener);
        mProp = prop;
    }

    /**
     * Unlike the SharedPreferences variant, these factories take boxed defaults, which are passed
     * straight through to the constructor.
     */
    public static SystemPropertyHardwareSetting<Boolean> createBooleanSetting(String prop, String name, Boolean default_, HardwareSetting.OnChangeListener<Boolean> listener) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.BOOLEAN, default_, listener);
    }

    public static SystemPropertyHardwareSetting<Double> createDoubleSetting(String prop, String name, Double default_, HardwareSetting.OnChangeListener<Double> listener) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.DOUBLE, default_, listener);
    }

    public static SystemPropertyHardwareSetting<Float> createFloatSetting(String prop, String name, Float default_, HardwareSetting.OnChangeListener<Float> listener) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.FLOAT, default_, listener);
    }

    public static SystemPropertyHardwareSetting<Integer> createIntegerSetting(String prop, String name, Integer default_, HardwareSetting.OnChangeListener<Integer> listener) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.INTEGER, default_, listener);
    }

    public static SystemPropertyHardwareSetting<Long> createLongSetting(String prop, String name, Long default_, HardwareSetting.OnChangeListener<Long> listener) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.LONG, default_, listener);
    }

    public static SystemPropertyHardwareSetting<String> createStringSetting(String prop, String name, String default_, HardwareSetting.OnChangeListener<String> listener) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.STRING, default_, listener);
    }

    @Override
    protected T readFromStorage(Context context) {
        final Codec<T> codec = getCodec();
        // The default is encoded before the lookup so that stored and default values share one
        // decode path.
        final String encodedDefault = codec.encode(getDefault());
        // The encoded default is the fallback argument, so for a LONG setting whose property is
        // unset, decode receives codec.encode(default).
        final String encodedValue = SysProperties.getString(mProp, encodedDefault);
        return codec.decode(encodedValue);
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // Written under mProp rather than getName(); the context argument is not used.
        SysProperties.setString(mProp, getCodec().encode(value));
    }

    /**
     * Listener-free factories build through the four-argument constructor, so no OnChangeListener
     * is registered.
     */
    public static SystemPropertyHardwareSetting<Boolean> createBooleanSetting(String prop, String name, Boolean default_) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.BOOLEAN, default_);
    }

    public static SystemPropertyHardwareSetting<Double> createDoubleSetting(String prop, String name, Double default_) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.DOUBLE, default_);
    }

    public static SystemPropertyHardwareSetting<Float> createFloatSetting(String prop, String name, Float default_) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.FLOAT, default_);
    }

    public static SystemPropertyHardwareSetting<Integer> createIntegerSetting(String prop, String name, Integer default_) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.INTEGER, default_);
    }

    public static SystemPropertyHardwareSetting<Long> createLongSetting(String prop, String name, Long default_) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.LONG, default_);
    }

    public static SystemPropertyHardwareSetting<String> createStringSetting(String prop, String name, String default_) {
        return new SystemPropertyHardwareSetting<>(prop, name, Codec.STRING, default_);
    }

    /**
     * Same as the listener constructor except that HardwareSetting receives no listener.
     */
    public SystemPropertyHardwareSetting(String prop, String name, Codec<T> codec, T default_) {
        super(name, codec, default_);
        mProp = prop;
    }
}
