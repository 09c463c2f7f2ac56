package com.norletor.commonframework.hardware.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * This class serves as both the hardware setting retrieval mechanism AND the content observer
 * for performing reloads when hardware settings change.
 * <p/>
 * In a Zero configuration for the hardware settings, the amount of access this class would require
 * to things like a context would be minimal, as it would cache and load everything from storage
 * when it needs to. However, it is exactly these types of operations that we wish to avoid when
 * using the hardware settings service.
 * <p/>
 * There is a balance between these two approaches, and the amount of access required to memory-caches
 * will be varied between products. The goal of this implementation is to determine one which can work
 * for the majority of situations in generic ways.
 * <p/>
 * Non-instant value implementation look up the setting from memory cache when {@link #getValue()}
 * is called. If the cached value has never been loaded or is older than the max age, it will be
 * reloaded from storage and the result stored in memory.
 * <p/>
 * Setting a value using {@link #setValue(Object)} is performed writing to storage when
 * (assuming we are registered with a context), forming an update query to the provider. Upon
 * successfully, we will assume that the query to update is successful. If we are not registered
 * with a context, the value will only be updated in memory and no update is sent to the provider;
 * the listener is still notified.
 * <p/>
 * Loading from storage is performed under these conditions:
 *
 * 1. Upon registration
 * 2. Upon a {@link android.database.ContentObserver#onChange(boolean)} notification.
 * 3. When {@link #getValue()} finds the cached value stale.
 * <p/>
 * Special methods FOR {@link #getInstantValue(android.content.Context)} and
 * {@link #setInstantValue(android.content.Context, Object)} have been provided
 * which accurately perform access against the content provider. These special methods only
 * interact with storage, and should only be used if change notifications
 * ({@link #register(android.content.Context)} has not been used.
 *
 * <pre>
 *     //create the setting
 *     HardwareSettingObserver<Boolean> setting = HardwareSettingObserver.createBooleanSettingObserver(getString(R.string.subline_hardware_settings_authority), getString(R.string.subline_hardware_settings_setting), false, UPDATE_LISTENER);
 *
 *     //set the value into the storage and retrieve it
 *
 *     void onClick(View view) {
 *         setting.setInstantValue(getApplicationContext(), true);
 *         assertTrue(setting.getInstantValue(getApplicationContext()));
 *     }
 *
 *     //setting a value after registration
 *
 *     void onResume() {
 *         setting.register(getApplicationContext())
 *     }
 *
 *     void onPause() {
 *         setting.unregister()
 *     }
 *
 *     void onClick(View view) {
 *         setting.setValue(true);
 *         assertTrue(setting.getInstantValue(getApplicationContext()));
 *     }
 * </pre>
 */
public class HardwareSettingObserver<T> extends ContentObserver{
    /**
     * No-op base class; override only onHardwareSettingChange.
     */
    public static class OnChangeListener<V> {
        public void onHardwareSettingChange(HardwareSettingObserver<V> setting, V value) { }
    }

    public static HardwareSettingObserver<Boolean> createBooleanSettingObserver(String authority, String field, boolean value, OnChangeListener<Boolean> observer) {
        return new HardwareSettingObserver<Boolean>(authority, field, Codec.BOOLEAN, observer)
                .withDefault(value);
    }

    public static HardwareSettingObserver<Boolean> createBooleanSettingObserver(String authority, String field, boolean value) {
        return createBooleanSettingObserver(authority, field, value, null);
    }

    public static HardwareSettingObserver<Double> createDoubleSettingObserver(String authority, String field, double value, OnChangeListener<Double> observer) {
        return new HardwareSettingObserver<Double>(authority, field, Codec.DOUBLE, observer)
                .withDefault(value);
    }

    public static HardwareSettingObserver<Double> createDoubleSettingObserver(String authority, String field, double value) {
        return createDoubleSettingObserver(authority, field, value, null);
    }

    public static HardwareSettingObserver<Float> createFloatSettingObserver(String authority, String field, float value, OnChangeListener<Float> observer) {
        return new HardwareSettingObserver<Float>(authority, field, Codec.FLOAT, observer)
                .withDefault(value);
    }

    public static HardwareSettingObserver<Float> createFloatSettingObserver(String authority, String field, float value) {
        return createFloatSettingObserver(authority, field, value, null);
    }

    public static HardwareSettingObserver<Integer> createIntegerSettingObserver(String authority, String field, int value, OnChangeListener<Integer> observer) {
        return new HardwareSettingObserver<Integer>(authority, field, Codec.INTEGER, observer)
                .withDefault(value);
    }

    public static HardwareSettingObserver<Integer> createIntegerSettingObserver(String authority, String field, int value) {
        return createIntegerSettingObserver(authority, field, value, null);
    }

    public static HardwareSettingObserver<Long> createLongSettingObserver(String authority, String field, long value, OnChangeListener<Long> observer) {
        return new HardwareSettingObserver<Long>(authority, field, Codec.LONG, observer)
                .withDefault(value);
    }

    public static HardwareSettingObserver<Long> createLongSettingObserver(String authority, String field, long value) {
        return createLongSettingObserver(authority, field, value, null);

    }

    public static HardwareSettingObserver<String> createStringSettingObserver(String authority, String field, String value, OnChangeListener<String> observer) {
        return new HardwareSettingObserver<String>(authority, field, Codec.STRING, observer)
                .withDefault(value);
    }

    /**
     * Same result as the other two-argument factories: no listener.
     */
    public static HardwareSettingObserver<String> createStringSettingObserver(String authority, String field, String value) {
        return new HardwareSettingObserver<String>(authority, field, Codec.STRING)
                .withDefault(value);
    }

    private final Codec<T> mCodec;
    private Context mContext = null;
    private T mDefault = null;
    private boolean mRegistered = false;

    private ContentResolver mResolver = null;
    private T mValue = null;
    /**
     * Long.MIN_VALUE, like any negative age, marks the cache as never loaded or stale, and forces
     * a reload.
     */
    private long mAge = Long.MIN_VALUE;
    /**
     * Zero or negative means a loaded value never expires by time.
     */
    private long mMaxAge = -1;

    private final Uri mUri;

    private OnChangeListener<T> mListener;

    public final LogWrapper Log = new LogWrapper();

    /**
     * Reloads the value when the {@link android.database.ContentObserver} reports a change
     * and notifies the listener.
     * <p/>
     * Upon receiving a change from the {@link android.database.ContentObserver} of a setting, we
     * know that we will need to reload from disk. This is different from instantaneous accessing
     * the value from disk.
     *
     * @param selfChange (not used)
     */
    @Override
    public void onChange(boolean selfChange) {
        // register also calls this to force the first load. The listener is then notified even if
        // the value has not changed.
        reload();
        //notify listener
        if (mListener != null) {
            Log.d("onChange: notify listener value: [%s]", mValue);
            mListener.onHardwareSettingChange(this, mValue);
        }
    }

    public HardwareSettingObserver(String authority, String field, Codec<T> codec) {
        // The field is appended as an already-encoded path. If it contains slashes it becomes
        // nested segments, and getField returns only the last one.
        this(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendEncodedPath(field).build(), codec, null);
    }

    public HardwareSettingObserver(String authority, String field, Codec<T> codec, OnChangeListener<T> listener) {
        this(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendEncodedPath(field).build(), codec, listener);
    }

    public HardwareSettingObserver(Uri uri, Codec<T> codec, OnChangeListener<T> listener) {
        // Change notifications are dispatched through a main-looper Handler, so onChange and the
        // listener run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        mUri = uri;
        mCodec = codec;
        mListener = listener;
    }

    public HardwareSettingObserver(Uri uri, Codec<T> codec) {
        this(uri, codec, null);
    }

    /**
     * Declines notifications caused by this observer's own changes.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    public long getAge() {
        return getAge(System.currentTimeMillis());
    }

    /**
     * Milliseconds since the last successful load or write, or -1 if there is none. Example:
     * loaded at 1000, timestamp 1500 gives 500.
     */
    public long getAge(long timestamp) {
        if (mAge < 0) {
            return -1;
        }
        else {
            return timestamp - mAge;
        }
    }

    public String getAuthority() { return mUri.getAuthority(); }

    public T getDefault() {
        return mDefault;
    }

    public String getField() {
        return mUri.getLastPathSegment();
    }

    /**
     * Requires a context.
     * If a value is read from the provider, it is decoded, cached and its age is set.
     * If no value is read, the age is reset; an existing cached value is preserved,
     * otherwise the default value is cached.
     */
    public T getInstantValue(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String value;
        // Uses the given context's resolver, not the registered one, so this works without
        // register.
        if (resolver != null) {
            value = reload(resolver);
        }
        else {
            Log.w("getInstantValue: no content resolver from context");
            value = null;
        }
        // The age is reset before the read, so a failed read leaves the cache stale and the next
        // getValue queries again.
        mAge = Long.MIN_VALUE;
        if (value != null) {
            mValue = mCodec.decode(value);
            mAge = System.currentTimeMillis();
            Log.d("reload: string [%s] decoded to value: [%s]", value, mValue);
        }
        else {
            if (mValue == null) {
                Log.d("reload: no data to decode, using default: [%s]", mDefault);
                mValue = mDefault;
            }
            else {
                Log.d("reload: no data to decode, using existing value: [%s]", mValue);
            }
        }
        return mValue;
    }

    /**
     * All path segments except the last, re-encoded and joined with '/' after a leading '/'.
     * Example: "/a/b/c" gives "/a/b"; a single segment gives "/".
     */
    public String getNamespace() {
        List<String> segments = mUri.getPathSegments();
        StringBuilder namespace = new StringBuilder();
        namespace.append('/');
        for (int i=0,size=segments.size()-1;i<size;++i) {
            if (i > 0) {
                namespace.append('/');
            }
            namespace.append(Uri.encode(segments.get(i)));
        }
        return namespace.toString();
    }

    public String getPath() { return mUri.getPath(); }

    public Uri getUri() { return mUri; }

    public T getValue() {
        reloadIfNecessary();
        return mValue;
    }

    public T getValueWithoutReload() {
        return mValue;
    }

    /**
     * True after register even if no content observer was attached because no listener was set.
     * mRegistered tracks the observer separately.
     */
    public boolean isRegistered() {
        return mResolver != null;
    }

    public boolean isReloadNecessary() {
        return isReloadNecessary(System.currentTimeMillis());
    }

    /**
     * Example: mAge 1000, mMaxAge 500, timestamp 1500 gives 500 >= 500, so a reload is needed.
     */
    public boolean isReloadNecessary(long timestamp) {
        if (mAge < 0) {
            return true;
        }
        else if (mMaxAge > 0) {
            return (timestamp - mAge) >= mMaxAge;
        }
        else {
            return false;
        }
    }

    /**
     * This class will register a listener on the URI for any changes.
     *
     * If the URI is a URI with a parameter,
     * and the actual URI registered is more abstract, more changes may be notified.
     *
     * @param context context whose content resolver is used
     */
    public HardwareSettingObserver<T> register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null context provided");
        }
        // Compared by identity. Registering again with the same context does nothing; a different
        // context requires unregister first.
        if (mContext == context) {
            Log.d("register: already registered to same context");
            //noop
            return this;
        }
        if (mContext != null) {
            throw new IllegalStateException("register: already registered with another context, unregister from it first");
        }
        Log.d("register: will register with new context");
        mContext = context;
        mResolver = context.getContentResolver();
        // The observer is attached only if a listener exists at this point. A listener added later
        // through withChangeListener gets no provider notifications until re-registration.
        if (mListener != null) {
            mResolver.registerContentObserver(mUri, false, this);
            mRegistered = true;
            Log.d("register: registered content observer");
        }
        else {
            Log.d("register: not registering content observer for change notifications because no listener set");
        }
        //force a reload
        onChange(false);
        return this;
    }

    /*
        Caches the value, writes it to the provider and notifies the listener.
     */
    private void update(ContentResolver resolver, T value) {
        // The cache and age are updated before the provider write, so the listener and getValue
        // see the new value whatever the update returns.
        mValue = value;
        mAge = System.currentTimeMillis();
        String encodedField = getField();
        String encodedValue = mCodec.encode(value);
        Log.d("setValue: name: [%s], encoded: [%s]", encodedField, encodedValue);
        ContentValues values = new ContentValues();
        // Keyed by the last path segment; HardwareSettingProvider.update reads the value back with
        // the same key.
        values.put(encodedField, encodedValue);
        resolver.update(mUri, values, null, null);
        //notify listener
        if (mListener != null) {
            Log.d("setValue: notify listener value: [%s]", value);
            mListener.onHardwareSettingChange(this, value);
        }
    }

    /*
        Queries the provider and returns the raw value, or null if none is available.
     */
    private String reload(ContentResolver resolver) {
        String value = null;
        Log.d("reload: querying: " + mUri);
        // Only the "value" column of the first row is used. The result is null when there is no
        // cursor, no row, no such column, or a null cell.
        Cursor cursor = resolver.query(mUri, new String[]{"name", "value"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnValue = cursor.getColumnIndex("value");
                    if (columnValue >= 0) {
                        value = cursor.getString(columnValue);
                        if (value == null) {
                            Log.w("reload: column [value] at index [%d] returned null", columnValue);
                        }
                        else {
                            Log.d("reload: column [value] at index [%d] returned [%s]", columnValue, value);
                        }
                    }
                    else {
                        Log.e("reload: no column [value] defined for %s", mUri);
                    }
                }
                else {
                    Log.w("reload: cursor returned no results for %s", mUri);
                }
            }
            finally {
                // Closed in finally so the cursor is released even if reading a column throws.
                cursor.close();
            }
        }
        else {
            Log.w("reload: no cursor returned for %s", mUri);
        }
        return value;
    }

    /**
     * Queries the provider for the latest version of the value through the registered resolver.
     *
     * DOES NOT notify the listener.
     */
    public HardwareSettingObserver<T> reload() {
        String value;
        if (mResolver != null) {
            value = reload(mResolver);
        }
        else {
            Log.w("reload: not registered: %s", mUri);
            value = null;
        }
        // Reset first so a failed or unregistered read leaves the cache stale.
        mAge = Long.MIN_VALUE;
        if (value != null) {
            mValue = mCodec.decode(value);
            mAge = System.currentTimeMillis();
            Log.d("reload: string [%s] decoded to value: [%s]", value, mValue);
        }
        else {
            // The default is used only when nothing is cached; a cached value survives failed
            // reads.
            if (mValue == null) {
                Log.d("reload: no data to decode, using default: [%s]", mDefault);
                mValue = mDefault;
            }
            else {
                Log.d("reload: no data to decode, using existing value: [%s]", mValue);
            }
        }
        return this;
    }

    /**
     * Reloads the value if it has never been loaded or is older than the max age.
     */
    public HardwareSettingObserver<T> reloadIfNecessary() {
        if (isReloadNecessary()) {
            reload();
        }
        return this;
    }

    /*
        Caches the value and writes it to the provider through the given context.
     */
    public void setInstantValue(Context context, T value) {
        // Skips the equality check in setValue, so it always writes and notifies. The context must
        // be non-null.
        Log.d("setInstantValue: new value: [%s]", value);
        mValue = value;
        mAge = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        update(resolver, value);
    }

    /**
     * Updates the cached value and, when registered, writes it to the provider.
     * <p/>
     * If there is no content resolver, the value will only be kept in-memory.
     * The listener is notified in both cases.
     * <p/>
     * If setting to the same value that exists in memory, the setting will be ignored and no
     * write against the provider will be performed.
     *
     * @param value new value
     */
    public void setValue(T value) {
        // Equality is checked against the cache only, so a provider value changed elsewhere but
        // not yet reloaded can cause a skipped write.
        if (mValue != null && mValue.equals(value)) {
            Log.d("setValue: value is already: [%s]", value);
        }
        else {
            Log.d("setValue: new value: [%s]", value);
            if (mResolver != null) {
                update(mResolver, value);
            }
            else {
                // Not registered: the value is kept only in memory and the listener is still
                // notified. getValue keeps this value when the reload finds no resolver.
                Log.w("setValue: not registered for %s", mUri);
                //store
                mValue = value;
                mAge = System.currentTimeMillis();
                //notify listener
                if (mListener != null) {
                    Log.d("setValue: notify listener value: [%s]", value);
                    mListener.onHardwareSettingChange(this, value);
                }
            }
        }
    }

    /**
     * Clearing mContext allows a later register with a different context. The cached value and age
     * are kept.
     */
    public HardwareSettingObserver<T> unregister() {
        if (mContext != null) {
            Log.d("unregister: will unregister from context");
            if (mRegistered && mResolver != null) {
                mResolver.unregisterContentObserver(this);
                mRegistered = false;
                Log.d("unregister: unregistered content observer from change notifications");
            }
            else {
                Log.d("unregister: did not previous register for change notifications");
            }
            mResolver = null;
            mContext = null;
        }
        else {
            Log.d("unregister: not registered");
        }
        return this;
    }

    /**
     * Set listener. Must be set prior to registration for change notifications
     *
     * @param listener listener to be set
     */
    public HardwareSettingObserver<T> withChangeListener(OnChangeListener<T> listener) {
        mListener = listener;
        return this;
    }

    public HardwareSettingObserver<T> withDefault(T value) {
        mDefault = value;
        return this;
    }

    public HardwareSettingObserver<T> withLogPrefix(String logPrefix) {
        Log.withPrefix(logPrefix);
        return this;
    }

    public HardwareSettingObserver<T> withLogTag(String logTag) {
        Log.withTag(logTag);
        return this;
    }

    /**
     * Milliseconds; zero or negative disables expiry.
     */
    public HardwareSettingObserver<T> withMaxAge(long maxAge) {
        mMaxAge = maxAge;
        return this;
    }

    public HardwareSettingObserver<T> withMinLogLevel(int logLevel) {
        Log.withMinLogLevel(logLevel);
        return this;
    }
}
