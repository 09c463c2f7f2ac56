/*
 * Loads fonts from assets/fonts/<name>.ttf and keeps each Typeface in a static map, so a name is
 * read from assets once per process.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceCache {
    private static final SimpleArrayMap<String, Typeface> CACHE = new SimpleArrayMap<>();

    public static Typeface loadTypeface(Context context, String fontName) {
        // Holding the lock across the check and the put stops two threads from both loading the
        // same font.
        synchronized (CACHE) {
            if (!CACHE.containsKey(fontName)) {
                final Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontName));
                CACHE.put(fontName, typeface);
                return typeface;
            }
            return CACHE.get(fontName);
        }
    }
}
