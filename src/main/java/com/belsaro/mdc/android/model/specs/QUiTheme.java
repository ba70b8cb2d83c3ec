/*
 * Pairs a theme name with a raw JSON string and parses that string on demand into one of two
 * nested settings classes: column count, text size, vertical and horizontal alignment words, and
 * four margins. Each getter runs a new Gson parse of the same string on every call and returns a
 * fresh object, so callers that need it often should keep the result. Parsing never throws to the
 * caller: failures are logged as warnings and replaced by an instance that holds the field
 * defaults.
 */
package com.belsaro.mdc.android.model.specs;

import com.google.gson.Gson;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;

public class QUiTheme implements Serializable {

    /**
     * These are the alignment words accepted in the JSON vAlign and hAlign values; they are
     * compared ignoring case, so "TOP" also matches.
     */
    public static final String ALIGN_TOP = "top";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_BOTTOM = "bottom";
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";

    private static final String TAG = "Q_UI_THEME";

    public enum UiThemeName {
        STANDARD,
        A,
        B,
        C,
        D,
        E,
        F
    }

    private UiThemeName uiThemeName;
    private String jsonUiThemeSpecs;

    public QUiTheme(UiThemeName uiThemeName, String jsonUiThemeSpecs) {
        super();
        this.uiThemeName = uiThemeName;
        this.jsonUiThemeSpecs = jsonUiThemeSpecs;
    }

    public UiThemeName getUiThemeName() {
        return uiThemeName;
    }

    /**
     * Gson ignores JSON keys that have no matching field, so one string can feed both this method
     * and getUiThemeCSpecs. A null or empty string makes Gson return null, and malformed JSON
     * throws; both paths end in a default instance.
     */
    public UiThemeBSpecs getUiThemeBSpecs() {
        UiThemeBSpecs uiThemeBSpecs = null;
        try {
            uiThemeBSpecs = new Gson().fromJson(jsonUiThemeSpecs, UiThemeBSpecs.class);
        } catch (Exception e) {
            Logger.w(TAG, "Unable to parse UiThemeBSpecs: " + e.getMessage());
        }
        if (uiThemeBSpecs == null) {
            uiThemeBSpecs = new UiThemeBSpecs();
        }
        return uiThemeBSpecs;
    }

    public UiThemeCSpecs getUiThemeCSpecs() {
        UiThemeCSpecs uiThemeCSpecs = null;
        try {
            uiThemeCSpecs = new Gson().fromJson(jsonUiThemeSpecs, UiThemeCSpecs.class);
        } catch (Exception e) {
            Logger.w(TAG, "Unable to parse UiThemeCSpecs: " + e.getMessage());
        }
        if (uiThemeCSpecs == null) {
            uiThemeCSpecs = new UiThemeCSpecs();
        }
        return uiThemeCSpecs;
    }

    /**
     * The field names are the JSON keys, and keys missing from the JSON keep these initializers.
     * For example, {"colCount":3} gives 3 columns, bottom-left alignment, text size 0 and margins
     * of 8.
     */
    public static class UiThemeBSpecs {
        private int colCount = 2;
        private int textSize = 0;
        private String vAlign = ALIGN_BOTTOM;
        private String hAlign = ALIGN_LEFT;
        private int topMargin = 8;
        private int bottomMargin = 8;
        private int leftMargin = 8;
        private int rightMargin = 8;

        public int getColCount() {
            return colCount;
        }

        public int getTextSize() {
            return textSize;
        }

        /**
         * If vAlign holds any word other than the three constants, all three vertical checks
         * return false.
         */
        public boolean isVerticalAlignTop() {
            return vAlign.equalsIgnoreCase(ALIGN_TOP);
        }

        public boolean isVerticalAlignCenter() {
            return vAlign.equalsIgnoreCase(ALIGN_CENTER);
        }

        public boolean isVerticalAlignBottom() {
            return vAlign.equalsIgnoreCase(ALIGN_BOTTOM);
        }

        /**
         * Horizontal alignment accepts left, center or right; any other word makes all three
         * checks false.
         */
        public boolean isHorizontaAlignLeft() {
            return hAlign.equalsIgnoreCase(ALIGN_LEFT);
        }

        public boolean isHorizontaAlignCenter() {
            return hAlign.equalsIgnoreCase(ALIGN_CENTER);
        }

        public boolean isHorizontaAlignRight() {
            return hAlign.equalsIgnoreCase(ALIGN_RIGHT);
        }

        public int getTopMargin() {
            return topMargin;
        }

        public int getBottomMargin() {
            return bottomMargin;
        }

        public int getLeftMargin() {
            return leftMargin;
        }

        public int getRightMargin() {
            return rightMargin;
        }
    }

    /**
     * Uses the same keys and defaults as UiThemeBSpecs, except that it has no column count.
     */
    public static class UiThemeCSpecs {
        private int textSize = 0;
        private String vAlign = ALIGN_BOTTOM;
        private String hAlign = ALIGN_LEFT;
        private int topMargin = 8;
        private int bottomMargin = 8;
        private int leftMargin = 8;
        private int rightMargin = 8;

        public int getTextSize() {
            return textSize;
        }

        public boolean isVerticalAlignTop() {
            return vAlign.equalsIgnoreCase(ALIGN_TOP);
        }

        public boolean isVerticalAlignCenter() {
            return vAlign.equalsIgnoreCase(ALIGN_CENTER);
        }

        public boolean isVerticalAlignBottom() {
            return vAlign.equalsIgnoreCase(ALIGN_BOTTOM);
        }

        public boolean isHorizontaAlignLeft() {
            return hAlign.equalsIgnoreCase(ALIGN_LEFT);
        }

        public boolean isHorizontaAlignCenter() {
            return hAlign.equalsIgnoreCase(ALIGN_CENTER);
        }

        public boolean isHorizontaAlignRight() {
            return hAlign.equalsIgnoreCase(ALIGN_RIGHT);
        }

        public int getTopMargin() {
            return topMargin;
        }

        public int getBottomMargin() {
            return bottomMargin;
        }

        public int getLeftMargin() {
            return leftMargin;
        }

        public int getRightMargin() {
            return rightMargin;
        }
    }
}
