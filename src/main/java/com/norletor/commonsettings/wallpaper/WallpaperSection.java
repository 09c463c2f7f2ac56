/*
 * Two storage sections, each with title and subtitle string resources and a deletion flag; both
 * use the same subtitle, and only the board section allows deletion.
 */
package com.norletor.commonsettings.wallpaper;

import com.norletor.commonsettings.R;

enum WallpaperSection {
    USB_SECTION(R.string.wallpaper_storage_usb, R.string.storage_device, false),
    BOARD_SECTION(R.string.wallpaper_storage_board, R.string.storage_device, true);

    final int titleRes;
    final int subtitleRes;
    final boolean allowsDelete;

    WallpaperSection(int titleRes, int subtitleRes, boolean allowsDelete) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.allowsDelete = allowsDelete;
    }
}
