/*
 * Declares an empty model type with no fields or methods.
 */
package com.belsaro.mdc.android.model;

public class TabGenView {

}
