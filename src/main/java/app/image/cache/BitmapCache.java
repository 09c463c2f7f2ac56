/*
 * Declares a bitmap cache keyed by URL, with lookup, insert, removal, size and capacity queries.
 */
package app.image.cache;

import android.graphics.Bitmap;

public interface BitmapCache
{

	Bitmap get(String url);

	void put(String url, Bitmap bitmap);

	void remove(String url);

	int size();

	int getCapacity();
}
