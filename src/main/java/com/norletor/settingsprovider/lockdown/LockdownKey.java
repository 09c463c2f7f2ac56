/*
 * Holds a named 1024-byte secret, either filled from SecureRandom by create or read from a file,
 * and writes it back with save. Names must be 1 to 32 characters with no leading or trailing
 * whitespace, and both creation and loading enforce this. load and save use the same layout: a
 * fixed int header, the name in DataOutput's modified UTF-8, then the raw secret.
 */
package com.norletor.settingsprovider.lockdown;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class LockdownKey {
    /**
     * Always 1024 bytes; load fills it completely, so a file must carry exactly this many bytes
     * after the name.
     */
    private final byte[] secret = new byte[1024];
    private String name;

    /**
     * Close errors are dropped so that, in load's finally block, they cannot hide the exception
     * that caused the exit.
     */
    private static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Exception e) {
            }
        }
    }

    public static LockdownKey create(String name) throws InvalidKeyException {
        return new LockdownKey(name);
    }

    public static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        int length = name.length();
        // Length counts UTF-16 chars; " a" fails the trim check, while "a b" passes.
        return length >= 1 && length <= 32 && name.equals(name.trim());
    }

    private LockdownKey(String name) throws InvalidKeyException {
        if (isValidName(name)) {
            this.name = name;
            new SecureRandom().nextBytes(this.secret);
            return;
        }
        throw new InvalidKeyException("Invalid key name: " + name);
    }

    /**
     * Returns the internal array itself, which KeyManager feeds straight into the digest.
     */
    public byte[] getSecret() {
        return this.secret;
    }

    public String getName() {
        return this.name;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LockdownKey)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        LockdownKey lockdownKey = (LockdownKey) obj;
        return this.name.equals(lockdownKey.name) && Arrays.equals(this.secret, lockdownKey.secret);
    }

    // File layout: int header, UTF key name, then exactly the secret bytes.
    public void load(File file) throws InvalidKeyException, IOException {
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
        try {
            // readInt throws EOFException on a file shorter than four bytes; a different header is
            // rejected.
            if (dataInputStream.readInt() == 1262836017) {
                String keyName = dataInputStream.readUTF();
                if (isValidName(keyName)) {
                    this.name = keyName;
                    // readFully throws EOFException if fewer than 1024 bytes follow the name.
                    dataInputStream.readFully(this.secret);
                    // Any extra byte rejects the file, so a valid file is 4 + 2 + name bytes +
                    // 1024 bytes long.
                    if (dataInputStream.read() != -1) {
                        throw new InvalidKeyException("Key file too big. Skip key file: " + file);
                    }
                    return;
                }
                throw new InvalidKeyException("Invalid key file: " + file + " name: " + keyName);
            }
            throw new InvalidKeyException("No correct header. Skip key file: " + file);
        } finally {
            closeQuietly(dataInputStream);
        }
    }

    public void save(File file) throws IOException {
        DataOutputStream dataOutputStream = null;
        try {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                dataOutputStream = new DataOutputStream(fileOutputStream);
                // The header and order must match what load reads.
                dataOutputStream.writeInt(1262836017);
                dataOutputStream.writeUTF(this.name);
                dataOutputStream.write(this.secret);
                dataOutputStream.flush();
                // Forces the data to storage before returning; a SyncFailedException reaches
                // writeKeyFile, which reports it as a flush failure.
                fileOutputStream.getFD().sync();
            } catch (IOException e) {
                // Remove the partly written key file
                file.delete();
                throw e;
            }
        } catch (Throwable th) {
            if (dataOutputStream != null) {
                dataOutputStream.close();
            }
            throw th;
        }
        dataOutputStream.close();
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal keys get equal hash codes.
        return ((this.name.hashCode() + 413) * 59) + Arrays.hashCode(this.secret);
    }

    public String toString() {
        return this.name + ": " + Arrays.hashCode(this.secret);
    }

    public LockdownKey(File file) throws InvalidKeyException, IOException {
        load(file);
    }

    public static class InvalidKeyException extends Exception {
        public InvalidKeyException(String message) {
            super(message);
        }
    }
}
