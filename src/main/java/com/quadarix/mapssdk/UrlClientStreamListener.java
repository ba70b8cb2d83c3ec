/*
 * Callback that receives an HttpRequest's response as a stream, with its status code and a
 * last-modified string.
 */
package com.quadarix.mapssdk;

import java.io.InputStream;

public interface UrlClientStreamListener {
    void onResult(HttpRequest request, InputStream stream, int statusCode, String lastModified);
}
