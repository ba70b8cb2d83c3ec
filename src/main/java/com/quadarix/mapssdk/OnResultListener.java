/*
 * Generic one-method callback delivering a single result of type T.
 */
package com.quadarix.mapssdk;

public interface OnResultListener<T> {
    void onResult(T result);
}
