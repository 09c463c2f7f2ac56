/*
 * Holds one named, typed setting and lazily caches its value from subclass storage. getValue reads
 * storage once and keeps the result. setValue writes through to storage and tells the single
 * listener. Subclasses supply only readFromStorage and writeToStorage.
 */
package com.norletor.commonframework.hardware.settings;

import android.content.Context;

public abstract class HardwareSetting<T> {
    /**
     * This is a class with an empty method, so callers subclass it and override only the callback.
     */
    public static class OnChangeListener<V> {
        public void onHardwareSettingChange(HardwareSetting<V> setting, V value) { }
    }

    private final Codec<T> mCodec;
    private final T mDefault;
    private final String mName;

    /**
     * mLoaded stays false if readFromStorage throws, so the next getValue tries the read again.
     */
    private boolean mLoaded = false;

    private T mValue = null;

    OnChangeListener<T> mListener;

    protected HardwareSetting(String name, Codec<T> codec, T defaultValue, OnChangeListener<T> listener) {
        mName = name;
        mCodec = codec;
        mDefault = defaultValue;
        mListener = listener;
    }

    protected HardwareSetting(String name, Codec<T> codec, T defaultValue){
        this(name, codec, defaultValue, null);
    }

    protected T getCachedValue() {
        return mValue;
    }

    public Codec<T> getCodec() {
        return mCodec;
    }

    public T getDefault() {
        return mDefault;
    }

    public String getName() {
        return mName;
    }

    public T getValue(Context context) {
        if (!mLoaded) {
            try {
                mValue = readFromStorage(context);
                mLoaded = true;
            }
            catch (Exception e) {
                // On failure the default is returned but mLoaded is not set, so a later call can
                // still pick up real storage.
                mValue = mDefault;
            }
        }
        return mValue;
    }

    public void setValue(Context context, T value) {
        // An equal value skips both the write and the listener. While nothing is cached (null),
        // every call writes. mLoaded is left unchanged, so a later first getValue re-reads
        // storage.
        if (mValue == null || !mValue.equals(value)) {
            mValue = value;
            writeToStorage(context, value);
            if (mListener != null) {
                mListener.onHardwareSettingChange(this, value);
            }
        }
    }

    protected abstract T readFromStorage(Context context);

    protected abstract void writeToStorage(Context context, T value);

    /**
     * This replaces any earlier listener, because only one is kept.
     */
    public HardwareSetting<T> withListener(OnChangeListener<T> listener) {
        mListener = listener;
        return this;
    }
}
