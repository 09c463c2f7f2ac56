/*
 * Abstracts turning one OkHttp Request into its Response.
 */
package app.image.cache;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpExecutor {

    Response execute(Request request);

}
