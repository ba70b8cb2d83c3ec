/*
 * Describes a button in a lookup list row: an icon string, a type code, a shape with a corner
 * radius, color strings, a dialog text with positive, negative and alternative button labels, and
 * a flag that disables clicks. Fields are set only in the constructors. The short constructor
 * fills every field except icon and type with defaults. getStyle turns the stored int style code
 * into the RowButtonStyle enum.
 */
package com.belsaro.mdc.android.model.specs;

import java.io.Serializable;

public class QLookupListButton implements Serializable {

    /**
     * These are the int codes kept in style; getStyle maps them to the enum, so these values and
     * that switch must change together.
     */
    private static final int STYLE_ROUND = 1;
    private static final int STYLE_RECT = 2;
    private static final int STYLE_ROUNDRECT = 3;

    private String icon;
    private int type;
    private int style;
    private int radius;
    private String backgroundColor;
    private String foregroundColor ;
    private String dialogMessage;
    private String positiveButtonLabel;
    private String negativeButtonLabel;
    private String alternativeButtonLabel;
    private boolean clickDisabled;

    /**
     * Sets the round style, a radius of 0, empty strings for colors and dialog texts, and leaves
     * clicks enabled.
     */
    public QLookupListButton(String icon, int type) {
        super();
        this.icon = icon;
        this.type = type;
        this.style = STYLE_ROUND;
        this.radius = 0;
        this.backgroundColor = "";
        this.foregroundColor = "";
        this.dialogMessage = "";
        this.positiveButtonLabel = "";
        this.negativeButtonLabel = "";
        this.alternativeButtonLabel = "";
        this.clickDisabled = false;
    }

    /**
     * Stores every argument as given, including a style code outside 1 to 3, which later makes
     * getStyle return null.
     */
    public QLookupListButton(String icon, int type, int style, int radius, String backgroundColor, String foregroundColor, String dialogMessage, String positiveButtonLabel, String negativeButtonLabel, String alternativeButtonLabel, boolean clickDisabled) {
        super();
        this.icon = icon;
        this.type = type;
        this.style = style;
        this.radius = radius;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.dialogMessage = dialogMessage;
        this.positiveButtonLabel = positiveButtonLabel;
        this.negativeButtonLabel = negativeButtonLabel;
        this.alternativeButtonLabel = alternativeButtonLabel;
        this.clickDisabled = clickDisabled;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    /**
     * Codes 1, 2 and 3 give ROUND, RECT and ROUNDRECT; any other code, such as 0, gives null, so
     * callers must handle a null style.
     */
    public RowButtonStyle getStyle() {
        switch (style) {
            case STYLE_ROUND:
                return RowButtonStyle.ROUND;
            case STYLE_RECT:
                return RowButtonStyle.RECT;
            case STYLE_ROUNDRECT:
                return RowButtonStyle.ROUNDRECT;
            default:
                return null;
        }
    }

    public int getRadius() {
        return radius;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getForegroundColor() {
        return this.foregroundColor;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public String getPositiveButtonLabel() {
        return positiveButtonLabel;
    }

    public String getNegativeButtonLabel() {
        return negativeButtonLabel;
    }

    public String getAlternativeButtonLabel() {
        return alternativeButtonLabel;
    }

    public boolean isClickDisabled() {
        return clickDisabled;
    }

    /**
     * Prints the raw int style code rather than the enum, and leaves out clickDisabled.
     */
    @Override
    public String toString() {
        return "QLookupListButton{" +
                "icon='" + icon + '\'' +
                ", type=" + type +
                ", style=" + style +
                ", radius=" + radius +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", foregroundColor='" + foregroundColor + '\'' +
                ", dialogMessage='" + dialogMessage + '\'' +
                ", positiveButtonLabel='" + positiveButtonLabel + '\'' +
                ", negativeButtonLabel='" + negativeButtonLabel + '\'' +
                ", alternativeButtonLabel='" + alternativeButtonLabel + '\'' +
                '}';
    }

    public enum RowButtonStyle {
        ROUND,
        RECT,
        ROUNDRECT
    }
}
