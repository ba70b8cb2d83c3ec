/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.quadarix.mapssdk;

public class Renderer {
}
