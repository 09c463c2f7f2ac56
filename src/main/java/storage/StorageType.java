package storage;

/**
 * Where wallpaper images come from: a mounted USB drive or the board's own wallpaper folder.
 */
public enum StorageType {
    USB,
    BOARD
}
