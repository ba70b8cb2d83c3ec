/*
 * Holds two int codes for an action button, a scroll or fixed position and a vertical or
 * horizontal orientation, matched against the public constants; the constructor stores whatever it
 * is given without checking it.
 */
package com.belsaro.mdc.android.model.specs;

import java.io.Serializable;

public class QActionButton implements Serializable {
	
	public static final int POSITION_SCROLL = 0;
	public static final int POSITION_FIXED = 1;

	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;
	
	
	private int position;
	private int orientation;
	
	public QActionButton(int position, int orientation) {
		this.position = position;
		this.orientation = orientation;
	}

	public int getPosition() {
		return position;
	}

	public int getOrientation() {
		return orientation;
	}
	
}
