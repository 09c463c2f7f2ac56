package storage;

/**
 * ORIGINAL is the image of the current wallpaper, BOARD the board's wallpaper folder.
 */
public enum PathType {
    ORIGINAL,
    BOARD
}
