/*
 * Mutable pair of doubles; negate flips both components in place and returns the same instance for
 * chaining.
 */
package com.quadarix.mapssdk;

final class Vector2 {

	// Member Variables
	double x;
	double y;


	//------ Constructor(s)
	Vector2( double x, double y ) {
		this.x = x;
		this.y = y;
	}


	//------ Public methods
	public final Vector2 negate() {
		this.x = -x;
		this.y = -y;

		return this;
	}


	//------ Overrides

    @Override
    public final String toString() {
        return "Vector2{" +
				"x=" + x +
				", y=" + y +
				"}";
    }

}
