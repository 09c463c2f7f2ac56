// Stand-in for the display's wallpaper service client (wallpaperapi): keeps the wallpaper set (the original in the board's wallpaper folder, a blurred copy computed from it) and tells connected listeners.
package wallpaperapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class WallpaperApi {
    /** The board's wallpaper folder, where the service keeps every wallpaper it was given. */
    private static final String BOARD_FOLDER = "wallpapers";
    private static final int BLUR_SCALE = 16;
    private static final Set<WallpaperListener> connected =
            Collections.newSetFromMap(new WeakHashMap<WallpaperListener, Boolean>());

    private final Context context;

    private WallpaperApi(Context context) {
        this.context = context;
    }

    /** A client for the given context; a context that is a WallpaperListener gets the changes once connected. */
    public static WallpaperApi getInstance(Context context) {
        return new WallpaperApi(context);
    }

    public void connect() {
        if (context instanceof WallpaperListener) {
            synchronized (connected) {
                connected.add((WallpaperListener) context);
            }
        }
    }

    public void disconnect() {
        synchronized (connected) {
            connected.remove(context);
        }
    }

    /** Sends the current wallpaper set to this client's listener, if there is one. */
    public void requestUpdate() {
        Uri image = getWallpaperUri(WallpaperType.ORIGINAL);
        if (context instanceof WallpaperListener && image != null) {
            ((WallpaperListener) context).onWallpaperChanged(image, getWallpaperUri(WallpaperType.BLURRED));
        }
    }

    /**
     * Makes the image the wallpaper: it is copied into the board's wallpaper folder under its own
     * name (unless it is there already), the blurred copy is computed from it, and every connected
     * listener is told.
     */
    public void setWallpaper(Uri image) {
        File folder = new File(Environment.getExternalStorageDirectory(), BOARD_FOLDER);
        File original = new File(folder, image.getLastPathSegment());
        try {
            if (!original.getPath().equals(image.getPath())) {
                folder.mkdirs();
                try (InputStream in = context.getContentResolver().openInputStream(image);
                     OutputStream out = new FileOutputStream(original)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            Bitmap source = BitmapFactory.decodeFile(original.getPath());
            if (source != null) {
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / BLUR_SCALE),
                        Math.max(1, source.getHeight() / BLUR_SCALE), true);
                Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
                try (OutputStream out = new FileOutputStream(blurredFile())) {
                    blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot set wallpaper " + image, e);
        }
        prefs().edit().putString(WallpaperType.ORIGINAL.name(), original.getPath()).apply();
        Uri blur = getWallpaperUri(WallpaperType.BLURRED);
        ArrayList<WallpaperListener> listeners;
        synchronized (connected) {
            listeners = new ArrayList<>(connected);
        }
        for (WallpaperListener listener : listeners) {
            listener.onWallpaperChanged(Uri.fromFile(original), blur);
        }
    }

    /** The image of that type in the current wallpaper set, or null while none was set. */
    public Uri getWallpaperUri(WallpaperType type) {
        String original = prefs().getString(WallpaperType.ORIGINAL.name(), null);
        if (original == null) {
            return null;
        }
        return Uri.fromFile(type == WallpaperType.ORIGINAL ? new File(original) : blurredFile());
    }

    private File blurredFile() {
        return new File(context.getFilesDir(), "wallpaper_blurred.png");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("wallpaperapi", Context.MODE_PRIVATE);
    }
}
