/*
 * Animates a view's layout height between zero and its measured height. The view grows for EXPAND
 * and shrinks for COLLAPSE, which is the default. On each frame the layout params are rewritten
 * and a new layout is requested.
 */
package com.belsaro.mdc.android.gui.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.belsaro.mdc.android.log.Logger;

public class HeightAnimator extends Animation {

    //Animated view
    private View view;

    //Initial view height
    private int originalHeight = 0;

    //Animation direction
    private Direction mDirection = Direction.COLLAPSE;


    public HeightAnimator(View view) {
        this.view = view;
        this.originalHeight = view.getHeight();
        Logger.d("HeightAnimator init height : " + this.originalHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        //If it was not set when the original size is created.
        if (originalHeight <= 0) {
            // A view that has not been laid out yet reports 0, so the height is read again on the
            // first frame.
            this.originalHeight = view.getHeight();
            Logger.d("HeightAnimator init height : " + this.originalHeight);
        }

        // For example, an original height of 200 at interpolatedTime 0.25 gives 50 when expanding
        // and 150 when collapsing.
        int newHeight;
        if (mDirection == Direction.EXPAND)
            newHeight = (int) (originalHeight * interpolatedTime + 0.0f);
        else
            newHeight = (int) (originalHeight - (originalHeight * interpolatedTime));

        view.getLayoutParams().height = newHeight;

        view.requestLayout();
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }


    public enum Direction {EXPAND, COLLAPSE}

    /**
     * Returns true because every frame resizes the view.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
