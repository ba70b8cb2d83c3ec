package com.belsaro.android.lib.gui.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Ready-made view animations.
 */
public class AnimationFactory {

    private AnimationFactory() {
    }

    /**
     * Fade from transparent to opaque over durationMillis, starting after delayMillis.
     */
    public static Animation fadeInAnimation(long durationMillis, long delayMillis) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(durationMillis);
        fadeIn.setStartOffset(delayMillis);
        return fadeIn;
    }

    /**
     * Slide in from below its own height; interpolator null means accelerate.
     */
    public static Animation inFromBottomAnimation(long durationMillis, Interpolator interpolator) {
        TranslateAnimation in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(durationMillis);
        in.setInterpolator(interpolator != null ? interpolator : new AccelerateInterpolator());
        return in;
    }

    /**
     * Slide out below its own height and stay there; interpolator null means accelerate.
     */
    public static Animation outToBottomAnimation(long durationMillis, Interpolator interpolator) {
        TranslateAnimation out = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        out.setDuration(durationMillis);
        out.setFillAfter(true);
        out.setInterpolator(interpolator != null ? interpolator : new AccelerateInterpolator());
        return out;
    }
}
