// Stand-in for the device's remote-control settings provider (authorities AUTHORITY and TILE_AUTHORITY below).
package com.norletor.remotecontrolsettingsprovider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norletor.localesettingsprovider.MapSettingsProvider;

/**
 * Holds brightness_control ("brightness" or "volume"), read and written under AUTHORITY. The same
 * instance also answers under TILE_AUTHORITY, which the settings package scan takes (it contains
 * "smart"): its info row names the "remotecontrol" screen, so the scan adds the remote-control tile.
 */
public class RemoteControlSettingsProvider extends MapSettingsProvider {
    public static final String AUTHORITY = "com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider";
    public static final String TILE_AUTHORITY = "smart.settings.remotecontrol.RemoteControlSettingsProvider";

    @Override
    public boolean onCreate() {
        values.put("brightness_control", "brightness");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"SmartSettingProviderInfoField".equals(uri.getLastPathSegment())) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        MatrixCursor info = new MatrixCursor(new String[] { "SMARTSettingsProviderIdentifier", "CategoryID",
                "PriorityInCategory", "ProviderDescription", "ProviderDisplayFragment", "ProviderLockdownBehavior" });
        info.addRow(new Object[] { AUTHORITY, "system", 250, "Remote control", "remotecontrol", 0 });
        return info;
    }
}
