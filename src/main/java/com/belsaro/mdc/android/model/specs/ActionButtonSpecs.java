/*
 * Parses per-button overrides from JSON, using the same Gson factory pattern as the global specs:
 * background and foreground colors, a width and a right arrow icon. Each isX method reports
 * whether a value was given, and the color getters turn hex strings into color ints, using the
 * accent color or white when none is set.
 */
package com.belsaro.mdc.android.model.specs;

import android.graphics.Color;

import com.google.gson.Gson;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;

public class ActionButtonSpecs implements Serializable {
	private String bg_color = "";
	private	String fg_color= "";
	private int width = 0;
	private String rightarrowicon = "";
	
	private ActionButtonSpecs() {
	}
	
	public static ActionButtonSpecs getActionButtonSpecs(String jsonActionButtonSpecs) {
		ActionButtonSpecs moActionButtonSpecs = new ActionButtonSpecs();
		if  (!StringUtils.trim(jsonActionButtonSpecs).isEmpty()) {
			try {
				moActionButtonSpecs = new Gson().fromJson(jsonActionButtonSpecs, ActionButtonSpecs.class);
			}  catch (Exception e) {
				Logger.e(e);
			}
		}
		return moActionButtonSpecs;
	}
	
	/**
	 * Checks the raw string without trimming, so a value of only spaces counts as set here, while
	 * getBgColor treats it as blank and returns the accent color.
	 */
	public boolean isBgColor() {
		return (!bg_color.isEmpty());
	}
	
	public int getBgColor() {
		int bgcolor = 0;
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
	
	public boolean isFgColor() {
		return (!fg_color.isEmpty());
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
	
	public int getWidth() {
		return width;
	}
	
	public boolean isRightArrowIcon() {
		return (!rightarrowicon.isEmpty());
	}
	
	public String getRightArrowIcon() {
		return rightarrowicon;
	}
}
