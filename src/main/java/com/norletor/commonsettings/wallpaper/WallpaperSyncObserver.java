package com.norletor.commonsettings.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.os.FileObserver;

import java.io.File;

import storage.PathType;
import storage.RepositoryProvider;

/**
 * Watches the board's wallpaper folder while registered and reports each file created or moved
 * into it, such as a wallpaper the wallpaper service copies there. Reports come on the observer's
 * own thread.
 */
final class WallpaperSyncObserver {

    interface SyncListener {
        void onSyncWallpaper(Uri wallpaperUri);
    }

    private final SyncListener listener;
    private FileObserver observer;

    WallpaperSyncObserver(SyncListener listener) {
        this.listener = listener;
    }

    void register(Context context) {
        final File folder = new File(RepositoryProvider.getRepository(context).getPath(PathType.BOARD).getPath());
        folder.mkdirs();
        observer = new FileObserver(folder.getPath(), FileObserver.CREATE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(int event, String path) {
                if (path != null) {
                    listener.onSyncWallpaper(Uri.fromFile(new File(folder, path)));
                }
            }
        };
        observer.startWatching();
    }

    void unregister(Context context) {
        observer.stopWatching();
    }
}
