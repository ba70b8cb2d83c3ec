/*
 * Empty interface: it declares no methods and serves only as a type.
 */
package com.quadarix.mapssdk;

public interface OnStateChangedListener {
}
