package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.norletor.commonframework.SMARTUsbStorage;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import wallpaperapi.WallpaperApi;
import wallpaperapi.WallpaperType;

/**
 * Wallpaper images as file:// Uris: those at the top of each mounted USB drive and those in the
 * board's wallpaper folder. The current wallpaper is the wallpaper service's.
 */
public class WallpaperRepository {
    private static final String BOARD_FOLDER = "wallpapers";

    private final Context context;

    WallpaperRepository(Context context) {
        this.context = context;
    }

    /**
     * A new list on each call, sorted by file name; callers may change it.
     */
    public List<Uri> getItems(StorageType type) {
        List<Uri> items = new ArrayList<>();
        if (type == StorageType.BOARD) {
            addImages(getBoardFolder(), items);
        } else {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                File dir = SMARTUsbStorage.getUsbStorageDir(volume);
                if (dir != null && volume.isRemovable()) {
                    addImages(dir, items);
                }
            }
        }
        return items;
    }

    public void deleteUris(Set<Uri> uris) {
        for (Uri uri : uris) {
            new File(uri.getPath()).delete();
        }
    }

    public void setWallpaper(Uri uri) {
        WallpaperApi.getInstance(context).setWallpaper(uri);
    }

    /**
     * Uri.EMPTY for the original while no wallpaper is set.
     */
    public Uri getPath(PathType type) {
        if (type == PathType.BOARD) {
            return Uri.fromFile(getBoardFolder());
        }
        Uri original = WallpaperApi.getInstance(context).getWallpaperUri(WallpaperType.ORIGINAL);
        return original == null ? Uri.EMPTY : original;
    }

    private static File getBoardFolder() {
        return new File(Environment.getExternalStorageDirectory(), BOARD_FOLDER);
    }

    private static void addImages(File dir, List<Uri> items) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isFile() && type != null && type.startsWith("image/")) {
                items.add(Uri.fromFile(file));
            }
        }
    }
}
