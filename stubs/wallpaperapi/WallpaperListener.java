// Stand-in for the display's wallpaper service API (wallpaperapi): told when the wallpaper set changes.
package wallpaperapi;

import android.net.Uri;

public interface WallpaperListener {
    void onWallpaperChanged(Uri image, Uri blur);
}
