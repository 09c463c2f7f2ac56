package com.norletor.commonsettings;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * The host's system wallpaper, for every run (shadows= in robolectric.properties): keeps what the
 * app sets. Robolectric 4.18.1's own WallpaperManager shadow names a class that sdk 35 lacks.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper {
    static Bitmap bitmap;

    @Implementation
    protected void __constructor__(@ClassName("android.app.IWallpaperManager") Object service, Context context, Handler handler) {
    }

    @Implementation
    protected int setStream(InputStream data) {
        bitmap = BitmapFactory.decodeStream(data);
        return 1;
    }
}
