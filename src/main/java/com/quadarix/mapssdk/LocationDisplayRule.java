package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quadarix.mapssdk.errors.QuadaRixException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A display rule for displaying locations on the map.
 * <br><br>
 * Instances are created with {@link LocationDisplayRule.Builder}, or copied from an existing rule with a new name.
 */
@SuppressWarnings("ConstantConditions")
public final class LocationDisplayRule
{
    // region CONSTANTS
    public static final float DEFAULT_ICON_SCALE = 1.0f;
    /**
     * Also the fallback size used to compute the default label limit in pixels.
     */
    public static final int DEFAULT_ICON_UNIFORM_SIZE_IN_DP = 20;

    public static final float DEFAULT_MARKER_ICON_ANCHOR_U = 0.5f;
    public static final float DEFAULT_MARKER_ICON_ANCHOR_V = 0.5f;
    public static final int DEFAULT_MARKER_LABEL_LENGTH_NO_CAP = 0; // No limit

    public static final float DEFAULT_MAX_ZOOM = 21.0f;
    public static final float DEFAULT_MIN_ZOOM = 0.0f;

    /**
     * A negative value means not yet computed; getDefaultLabelCharLimit fills it on first use.
     */
    private static int defaultLabelCharLimit = -1; // Uninitialized
    private static int defaultIconSize = -1; // px; unset until setDefaultIconSize
    private static int globalDisplayRank = 0; // default only. If not rank is required, supply 0.

    // Runtime flags of a rule
    static final int DISPLAY_RULE_FLAG_VISIBLE = 0x2;
    /**
     * Bit values of the runtime flags must not collide with each other, since they are OR-ed into
     * one int.
     */
    static final int DISPLAY_RULE_FLAG_SHOW_LABEL = 0x4;
    static final int DISPLAY_RULE_FLAG_ADD_ICON = 0x8;
    static final int DISPLAY_RULE_FLAG_TINT_ICON = 0x800;
    static final int DISPLAY_RULE_FLAG_BITMAP_ICON = 0x1000;

    @Retention(RetentionPolicy.SOURCE)
    @interface RuntimeFlags
    {
    }

    static final String logTag = "LocationDisplayRule";
    // endregion

    // region MEMBERS

    int clusterId = -1;

    String name = ""; // Name of the rule

    /** Things must be shown/set at zoom level {@literal >=} this */
    float zoomLevelOn = 0; // 0 is the min zoom-level.
    /** Things must be shown/set at zoom level {@literal <=} this */
    float zoomLevelOff = DEFAULT_MAX_ZOOM;

    public static final String DEFAULT_POI_LABEL_TEMPLATE = "{{name}}"; // Default template to use when nothing is provided

    String labelTemplate = DEFAULT_POI_LABEL_TEMPLATE;

    @RuntimeFlags
    int flags = DISPLAY_RULE_FLAG_VISIBLE; // Set visible by default.

    String iconUrl = null;  // Set the Url for the Icon. (Default none at any level).
    MPIconInfo iconInfo = null; // Encapsulates bitmap, iconResource and tint.

    int labelMaxCharLength; // 0 indicates no limit.

    PolygonDisplayRule polygonDisplayRule; // May be null.

    int locationClusterId;

    int displayRank;
    // endregion

    // region PROPERTIES
    /**
     * @return true - clusterId {@literal >=} 0, otherwise false.
     */
    final boolean hasClusterId()
    {
        return clusterId >= 0;
    }

    public final boolean isVisible()
    {
        return (flags & DISPLAY_RULE_FLAG_VISIBLE) != 0;
    }

    public final float getZoomLevelOn()
    {
        return zoomLevelOn;
    }

    public final float getZoomLevelOff()
    {
        return zoomLevelOff;
    }

    public final PolygonDisplayRule getPolygonDisplayRule()
    {
        return this.polygonDisplayRule;
    }

    public final void setPolygonDisplayRule (PolygonDisplayRule polygonDisplayRule) { this.polygonDisplayRule = polygonDisplayRule; }

    public final String getName()
    {
        return name;
    }

    public final boolean isIconADrawable() { return iconInfo != null && iconInfo.hasFlag(8); }

    public final boolean isIconAVectorDrawable() { return iconInfo != null && iconInfo.hasFlag(16); }

    public final Bitmap getIcon() { return (iconInfo != null) ? iconInfo.bitmap : null; }

    public final int getIconResourceId() { return (iconInfo != null) ? iconInfo.resourceId : 0; }

    public final int getIconTintColor() { return (iconInfo != null) ? iconInfo.priority : 0; }


    public final int getIconWidth() { return (iconInfo != null) ? iconInfo.offsetX : 0; }

    public final int getIconHeight() { return (iconInfo != null) ? iconInfo.offsetY : 0; }

    public final float getIconAnchorU() { return (iconInfo != null) ? iconInfo.anchorX : 0.0f; }

    public final float getIconAnchorV() { return (iconInfo != null) ? iconInfo.anchorY : 0.0f; }

    public final boolean hasIconSizeSet() { return iconInfo != null && iconInfo.hasFlag(32); }

    final boolean isVisibleAtZoom(float zoom)
    {
        // A rule is shown only when the visible flag is set and the zoom lies in the closed range
        // [zoomLevelOn, zoomLevelOff]; e.g. on=16, off=21 shows at 16 and 21 but not 15.9.
        return (flags & DISPLAY_RULE_FLAG_VISIBLE) != 0 && zoom >= zoomLevelOn && zoom <= zoomLevelOff;
    }

    final boolean hasBitmapIcon()
    {
        return (flags & DISPLAY_RULE_FLAG_BITMAP_ICON) != 0;
    }

    final boolean hasTint()
    {
        return (flags & DISPLAY_RULE_FLAG_TINT_ICON) != 0;
    }


    final boolean hasAutoIcon()
    {
        return (flags & DISPLAY_RULE_FLAG_ADD_ICON) != 0;
    }


    /**
     * Lazily creates the icon info so rules without icons keep iconInfo null.
     */
    final MPIconInfo getOrCreateIconInfo()
    {
        if (this.iconInfo == null)
        {
            this.iconInfo = new MPIconInfo();
        }
        return this.iconInfo;
    }




    /**
     * Returns the label template as a String. Can be null.
     */
    public final String getPoiTypeDisplayRuleLabel()
    {
        return labelTemplate;
    }

    public final boolean getShowLabel()
    {
        return (flags & DISPLAY_RULE_FLAG_SHOW_LABEL) != 0;
    }

    public final boolean isShowLabel()
    {
        return (flags & DISPLAY_RULE_FLAG_SHOW_LABEL) != 0;
    }

    public static String getLabelContent(final MPLocation loc)
    {
        return loc != null ? loc.getName() : null;
    }

    public final int getLabelMaxCharLength()
    {
        return labelMaxCharLength;
    }


    /**
     * Default label length limit in pixels.
     *
     * @return The cached limit, computed from {@link #DEFAULT_ICON_UNIFORM_SIZE_IN_DP} on first use.
     */
    static int getDefaultLabelCharLimit()
    {
        // This check is not synchronized, unlike the setter; a race can only compute the same dp
        // value twice.
        if (defaultLabelCharLimit < 0)
        {
            defaultLabelCharLimit = DisplayDensity.dpToPx(DEFAULT_ICON_UNIFORM_SIZE_IN_DP);
        }
        return defaultLabelCharLimit;
    }

    static synchronized boolean setDefaultLabelCharLimit(final int maxCharLengthInDp)
    {
        final int px = DisplayDensity.dpToPx(maxCharLengthInDp);
        // Compares the converted pixel value, so two dp inputs mapping to the same pixels count as
        // no change.
        if (defaultLabelCharLimit == px)
        {
            return false; // No change.
        }

        // A zero or negative result falls back to the default icon size, so the limit stays
        // positive after a successful set.
        defaultLabelCharLimit = px > 0 ? px : DisplayDensity.dpToPx(DEFAULT_ICON_UNIFORM_SIZE_IN_DP);
        return true;
    }

    /** Default icon size in px for rules without their own size; false when it is unchanged. */
    static synchronized boolean setDefaultIconSize(final int px)
    {
        if (defaultIconSize == px)
        {
            return false;
        }
        defaultIconSize = px;
        return true;
    }

    static int getGlobalDisplayRank() { return globalDisplayRank; }

    static synchronized boolean setGlobalDisplayRank(final int newDisplayRank)
    {
        if (globalDisplayRank == newDisplayRank)
        {
            return false; // No change.
        }

        globalDisplayRank = newDisplayRank;
        return true;
    }

    private void validateZoomRange()
    {
        // Fails when zoomLevelOn exceeds zoomLevelOff; called only in developer mode.
        dbglog.Assert(zoomLevelOn <= zoomLevelOff, "ZoomLevelOn can't be smaller than ZoomLevelOff:" +
                " zOn=" + zoomLevelOn + ", zOff=" + zoomLevelOff);
    }

    // endregion

    // region CONSTRUCTORS
    LocationDisplayRule()
    {
    }

    /**
     * Copies all builder state; the icon info object is shared with the builder, not duplicated.
     */
    LocationDisplayRule(final Builder builder)
    {
        this();

        name = builder.name;
        flags = builder.flags;

        zoomLevelOn = builder.zoomLevelOn;
        zoomLevelOff = builder.zoomLevelOff;

        labelTemplate = builder.label;
        polygonDisplayRule = builder.polygonDisplayRule;
        iconUrl = builder.iconUrl;
        iconInfo = builder.iconInfo;

        labelMaxCharLength = builder.labelMaxCharLength;

        locationClusterId = builder.locationClusterId;
        displayRank = builder.displayRank;

        if (dbglog.isDeveloperMode())
        {
            validateZoomRange();
        }
    }

    /**
     * Create an instance of LocationDisplayRule with values copied from an existing one, with a new name.
     */
    public LocationDisplayRule(final String name, final LocationDisplayRule otherLDR)
    {
        this();
        if (dbglog.isDeveloperMode())
        {
            // Only checked in developer mode; otherwise a blank name is accepted and trimmed to
            // empty.
            if (name.trim().isEmpty())
            {
                throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag + " Error: provided name can't be an empty string");
            }
        }

        // name starts as empty here, so this just stores the trimmed name.
        this.name = this.name + name.trim();

        this.zoomLevelOn = otherLDR.zoomLevelOn;
        this.zoomLevelOff = otherLDR.zoomLevelOff;

        this.iconUrl = otherLDR.iconUrl;

        this.labelTemplate = otherLDR.labelTemplate;
        polygonDisplayRule = otherLDR.getPolygonDisplayRule();

        this.flags = otherLDR.flags;

        // The icon info is shared with the source rule, so changes to one rule's icon show in the
        // other.
        iconInfo  = otherLDR.iconInfo;

        this.labelMaxCharLength = otherLDR.labelMaxCharLength;

        if (dbglog.isDeveloperMode())
        {
            validateZoomRange();
        }
    }

    /**
     * Create a new LocationDisplayRule including some properties from the prevRule
     * <p>
     * The value of the following properties is copied from the given DisplayRule: zoomLevelOn, zoomLevelOff, iconUrl,
     * labelTemplate, polygonDisplayRule, label visibility and visibility.
     */
    LocationDisplayRule(final String newName, final LocationDisplayRule prevRule, final DisplayRule newRule, final MPLocation location)
    {
        this();
        if (dbglog.isDeveloperMode())
        {
            if (newName.trim().isEmpty())
            {
                throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag + " Error: provided name can't be an empty string");
            }
        }

        this.name = this.name + newName.trim();

        this.zoomLevelOn = newRule.zoomFrom;
        this.zoomLevelOff = newRule.zoomTo;

        this.iconUrl = newRule.getIconUrl();

        this.labelTemplate = newRule.label;
        this.locationClusterId = prevRule.locationClusterId;

        // set the parameters:
        this.polygonDisplayRule = newRule.getPolygonDisplayRule();
        // Label and visibility bits are then overridden only where newRule says so; a null
        // label-visibility keeps the previous setting.
        this.flags = prevRule.flags; // May be overridden below.

        if ( newRule.getLabelVisible() != null )
        {
            if ( newRule.getLabelVisible() )
            {
                addFlag(DISPLAY_RULE_FLAG_SHOW_LABEL);
            }
            else
            {
                removeFlag(DISPLAY_RULE_FLAG_SHOW_LABEL);
            }
        }

        setVisible(newRule.isVisible()); // Set visibility of rule if anything has changed.

        // When the location has no icon info, iconInfo stays null rather than inheriting
        // prevRule's icon.
        if (location.iconInfo != null)
        {
            this.iconInfo = new MPIconInfo(location.iconInfo);
        }

        if (dbglog.isDeveloperMode())
        {
            validateZoomRange();
        }
    }
    // endregion

    // region HELPERS
    /**
     * Sets a flag, add to earlier set flags.
     * @param flag - The flag to be set. More than one can be set.
     */
    final void addFlag(@RuntimeFlags final int flag)
    {
        this.flags |= flag;
    }

    final void removeFlag(int flag)
    {
        flags &= ~flag;
    }


    /**
     * Sets the visibility of this rule.
     *
     * @return true if the visibility changed, otherwise false.
     */
    public final boolean setVisible(final boolean newVisible)
    {
        // Returns whether the flag actually changed, so callers can skip redundant updates.
        boolean isVisible = isVisible();

        if ((newVisible && !isVisible) || (isVisible && !newVisible))
        {
            isVisible = newVisible;

            if (isVisible)
            {
                addFlag(DISPLAY_RULE_FLAG_VISIBLE);
            }
            else
            {
                removeFlag(DISPLAY_RULE_FLAG_VISIBLE);
            }
            return true;
        }
        return false;
    }

    @Override
    public final String toString()
    {
        return super.toString();
    }
    // endregion

    // region BUILDER


    /**
     * Builder for LocationDisplayRule instances.
     */
    public static final class Builder
    {
        // region DISPLAY_RULE MEMBERS
        static final String logTag = "Builder";

        // Flags tracking which setters have been called (checked in developer mode only)
        static final int DISPLAY_RULE_FLAG_ICON = 0x2;
        static final int DISPLAY_RULE_FLAG_VISIBILITY = 0x10;
        static final int DISPLAY_RULE_FLAG_ZOOM_ON = 0x20;
        static final int DISPLAY_RULE_FLAG_ZOOM_OFF = 0x40;
        static final int DISPLAY_RULE_FLAG_LABEL_MAX_CHAR_LENGTH = 0x80;
        static final int DISPLAY_RULE_FLAG_LABEL_ELLIPSIS = 0x100;
        static final int DISPLAY_RULE_FLAG_LABEL_ZOOM_FROM = 0x200;
        static final int DISPLAY_RULE_FLAG_LABEL_ZOOM_TO = 0x400;
        static final int DISPLAY_RULE_FLAG_CUSTOM_ICON_SCALE = 0x2000;
        static final int DISPLAY_RULE_FLAG_ICON_ANCHOR = 0x4000;
        static final int DISPLAY_RULE_FLAG_LOCATION_CLUSTER_ID = 0x8000;
        static final int DISPLAY_RULE_FLAG_DISPLAY_RANK = 0x10000;

        int locationClusterId;

        int displayRank;

        String name = "";

        float zoomLevelOn = 0; // 0 is the min zoom-level.
        float zoomLevelOff = 21;

        String iconUrl; // Set the Url for the Icon. Null by default.
        MPIconInfo iconInfo = null; // Encapsulates bitmap, iconResource and tint. Null by default.

        TextUtils.TruncateAt ellipsize;
        String label = "{{name}}";
        int labelMaxCharLength; // 0 indicates no limit.


        int flags = DISPLAY_RULE_FLAG_VISIBLE;
        int setFlags = 0; // Tracks which setters have been called.

        PolygonDisplayRule polygonDisplayRule;

        boolean addEllipsis;
        Boolean showLabel, showIcon;
        boolean fromRule; // True if a rule was provided when constructing Builder.
        // endregion

        // region CONSTRUCTOR
        Builder()
        {
        }


        /**
         * Creates an empty LocationDisplayRule Builder with a name.
         *
         * @param name The name of your rule.
         */
        public Builder(final String name)
        {
            // A null name throws from trim() regardless of developer mode.
            final String trimmedName = name.trim();
            if (dbglog.isDeveloperMode())
            {
                if (trimmedName.isEmpty())
                {
                    throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag + " Error: provided name can't be an empty string");
                }
            }
            this.name = trimmedName;
        }

        /**
         * Creates a builder with the provided default values.
         *
         * @param name        The name of rule you wish to create.
         * @param defaultRule The rule containing default values.
         * @see #Builder(String name)
         */
        public Builder(final String name, final LocationDisplayRule defaultRule)
        {
            final String trimmedName = name.trim();
            if (dbglog.isDeveloperMode())
            {
                if (trimmedName.isEmpty())
                {
                    throw new IllegalArgumentException(dbglog.GENERAL_TAG + logTag + " Error: provided name can't be an empty string");
                }

            }
            // So we always will know if we used a rule:
            fromRule = true;

            // Copy members of defaultRule into this Builder
            this.name = trimmedName;

            zoomLevelOn = defaultRule.zoomLevelOn;
            zoomLevelOff = defaultRule.zoomLevelOff;

            // An icon info from the default rule wins over its URL; the URL is copied only when
            // there is no icon info.
            if (defaultRule.iconInfo != null)
            {
                iconInfo = new MPIconInfo(defaultRule.iconInfo);
            }
            else
            {
                iconUrl = defaultRule.iconUrl != null ? defaultRule.iconUrl : null;
            }

            labelMaxCharLength = defaultRule.labelMaxCharLength;
            label = defaultRule.labelTemplate != null ? defaultRule.labelTemplate : DEFAULT_POI_LABEL_TEMPLATE;

            // The builder starts from the rule's runtime flags, but build() recomputes the icon
            // and label bits.
            flags = defaultRule.flags; // The flags are set from the rule.
        }

        // endregion

        // region PUBLIC_SETTER_FUNCTIONS

        /**
         * Sets the location cluster id.
         */
        public final Builder setLocationClusterId(final int locationClusterId)
        {
            this.locationClusterId = locationClusterId;
            checkFlagNotSet(DISPLAY_RULE_FLAG_LOCATION_CLUSTER_ID);
            return this;
        }

        public final Builder setDisplayRank(final int displayRank)
        {
            this.displayRank = displayRank;
            checkFlagNotSet(DISPLAY_RULE_FLAG_DISPLAY_RANK);
            return this;
        }

        /**
         * Sets the PolygonDisplayRule as the display settings for Polygons matching this one.
         *
         * @param prd PolygonDisplayRule
         * @return This Builder
         */
        public final Builder setPolygonDisplayRule(final PolygonDisplayRule prd)
        {
            this.polygonDisplayRule = prd;
            return this;
        }

        /**
         * Sets whether locations matching this PoiTypeDisplayRule should be visible or not.
         * <p>
         *
         * @param visible Pass in "true" to make visible, "false" to hide
         *                points.
         * @return This Builder
         */
        public final Builder setVisible(boolean visible)
        {
            if (visible)
            {
                addFlag(DISPLAY_RULE_FLAG_VISIBLE);
            }
            else
            {
                removeFlag(DISPLAY_RULE_FLAG_VISIBLE);
            }
            checkFlagNotSet(DISPLAY_RULE_FLAG_VISIBILITY);
            return this;

        }


        /**
         * Matching this display rule the resource will be seen after this zoom level is reached.
         * Therefore, the zoomLevelOn must be smaller than zoomLevelOff
         */
        public final Builder setZoomLevelOn(float zLevel)
        {
            this.zoomLevelOn = zLevel;
            checkFlagNotSet(DISPLAY_RULE_FLAG_ZOOM_ON);
            return this;
        }

        /**
         * Matching this display rule the resource will disappear if this zoom level is exceeded.
         *
         * @param zLevel The level at which the point must disappear.
         * @return This Builder
         */
        public final Builder setZoomLevelOff(float zLevel)
        {
            this.zoomLevelOff = zLevel;
            checkFlagNotSet(DISPLAY_RULE_FLAG_ZOOM_OFF);

            return this;
        }

        /**
         * Sets whether icon of the location matching this display rule should be visible or not.
         *
         * @param visible Pass in "true" to make the icon visible, "false" to hide the icon
         * @return This Builder
         */
        public final Builder setShowIcon(boolean visible)
        {
            showIcon = visible;
            return this;
        }


        /**
         * Provide a bitmap for the marker.
         *
         * @param icon A Bitmap to use as marker icon
         * @return This Builder
         */
        public final Builder setBitmapIcon(Bitmap icon)
        {
            // Choosing any bitmap or drawable icon clears a URL icon, so the last icon setter
            // decides the source.
            getOrCreateIconInfo().setBitmap(icon);
            iconUrl = null;
            addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON);
            // All icon setters share one tracking flag, so calling two different icon setters
            // fails in developer mode.
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON);
            return this;
        }


        /**
         * Provide a bitmap for the marker.
         *
         * @param icon A Bitmap to use as marker icon
         * @param width The target width of the icon.
         * @param height The target height of the icon.
         * @return This Builder
         */
        public final Builder setBitmapIcon(Bitmap icon, int width, int height)
        {
            getOrCreateIconInfo().setBitmapWithOffset(icon, width, height);
            iconUrl = null;
            addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON);
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON);
            return this;
        }

        /**
         * Set a marker icon based on a drawable resource
         *
         * @param resId A Drawable resource identifier
         * @return This Builder
         */
        public final Builder setBitmapDrawableIcon(int resId)
        {
            getOrCreateIconInfo().setResourceId(resId);
            iconUrl = null;
            addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON);
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON);
            return this;
        }

        public final Builder setBitmapDrawableIcon(int resId, int width, int height)
        {
            getOrCreateIconInfo().setResourceIdWithOffset(resId, width, height);
            iconUrl = null;
            addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON);
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON);
            return this;
        }

        public final Builder setVectorDrawableIcon(int resId)
        {
            getOrCreateIconInfo().setIconResourceId(resId);
            iconUrl = null;
            addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON);
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON);
            return this;
        }

        public final Builder setVectorDrawableIcon(int resId, int width, int height)
        {
            getOrCreateIconInfo().setIconResourceIdWithOffset(resId, width, height);
            iconUrl = null;
            addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON);
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON);
            return this;
        }

        public final Builder setTint(int tint)
        {
            getOrCreateIconInfo().setPriority(tint);
            // Tracking reuses the runtime tint bit value, so this only guards against a second
            // setTint call.
            checkFlagNotSet(DISPLAY_RULE_FLAG_TINT_ICON);
            return this;
        }

        public final Builder setIconAnchor(float u, float v)
        {
            getOrCreateIconInfo().setAnchor(u, v);
            checkFlagNotSet(DISPLAY_RULE_FLAG_ICON_ANCHOR);
            return this;
        }

        /**
         * Sets whether the label of the location matching this display rule should be visible or not.
         *
         * @param visible true to make the location label visible, false to hide the label
         * @return This Builder
         */
        public final Builder setShowLabel(boolean visible)
        {
            showLabel = visible;
            return this;
        }

        /**
         * Sets the label template for the location matching this display rule.
         *
         * @param labelTemplate Text found within \\{{ \\}} will be replaced from the relevant location details
         * @return This Builder
         */
        public final Builder setLabel(String labelTemplate)
        {
            if (labelTemplate != null)
            {
                // Blank templates become null, which makes build() hide the label.
                labelTemplate = labelTemplate.trim();
                if (labelTemplate.length() <= 0)
                {
                    labelTemplate = null; // Don't use a label
                }
            }
            this.label = labelTemplate;
            checkFlagNotSet(DISPLAY_RULE_FLAG_SHOW_LABEL);
            return this;
        }


        /**
         * Set the maximum number of characters the location label can be.
         * @param maxCharCount The maximum number of characters this location label can have. 0 for no limit.
         * @return This Builder
         */
        public final Builder setLabelMaxCharLength(final int maxCharCount)
        {
            labelMaxCharLength = maxCharCount;
            checkFlagNotSet(DISPLAY_RULE_FLAG_LABEL_MAX_CHAR_LENGTH);
            return this;
        }

        /**
         * Set if the label should be appended 3 dots (...) if the number of characters is greater than the maximum allowed characters.
         * {@link #setLabelMaxCharLength(int maxCharCount)}
         *
         * @param addEllipsis true the add the character '...' to the label. Default is false.
         * @return This Builder
         */
        public final Builder addLabelEllipsis(final boolean addEllipsis) {
            this.addEllipsis = addEllipsis;
            checkFlagNotSet(DISPLAY_RULE_FLAG_LABEL_ELLIPSIS);
            return this;
        }

        /**
         * Sets where the label is truncated.
         *
         * @param ellipsize The truncation position
         * @return This Builder
         */
        public final Builder setEllipsize(TextUtils.TruncateAt ellipsize) {
            this.ellipsize = ellipsize;
            return this;
        }

        // endregion

        // region HELPERS
        /**
         * Sets a flag, add to earlier set flags.
         *
         * @param flag - The flag to be set. More than one can be set.
         */
        private void addFlag(@RuntimeFlags int flag)
        {
            this.flags |= flag;
        }

        final void removeFlag(int flag)
        {
            flags &= ~flag;
        }

        /**
         * Build the LocationDisplayRule.
         *
         * @return A new LocationDisplayRule
         */
        public final LocationDisplayRule build()
        {
            final boolean iconUrlSet = iconUrl != null;
            final boolean iconBitmapSet = iconInfo != null && !iconInfo.isVisible();

            if (dbglog.isDeveloperMode())
            {
                // Only a developer-mode warning: both icons are kept, and the URL branch below
                // takes precedence over the bitmap one.
                if(iconUrlSet && iconBitmapSet)
                {
                    dbglog.LogW(logTag, "ERROR: Multiple icons set");
                }
            }

            // region Configuring Auto Icons

            removeFlag(DISPLAY_RULE_FLAG_ADD_ICON);

            // ADD_ICON is cleared first, so only the branches below decide it; a URL icon always
            // gets BITMAP_ICON and TINT_ICON, plus ADD_ICON only when showIcon is null or true.
            if (iconUrlSet)
            {
                // Default is to make icon visible unless set otherwise:
                final boolean visibleFlag = showIcon != null ? showIcon : true;

                if (visibleFlag)
                {
                    // Use the default bitmap for the icon:
                    final MPIconInfo iconInfo = getOrCreateIconInfo();

                    // The shared default bitmap is loaded lazily on the first build that needs it
                    // and reused by every later rule.
                    if ( MarkerIconCache.defaultBitmap == null ) {
                        MarkerIconCache.loadDefaultBitmap(); // Load if null
                    }
                    iconInfo.setBitmap(MarkerIconCache.defaultBitmap);
                    addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON | DISPLAY_RULE_FLAG_TINT_ICON | DISPLAY_RULE_FLAG_ADD_ICON);
                }
                else
                {
                    addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON | DISPLAY_RULE_FLAG_TINT_ICON);
                }
            }
            else if (iconBitmapSet)
            {
                // A bitmap icon is not tinted here; TINT_ICON comes only from a URL icon or a flag
                // already present.
                addFlag(DISPLAY_RULE_FLAG_BITMAP_ICON | ((showIcon == null || showIcon) ? DISPLAY_RULE_FLAG_ADD_ICON : 0));
            }
            // endregion

            // region Configure Label
            removeFlag(DISPLAY_RULE_FLAG_SHOW_LABEL);
            // The label flag is rebuilt from scratch: a null label (set by setLabel for blank
            // text) always hides it, whatever showLabel says.
            if (label != null)
            {
                if (showLabel == null || showLabel)
                {
                    addFlag(DISPLAY_RULE_FLAG_SHOW_LABEL);
                }
            }
            // endregion

            // Clear the Visible flag if neither icon nor label is set visible:
            if ((flags & (DISPLAY_RULE_FLAG_ADD_ICON | DISPLAY_RULE_FLAG_SHOW_LABEL)) == 0)
            {
                removeFlag(DISPLAY_RULE_FLAG_VISIBLE);
            }

            dbglog.isDeveloperMode();
            // The rule is built from this builder's fields, sharing the same iconInfo object.
            return new LocationDisplayRule(this);
        }

        /**
         * A Debug helper function, saves lines of checks to ensure the Display Rule Builder doesn't create
         * ambiguous rules.
         */
        final void checkFlagNotSet(@RuntimeFlags final int flag)
        {
            // Outside developer mode duplicate setter calls are not tracked, so the last call wins
            // silently.
            if (dbglog.isDeveloperMode())
            {
                if ((setFlags & flag) != 0)
                {
                    throwFlagAlreadySet(flag);
                }
                // setFlags is separate from flags, so tracking which setters ran never changes the
                // rule's runtime flags.
                setFlags |= flag;
            }
        }

        /**
         * Builder-tracking flags and runtime flags share one switch, so their values must stay
         * distinct for the cases to compile and map correctly.
         */
        private static void throwFlagAlreadySet(@RuntimeFlags final int setFlag)
        {
            String errorMsg;
            switch (setFlag)
            {
                case DISPLAY_RULE_FLAG_ICON:
                    errorMsg = "Icon already set";
                    break;
                case DISPLAY_RULE_FLAG_SHOW_LABEL:
                    errorMsg = "Label already set";
                    break;
                case DISPLAY_RULE_FLAG_VISIBILITY:
                    errorMsg = "Visibility already set";
                    break;
                case DISPLAY_RULE_FLAG_ZOOM_ON:
                    errorMsg = "Zoom On already set";
                    break;
                case DISPLAY_RULE_FLAG_ZOOM_OFF:
                    errorMsg = "Zoom Off already set";
                    break;
                case DISPLAY_RULE_FLAG_LABEL_MAX_CHAR_LENGTH:
                    errorMsg = "Max label char length already set";
                    break;
                case DISPLAY_RULE_FLAG_LABEL_ELLIPSIS:
                    errorMsg = "Label ellipsis already set";
                    break;
                case DISPLAY_RULE_FLAG_LABEL_ZOOM_FROM:
                    errorMsg = "Label zoom from already set";
                    break;
                case DISPLAY_RULE_FLAG_LABEL_ZOOM_TO:
                    errorMsg = "Label zoom to already set";
                    break;
                case DISPLAY_RULE_FLAG_TINT_ICON:
                    errorMsg = "Tint color already set";
                    break;
                case DISPLAY_RULE_FLAG_BITMAP_ICON:
                    errorMsg = "Icon size already set";
                    break;
                case DISPLAY_RULE_FLAG_CUSTOM_ICON_SCALE:
                    errorMsg = "Icon scale already set";
                    break;
                case DISPLAY_RULE_FLAG_ICON_ANCHOR:
                    errorMsg = "Icon anchor already set";
                    break;
                case DISPLAY_RULE_FLAG_LOCATION_CLUSTER_ID:
                    errorMsg = "Clustering id already set";
                    break;
                case DISPLAY_RULE_FLAG_DISPLAY_RANK:
                    errorMsg = "Display rank id alreay set";
                    break;
                default:
                    errorMsg = "Unknown flag";
            }

            // Always throws; callers never continue after a duplicate setter in developer mode.
            throw new QuadaRixException(dbglog.GENERAL_TAG + logTag + " - " + errorMsg);
        }

        /**
         * Created on first icon, tint or anchor call; all later icon setters update the same
         * instance.
         */
        private MPIconInfo getOrCreateIconInfo()
        {
            if (iconInfo == null)
            {
                iconInfo = new MPIconInfo();
            }
            return iconInfo;
        }

        @Override
        public final String toString()
        {
            return super.toString();
        }
        // endregion
    }
    // endregion
}
