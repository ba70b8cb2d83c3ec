/*
 * Works out, for one update pass, which locations belong on the map and prepares their view state.
 * run gathers candidates: either an extent query around the visible bounds or the given list or
 * the map state's visible list. It filters them by display rule, zoom, floor and bounds, creates
 * or refreshes each LocationView, and replaces the shared renderState visible list.
 * layoutLocations then projects them to screen points, optionally merges them into clusters, sorts
 * them by screen y, and builds hit-test boxes and per-location alpha; resolveOverlaps hides
 * lower-weight markers that collide. Every view that needs renderer work is queued in
 * renderState.cleanupLocations keyed by parentId, and the pass ends by notifying readyListener
 * and/or updateCallback.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseArray;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mapspeople.micommon.MIObjectBoundingboxHittester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Encapsulates the logic for updating the source location list onto the map.
 * Calculates which of the locations in the given source list/location pool
 * should be rendered on the map surface. Does not modify the given source list.
 */
final class MapLocationsUpdateTask implements Runnable {

    /**
     * Log tag passed to dbglog for warnings raised while building views.
     */
    static final String TAG = "cn";

    /**
     * Set by cancel; atomic so another thread can raise it while run executes.
     */
    final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Shared render state that this task fills and reads: locationsById, locationList,
     * visibleLocations, pendingLocations, the per-location point, bounds and alpha maps, and the
     * cleanupLocations queue.
     */
    MapDisplayController renderState;

    /**
     * Compared with == in run: 8 selects the incremental diff and 16 clears the visible set, so a
     * combined value such as 24 selects neither.
     */
    final int flags;
    /**
     * Source list supplied by the caller; may be null, in which case the map state's visible
     * locations are used instead.
     */
    final List<MPLocation> locations;
    /**
     * Cluster pairs that were merged with a previous cluster; the same list is reused and cleared
     * across layout calls.
     */
    List<ClusterPair> clusters;

    // index in pendingLocations of the selected location, -1 if none
    private int selectedIndex;

    /**
     * Receives the result bounds and visible list at the end of run whenever it is non-null.
     */
    OnUpdateMapLocationsReady updateCallback;
    /**
     * Notified when views were queued for cleanup and both a context and a map view exist.
     */
    ReadyListener readyListener;

    /**
     * Supplies the MapViewState, display rule manager, creation time and context that run and
     * layoutLocations read.
     */
    private StateCallbacks mapStateProvider;

    private DisplayRuleManager displayRuleManager;
    private MPLocationClusteringEngine clusteringEngine;

    /**
     * Stores the given references as they are; nothing is computed until run.
     */
    MapLocationsUpdateTask(List<MPLocation> locations, int flags, OnUpdateMapLocationsReady updateCallback, ReadyListener readyListener, StateCallbacks mapStateProvider, DisplayRuleManager displayRuleManager, MPLocationClusteringEngine clusteringEngine, MapDisplayController renderState) {
        this.locations = locations;
        this.flags = flags;
        this.updateCallback = updateCallback;
        this.readyListener = readyListener;
        this.mapStateProvider = mapStateProvider;
        this.renderState = renderState;
        this.displayRuleManager = displayRuleManager;
        this.clusteringEngine = clusteringEngine;
    }

    /**
     * Advances renderState through states 1 to 7 while it selects, filters and lays out locations,
     * then reports the result. The order matters: the incremental diff and clear run before
     * candidates are chosen, and the old visible list is replaced only after every candidate has
     * been filtered.
     */
    @Override
    public final void run() {
        // Phase 1 is set before the map state is read; later phases mark candidate selection (2),
        // filtering (3, 4), layout (5, 6) and handing off to the ready listener (7).
        renderState.setRenderState(1);
        MapViewState mapState = mapStateProvider.getMapState();

        int currentRenderState = renderState.getState();
        // The three tests reduce to state == 6, and the negation makes deferred true for every
        // other state. For example, state 1 gives deferred = true and state 6 gives false.
        boolean deferred = (currentRenderState != 4) &&
                (currentRenderState != 5) &&
                (currentRenderState == 6);
        deferred = !deferred;

        // incremental and clear are exclusive because each uses an exact equality test.
        final boolean incremental = flags == 8;
        final boolean clear = flags == 16;

        Set<MPLocation> removeLocations = null;
        Set<MPLocation> pinnedLocations = null;

        // Diffs the previous visible set against the new source list. Locations that dropped out
        // are hidden, and newly added ones get a pending alpha of 100. For example, previous {A,B}
        // and new {B,C} give removeLocations {A} and pinnedLocations {C}.
        if (incremental) {
            Set<MPLocation> previousLocationSet = new HashSet<>(mapState.visibleLocations);
            // With a null source list the visible set stays the same, so both diffs come out empty
            // and nothing is hidden or pinned.
            if (locations != null) {
                mapState.visibleLocations.clear();
                mapState.visibleLocations.addAll(locations);
            }
            Set<MPLocation> newVisibleLocations = new HashSet<>(mapState.visibleLocations);
            pinnedLocations = new HashSet<MPLocation>(newVisibleLocations);
            pinnedLocations.removeAll(previousLocationSet);
            removeLocations = new HashSet<MPLocation>(previousLocationSet);
            removeLocations.removeAll(newVisibleLocations);

            // Keyed by parentId, so queuing the same location twice only overwrites its entry.
            SparseArray<MPLocation> cleanupLocations = renderState.cleanupLocations;
            for (MPLocation loc : removeLocations) {
                final LocationView lov = loc.view;
                if (lov != null) {
                    lov.setInfoWindowFlag(false);
                    lov.setVisibleFlag(false);
                    cleanupLocations.put(loc.parentId, loc);
                }
            }
            // The count is taken after the visible set was replaced, so it is the size of the new
            // list.
            int locationsCount = mapState.visibleLocations.size();
            for (MPLocation loc : pinnedLocations) {
                final LocationView lov = loc.view;
                if (lov != null) {
                    // Queued only when setPendingAlpha returns true.
                    if (lov.setPendingAlpha((byte) 100)){
                        cleanupLocations.put(loc.parentId, loc);
                    }
                    // when there is one pinned location that has been added
                    // and it becomes a single location on the map, show its infoWindow
                    if (mapState.cameraMoving) {
                        // Example: while the camera moves, a new list holding only C, where C was
                        // not visible before, gives count 1 and one pinned location, so C's info
                        // window flag is set.
                        if (locationsCount == 1 && pinnedLocations.size() == 1) {
                            lov.setInfoWindowFlag(true);
                            cleanupLocations.put(loc.parentId, loc);
                        }
                    }
                }
            }
        }

        // Runs after the incremental block, so the cleared set is what later code sees as
        // mapState.visibleLocations.
        if (clear) {
            mapState.visibleLocations.clear();
        }

        // Stores the zoom in the map state; currZoom is used for every zoom-visibility test below.
        float currZoom = mapState.getZoom();
        mapState.zoom = currZoom;

        renderState.setRenderState(2);

        final int mapLevel = mapState.getMapLevel();
        final LatLngBounds visibleBounds = mapState.getVisibleBounds();
        final MPLocation selectedLocation = mapState.selectedLocation;

        // A value of -1 means no selection; real parentIds are compared against it.
        int selectedLocationId = -1;
        List<MPLocation> locations;
        LatLngBounds.Builder builderBounds = null;

        if (deferred) {
            // The extent is rounded outward to three decimals. For example, east 12.34561 becomes
            // ceil(12345.61)/1000 = 12.346 and west 12.34561 becomes 12.345; south -0.0004 floors
            // to -0.001.
            MapExtend extent = new MapExtend(visibleBounds);
            extent.east = Math.ceil(extent.east * 1000.0) / 1000.0;
            extent.north = Math.ceil(extent.north * 1000.0) / 1000.0;
            extent.south = Math.floor(extent.south * 1000.0) / 1000.0;
            extent.west = Math.floor(extent.west * 1000.0) / 1000.0;
            locations = QuadaRix.getInstance().getLocationsInExtent(extent, mapLevel);
            // The selected location is appended to the queried list when no entry shares its
            // parentId and it lies inside the extent. This keeps it a candidate even when the
            // extent query missed it.
            if(selectedLocation != null) {
                selectedLocationId = selectedLocation.parentId;
                boolean selectedLocationInLocationsInExtent = false;
                for(MPLocation l : locations) {
                    if(l.parentId == selectedLocationId) {
                        selectedLocationInLocationsInExtent = true;
                        break;
                    }
                }
                if(!selectedLocationInLocationsInExtent && extent.isInside(selectedLocation)) {
                    locations.add(selectedLocation);
                }
            }
        } else {
            // The non-deferred path uses the given list, or the visible set when none was given,
            // and collects the included points into builderBounds for the callback.
            locations = this.locations == null ? mapState.visibleLocations : this.locations;
            builderBounds = new LatLngBounds.Builder();
            if(selectedLocation != null) {
                selectedLocationId = selectedLocation.parentId;
            }
        }

        renderState.setRenderState(3);
        // locationsById is cleared and then reused as newLocations, so it ends holding only this
        // pass's accepted locations.
        renderState.locationsById.clear();
        SparseArray<MPLocation> newLocations = renderState.locationsById;
        renderState.locationList.clear();
        SparseArray<MPLocation> cleanupLocations = renderState.cleanupLocations;
        // Sets the latitude that the later manhattanDistance width measurements in layoutLocations
        // are based on.
        renderState.sphericalUtils.updateReferenceLatitude(mapState.cameraPosition.target.latitude);
        // With no candidates the loop is skipped, so every previously displayed location fails the
        // newLocations lookup below and is hidden.
        if (!locations.isEmpty()) {
            // Bounds filtering applies only on the non-deferred path, which means state 6.
            boolean squareSelection = !deferred;
            renderState.setRenderState(4);
            final DisplayRuleManager displayRuleManager = mapStateProvider.getDisplayRuleManager();
            AdvancedIconResolver.getInstance();
            if(renderState.visibleLocations.size() != 0) {
                MapDisplayController.cacheLocations(locations);
            }
            // Milliseconds since the provider was created, narrowed to int; stored with each new
            // marker view entry.
            int age = (int) (System.currentTimeMillis() - mapStateProvider.getCreationTime());
            // The list is walked from the end, so locationList is built in reverse of the
            // candidate order.
            for (int i = locations.size() - 1; i >= 0; i--) {
                MPLocation loc = locations.get(i);
                if (loc == null) {
                    continue;
                }
                // Points outside the visible bounds are dropped before any rule lookup, and only
                // accepted points extend builderBounds.
                if (squareSelection) {
                    LatLng p = loc.getLatLng();
                    if (!visibleBounds.contains(p)) {
                        continue;
                    }
                    builderBounds.include(p);
                }
                int locationId = loc.parentId;
                // A location-specific rule takes priority. Otherwise the type rule is used, and a
                // type with no rule skips the location without touching its view.
                boolean hasLocationRule = displayRuleManager.hasLocationRule(locationId);
                LocationDisplayRule rule = null;
                if(!hasLocationRule) {
                    rule = displayRuleManager.getRule(loc.getType());
                    if(rule == null) {
                        continue;
                    }
                } else {
                    rule = displayRuleManager.getRuleForLocation(loc);
                }
                // Location is selected, display it no matter what
                boolean isSelected = selectedLocationId == locationId;
                if (deferred && !isSelected) {
                    // In deferred mode a non-selected location shows when rule flag bits 0x4 or
                    // 0x8 are set and the rule is visible at currZoom, or when it is an area.
                    boolean includeZoom = (rule.flags & 0xc) != 0;
                    boolean isVisibleAtZoom = rule.isVisibleAtZoom(currZoom);
                    boolean displayLocation = (includeZoom && isVisibleAtZoom) || loc.isLocationOfTypeArea();
                    // A location's own DisplayRule override is consulted only when there is no
                    // location-specific rule. A null visible, iconVisible or labelVisible counts
                    // as true.
                    if (!hasLocationRule && loc.hasDisplayRule()) {
                        DisplayRule displayRule = loc.properties.displayRule;
                        if (displayRule != null ){
                            boolean iconShown;
                            boolean labelShown;
                            // Example: visible true, iconVisible false and labelVisible false give
                            // iconShown and labelShown both false, so a non-area location is
                            // hidden.
                            if (displayRule.visible == null || displayRule.visible) {
                                iconShown = displayRule.iconVisible == null || displayRule.iconVisible;
                                labelShown = displayRule.labelVisible == null || displayRule.labelVisible;
                            } else {
                                iconShown = false;
                                labelShown = false;
                            }
                            // if visible property is set to false or both labelVisible and iconVisible are set to false
                            // (areas are displayed no matter what)
                            if (!iconShown && !labelShown && !loc.isLocationOfTypeArea()) {
                                displayLocation = false;
                            }
                        }
                    }
                    // A hidden location is left out of newLocations, so its view is also hidden
                    // again by the stale-location pass below.
                    if (!displayLocation) {
                        LocationView lov = loc.view;
                        if (lov != null) {
                            lov.setVisibleFlag(false);
                            cleanupLocations.put(locationId, loc);
                        }
                        continue;
                    }
                } else if (!rule.isVisible()) {
                    // The selected location, and every location in non-deferred mode, still needs
                    // rule.isVisible() to continue.
                    continue;
                }
                int locationFloorIndex = loc.floorIndex;
                // Only locations inside a building are filtered by floor; ones outside pass
                // whatever their floor index.
                if (locationFloorIndex != mapLevel && loc.isInsideABuilding() ) {
                    continue;
                }
                // extraFlags are consumed once per location. Bit 1 adds runtime status 1056 to an
                // existing view, and the location is queued either way before the flags reset to
                // 0.
                if (loc.extraFlags != 0) {
                    if ((loc.extraFlags & 1) != 0 && loc.view != null) {
                        loc.view.addRuntimeStatus(1056);
                    }
                    cleanupLocations.put(loc.parentId, loc);
                    loc.extraFlags = 0;
                }
                // Compute display status for each visible view/location pair
                LocationView lov = loc.view;
                // First time this location is shown: a view is created, attached and registered in
                // markerViews with the creation age.
                if (lov == null) {
                    lov = new LocationView(loc);
                    LocationViewEntry lve = new LocationViewEntry(lov, age);
                    loc.attachView(lov);
                    renderState.markerViews.put(locationId, lve);

                    //resolve Advanced Icons
                    if(loc.hasDisplayRule() && (loc.dirtyFlags & 0x10) != 0 && ( loc.statusFlags & 1) == 0) {
                        // Attempted only when the location has a display rule, dirty bit 0x10 is
                        // set and status bit 1 is clear. Success adds dirty flag 1, and failure
                        // only logs in developer mode.
                        if ( AdvancedIconResolver.resolveAdvancedIcon(loc, renderState) ) {
                            loc.addDirtyFlags(1);
                        } else {
                            if (dbglog.isDeveloperMode()) {
                                dbglog.LogW(TAG, "Failed to resolve Location custom/advanced icon");
                            }
                        }
                    }
                    // The rule is applied before the icon is decoded. A view with no marker
                    // decodes its own icon, or falls back to the shared MarkerIconCache instance.
                    lov.applyRuleToLocation(rule, loc, hasLocationRule);
                    if(lov.marker == null) {
                        if(lov.markerIcon != null) {
                            lov.markerIcon.markerOptions = BitmapDecoder.decode(lov.markerIcon, loc);
                            lov.addRuntimeStatus(16);
                        } else {
                            lov.markerIcon = MarkerIconCache.getInstance(); // assign marker icon to location view
                            lov.markerIcon.markerOptions = BitmapDecoder.decode(lov.markerIcon, loc);
                            if (dbglog.isDeveloperMode()) {
                                dbglog.LogW(TAG, "iconMarkerBitmapInfo not set in MPLocation with id " + loc.id);
                            }
                        }
                    }
                    // Status bit 8 is cleared because the rule was just applied; run treats that
                    // bit as "rule must be reapplied".
                    lov.removeRuntimeStatus(8);
                    cleanupLocations.put(loc.parentId, loc);
                } else {
                    // For an existing view the rule is reapplied when status bit 8 or 4 or 0x20 is
                    // set, when slotIndex differs from rule.clusterId, or when deferred-change bit
                    // 4 is set and the rule has a bitmap icon.
                    int runtimeStatus = lov.runtimeStatus;
                    boolean updateAlpha = (runtimeStatus & 0x20) != 0;
                    boolean pendingUpdate = (runtimeStatus & 4) != 0;
                    boolean stateInvalid = (runtimeStatus & 8) != 0;
                    if (!stateInvalid && lov.slotIndex != rule.clusterId) {
                        stateInvalid = true;
                    }
                    if (!stateInvalid) {
                        int dirtyFlags = lov.deferredChanges;
                        stateInvalid = ((dirtyFlags & 4) != 0 && rule.hasBitmapIcon());
                    }
                    // Status bits 8, 32 and 4 are cleared only after the rule is reapplied, so a
                    // skipped update keeps them for the next pass.
                    if( stateInvalid || pendingUpdate || updateAlpha ) {
                        lov.applyRuleToLocation(rule, loc, hasLocationRule);
                        cleanupLocations.put(locationId, loc);
                        lov.removeRuntimeStatus(8);
                        if(updateAlpha) {
                            lov.removeRuntimeStatus(32);
                        }
                        if(pendingUpdate) {
                            lov.removeRuntimeStatus(4);
                        }
                    }
                    // Status bit 0x1000 queues the view for cleanup even when nothing was
                    // reapplied.
                    if ( (lov.runtimeStatus & 0x1000) != 0) {
                        cleanupLocations.put(locationId, loc);
                    }
                }
                // Deferred, non-selected locations: visibility is rechecked only when the rule is
                // visible and either currZoom reaches getZoomLevelOn or the location reports
                // itself visible.
                if (!squareSelection && !isSelected) {
                    if (rule.isVisible() && (currZoom >= rule.getZoomLevelOn() || loc.isVisible())) {
                        int runtimeStatus = lov.runtimeStatus;
                        int pendingFlags = lov.visibilityFlags;
                        int parentLocationProps = lov.parentLocationProperties;
                        // A view counts as shown when it has a marker or carries status bit 0x20.
                        boolean isVisible = lov.marker != null || (runtimeStatus & 0x20) != 0;
                        // A location is off the active floor unless parent property bit 8 is set;
                        // property bit 0x10 keeps line labels showing regardless.
                        boolean isNotActiveFloor = (locationFloorIndex != mapLevel) && (parentLocationProps & 8) == 0;
                        boolean isLineLabelActive = (parentLocationProps & 0x10) != 0;
                        // is there a pending display/update that signals visibility
                        boolean pendingVisible = (runtimeStatus & 1) != 0 && (pendingFlags & 1) != 0;
                        boolean visibleChangePending = isVisible && (lov.hasDeferredChange() || pendingVisible);
                        LocationDisplayRule displayRule;
                        if (lov.displayRule != null){
                            displayRule = lov.displayRule;
                        }else  {
                            displayRule = lov.activeDisplayRule;
                        }
                        // Status bits 0x20 or 0x4 exempt the view from the hide test below.
                        boolean isSelectedPart = (runtimeStatus & 0x24) != 0;
                        boolean needsUpdate;
                        // Hidden when off the active floor, when there is no display rule, or when
                        // the rule is invisible at currZoom. The hide is skipped for active line
                        // labels and selected parts, and only a currently shown view is switched
                        // off.
                        if (!isLineLabelActive && (isNotActiveFloor || displayRule == null || !displayRule.isVisibleAtZoom(currZoom)) && !isSelectedPart) {
                            // Not visible
                            if (isVisible) {
                                needsUpdate = lov.setVisibleFlag(false);
                            } else {
                                needsUpdate = false;
                            }
                        } else if (!visibleChangePending && isVisible) {
                            // A shown view with no pending change is set visible again and always
                            // queued.
                            lov.setVisibleFlag(true);
                            needsUpdate = true;
                        } else {
                            needsUpdate = false;
                        }
                        if (needsUpdate) {
                            cleanupLocations.put(locationId, loc);
                        }
                    }
                } else if (rule.isVisible()) {
                    // Selected locations and bounds-filtered passes use the same tests without the
                    // zoom condition; only the floor can hide them here.
                    int runtimeStatus = lov.runtimeStatus;
                    int pendingFlags = lov.visibilityFlags;
                    int parentLocationProps = lov.parentLocationProperties;
                    boolean isVisible = lov.marker != null || (runtimeStatus & 0x20) != 0;
                    boolean isNotActiveFloor = (locationFloorIndex != mapLevel) && (parentLocationProps & 8) == 0;
                    boolean isLineLabelActive = (parentLocationProps & 0x10) != 0;
                    boolean pendingVisible = (runtimeStatus & 1) != 0 && (pendingFlags & 1) != 0;
                    boolean visibleChangePending = isVisible && (lov.hasDeferredChange() || pendingVisible);
                    boolean isSelectedPart = (runtimeStatus & 0x24) != 0;
                    boolean needsUpdate;
                    if (!isLineLabelActive && isNotActiveFloor && !isSelectedPart) {
                        // Location view/marker hidden
                        if (isVisible) {
                            needsUpdate = lov.setVisibleFlag(false);
                        } else {
                            needsUpdate = false;
                        }
                    } else if (!visibleChangePending && isVisible) {
                        lov.setVisibleFlag(true);
                        needsUpdate = true;
                    } else {
                        needsUpdate = false;
                    }
                    if (needsUpdate) {
                        cleanupLocations.put(locationId, loc);
                    }
                }

                // Only locations reaching this point are displayed this pass; newLocations is what
                // the stale check below looks up.
                newLocations.append(locationId, loc);
                renderState.locationList.add(loc);
            }
        }
        // Handle locations no longer displayed.
        List<MPLocation> displayedLocations = renderState.visibleLocations;
        // With no selection, every previously displayed view is checked: views missing from
        // newLocations are hidden and queued, and the rest are marked runtime-visible.
        if(selectedLocation == null) {
            for (int index = displayedLocations.size() - 1; index >= 0; index--) {
                MPLocation loc = displayedLocations.get(index);
                // Locations that were previously visible may now only be pending deactivation(fade-out)
                LocationView locationView = loc.view;
                if (locationView != null) {
                    int parentId = loc.parentId;
                    boolean exists = newLocations.get(parentId) != null;
                    if (!exists) {
                        // Location is no longer visible, dirty it
                        locationView.setRuntimeVisible(false);
                        locationView.setVisibleFlag(false);
                        cleanupLocations.put(parentId, loc);

                    } else {
                        locationView.setRuntimeVisible(true);
                    }
                }
            }
        } else {
            // With a selection, only views with a deferred change are examined, and the selected
            // location is never hidden by this pass.
            for (int index = displayedLocations.size() - 1; index >= 0; index--) {
                MPLocation loc = displayedLocations.get(index);
                // Locations that were previously visible may now only be pending deactivation(fade-out)
                LocationView locationView = loc.view;
                if (locationView != null) {
                    // A previously displayed view without a deferred change is left as it was.
                    if (locationView.hasDeferredChange()) {
                        int parentId = loc.parentId;
                        boolean exists = newLocations.get(parentId) != null;
                        if (!exists) {
                            if (selectedLocationId != parentId) {
                                // Location is no longer visible, dirty it
                                locationView.setRuntimeVisible(false);
                                locationView.setVisibleFlag(false);
                                cleanupLocations.put(loc.parentId, loc);
                            }
                        } else {
                            locationView.setRuntimeVisible(true);
                        }
                    }
                }
            }
        }
        // displayedLocations is the renderState list itself, so clearing it and adding
        // locationList replaces the visible set in place.
        displayedLocations.clear(); // drop the previously displayed locations
        MapLocationsUpdateTask.this.renderState.visibleLocations.addAll(MapLocationsUpdateTask.this.renderState.locationList); // add the "to be rendered on map" locations

        renderState.setRenderState(5);

        // Layout must follow the replacement because it copies renderState.visibleLocations into
        // pendingLocations.
        layoutLocations();

        renderState.setRenderState(6);
        // If views were queued and both a context and map view exist, state 7 is set and
        // readyListener fires; execution then falls through to updateCallback. Without a context
        // or map view, the next pending update is processed and the callback fires before
        // returning.
        if(cleanupLocations.size() > 0){ // if any views need any particular attention
            if(mapStateProvider.getContext() != null && renderState.mapView != null) {
                renderState.setRenderState(7);
                readyListener.onResult();
            } else { // we either dont have a mapView or a context
                renderState.processNextPendingUpdate();
                if (updateCallback != null) {
                    LatLngBounds latLngBounds = null;
                    // Bounds are built only on the non-deferred path with a non-empty result.
                    // There every accepted location was included in the builder, so build has at
                    // least one point.
                    if (builderBounds != null && renderState.visibleLocations.size() > 0) {
                        latLngBounds = builderBounds.build();
                    }
                    updateCallback.onUpdateMapLocationsReady(latLngBounds, renderState.visibleLocations);
                }
                return;
            }
        } else { // no pending views, finish up and call the callback
            renderState.processNextPendingUpdate();
        }
        // Reached after the ready-listener branch or when nothing was queued, so updateCallback
        // fires once on every path.
        if (updateCallback != null) {
            LatLngBounds latLngBounds = null;
            if (builderBounds != null && !renderState.visibleLocations.isEmpty()) {
                latLngBounds = builderBounds.build();
            }
            updateCallback.onUpdateMapLocationsReady(latLngBounds, renderState.visibleLocations);
        }
    }

    /**
     * Only raises the flag.
     */
    final void cancel(){
        cancelled.set(true);
    }

    /**
     * Lays out renderState.pendingLocations on screen. It returns early, with no layout, when the
     * hittester cannot be created, the map view or display rules are missing, the view has zero
     * size, or the middle row cannot be projected.
     */
    private synchronized void layoutLocations() {
        MapViewState mapState = mapStateProvider.getMapState();

        // A fresh hittester is created on each call, so boxes from the previous layout never take
        // part in overlap tests.
        renderState.hittester = MIObjectBoundingboxHittester.create();

        if (renderState.hittester == null) {
            return;
        }

        // Nothing to lay out without a map view and display rules
        if (renderState.mapView == null || renderState.displayRules == null) {
            return;
        }

        int viewW = renderState.mapView.getWidth();
        int viewH = renderState.mapView.getHeight();

        if (viewW == 0 || viewH == 0) {
            return;
        }

        // pendingLocations starts as a copy of the visible set; clustering later adds clusters to
        // it and removes their members.
        renderState.pendingLocations.clear();
        renderState.pendingLocations.addAll(renderState.visibleLocations);

        Projection proj = mapState.projection;
        VisibleRegion region = mapState.projection.getVisibleRegion();
        LatLng farLeft = region.farLeft;
        LatLng farRight = region.farRight;
        LatLng nearLeft = region.nearLeft;
        LatLng nearRight = region.nearRight;
        // Widths of the far, near and middle screen edges in ground distance; their ratios drive
        // the tilt scaling of icons below.
        double farW = renderState.sphericalUtils.manhattanDistance(farLeft, farRight);
        double nearW = renderState.sphericalUtils.manhattanDistance(nearLeft, nearRight);
        int middle = viewH >> 1;
        // The middle row is projected at x = 0 and x = width - 1 to measure the ground width at
        // mid-screen.
        LatLng middleL = proj.fromScreenLocation(new android.graphics.Point(0, middle));
        LatLng middleR = proj.fromScreenLocation(new android.graphics.Point(viewW - 1, middle));

        if(middleL == null || middleR == null) {
            return;
        }

        // delta is middle width over near width, and delta2 is middle width over far width.
        double middleW = renderState.sphericalUtils.manhattanDistance(middleL, middleR);
        double delta = middleW / nearW;
        double delta2 = middleW / farW;
        // 0.014814815 is 1/67.5, so tilt 45 gives 1 - 0.667 = 0.333. Only tilts up to 6.75 keep
        // tiltAlpha at 0.9 or above, which turns the fading below off.
        float tiltAlpha = 1.0f - mapState.cameraPosition.tilt * 0.014814815f;
        // Icon scaling applies only above 20 degrees of tilt.
        boolean hasTilt = mapState.cameraPosition.tilt > 20.0f;
        renderState.pointByLocation.clear();
        android.graphics.Point point;
        // Converts a pixel offset into half-view-heights. For example, with viewH 1000, pixelScale
        // is 0.002, so y 750 lies 250 * 0.002 = 0.5 below the middle.
        float pixelScale = 1.0f / viewH * 2.0f;
        // Only locations that have a view get a screen point at this stage.
        for (int i = 0; i < renderState.pendingLocations.size(); i++) {
            MPLocation loc = renderState.pendingLocations.get(i);
            point = proj.toScreenLocation(loc.getLatLng());
            if( loc.view != null) {
                loc.view.screenPoint = point;
                renderState.pointByLocation.put(loc, point);
            }
        }

        if(renderState.displayRules.clusteringEnabled) {
            // Clusters are computed over the current pending list, with the selected location
            // passed in.
            List<MPLocationCluster> clusters = clusteringEngine.computeClusters(renderState.pendingLocations, mapState.selectedLocation, renderState.clusterAdapter);
            // the list of cluster pairs is kept between runs to avoid allocating a new one each call
            List<ClusterPair> clusterPairList = this.clusters;
            // The pair list is reused across calls and cleared here rather than reallocated.
            if (clusterPairList != null) {
                clusterPairList.clear();
            } else {
                if (clusters != null) {
                    clusterPairList = new ArrayList<>(clusters.size());
                } else {
                    clusterPairList = new ArrayList<>();
                }
                this.clusters = clusterPairList;
            }
            // When clusters existed before, each new cluster is paired with an old one where
            // possible so its view state carries over. Old clusters left without a partner are
            // then marked for removal.
            if (mapState.clusters.size() > 0) { // we need to check if any recurring clusters have been removed or changed and resolve any changes in the view
                List<ClusterPair> pairs;
                List<MPLocationCluster> pendingRemoval = new ArrayList<>(mapState.clusters);
                if (clusters != null) {
                    ClusterPair pair;
                    int count = clusters.size();
                    for(int i = 0; i < count; i++){
                        // pendingRemoval is passed in and then loses pair.second, so whatever
                        // remains afterwards is handed to applyClusters for removal.
                        pair = ClusterPairFactory.create(clusters.get(i), pendingRemoval);
                        if (pair != null) {
                            // Only a pair that was merged is kept; an unmerged new cluster stays in
                            // the list and is drawn by applyClusters below.
                            if (mergeCluster(pair)) {
                                clusterPairList.add(pair);
                            }
                            pendingRemoval.remove(pair.second);
                        }
                    }
                }
                // Merged clusters were already added to pendingLocations by mergeCluster, so they
                // are dropped from the list that applyClusters will draw.
                if (clusters != null) {
                    pairs = this.clusters;
                    for(ClusterPair pair : pairs) {
                        clusters.remove(pair.second);
                    }
                }
                // Marks each remaining old cluster's view with status 64 and queues it.
                applyClusters(pendingRemoval, false);
                pendingRemoval.clear();
                // The map state's cluster list is cleared here and rebuilt below, so it ends with
                // this pass's clusters only.
                mapState.clusters.clear();
            }

            // Unmerged new clusters are drawn, and both they and the merged clusters are recorded
            // as the map state's current clusters.
            if (clusters != null) {
                applyClusters(clusters, true);
                mapState.clusters.addAll(clusters);
                List<ClusterPair> pairs = this.clusters;
                for (ClusterPair pair : pairs) {
                    mapState.clusters.add(pair.second);
                }
                pairs.clear();
            }

            // Points are recomputed because pendingLocations now holds clusters. An existing
            // screenPoint is kept, so a view set earlier in this call is not overwritten, but
            // every location gets a pointByLocation entry.
            renderState.pointByLocation.clear();
            for (int i = 0; i < renderState.pendingLocations.size(); i++) {
                MPLocation loc = renderState.pendingLocations.get(i);
                point = proj.toScreenLocation(loc.getLatLng());
                if( loc.view != null && loc.view.screenPoint == null) {
                    loc.view.screenPoint = point;
                }
                renderState.pointByLocation.put(loc, point);
            }
        }

        // The selected index is reset on each layout and found again after sorting.
        int selectedLocationId = mapState.selectedLocation == null ? -1 : mapState.selectedLocation.parentId;
        selectedIndex = -1;
        // sort by screen y, lowest on screen first; locations without a view go last
        Collections.sort(renderState.pendingLocations, (MPLocation a, MPLocation b) -> {
            LocationView av = a.view;
            LocationView bv = b.view;
            if( av == null && bv != null) {
                return 1;
            }
            if( bv == null && av != null) {
                return -1;
            }
            if ( av == null && bv == null ) {
                return 0;
            }
            int ay = av.screenPoint.y;
            int by = bv.screenPoint.y;
            // Larger screen y sorts first, which is lower on the screen. The hittester indexes
            // added below refer to this sorted order, so pendingLocations must not be reordered
            // before resolveOverlaps.
            return (ay == by) ? 0 : ((ay < by) ? 1 : -1);
        });
        boolean selectedLocationExists = selectedLocationId >= 0;
        boolean foundSelectedLocation = false;
        for (int i = 0; i < renderState.pendingLocations.size(); i++) {
            MPLocation loc = renderState.pendingLocations.get(i);
            LocationView view = loc.view;
            if (view == null) {
                continue;
            }
            LocationDisplayRule rule = view.displayRule;
            if( rule == null ) {
                rule = view.activeDisplayRule;
            }
            if( rule == null ) {
                continue;
            }
            int parentId = loc.parentId;
            // Only the first match is recorded as selectedIndex.
            if( !foundSelectedLocation && selectedLocationExists && parentId == selectedLocationId ) {
                selectedIndex = i;
                foundSelectedLocation = true;
            }
            // Overlap weight is area * 10 truncated to int and cached by parentId; for example,
            // area 2.35 gives 23. A stored 0 means "not computed", so an area under 0.1 is
            // recomputed on every call.
            int locationWeight = renderState.locationIndexes.get( parentId );
            if( locationWeight == 0 ) {
                locationWeight = (int) (loc.getGeometryArea()*10.0f);
                renderState.locationIndexes.put( parentId, locationWeight );
            }
            android.graphics.Point iconCoordinate = renderState.pointByLocation.get(loc);
            if( iconCoordinate == null) {
                continue;
            }
            // Without tilt, or within 0.1 half-heights of the middle, icons keep their size factor
            // of 1.0.
            float heightModif = 1.0f;
            int modifyBitmap = 0;
            if(hasTilt) {
                // scale the icon by its vertical distance from the middle of the view
                int yOffset = iconCoordinate.y - middle;
                double normalizedYOffset = yOffset * pixelScale;
                // Example with delta 0.8 and an offset of 0.5 below the middle: heightModif = 1 +
                // 0.5 * (0.8 - 1) = 0.9.
                if (normalizedYOffset > 0.1)
                {
                    modifyBitmap = 1;
                    heightModif = (float) (1.0 + normalizedYOffset * (delta - 1.0));
                } else if (normalizedYOffset < -0.1) {
                    // Above the middle the offset is negative, so delta2 below 1 gives a factor
                    // over 1. For example, offset -0.5 and delta2 0.6 give 1 - 0.5 * 0.4 = 0.8.
                    modifyBitmap = 1;
                    heightModif = (float) (1.0 + normalizedYOffset * (1.0 - delta2));
                }
            }
            MarkerIconCache icon = view.markerIcon;
            if (icon == null) {
                icon = MarkerIconCache.getInstance();
                view.markerIcon = icon;
                icon.markerOptions = BitmapDecoder.decode(icon, loc);
            }
            float width;
            float height;
            if (modifyBitmap == 0) {
                width = icon.width;
                height = icon.height;
            } else {
                // A non-positive factor uses its magnitude, shrinking to 0.001 of the icon size
                // when that magnitude is below 1. For example, -1.5 gives 1.5 times the size and 0
                // gives 0.001 times.
                if (heightModif > 0.0f) {
                    width = icon.width * heightModif;
                    height = icon.height * heightModif;
                } else {
                    float fabsHeightModif = Math.abs(heightModif);
                    if (fabsHeightModif >= 1.0f) {
                        width = icon.width * fabsHeightModif;
                        height = fabsHeightModif * icon.height;
                    } else {
                        width = icon.width * 0.001f;
                        height = 0.001f * icon.height;
                    }
                }
            }

            // The rect is built with top at y + height and bottom at y, then shifted by the icon
            // anchor.
            RectF bounds = new RectF(iconCoordinate.x, iconCoordinate.y + height, iconCoordinate.x + width, iconCoordinate.y);
            bounds.offset(-(width * icon.anchorX), -(height * icon.anchorY));
            // The box is registered under index i so that overlap queries return positions in the
            // sorted pendingLocations.
            renderState.hittester.addObjectWithBoundingBox(bounds.top, bounds.right, bounds.bottom, bounds.left, i);

            renderState.boundsByLocation.put(loc, bounds);
            // Alpha starts at 100, fully shown.
            byte alpha = 100;

            // With strong tilt, views above the middle fade with height. For example, with viewH
            // 1000 and y 200, alpha = 200 * 0.002 * 100 + 20 = 60 before clamping.
            if (tiltAlpha < 0.9 ) {
                int y = view.screenPoint.y;
                if (y < middle) {
                    alpha = (byte) (y * pixelScale * 100.0f + 20.0f);
                }
                alpha = MathUtil.clamp(alpha);
            }
            // Locations skipped above, because they have no view, rule or point, get no alpha
            // entry.
            renderState.alphaByLocation.put(loc,alpha);
        }

        // Overlap resolution may lower alphas to 0 before updateVisibility pushes them to the
        // views.
        if (renderState.displayRules.overlapResolutionEnabled) {
            resolveOverlaps(selectedLocationId, selectedLocationExists);
        }

        updateVisibility(selectedLocationId, selectedLocationExists);
    }

    /**
     * Pushes each view's computed alpha, with the selected location forced to 100, and queues
     * views for which setPendingAlpha returns true.
     */
    private void updateVisibility(int selectedLocationId, boolean selectedLocationExists) {
        for (MPLocation loc : renderState.pendingLocations) {
            LocationView lov = loc.view;
            if( lov != null ) {
                byte alphaValue = selectedLocationExists && loc.parentId == selectedLocationId ? (byte) 100 : renderState.alphaByLocation.get( loc ).byteValue();
                if (lov.setPendingAlpha(alphaValue)) {
                    renderState.cleanupLocations.put(loc.parentId, loc);
                }
            }
        }
    }

    /**
     * Walks the pending locations in sorted order. Where a location's box overlaps others, only
     * the highest-weight location among the still-visible ones keeps alpha 100. A location already
     * set to 0 earlier is skipped, so the outcome depends on this order.
     */
    private synchronized void resolveOverlaps(int selectedLocationId, boolean selectedLocationExists) {
        // Reused scratch list, cleared at the end of each iteration.
        ArrayList<Integer> conflictingObjectIndexes = new ArrayList<Integer>(128);

        for (MPLocation loc : renderState.pendingLocations) {

            // Determine this locations selected status.
            boolean isSelected = selectedLocationExists && loc.parentId == selectedLocationId;

            // is location in view?
            RectF rect = renderState.boundsByLocation.get(loc);
            // Locations without a laid-out box take no part in overlap checks.
            if (rect == null) {
                continue;
            }
            // Check for overlaps
            ArrayList<Integer> appliedViews = renderState.hittester.objectsOverlappingRect(rect.top, rect.right, rect.bottom, rect.left);
            // The query counts the location's own box, so one hit means no conflict.
            if (appliedViews.size() <= 1) {
                // no overlaps
                continue;
            }
            // if location has overlappingViews
            byte alpha = renderState.alphaByLocation.get(loc).byteValue();
            // A non-selected location already hidden by an earlier iteration keeps its alpha of 0.
            if (!isSelected && alpha <= 0) {
                // Not visible
                continue;
            }
            // Reset alpha
            renderState.alphaByLocation.put(loc, (byte) 100);

            // Sort locationViews in layout priority order
            // Locations with higher precedence are more likely to be displayed
            conflictingObjectIndexes.ensureCapacity(appliedViews.size());

            // loc's alpha was just reset to 100, so loc itself is among the candidates collected
            // here, and any tilt fade it had is lost. Overlapping locations that are already at 0
            // are left out.
            for (Integer i : appliedViews) {
                int overlappingIndex = i;
                MPLocation otherLoc = renderState.pendingLocations.get(overlappingIndex);
                // skip invisible locations
                if (renderState.alphaByLocation.get(otherLoc).byteValue() <= 0) {
                    continue;
                }
                conflictingObjectIndexes.add(overlappingIndex);
            }
            // Sorts by cached weight, largest first. Collections.sort is stable, so equal weights
            // keep the hittester order.
            Collections.sort(conflictingObjectIndexes, (Integer o1, Integer o2) -> {
                int index1 = o1;
                int index2 = o2;
                MPLocation location1 = renderState.pendingLocations.get(index1);
                MPLocation location2 = renderState.pendingLocations.get(index2);
                int aLocationId = location1.parentId;
                int bLocationId = location2.parentId;
                int aIndex = renderState.locationIndexes.get( aLocationId );
                int bIndex = renderState.locationIndexes.get( bLocationId );
                return (aIndex == bIndex) ? 0 : ((aIndex < bIndex) ? 1 : -1);
            });

            // The selected location always stays at 100 and hides nothing.
            if (loc.parentId == selectedLocationId) {
                // Selected location is prominent in rendering order
                renderState.alphaByLocation.put(loc,(byte) 100);
            }
            else {
                // If another location outranks loc, loc is hidden. Otherwise every lower candidate
                // is hidden; for example, weights 50 for loc and 30 for the other set the other's
                // alpha to 0.
                if ( renderState.pendingLocations.get(conflictingObjectIndexes.get(0)).parentId != loc.parentId ) {
                    // Hide low precedence location
                    renderState.alphaByLocation.put(loc, (byte) 0);
                } else {
                    for (int j = 1; j < conflictingObjectIndexes.size(); j++) {
                        MPLocation otherLoc = renderState.pendingLocations.get(conflictingObjectIndexes.get(j));
                        // Hide overlapping lower precedence location
                        renderState.alphaByLocation.put(otherLoc, (byte) 0);
                    }
                }
            }
            // The scratch list is emptied so the next location starts with no candidates.
            conflictingObjectIndexes.clear();
        }
    }

    /**
     * With draw true, clusters are added to pendingLocations and their pending members are hidden
     * and removed. With draw false, old cluster views not yet marked 64 have their status replaced
     * by 64, and their pending members are made visible again.
     */
    private void applyClusters(List<MPLocationCluster> clusters, boolean draw) {
        // A null or empty list changes nothing.
        if( clusters == null || clusters.isEmpty() ) {
            return;
        }
        for (MPLocationCluster cluster : clusters) {
            // A cluster skipped by the else branch, with no view or already marked 64, is not
            // queued.
            if (draw) {
                // if cluster should be visible on the map/displayed, add it to pendingLocations
                // and else, only handle clusters whose view is not already pending destruction
                renderState.pendingLocations.add(cluster);
            } else if ((cluster.view != null) && ((cluster.view.runtimeStatus & 0x40) == 0)) {
                LocationView v = cluster.view;
                // Assignment rather than addRuntimeStatus, so 64 ends as the only status bit.
                v.runtimeStatus = 0; // wipe all flags
                v.addRuntimeStatus(64);
            } else { // ignore
                continue;
            }
            // Each cluster that is drawn or marked is queued under its parentId.
            renderState.cleanupLocations.put(cluster.parentId, cluster);
            if (cluster.getLocations() != null) {
                for (MPLocation location : cluster.getLocations()) {
                    LocationView v = location.view; // hide sub-location but only if visible
                    if (v != null) {
                        if( renderState.pendingLocations.contains(location) ) {
                            // A member is made visible when the cluster is removed and hidden when
                            // it is drawn, but only if it is still pending.
                            v.setVisibleFlag(!draw);
                            renderState.cleanupLocations.put(location.parentId, location);
                        }
                        // Members are removed from pendingLocations only when drawing, even if
                        // they were not pending.
                        if ( draw ) { // if we do not hide the location markers when creating the cluster they will be in pendingLocations
                            // and we wont clear this up before clearing pendingLocations
                            renderState.pendingLocations.remove(location);
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries an old cluster's view state over to the matching new cluster: a cluster that only
     * moved animates for 500 ms, and a resized one starts from the old cluster's look and
     * position. Returns false, leaving both untouched, when either cluster has no view yet.
     */
    private boolean mergeCluster(ClusterPair pair) {
        // first is the earlier cluster and second its replacement.
        MPLocationCluster oldCluster = pair.first;
        MPLocationCluster newCluster = pair.second;
        if( newCluster.view == null || oldCluster.view == null){
            return false;
        }
        // Animation length in milliseconds for a cluster that moved without changing size.
        final int duration = 500;
        // The cluster counts as unchanged when the pair's member count equals both clusters'
        // object counts; for example, 5, 5 and 5 take the position-only branch.
        int oldSize = pair.members.size();
        int matchingSizeOld = oldCluster.getMiLocationCluster().getClusteredObjects().size();
        int matchingSizeNew = newCluster.getMiLocationCluster().getClusteredObjects().size();

        if ( oldSize == matchingSizeOld && oldSize == matchingSizeNew ) {
            // No change, leave as is:

            if( !oldCluster.getLatLng().equals( newCluster.getLatLng() ) ) {
                // Cluster has moved
                newCluster.setAnimatedGeometry( oldCluster.getPoint(), duration );
                // Queued only when the position differs; an unchanged cluster that did not move is
                // not queued.
                renderState.cleanupLocations.put(newCluster.parentId, newCluster);
            }
        } else {
            /*
             * Cluster size is increasing or decreasing.
             * The markerViews start at the geometry of the old cluster.
             */
            // preset geometry and markerView:
            newCluster.setAnimatedGeometry( oldCluster.getPoint() , 0);

            // The new cluster takes the old cluster's marker options, bitmap and a descriptor
            // built from that bitmap, so it first looks like the old one.
            MarkerIconCache iconCache = newCluster.view.markerIcon;
            // set appearance of marker to that of the old cluster
            iconCache.markerOptions = oldCluster.view.markerIcon.markerOptions;
            Bitmap bitmap = oldCluster.view.markerIcon.bitmap;
            iconCache.bitmap = bitmap;
            iconCache.descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            // 2080 includes bit 0x20, which run treats as a pending alpha update and as "shown".
            newCluster.view.addRuntimeStatus(2080);

            // The old rule is applied only when the old view has one.
            LocationDisplayRule oldRule = oldCluster.view.activeDisplayRule;
            if( oldRule != null ) {
                newCluster.view.applyRule(oldRule, newCluster.id);
            }
            // The new cluster adopts the old cluster's object set and locations list, after its
            // own pending members have been made visible.
            newCluster.setMiLocationCluster(oldCluster.getMiLocationCluster());
            // New cluster fade in
            if( newCluster.getLocations() != null) {
                for (MPLocation location : newCluster.getLocations()) {
                    LocationView v = location.view;
                    if (v != null) {
                        if( renderState.pendingLocations.contains(location) ) {
                            v.setVisibleFlag(true);
                            renderState.cleanupLocations.put(location.parentId, location);
                        }
                    }
                }
            }
            newCluster.locations = oldCluster.locations;
            renderState.cleanupLocations.put(newCluster.parentId, newCluster);
            // 1056 also includes bit 0x20, marking the view for an alpha update.
            newCluster.view.addRuntimeStatus(1056);
        }
        // hide the members of the old cluster
        if( oldCluster.getLocations() != null) {
            // Old members are hidden only if still pending, but are removed from pendingLocations
            // either way.
            for (MPLocation location : oldCluster.getLocations()) {
                LocationView v = location.view; // hide sub-location but only if visible
                if (v != null) {
                    if( renderState.pendingLocations.contains(location) ) {
                        v.setVisibleFlag(false);
                        renderState.cleanupLocations.put(location.parentId, location);
                    }
                    renderState.pendingLocations.remove(location);
                }
            }
        }
        // The merged cluster joins pendingLocations here, which is why layoutLocations removes it
        // from the list it draws.
        renderState.pendingLocations.add(newCluster);
        return true;
    }

}
