/*
 * Parses an optional JSON string into settings shared by action buttons: a style code, an icon
 * position, a height, two color strings and an icon string. The getters turn the color strings
 * into Android color ints, using the app accent color for the background and white for the
 * foreground when no color is given.
 */
package com.belsaro.mdc.android.model.specs;

import android.graphics.Color;

import com.google.gson.Gson;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;

public class ActionButtonGlobalSpecs implements Serializable {
	public static final int STYLE_CLASSIC = 0;
	public static final int STYLE_BAR = 1;

	private int style = STYLE_CLASSIC;
	private int icon_position = 1;
	private String bg_color = "";
	private	String fg_color= "";
	private String right_arrow_icon = "";
	private int height = 0;

	private ActionButtonGlobalSpecs() {
	}

	/**
	 * Starts from a default instance, so a blank string or a parse failure, which is logged, still
	 * yields defaults. Keys missing from valid JSON keep their field initializers, because Gson
	 * builds the object through the private no-argument constructor.
	 */
	public static ActionButtonGlobalSpecs getGlobalActionButtonSpecs(String jsonGlobalActionButtonSpecs) {
		ActionButtonGlobalSpecs moActionButtonGlobalSpecs = new ActionButtonGlobalSpecs();
		if  (!StringUtils.trim(jsonGlobalActionButtonSpecs).isEmpty()) {
			try {
				moActionButtonGlobalSpecs = new Gson().fromJson(jsonGlobalActionButtonSpecs, ActionButtonGlobalSpecs.class);
			}  catch (Exception e) {
				Logger.e(e);
			}
		}
		return moActionButtonGlobalSpecs;
	}

	public int getStyle() {
		return style;
	}

	public int getIcon_position() {
		return icon_position;
	}

	/**
	 * Zero, which is the default, and negative values both count as no height set.
	 */
	public boolean isHeight() {
		return (height > 0);
	}

	public int getHeight() {
		return height;
	}

	public int getBgColor() {
		int bgcolor = 0;
		// Any exception while resolving the color leaves 0 as the result, not the accent color.
		try {
			if  (!StringUtils.trim(bg_color).isEmpty()) {
				bgcolor = ColorHelper.getFromHex(bg_color, AppGuiCustomization.getInstance().getAccentColor());
			}	
			else {
				bgcolor = AppGuiCustomization.getInstance().getAccentColor();
			}
		} catch (Exception e) {
		}
		return bgcolor;	
	}

	public int getFgColor() {
		int fgcolor = 0;
		try {
			if  (!StringUtils.trim(fg_color).isEmpty()) {
				fgcolor = ColorHelper.getFromHex(fg_color, Color.WHITE);
			}
			else {
				fgcolor = Color.WHITE;
			}
		} catch (Exception e) {
		}
		return fgcolor;	
	}

	public String getRightArrowIcon() {
		return StringUtils.trim(right_arrow_icon);
	}
}
