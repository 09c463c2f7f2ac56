/*
 * Tests the key-name rules, a key file's save and load, and KeyManager's per-device hash check.
 * The TemporaryFolder rule gives each test a fresh directory and deletes it afterwards. Valid
 * names run from 1 to 32 characters and have no surrounding spaces. A key loads back equal to the
 * one saved, and a file with extra bytes is refused.
 */
package com.norletor.settingsprovider.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockdownKeyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keyNamesAreOneToThirtyTwoUntrimmedCharacters() {
        assertTrue(LockdownKey.isValidName("a"));
        assertTrue(LockdownKey.isValidName("k".repeat(32)));
        assertFalse(LockdownKey.isValidName("k".repeat(33)));
        assertFalse(LockdownKey.isValidName(""));
        assertFalse(LockdownKey.isValidName(" a"));
        assertFalse(LockdownKey.isValidName(null));
    }

    @Test
    public void savedKeyLoadsBackAndATrailingByteIsRejected() throws Exception {
        LockdownKey key = LockdownKey.create("room 101");
        File file = folder.newFile("a.key");
        key.save(file);
        assertEquals(key, new LockdownKey(file));

        // Append mode adds one zero byte after the saved key, and the loader must reject that
        // length.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(0);
        }
        try {
            new LockdownKey(file);
            // The AssertionError is not an InvalidKeyException, so the catch below does not
            // swallow it and the test fails.
            throw new AssertionError("loaded a key file with a trailing byte");
        } catch (LockdownKey.InvalidKeyException expected) {
        }
    }

    @Test
    public void keyManagerCreatesKeysAndValidatesTheirHashPerDevice() {
        String dir = folder.getRoot().getPath();
        KeyManager manager = new KeyManager("serial-1");
        assertTrue(manager.initFromPath(dir));
        assertTrue(manager.createKey("usb"));
        // A second key with the same name is refused, and createKey returns false.
        assertFalse(manager.createKey("usb"));
        String hash = manager.getKeyHash("usb");

        KeyManager reloaded = new KeyManager("serial-1");
        reloaded.initFromPath(dir);
        // A new manager with the same serial accepts the hash, and one with another serial rejects
        // it, so the hash depends on the device serial.
        assertTrue(reloaded.validate("usb", hash));
        KeyManager otherDevice = new KeyManager("serial-2");
        otherDevice.initFromPath(dir);
        assertFalse(otherDevice.validate("usb", hash));

        assertTrue(manager.removeKey("usb"));
        // Removing the only key leaves the folder empty.
        assertEquals(0, folder.getRoot().list().length);
    }
}
