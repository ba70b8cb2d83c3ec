/*
 * Keeps the map state of one location: a bitmask of facts read from its MPLocation when it is
 * built, the display rule last applied, the Google Maps Marker and its icon, and three bitmasks
 * (deferredChanges, runtimeStatus, visibilityFlags) that record pending or current changes. Each
 * setter first checks for a marker. With one, and for visibility and info windows only when
 * advanced markers are enabled, it changes the marker and updates deferredChanges. Otherwise it
 * sets a runtimeStatus bit to be applied later. applyRuleInternal is the path from a display rule
 * to the icon: it sets the active rule, marks the view dirty and chooses between updating and
 * removing the icon.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.Marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents a location on the map.
 */

class LocationView
{
    static final String logTag = "LocationView";

    // region MEMBERS
    static int instanceCount;
    /**
     * Taken from the location's parentId in the constructor.
     */
    int locationIndex;
    /**
     * Starts at -1 in the constructor.
     */
    int slotIndex;
    String name; // Location Name or Label

    /**
     * Percent in the range 0 to 100, not 0 to 255. applyAlpha scales it by 0.01 for
     * Marker.setAlpha, so 50 becomes 0.5f.
     */
    byte alpha;
    /**
     * Written only by setPendingAlpha, which also sets RUNTIME_STATUS_NEW_ALPHA. Nothing in this
     * class copies it into alpha.
     */
    byte pendingAlpha;

    /**
     * Integer.MAX_VALUE stands for a location outside any building. Otherwise it holds the
     * location's floorIndex.
     */
    int floorLevel;
    /**
     * A bitmask of the PARENT_* constants. The annotation maps the listed bits to names and
     * exports the value as a hex string.
     */
    @ParentLocationProperties
    @MPAnnotations.ExportedProperty(flagMapping = {
            @MPAnnotations.FlagToString(equals = PARENT_LOCATION_PROPS_HAS_FLOOR, mask = PARENT_LOCATION_PROPS_HAS_FLOOR, name = "PARENT_LOCATION_PROPS_HAS_FLOOR"),
            @MPAnnotations.FlagToString(equals = PARENT_LOCATION_PROPS_IS_OUTSIDE, mask = PARENT_LOCATION_PROPS_IS_OUTSIDE, name = "PARENT_LOCATION_PROPS_IS_OUTSIDE"),
            @MPAnnotations.FlagToString(equals = PARENT_LOCATION_PROPS_HAS_BUILDING_CATEGORY, mask = PARENT_LOCATION_PROPS_HAS_BUILDING_CATEGORY, name = "PARENT_LOCATION_PROPS_HAS_BUILDING_CATEGORY"),
            @MPAnnotations.FlagToString(equals = PARENT_LOCATION_PROPS_HAS_CMS_DISPLAY_RULE, mask = PARENT_LOCATION_PROPS_HAS_CMS_DISPLAY_RULE, name = "PARENT_LOCATION_PROPS_HAS_CMS_DISPLAY_RULE"),
            @MPAnnotations.FlagToString(equals = PARENT_LOCATION_PROPS_HAS_CUSTOM_ICON_INFO, mask = PARENT_LOCATION_PROPS_HAS_CUSTOM_ICON_INFO, name = "PARENT_LOCATION_PROPS_HAS_CUSTOM_ICON_INFO"),
            @MPAnnotations.FlagToString(equals = PARENT_LOCATION_PROPS_IS_AREA, mask = PARENT_LOCATION_PROPS_IS_AREA, name = "PARENT_LOCATION_PROPS_IS_AREA"),
            @MPAnnotations.FlagToString(equals = PARENT_DISPLAY_RULE_PROP_IS_ICON_VISIBLE, mask = PARENT_DISPLAY_RULE_PROP_IS_ICON_VISIBLE, name = "PARENT_DISPLAY_RULE_PROP_IS_ICON_VISIBLE")
    }, formatToHexString = true)
    int parentLocationProperties;

    /**
     * Null until it is assigned from outside, and null again after removeMarker. Most setters fall
     * back to status flags while it is null.
     */
    Marker marker;
    /**
     * Replaced by applyRuleInternal only when the rule has a bitmap icon or no auto icon.
     * Otherwise the previous icon stays.
     */
    MarkerIconCache markerIcon; // Icon created from the LocationDisplayRule.
    android.graphics.Point screenPoint; // Screen coordinate.

    // Mark properties queued for deferred changes.
    @DeferredChangesFlags
    int deferredChanges;

    @RuntimeStatusFlags
    int runtimeStatus;

    /**
     * Only VIS_FLAG_LOCATION_VIEW_IS_VISIBLE is used, and only setVisibleFlag sets or clears it.
     */
    int visibilityFlags;

    /**
     * getEffectiveRule falls back to displayRule only while activeDisplayRule is null.
     */
    LocationDisplayRule displayRule;
    LocationDisplayRule activeDisplayRule;

    // 0: marker hits are consumed, 100: the app's marker click listener is asked first
    int clickMode = 100;

    // endregion

    // region CONSTRUCTORS AND FINALIZERS
    LocationView(MPLocation loc)
    {
        // Starts fully opaque, so setPendingAlpha((byte) 100) returns false until the alpha
        // changes.
        this.alpha = 100;
        this.slotIndex = -1;
        this.locationIndex = loc.parentId;
        this.floorLevel = Integer.MAX_VALUE; // Outside

        // Exactly one of HAS_FLOOR and IS_OUTSIDE ends up set, and floorLevel follows the same
        // choice.
        if (loc.isInsideABuilding())
        {
            floorLevel = loc.floorIndex;
            parentLocationProperties |= PARENT_LOCATION_PROPS_HAS_FLOOR;
        }
        else
        {
            floorLevel = Integer.MAX_VALUE;
            parentLocationProperties |= PARENT_LOCATION_PROPS_IS_OUTSIDE;
        }

        // Bits 0x80 and 0x8 of typeFlags are mapped straight to HAS_BUILDING_CATEGORY and
        // IS_POINT.
        if ((loc.typeFlags & 0x80) != 0)
        {
            parentLocationProperties |= PARENT_LOCATION_PROPS_HAS_BUILDING_CATEGORY;
        }

        if (loc.hasDisplayRule())
        {
            parentLocationProperties |= PARENT_LOCATION_PROPS_HAS_CMS_DISPLAY_RULE;
        }

        if ((loc.typeFlags & 0x8) != 0)
        {
            parentLocationProperties |= PARENT_LOCATION_PROPS_IS_POINT;
        }

        if (loc.hasEmptyLabel())
        {
            parentLocationProperties |= PARENT_LOCATION_PROPS_HAS_EMPTY_LABEL;
        }

        if (loc.isLocationOfTypeArea())
        {
            parentLocationProperties |= PARENT_LOCATION_PROPS_IS_AREA;
        }

        if (loc.iconInfo != null)
        {
            parentLocationProperties |= PARENT_LOCATION_PROPS_HAS_CUSTOM_ICON_INFO;
        }

        // New views start with an icon update queued, so the first pass creates an icon.
        this.deferredChanges = DCHFLAG_UPDATE_ICON;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }
    // endregion

    // region PROPERTIES
    final boolean hasDeferredChange()
    {
        // Tests only DCHFLAG_MARKER_VISIBLE, which setMarkerVisible keeps in step with the marker.
        // The result therefore means the marker was last made visible.
        return (deferredChanges & DCHFLAG_MARKER_VISIBLE) != 0;
    }

    /**
     * Changes only the DCHFLAG_VISIBLE bit and never touches the marker.
     */
    final void setRuntimeVisible(boolean visible)
    {
        if (visible)
        {
            addDeferredFlag(DCHFLAG_VISIBLE);
        }
        else
        {
            removeDeferredFlag(DCHFLAG_VISIBLE);
        }
    }
    // endregion

    // region SETTERS
    final void applyRule(LocationDisplayRule rule, String poiType)
    {
        // Rule for a POI type: there is no location, so the type string serves as the icon name
        // and no bitmap icon is forced.
        applyRuleInternal(rule, null, poiType, false);
    }

    final void applyRuleToLocation(LocationDisplayRule displayRule, MPLocation location, boolean requiresBitmapIcon)
    {
        applyRuleInternal(displayRule, location, null, requiresBitmapIcon);
    }

    private void applyRuleInternal(LocationDisplayRule displayRule, MPLocation loc, String poiType, boolean requiresBitmapIcon)
    {
        final boolean isMPLocation = loc != null;
        final boolean hasTint = displayRule.hasTint();
        // False only for a rule that has ADD_ICON set but not BITMAP_ICON. For example, flags
        // BITMAP_ICON|TINT_ICON|ADD_ICON give true, and a rule with neither icon flag also gives
        // true.
        final boolean hasBMIcon = displayRule.hasBitmapIcon() || !displayRule.hasAutoIcon();
        final String locationID;
        final String name;
        final boolean updateIcon;

        if (isMPLocation)
        {
            name = loc.getName();
            locationID = loc.getExternalId();
            // A location with its own custom icon never gets a tint-driven update, even when the
            // rule has a tint.
            updateIcon = !loc.hasCustomIcon() ? hasTint : false;
        }
        else
        {
            name = poiType;
            locationID = null;
            updateIcon = hasTint;
        }

        // This class only adds this bit and never clears it, so it stays set once any applied rule
        // was visible.
        if (displayRule.isVisible())
        {
            this.parentLocationProperties |= PARENT_DISPLAY_RULE_PROP_IS_ICON_VISIBLE;
        }


        // Added on every call, whether or not the icon or visibility actually changed.
        addRuntimeStatus(RUNTIME_STATUS_IS_DIRTY | RUNTIME_STATUS_NEW_ICON);
        this.activeDisplayRule = displayRule;

        // UPDATE_ICON and REMOVE_ICON are kept mutually exclusive: each branch sets one and clears
        // the other.
        if (updateIcon)
        {
            addDeferredFlag(DCHFLAG_UPDATE_ICON);
            removeDeferredFlag(DCHFLAG_REMOVE_ICON);
        }
        else
        {
            removeDeferredFlag(DCHFLAG_UPDATE_ICON);
            addDeferredFlag(DCHFLAG_REMOVE_ICON);
        }

        if (hasBMIcon)
        {
            // The location may be null here (the POI-type path), in which case name holds the POI
            // type and locationID is null.
            markerIcon = BitmapDecoder.createMarkerIcon(displayRule, loc, name, locationID, requiresBitmapIcon);
        }
    }

    /**
     * Flag that the location-view is either visible or invisible.
     * @return always true
     */
    final boolean setVisibleFlag(boolean newlyMadeVisible)
    {
        // Only records the state and marks RUNTIME_STATUS_NEW_VISIBILITY_STATE. The marker itself
        // is left unchanged.
        if (newlyMadeVisible)
        {
            visibilityFlags |= VIS_FLAG_LOCATION_VIEW_IS_VISIBLE;
        }
        else
        {
            visibilityFlags &= ~VIS_FLAG_LOCATION_VIEW_IS_VISIBLE;
        }

        addRuntimeStatus(RUNTIME_STATUS_NEW_VISIBILITY_STATE);
        return true;
    }

    /**
     * Applies a visibility change to the marker, or flags it if it can't be applied directly.
     *
     * @param isVisible The new visibility
     */
    final void updateVisibility(boolean isVisible)
    {
       // A hide request is dropped when the marker was not last made visible. There is no
       // visibility status left to apply.
       if (!hasDeferredChange() && !isVisible)
       {
            // Nothing to hide.
            return;
       }

       // An area location is skipped while no visible rule has been applied to it, whether the
       // request is to show or to hide.
       if ((this.parentLocationProperties & PARENT_LOCATION_PROPS_IS_AREA) != 0 && (this.parentLocationProperties & PARENT_DISPLAY_RULE_PROP_IS_ICON_VISIBLE) == 0)
       {
           // Invisible area.
           return;
       }

        // The marker is changed directly only with advanced markers enabled and a marker present.
        // Every other case falls back to a status flag.
        if (BuildFeatures.isAdvancedMarkersEnabled())
        {
            if (marker != null)
            {
                // Because of the early return above, this holds in both cases that reach it:
                // showing, or hiding a marker that was last made visible.
                if (hasDeferredChange() == !isVisible || isVisible)
                {
                    // When showing, the marker is hidden and then shown, so DCHFLAG_MARKER_VISIBLE
                    // is cleared and set again.
                    if (isVisible)
                    {
                        // Set the marker invisible first
                        setMarkerVisible(false);
                    }
                    setMarkerVisible(isVisible);
                }
                removeRuntimeStatus(RUNTIME_STATUS_NEW_VISIBILITY_STATE);
            }
            else
            {
                setVisibleFlag(isVisible);
            }
        }
        else
        {
            setVisibleFlag(isVisible);
        }
    }

    /**
     * Does nothing without a marker. With one, it keeps DCHFLAG_MARKER_VISIBLE equal to the value
     * just passed to the marker.
     */
    private void setMarkerVisible(boolean visible)
    {
        if (marker != null)
        {
            marker.setVisible(visible);

            if (visible)
            {
                addDeferredFlag(DCHFLAG_MARKER_VISIBLE);
            }
            else
            {
                removeDeferredFlag(DCHFLAG_MARKER_VISIBLE);
            }

            removeRuntimeStatus(RUNTIME_STATUS_NEW_VISIBILITY_STATE);
        }
    }

    /**
     * Set an alpha value to apply.
     *
     * @param alpha    Value between 0-100
     */
    final boolean setPendingAlpha(byte alpha)
    {
        // Compares against the applied alpha, not the pending one. For example, with alpha 100 a
        // request of 100 returns false and sets no status.
        if (alpha == this.alpha)
        {
            return false; // No change.
        }

        pendingAlpha = alpha;
        addRuntimeStatus(RUNTIME_STATUS_NEW_ALPHA);
        return true;
    }

    final void applyAlpha(byte newAlpha)
    {
        if (marker != null)
        {
            if (newAlpha != alpha)
            {
                // For example, newAlpha 25 becomes 0.25f.
                marker.setAlpha(newAlpha * 0.01f);
                this.alpha = newAlpha;
            }
            // Cleared even when the value was unchanged, because nothing is left to apply.
            removeRuntimeStatus(RUNTIME_STATUS_NEW_ALPHA);
        }
        else
        {
            // Without a marker, the value goes to the pending path instead.
            setPendingAlpha(newAlpha);
        }
    }

    /**
     * Calling this again is harmless, because the marker is null after the first call.
     */
    final void removeMarker()
    {
        if (marker != null)
        {
            removeDeferredFlag(DCHFLAG_IS_DIRTY);
            removeRuntimeStatus(RUNTIME_STATUS_HAS_VALID_MARKER);
            marker.remove();
            marker = null;
        }
    }

    final void showInfoWindow()
    {
        // Without a marker, nothing is recorded, not even a status flag.
        if (marker != null)
        {
            if (BuildFeatures.isAdvancedMarkersEnabled())
            {
                marker.showInfoWindow();
                addDeferredFlag(DCHFLAG_OPEN_INFOWINDOW);
            }
            else
            {
                setInfoWindowFlag(true);
            }

        }
    }

    final void hideInfoWindow()
    {
        if (marker != null)
        {
            if (BuildFeatures.isAdvancedMarkersEnabled())
            {
                marker.hideInfoWindow();
                removeDeferredFlag(DCHFLAG_OPEN_INFOWINDOW);
            }
            else
            {
                setInfoWindowFlag(false);
            }

        }
    }

    /**
     * Use the runtimeStatus to indicate that a new infowindow visibility state has been set and needs to be applied.
     * Notice that show and hide information window are treated separately.
     * @return always true
     */
    final boolean setInfoWindowFlag(boolean show)
    {
        // Show and hide use separate bits and neither call clears the other, so both can be
        // pending at once.
        addRuntimeStatus(show ? RUNTIME_STATUS_SHOW_INFORMATION_WINDOW : RUNTIME_STATUS_HIDE_INFORMATION_WINDOW);
        return true;
    }

    /**
     * With advanced markers, this reads the marker's info-window state and updates
     * DCHFLAG_OPEN_INFOWINDOW from it. The other path only asserts the main thread and reports
     * false.
     */
    final boolean isInfoWindowShown()
    {
        if (marker != null)
        {
            if (BuildFeatures.isAdvancedMarkersEnabled())
            {
                if (marker.isInfoWindowShown())
                {
                    addDeferredFlag(DCHFLAG_OPEN_INFOWINDOW);
                    return true;
                }
                else
                {
                    removeDeferredFlag(DCHFLAG_OPEN_INFOWINDOW);
                }
            }
            else
            {
                Preconditions.checkMainThread();
            }
        }
        return false;
    }

    /**
     * Updates the selection state and shows or hides the info window.
     *
     * @param isSelected Whether this location-view is selected
     * @param updateInfoWindowShown true to show the info window, false to hide it
     */
    final void updateSelection(boolean isSelected, boolean updateInfoWindowShown)
    {
        // Selection acts only when DCHFLAG_ACTIVE_MARKER changes. Selecting an already active
        // marker does not call updateVisibility again.
        boolean markerWasActive = (deferredChanges & DCHFLAG_ACTIVE_MARKER) != 0;
        if (isSelected)
        {
            if (!markerWasActive)
            {
                addDeferredFlag(DCHFLAG_ACTIVE_MARKER);
                // Selecting always requests a visible marker.
                updateVisibility(true);
            }
        }
        else if (markerWasActive)
        {
            removeDeferredFlag(DCHFLAG_ACTIVE_MARKER);
            // Deselecting requests a new icon but leaves visibility unchanged.
            addRuntimeStatus(RUNTIME_STATUS_NEW_ICON);
        }

        // The info window is shown or hidden on every call, whether or not the selection changed.
        if (updateInfoWindowShown)
        {
            showInfoWindow();
        }
        else
        {
            hideInfoWindow();
        }
    }
    // endregion

    // region GETTERS
    final boolean isAnimating()
    {
        // Marker moves run in MarkerAnimator and keep no state here.
        return false;
    }

    /**
     * Returns null when neither rule has been set.
     */
    final LocationDisplayRule getEffectiveRule()
    {
        if (activeDisplayRule != null)
        {
            return activeDisplayRule;
        }
        else if (displayRule != null)
        {
            return  displayRule;
        }
        return null;
    }
    // endregion

    // region HELPER FUNCTIONS
    final void addDeferredFlag(@DeferredChangesFlags int flag)
    {
        deferredChanges |= flag;
    }

    private void removeDeferredFlag(@DeferredChangesFlags int flag)
    {
        deferredChanges &= ~flag;
    }

    final void addRuntimeStatus(@RuntimeStatusFlags int runtimeFlags)
    {
        runtimeStatus |= runtimeFlags;
    }

    final void removeRuntimeStatus(@RuntimeStatusFlags int runtimeFlags)
    {
        runtimeStatus &=  ~runtimeFlags;
    }

    /**
     * True when any bit of the given mask is set. For example,
     * RUNTIME_STATUS_SHOW_INFORMATION_WINDOW | RUNTIME_STATUS_HIDE_INFORMATION_WINDOW matches
     * either pending info-window request.
     */
    final boolean hasRuntimeStatus(@RuntimeStatusFlags int runtimeStatus)
    {
        return (runtimeStatus & this.runtimeStatus) != 0;
    }
    // endregion

    // region INNER TYPES AND FLAGS

    @Retention(RetentionPolicy.SOURCE)
    @interface DeferredPropertyFlags {}

    /**
     * These annotations have source retention and only mark which flag set an int field or
     * parameter holds.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DeferredChangesFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface RuntimeStatusFlags {}

    @Retention(RetentionPolicy.SOURCE)
    @interface ParentLocationProperties {}

    // Properties taken from the parent location
    static final int PARENT_LOCATION_PROPS_HAS_FLOOR             = 0x4;
    /**
     * Each bit is a distinct power of two, so these flags combine with OR in
     * parentLocationProperties.
     */
    static final int PARENT_LOCATION_PROPS_IS_OUTSIDE            = 0x8;
    static final int PARENT_LOCATION_PROPS_HAS_BUILDING_CATEGORY = 0x10;
    static final int PARENT_LOCATION_PROPS_HAS_CMS_DISPLAY_RULE  = 0x20;
    static final int PARENT_LOCATION_PROPS_HAS_EMPTY_LABEL       = 0x40;
    static final int PARENT_LOCATION_PROPS_IS_POINT              = 0x80;
    static final int PARENT_LOCATION_PROPS_HAS_CUSTOM_ICON_INFO  = 0x100;
    static final int PARENT_LOCATION_PROPS_IS_AREA               = 0x200;
    static final int PARENT_DISPLAY_RULE_PROP_IS_ICON_VISIBLE    = 0x400;

    // Runtime status flags
    static final int RUNTIME_STATUS_NEW_VISIBILITY_STATE        = 0x1; // Visibility-change needs update.
    /**
     * These bits live in runtimeStatus. Their values may overlap those of the other flag sets,
     * because each set is kept in its own field.
     */
    static final int RUNTIME_STATUS_NEW_ALPHA                   = 0x2; // Marker alpha has been set and need to be reflected onto the marker.
    static final int RUNTIME_STATUS_IS_DIRTY                    = 0x4;
    static final int RUNTIME_STATUS_NEW_ICON                    = 0x20;
    static final int RUNTIME_STATUS_HAS_VALID_MARKER            = 0x40;
    static final int RUNTIME_STATUS_HIDE_INFORMATION_WINDOW     = 0x80;
    static final int RUNTIME_STATUS_SHOW_INFORMATION_WINDOW     = 0x100;

    // Deferred change flags
    static final int DCHFLAG_IS_DIRTY           = 0x1;
    /**
     * These bits live in deferredChanges. DCHFLAG_MARKER_VISIBLE is the one that hasDeferredChange
     * tests.
     */
    static final int DCHFLAG_UPDATE_ICON        = 0x4; // Update with new custom icon.
    static final int DCHFLAG_REMOVE_ICON        = 0x8;
    static final int DCHFLAG_ACTIVE_MARKER      = 0x10; // Is the active marker set.
    static final int DCHFLAG_OPEN_INFOWINDOW    = 0x20; // Is the location-views information-window open?
    static final int DCHFLAG_MARKER_VISIBLE     = 0x40; // Is the marker visible.
    static final int DCHFLAG_VISIBLE            = 0x80; // Mark location-view as visible.

    // Visibility flags
    static final int VIS_FLAG_LOCATION_VIEW_IS_VISIBLE = 0x1;
    // endregion
}
