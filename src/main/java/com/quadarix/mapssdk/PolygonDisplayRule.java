/*
 * Holds the style settings for drawing a polygon, read from JSON by Gson, and resolves each one
 * through a three-step fallback: this rule's own value, then the linked type rule's value, then a
 * fixed default. The type-rule step applies only when both runtime links are set. Colour getters
 * also check the string with Color.parseColor and fall back to the default colour, logging the bad
 * value, when it doesn't parse. getFillColorInt and getStrokeColorInt join a resolved colour with
 * its resolved opacity into one ARGB int.
 */
package com.quadarix.mapssdk;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * Polygon Display rule.
 * Special display rules for polygon objects (venues, buildings etc.)
 */
public class PolygonDisplayRule {

    private final String logTag = "PolygonDisplayRule";

    /**
     * Boxed so that a missing JSON key stays null and the getter can tell an unset value apart
     * from an explicit false.
     */
    @SerializedName("visible")
    private Boolean visible;

    public boolean getIsVisible() {
        if (visible != null) {
            return visible;
        }
        // Else: If there is no type rule (or property data) and no visible value, we will default to false!
        if (hasTypeRule() && typeRule.visible != null) {
            return typeRule.visible;
        }
        return false;
    }

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    /**
     * With neither this rule nor the type rule setting a value, zoomFrom resolves to 18 and zoomTo
     * to 99.
     */
    public float getZoomFrom() {
        if (zoomFrom != null) {
            return zoomFrom;
        }
        if (hasTypeRule() && typeRule.zoomFrom != null) {
            return typeRule.zoomFrom;
        }
        return 18f;
    }

    @SerializedName("zoomTo")
    private Float zoomTo;

    public float getZoomTo() {
        if (zoomTo != null) {
            return zoomTo;
        }
        if (hasTypeRule() && typeRule.zoomTo != null) {
            return typeRule.zoomTo;
        }
        return 99f;
    }

    @SerializedName("strokeWidth")
    private Float strokeWidth;

    /**
     * Both this rule's own width and the type rule's width are scaled by screen density.
     * On a density 2 screen, an own width of 3 gives 6 and the default gives 4.
     */
    public float getStrokeWidth() {

        // The stroke width that comes from the data isn't adjusted for dpi
        float displayDensity = QuadaRix.getApplicationContext().getResources().getDisplayMetrics().density;

        // Only the first non-null source is used, so an explicit width of 0 is kept and yields 0
        // rather than the default.
        if (strokeWidth != null) {
            return strokeWidth * displayDensity;
        }
        if ((hasTypeRule()) && typeRule.strokeWidth != null) {
            return typeRule.strokeWidth * displayDensity;
        }

        return  displayDensity * 2f;
    }

    @SerializedName("strokeColor")
    private String strokeColor;

    public String getStrokeColor() {
        // An empty string counts as unset and moves on to the type rule. A non-empty but
        // unparseable colour returns the default at once, without consulting the type rule.
        if (strokeColor != null && !strokeColor.isEmpty()) {
            try {
                // Called only to validate the string; its int result is discarded and the string
                // itself is returned.
                Color.parseColor(strokeColor);
            } catch (IllegalArgumentException e) {
                dbglog.LogE(logTag, "getStrokeColor: mStrokeColor has an unknown color: " + strokeColor + ", This is caused by faulty data");
                return "#3071D9";
            }
            return strokeColor;
        }
        if (hasTypeRule() && typeRule.strokeColor != null && !typeRule.strokeColor.isEmpty()) {
            try {
                Color.parseColor(typeRule.strokeColor);
            } catch (IllegalArgumentException e) {
                dbglog.LogE(logTag, "getStrokeColor: mTypePolygonRule.mStrokeColor has an unknown color: \"" + typeRule.strokeColor + "\", This is caused by faulty data");
                return "#3071D9";
            }
            return typeRule.strokeColor;
        }

        return  "#3071D9";
    }

    /**
     * Opacities are taken on a 0 to 1 scale, since the ColorInt getters multiply them by 255 to
     * get the alpha.
     */
    @SerializedName("strokeOpacity")
    private Float strokeOpacity;

    public float getStrokeOpacity() {
        if (strokeOpacity != null) {
            return strokeOpacity;
        }
        if (hasTypeRule() && typeRule.strokeOpacity != null) {
            return typeRule.strokeOpacity;
        }

        return  1f;
    }

    @SerializedName("fillColor")
    private String fillColor;

    public String getFillColor() {
        if (fillColor != null && !fillColor.isEmpty()) {
            try {
                Color.parseColor(fillColor);
            } catch (IllegalArgumentException e) {
                dbglog.LogE(logTag, "getFillColor: mFillColor has an unknown color: " + fillColor + ", This is caused by faulty data");
                return "#3071D9";
            }
            return fillColor;

        }
        if (hasTypeRule() && typeRule.fillColor != null && !typeRule.fillColor.isEmpty()) {
            try {
                Color.parseColor(typeRule.fillColor);
            } catch (IllegalArgumentException e) {
                dbglog.LogE(logTag, "getFillColor: mTypePolygonRule.mFillColor has an unknown color: " + typeRule.fillColor + ", This is caused by faulty data");
                return "#3071D9";
            }
            return typeRule.fillColor;
        }

        return  "#3071D9";
    }

    @SerializedName("fillOpacity")
    private Float fillOpacity;

    public float getFillOpacity() {
        if (fillOpacity != null) {
            return fillOpacity;
        }
        if (hasTypeRule() && typeRule.fillOpacity != null) {
            return typeRule.fillOpacity;
        }

        // With no opacity set anywhere, the fill is drawn mostly transparent, at 0.2.
        return  0.2f;
    }

    /**
     * Both must be set for the type rule fallbacks to apply. Runtime links, not part of the JSON.
     */
    transient LocationDisplayRule locationDisplayRule;
    /**
     * Only the type rule's raw fields are read, never its getters, so the fallback goes one level
     * deep and ignores the type rule's own links.
     */
    transient PolygonDisplayRule typeRule;



    /**
     * Example: the default colour "#3071D9" with the default fill opacity 0.2 gives alpha
     * round(0.2 * 255) = 51. parseColor here gets either a string getFillColor has already checked
     * or the default, so it does not throw.
     */
    public int getFillColorInt() {
         return  Utils.withAlpha(Color.parseColor(getFillColor()), Math.round(getFillOpacity() * 255));
    }

    /**
     * Same combination for the stroke; at the default stroke opacity of 1 the alpha is 255.
     */
    public int getStrokeColorInt() {
       return  Utils.withAlpha(Color.parseColor(getStrokeColor()), Math.round(getStrokeOpacity() * 255));
    }

    private boolean hasTypeRule() {
        return locationDisplayRule != null && typeRule != null;
    }


    /**
     * The setters store the value as given; passing null clears this rule's own value so the
     * getter falls back again.
     */
    public void setIsVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setZoomFrom(Float zoomFrom) {
        this.zoomFrom = zoomFrom;
    }

    public void setZoomTo(Float zoomTo) {
        this.zoomTo = zoomTo;
    }

    public void setStrokeWidth(Float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeOpacity(Float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillOpacity(Float fillOpacity) {
        this.fillOpacity = fillOpacity;
    }
}
