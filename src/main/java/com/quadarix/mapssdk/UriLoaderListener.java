/*
 * Callback that receives an HttpRequest's result as text, with its status code and an error
 * string.
 */
package com.quadarix.mapssdk;

public interface UriLoaderListener {
    void onResult(HttpRequest request, String data, int statusCode, String error);
}
