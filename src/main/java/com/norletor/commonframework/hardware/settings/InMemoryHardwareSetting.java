/*
 * Implements HardwareSetting with a field of the same object as its storage, so values last only
 * as long as that object. The static factories pair each Java type with its matching Codec
 * constant. Storage starts at the default value, so reads before any write return the default. The
 * Context arguments are ignored.
 */
package com.norletor.commonframework.hardware.settings;

import android.content.Context;

public class InMemoryHardwareSetting<T> extends HardwareSetting<T> {
    /**
     * Primitive arguments are autoboxed, so only the String factories can produce a null default.
     */
    public static InMemoryHardwareSetting<Boolean> createBooleanSetting(String name, boolean value, OnChangeListener<Boolean> listener) {
        return new InMemoryHardwareSetting<Boolean>(name, Codec.BOOLEAN, value, listener);
    }

    public static InMemoryHardwareSetting<Boolean> createBooleanSetting(String name, boolean value) {
        return new InMemoryHardwareSetting<Boolean>(name, Codec.BOOLEAN, value);
    }

    public static InMemoryHardwareSetting<Double> createDoubleSetting(String name, double value, OnChangeListener<Double> listener) {
        return new InMemoryHardwareSetting<Double>(name, Codec.DOUBLE, value, listener);
    }

    public static InMemoryHardwareSetting<Double> createDoubleSetting(String name, double value) {
        return new InMemoryHardwareSetting<Double>(name, Codec.DOUBLE, value);
    }

    public static InMemoryHardwareSetting<Float> createFloatSetting(String name, float value, OnChangeListener<Float> listener) {
        return new InMemoryHardwareSetting<Float>(name, Codec.FLOAT, value, listener);
    }

    public static InMemoryHardwareSetting<Float> createFloatSetting(String name, float value) {
        return new InMemoryHardwareSetting<Float>(name, Codec.FLOAT, value);
    }

    public static InMemoryHardwareSetting<Integer> createIntegerSetting(String name, int value, OnChangeListener<Integer> listener) {
        return new InMemoryHardwareSetting<Integer>(name, Codec.INTEGER, value, listener);
    }

    public static InMemoryHardwareSetting<Integer> createIntegerSetting(String name, int value) {
        return new InMemoryHardwareSetting<Integer>(name, Codec.INTEGER, value);
    }

    public static InMemoryHardwareSetting<Long> createLongSetting(String name, long value, OnChangeListener<Long> listener) {
        return new InMemoryHardwareSetting<Long>(name, Codec.LONG, value, listener);
    }

    public static InMemoryHardwareSetting<Long> createLongSetting(String name, long value) {
        return new InMemoryHardwareSetting<Long>(name, Codec.LONG, value);
    }

    public static InMemoryHardwareSetting<String> createStringSetting(String name, String value, OnChangeListener<String> listener) {
        return new InMemoryHardwareSetting<String>(name, Codec.STRING, value, listener);
    }

    public static InMemoryHardwareSetting<String> createStringSetting(String name, String value) {
        return new InMemoryHardwareSetting<String>(name, Codec.STRING, value);
    }

    /**
     * This field acts as the storage. For example, createIntegerSetting("volume", 5) reads 5 until
     * setValue writes another value.
     */
    private T mInMemoryValue;

    protected InMemoryHardwareSetting(String name, Codec<T> codec, T defaultValue, OnChangeListener<T> listener) {
        super(name, codec, defaultValue, listener);
        // Without this, the first getValue would cache null instead of the default, because
        // readFromStorage here never throws.
        mInMemoryValue = defaultValue;
    }

    protected InMemoryHardwareSetting(String name, Codec<T> codec, T defaultValue) {
        super(name, codec, defaultValue);
        mInMemoryValue = defaultValue;
    }

    @Override
    protected T readFromStorage(Context context) {
        // This never throws, so the base class marks the setting loaded on the first getValue.
        return mInMemoryValue;
    }

    @Override
    protected void writeToStorage(Context context, T value) {
        // The base class has already cached the value before calling this, so the cached value and
        // this field stay equal.
        mInMemoryValue = value;
    }
}
