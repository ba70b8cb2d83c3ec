/*
 * Declares one callback, onResult, which takes no arguments and returns nothing.
 */
package com.quadarix.mapssdk;

public interface ReadyListener {

    void onResult();

}
