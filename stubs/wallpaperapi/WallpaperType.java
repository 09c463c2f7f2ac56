// Stand-in for the display's wallpaper service API (wallpaperapi): the two images of the wallpaper set.
package wallpaperapi;

public enum WallpaperType {
    ORIGINAL,
    BLURRED
}
