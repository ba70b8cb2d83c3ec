/*
 * Colors the window's status bar, either with a given color or with that color darkened by an
 * alpha amount. The direct setter clears translucent status and enables system bar background
 * drawing, which the color needs in order to show, then resets the UI visibility flags; any
 * failure is only printed.
 */
package com.belsaro.mdc.android.gui.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

public class StatusBarUtils {

	/**
	 * Darkens the given color by the given alpha (0 keeps the color, 255 gives black).
	 */
	public static void setStatusBarColor(Activity activity, int color, int alpha) {
		int statusBarColor = calculateStatusBarColor(color, alpha);
		setStatusBarColor(activity, statusBarColor);
	}

	public static void setStatusBarColor(Activity activity, int statusBarColor) {
		try {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(statusBarColor);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Darkens the given color by the given alpha (0 keeps the color, 255 gives black).
	 */
	private static int calculateStatusBarColor(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
		// Scale factor: alpha 0 gives 1, alpha 51 gives 0.8, alpha 255 gives 0.
		float a = 1 - alpha / 255f;
		int red = color >> 16 & 0xff;
		int green = color >> 8 & 0xff;
		int blue = color & 0xff;
		// Each channel is scaled and rounded, so red 200 with alpha 51 gives (int) 160.5 = 160.
		red = (int) (red * a + 0.5);
		green = (int) (green * a + 0.5);
		blue = (int) (blue * a + 0.5);
		// The input's own alpha is dropped, so the result is always fully opaque.
		return 0xff << 24 | red << 16 | green << 8 | blue;
	}

}
