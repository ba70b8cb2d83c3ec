/*
 * Four shared instances hold fixed x,y pairs in a PointF. The private constructor prevents any
 * other positions from being created.
 */
package com.quadarix.mapssdk;

import android.graphics.PointF;

/**
* Predefined values for icon badge positions
* */
public class BadgePosition {

    public static BadgePosition topRight = new BadgePosition(0.9f, 0.1f);
    public static BadgePosition topLeft = new BadgePosition(0.1f, 0.1f);
    public static BadgePosition bottomRight = new BadgePosition(0.9f, 0.9f);
    public static BadgePosition bottomLeft = new BadgePosition(0.1f, 0.9f);
    /**
     * A y of 0.1 goes with the "top" names and 0.9 with "bottom"; an x of 0.9 goes with "right".
     */
    PointF point;

    private BadgePosition(float x, float y) {
        point = new PointF(x, y);
    }


}
