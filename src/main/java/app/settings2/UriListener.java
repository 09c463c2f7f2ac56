/*
 * Callback that receives the Uri whose content has changed.
 */
package app.settings2;

import android.net.Uri;

public interface UriListener {
    void onUriChanged(Uri uri);
}
