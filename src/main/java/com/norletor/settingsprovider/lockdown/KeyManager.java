/*
 * Tracks lockdown keys stored as ".key" files in one storage directory and keeps, per key name,
 * the file name and a SHA-512 hash of the key secret followed by the device serial. initFromPath
 * must run first: it sets the directory, empties the map and loads every matching file, skipping
 * unreadable files and later duplicates of a name. createKey reserves a fresh file name, generates
 * a random key, writes it and records its hash, and deletes the reserved file if any step fails.
 * removeKey deletes the file before dropping the entry. getKeyHash hands out the hash as Base64,
 * and validate compares a Base64 hash against the stored one.
 */
package com.norletor.settingsprovider.lockdown;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class KeyManager {
    private static final String TAG = "Lockdown:KeyManager";

    /**
     * Matching on the ".key" suffix is case-sensitive, so "a.KEY" is not loaded.
     */
    private final FilenameFilter keyFilter = new KeyFileFilter();
    private final String serial;
    /**
     * Null until initFromPath sets it; every file name is resolved against this directory.
     */
    private String storageDir;
    /**
     * One entry per key name; the hash is computed once when the key is loaded or created.
     */
    private final Map<String, KeyEntry> keys = new HashMap<>();

    private static class KeyEntry {
        final byte[] hash;
        final String keyName;
        final String fileName;

        KeyEntry(String fileName, String keyName, byte[] hash) {
            this.fileName = fileName;
            this.keyName = keyName;
            this.hash = hash;
        }
    }

    private static class KeyFileFilter implements FilenameFilter {
        public boolean accept(File dir, String fileName) {
            return fileName.endsWith(".key");
        }
    }

    public KeyManager(String serial) {
        this.serial = serial;
    }

    // The stored hash is SHA-512 over the key secret followed by the device serial.
    private void storeKey(String fileName, LockdownKey lockdownKey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(lockdownKey.getSecret());
        digest.update(this.serial.getBytes("UTF-8"));
        // put replaces any entry with the same name, so callers check hasKey or isKeyNameAvailable
        // before storing.
        this.keys.put(lockdownKey.getName(), new KeyEntry(fileName, lockdownKey.getName(), digest.digest()));
    }

    /**
     * Builds the prefix, a timestamp to the second, a random number of at least three digits and
     * ".key". createNewFile creates the file only if it is absent, so the loop retries on a clash
     * and the empty file reserves the name until writeKeyFile fills it; an IOException from
     * createNewFile ends the loop and propagates.
     */
    private String generateKeyFileName() throws IOException {
        Random random = new Random();
        DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        String fileName;
        do {
            fileName = String.format(Locale.getDefault(), "%s%s%03d%s", "Lockdown-Settings_", dateFormat.format(new Date()),
                    Integer.valueOf(random.nextInt() % 1000), ".key");
        } while (!new File(this.storageDir, fileName).createNewFile());
        return fileName;
    }

    private boolean deleteKeyFile(String fileName) {
        try {
            File file = new File(this.storageDir, fileName);
            // A file that is already gone counts as deleted, so removing an entry whose file
            // vanished still succeeds.
            return !file.exists() || file.delete();
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to delete key file: " + fileName, e);
            return false;
        }
    }

    /**
     * The entry is recorded only after the file is written, so a failed write leaves the map
     * unchanged and createKey deletes the reserved file.
     */
    private boolean saveNewKey(String fileName, String keyName) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            LockdownKey key = LockdownKey.create(keyName);
            if (writeKeyFile(fileName, key)) {
                storeKey(fileName, key);
                return true;
            }
            return false;
        } catch (LockdownKey.InvalidKeyException e) {
            Log.e(TAG, "Invalid key name: " + fileName + ": ", e);
            return false;
        }
    }

    private boolean loadKeyFile(String fileName) {
        Log.d(TAG, "loadKey(): " + fileName);
        try {
            // The file constructor throws on a bad header, an invalid name or a wrong size; the
            // catch-all below turns any of these into false so initFromPath goes on to the next
            // file.
            LockdownKey lockdownKey = new LockdownKey(new File(this.storageDir, fileName));
            // The first file loaded with a given name wins, in whatever order File.list returned
            // the names.
            if (!hasKey(lockdownKey.getName())) {
                storeKey(fileName, lockdownKey);
                return true;
            }
            Log.w(TAG, "Ignore duplicate key name: " + lockdownKey.getName());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Failed to load key from file " + fileName + ": ", e);
            return false;
        }
    }

    private boolean writeKeyFile(String fileName, LockdownKey lockdownKey) {
        Log.d(TAG, "saveKey(): " + fileName);
        try {
            // On an IOException save deletes the partly written file itself. SyncFailedException
            // is an IOException, so it must be caught before the general handler.
            lockdownKey.save(new File(this.storageDir, fileName));
            return true;
        } catch (SyncFailedException e) {
            Log.w(TAG, "Failed to flush key: " + lockdownKey.getName());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Failed to save key: " + lockdownKey.getName(), e);
            return false;
        }
    }

    public boolean createKey(String keyName) {
        Log.d(TAG, "createKey(): " + keyName);
        // Rejects invalid names as well as names already loaded from the directory.
        if (!isKeyNameAvailable(keyName)) {
            Log.w(TAG, "Can't create key: " + keyName);
            return false;
        }
        String fileName = null;
        try {
            fileName = generateKeyFileName();
            if (saveNewKey(fileName, keyName)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to create key: " + keyName, e);
        }
        // A non-null name means the empty reserved file exists, so it is removed to leave no empty
        // or partial key file behind.
        if (fileName != null) {
            deleteKeyFile(fileName);
        }
        return false;
    }

    public String getKeyHash(String keyName) {
        Log.d(TAG, "getKeyHash(): " + keyName);
        KeyEntry keyEntry = this.keys.get(keyName);
        if (keyEntry == null) {
            Log.w(TAG, "Invalid key name. Can't validate: " + keyName);
            return null;
        }
        // DEFAULT encoding wraps lines and ends with a newline; validate decodes with the same
        // flag.
        return Base64.encodeToString(keyEntry.hash, Base64.DEFAULT);
    }

    public List<String> getKeys() {
        Log.d(TAG, "getKeys():");
        // A copy, so callers cannot change the map through the returned list.
        List<String> keyNames = new ArrayList<>(this.keys.keySet());
        for (String keyName : keyNames) {
            Log.d(TAG, keyName);
        }
        return keyNames;
    }

    public boolean initFromPath(String path) {
        Log.d(TAG, "initFromPath(): " + path);
        try {
            // Cleared before listing, so a failed listing leaves no keys from an earlier
            // directory.
            this.keys.clear();
            this.storageDir = path;
            String[] fileNames = new File(path).list(this.keyFilter);
            // File.list returns null when the path is not a readable directory. Success here means
            // only that the listing worked; files that failed to load are just skipped.
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    loadKeyFile(fileName);
                }
                return true;
            }
            Log.e(TAG, "Failed to read keys list in storage path: " + path);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Failed to load keys: ", e);
            return false;
        }
    }

    public boolean hasKey(String keyName) {
        return this.keys.containsKey(keyName);
    }

    public boolean isKeyNameAvailable(String keyName) {
        if (!LockdownKey.isValidName(keyName)) {
            return false;
        }
        if (!this.keys.containsKey(keyName)) {
            return true;
        }
        Log.d(TAG, "Duplicate key name: " + keyName);
        return false;
    }

    public boolean removeKey(String keyName) {
        Log.d(TAG, "removeKey(): " + keyName);
        KeyEntry keyEntry = this.keys.get(keyName);
        if (keyEntry == null) {
            Log.w(TAG, "Invalid key name. Can't remove key: " + keyName);
            return false;
        } else if (!deleteKeyFile(keyEntry.fileName)) {
            return false;
        } else {
            this.keys.remove(keyName);
            return true;
        }
    }

    public boolean validate(String keyName, String keyHash) {
        Log.d(TAG, "validate(): " + keyName);
        KeyEntry keyEntry = this.keys.get(keyName);
        if (keyEntry == null) {
            Log.w(TAG, "Invalid key name. Can't validate: " + keyName);
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which counts as a
            // failed match.
            return MessageDigest.isEqual(Base64.decode(keyHash, Base64.DEFAULT), keyEntry.hash);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid key hash", e);
            return false;
        }
    }
}
