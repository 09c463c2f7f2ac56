/*
 * Stores one typed setting as a string entry in a named, app-private SharedPreferences file. The
 * static factories pick the Codec that matches the value type and call one of the two
 * constructors, which differ only in whether an OnChangeListener is passed on to HardwareSetting.
 * readFromStorage and writeToStorage both open the file through getSharedPreferences and use
 * getName() as the entry key. Every value goes through getCodec().encode on the way in and
 * getCodec().decode on the way out.
 */
package com.norletor.commonframework.hardware.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * HardwareSetting back end to store a setting in a SharedPreference file
 *
 * @param <T> must be of a supported data Type, see HardwareSetting class;
 */
public class SharedPreferenceHardwareSetting<T> extends HardwareSetting<T> {

    /**
     * Name of the SharedPreferences file; settings built with the same file name share one file
     * and are told apart by their setting name.
     */
    private final String mPreference;

    public SharedPreferenceHardwareSetting(String preference, String name, Codec<T> codec, T default_, OnChangeListener<T> listener) {
        super(name, codec, default_, listener);
        mPreference = preference;
    }

    /**
     * The primitive default is boxed before it reaches the generic constructor, and the Codec
     * constant is chosen to match T.
     */
    public static SharedPreferenceHardwareSetting<Boolean> createBooleanSetting(String preference, String name, boolean default_, OnChangeListener<Boolean> listener) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.BOOLEAN, default_, listener);
    }

    public static SharedPreferenceHardwareSetting<Double> createDoubleSetting(String preference, String name, double default_, OnChangeListener<Double> listener) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.DOUBLE, default_, listener);
    }

    public static SharedPreferenceHardwareSetting<Float> createFloatSetting(String preference, String name, float default_, OnChangeListener<Float> listener) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.FLOAT, default_, listener);
    }

    public static SharedPreferenceHardwareSetting<Integer> createIntegerSetting(String preference, String name, int default_, OnChangeListener<Integer> listener) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.INTEGER, default_, listener);
    }

    public static SharedPreferenceHardwareSetting<Long> createLongSetting(String preference, String name, long default_, OnChangeListener<Long> listener) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.LONG, default_, listener);
    }

    public static SharedPreferenceHardwareSetting<String> createStringSetting(String preference, String name, String default_, OnChangeListener<String> listener) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.STRING, default_, listener);
    }

    /**
     * The file is looked up again on each read and write rather than kept in a field, so the
     * setting holds no Context of its own; MODE_PRIVATE limits access to the calling app.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(mPreference, Context.MODE_PRIVATE);
    }

    @Override
    protected T readFromStorage(Context context) {
        final Codec<T> codec = getCodec();
        // The default is encoded first so that a missing entry and a stored entry take the same
        // decode path; for an INTEGER setting with default 5 and no entry, getString returns
        // codec.encode(5) and decode turns it back into 5.
        final String encodedDefault = codec.encode(getDefault());
        final SharedPreferences prefs = getSharedPreferences(context);
        // getString throws ClassCastException if other code stored an entry under this name with a
        // non-String type.
        final String valueString = prefs.getString(getName(), encodedDefault);
        return codec.decode(valueString);
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // Always stored with putString, whatever T is; commit writes the change before it returns,
        // unlike apply.
        getSharedPreferences(context).edit().putString(getName(), getCodec().encode(value)).commit();
    }

    /**
     * The listener-free factories mirror the ones above but build through the four-argument
     * constructor, so no OnChangeListener is registered.
     */
    public static SharedPreferenceHardwareSetting<Boolean> createBooleanSetting(String preference, String name, boolean default_) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.BOOLEAN, default_);
    }

    public static SharedPreferenceHardwareSetting<Double> createDoubleSetting(String preference, String name, double default_) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.DOUBLE, default_);
    }

    public static SharedPreferenceHardwareSetting<Float> createFloatSetting(String preference, String name, float default_) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.FLOAT, default_);
    }

    public static SharedPreferenceHardwareSetting<Integer> createIntegerSetting(String preference, String name, int default_) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.INTEGER, default_);
    }

    public static SharedPreferenceHardwareSetting<Long> createLongSetting(String preference, String name, long default_) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.LONG, default_);
    }

    public static SharedPreferenceHardwareSetting<String> createStringSetting(String preference, String name, String default_) {
        return new SharedPreferenceHardwareSetting<>(preference, name, Codec.STRING, default_);
    }

    /**
     * Same as the listener constructor except that HardwareSetting receives no listener.
     */
    public SharedPreferenceHardwareSetting(String preference, String name, Codec<T> codec, T default_) {
        super(name, codec, default_);
        mPreference = preference;
    }
}
