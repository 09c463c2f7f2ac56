package com.norletor.commonframework.hardware.settings;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Class used to enable logging that can be enabled/disabled at runtime.
 */
public class LogWrapper {

    /**
     * Remembers if a 'chatty' log message [e.g. debug()] has already been logged.
     */
    private HashMap<Integer, Boolean> mChatty = new HashMap<Integer, Boolean>();

    /**
     * TAG and PREFIX are mutable despite their constant-style names. withTag and withPrefix
     * replace them, so later messages change tag or prefix.
     */
    private String TAG = "HardwareSetting";
    /**
     * Prefix added to all log messages logged by this class.
     */
    private String PREFIX = "";
    /**
     * Minimum logging level used to filter out messages
     */
    private int mMinLogLevel = Log.INFO;

    /**
     * Remove all chatty messages collected so far
     */
    public void clearChatty() {
        mChatty.clear();
    }

    /**
     * Log a message at DEBUG level, only once.
     * @param key each chatty log message must have a unique integer key
     * @param msg message to log
     * @param args substitutions for string formatting
     */
    public void d(int key, String msg, Object... args) {
        // The key is recorded only when DEBUG passes the level check. A message dropped by the
        // level can still be logged once the level is lowered.
        if (mMinLogLevel <= Log.DEBUG) {
            Boolean chatty = mChatty.get(key);
            if (chatty == null || !chatty) {
                // Formatting runs only when arguments are given, so a message containing '%' with
                // no arguments is logged verbatim instead of going through String.format.
                // Locale.ROOT keeps numbers independent of the device locale.
                if (args.length > 0) {
                    msg = String.format(Locale.ROOT, msg, args);
                }
                Log.d(TAG, PREFIX + msg);
                // After the first output, the same key stays silent until clearChatty(key) or
                // clearChatty() removes it.
                mChatty.put(key, true);
            }
        }
    }

    public void e(String msg, Object... args) {
        if (mMinLogLevel <= Log.ERROR) {
            if (args.length > 0) {
                msg = String.format(Locale.ROOT, msg, args);
            }
            Log.e(TAG, PREFIX + msg);
        }
    }

    public java.lang.String getPrefix() {
        return PREFIX;
    }

    public int getMinLogLevel() {
        return mMinLogLevel;
    }

    public void i(String msg, Object... args) {
        if (mMinLogLevel <= Log.INFO) {
            if (args.length > 0) {
                msg = String.format(Locale.ROOT, msg, args);
            }
            Log.i(TAG, PREFIX + msg);
        }
    }

    public String getTag() {
        return TAG;
    }

    public void v(String msg, Object... args) {
        if (mMinLogLevel <= Log.VERBOSE) {
            if (args.length > 0) {
                msg = String.format(Locale.ROOT, msg, args);
            }
            Log.v(TAG, PREFIX + msg);
        }
    }

    public void w(String msg, Object... args) {
        if (mMinLogLevel <= Log.WARN) {
            if (args.length > 0) {
                msg = String.format(Locale.ROOT, msg, args);
            }
            Log.w(TAG, PREFIX + msg);
        }
    }

    /**
     * The level is an android.util.Log priority compared with <=. VERBOSE lets everything through,
     * and the default INFO drops debug and verbose messages.
     */
    public LogWrapper withMinLogLevel(int level) {
        mMinLogLevel = level;
        return this;
    }

    public LogWrapper withPrefix(java.lang.String prefix) {
        PREFIX = prefix;
        return this;
    }

    public LogWrapper withTag(String tag) {
        TAG = tag;
        return this;
    }

    /**
     * Remove a chatty message from the collection, meaning it could be logged again.
     * @param key each chatty log message must have a unique integer key
     */
    public void clearChatty(int key) {
        mChatty.remove(key);
    }

    public void e(Throwable t, String msg, Object... args) {
        if (mMinLogLevel <= Log.ERROR) {
            if (args.length > 0) {
                msg = String.format(Locale.ROOT, msg, args);
            }
            // The throwable goes to Log.e so its stack trace is appended to the message.
            Log.e(TAG, PREFIX + msg, t);
        }
    }

    public void d(String msg, Object... args) {
        if (mMinLogLevel <= Log.DEBUG) {
            if (args.length > 0) {
                msg = String.format(Locale.ROOT, msg, args);
            }
            Log.d(TAG, PREFIX + msg);
        }
    }
}
