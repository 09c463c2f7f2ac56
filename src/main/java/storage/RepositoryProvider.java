package storage;

import android.content.Context;

/**
 * The repository keeps no state of its own (the images are files), so each caller gets a fresh one
 * bound to the application context.
 */
public final class RepositoryProvider {
    private RepositoryProvider() {}

    public static WallpaperRepository getRepository(Context context) {
        return new WallpaperRepository(context.getApplicationContext());
    }
}
