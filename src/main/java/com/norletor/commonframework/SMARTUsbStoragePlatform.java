/*
 * Resolves the directory of a storage volume. On Android R and later it asks the volume directly;
 * on earlier versions it builds /storage/<uuid>, but only for a volume that is mounted read-write
 * or read-only and has a UUID, and returns null otherwise.
 */
package com.norletor.commonframework;

import android.os.Build;
import android.os.storage.StorageVolume;

import java.io.File;

final class SMARTUsbStoragePlatform {
    public static File getUsbStorageDir(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }

        if (!"mounted".equals(volume.getState()) && !"mounted_ro".equals(volume.getState())) {
            // USB storage wasn't mounted
            return null;
        }

        final String uuid = volume.getUuid();
        if (uuid == null) {
            // Can't detect the USB storage path
            return null;
        }

        return new File(USB_MOUNT_DIR, uuid);
    }

    private static final String USB_MOUNT_DIR = "/storage";

    private SMARTUsbStoragePlatform() {}
}
