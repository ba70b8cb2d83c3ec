/*
 * Interface with one method returning an Error and one returning an array of locations.
 */
package com.quadarix.mapssdk;

public interface MPLocationListListener {
    Error error();
    MPLocation[] complete();
}
