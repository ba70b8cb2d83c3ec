/*
 * Keeps the selected location's highlight polygon on the Google map in step with zoom, floor and
 * styling, moves the camera when a location is selected, and tracks the venue and building under
 * the camera target. Every method reads shared state fresh through stateCallbacks, and
 * MapViewState holds the map, the selected location, the venue and the building. selectLocation
 * stores the selection, notifies the listener and redraws the highlight through
 * updateOverlayVisibility(0). It then calls setFloor if the floor differs, which queries the venue
 * at the camera target; the answer arrives in venueListener and then selectBuilding. The location
 * is marked selected only when the camera animation ends or is cancelled.
 */
package com.quadarix.mapssdk;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

final class MapOverlayController
{
    StateCallbacks             stateCallbacks;
    private MapCallbacks       mapCallbacks;
    private ListenerCallbacks  listenerCallbacks;
    /**
     * Styling template only, holding no points; each drawn polygon copies its colours, width and
     * z-index from here, and request 2 rebuilds it.
     */
    private PolygonOptions     polygonOptions;
    /**
     * Highlight currently on the map, or null when none is drawn; it is removed and re-added
     * rather than edited in place.
     */
    Polygon                    polygon;
    /**
     * Holds the current floor index and building; setFloor, selectLocation and selectBuilding all
     * read or change it.
     */
    FloorSelectorManager       buildingSelector = new FloorSelectorManager();

    MapOverlayController(StateCallbacks stateCallbacks, MapCallbacks mapCallbacks, ListenerCallbacks listnerCallbacks)
    {
        this.stateCallbacks = stateCallbacks;
        this.mapCallbacks = mapCallbacks;
        this.listenerCallbacks = listnerCallbacks;

        // Styling is copied once here, so getMapAttributes() and its highlightColor must be
        // non-null at construction; later styling changes only take effect through
        // updateOverlayVisibility(2).
        MapControlState mapControlState = stateCallbacks.getMapAttributes();
        PoiHighlight styling = mapControlState.highlightColor;
        polygonOptions = new PolygonOptions()
                .fillColor(styling.fillColor)
                .strokeColor(styling.strokeColor)
                .strokeWidth(styling.strokeWidth)
                .zIndex(1.30001E06F);
    }

    /**
     * Read from state on every call, so it can be null whenever nothing is selected.
     */
    private MPLocation getSelectedLocation() { return stateCallbacks.getMapState().selectedLocation; }

    final void refreshMap()
    {
        // The map refresh is asked for only when a selection was actually cleared, so calling this
        // with nothing selected does nothing.
        boolean hadSelectedLocation = clearSelectedLocation();
        if ( hadSelectedLocation ){
            mapCallbacks.refreshMap(2048);
        }
    }

    private boolean clearSelectedLocation()
    {
        boolean hadSelectedLocation = false;

        MapViewState st = stateCallbacks.getMapState();
        MPLocation selLoc = st.selectedLocation;
        if (null != selLoc)
        {
            // State is cleared before request 1 runs, so updateOverlayVisibility removes the
            // polygon and, finding no selected location, draws no new one.
            st.setSelectedLocation(null);
            selLoc.setSelected(false, false);
            updateOverlayVisibility(1);
            hadSelectedLocation = true;
        }

        return hadSelectedLocation;
    }

    // Gets invoked when one of the siblings have been changed (Floor selection / - deselection, venue selection/deselection, styling changed etc..)
    final void updateOverlayVisibility(int request)
    {
        MapViewState st = stateCallbacks.getMapState();
        MapControlState mapControlState = stateCallbacks.getMapAttributes();

        // Without a map, neither the polygon nor the styling template is touched.
        if ( null == st.map )
        {
            return;
        }

        boolean highlightColorEnabled = mapControlState.highlightColor.enabled;

        if ( !highlightColorEnabled )
        {
            // With highlighting disabled the polygon is removed here, and the enabled check
            // further down keeps any new one from being drawn.
            if ( null != polygon )
            {
                polygon.remove();
                polygon = null;
            }
        }
        else if ( null != polygon )
        {
            boolean polyVis = polygon.isVisible();
            boolean zoomOk = (st.getZoom() >= mapControlState.highlightColor.minZoom );
            // The polygon counts as showable only when a location is selected and the map level
            // equals that location's floor, in addition to the zoom reaching minZoom.
            boolean floorOk = (getSelectedLocation() != null && st.getMapLevel() == getSelectedLocation().getFloor() );

            if ( !polyVis && zoomOk && floorOk )
            {
                polygon.setVisible(true);
            }
            else if ( polyVis && ( !zoomOk || !floorOk ) )
            {
                // Hiding ends the call here, so for this call the switch below and the redraw do
                // not run.
                polygon.setVisible(false);
                return; // Don't spend precious time to optimize if we don't need to show it.
            }
        }

        // 0 and 1 drop the current polygon, 2 restyles it and 3 stops here
        switch ( request )
        {
            case 0:
            case 1:
            {
                if ( null != polygon )
                {
                    polygon.remove();
                    polygon = null;
                }
                break;
            }
            // Only the template is rebuilt here; an existing polygon is then redrawn below from
            // its own points in the new colours.
            case 2: {
                PoiHighlight styling = mapControlState.highlightColor;
                polygonOptions = new PolygonOptions()
                        .fillColor( styling.fillColor )
                        .strokeColor( styling.strokeColor )
                        .strokeWidth( styling.strokeWidth )
                        .zIndex( 1.30001E06F );
                break;
            }
            // Request values with no case go straight on to the redraw below, just like 0, 1 and
            // 2.
            case 3:
                return;
        }

        if ( highlightColorEnabled && st.selectedLocation != null )
        {
            Geometry geo = st.selectedLocation.getGeometry();

            // Only polygon geometries are highlighted
            if ( geo.iType == 4 )
            {
                // Visibility here depends on zoom alone; the floor check happens only in the
                // toggling step above.
                PolygonOptions polyOpts = new PolygonOptions()
                        .fillColor( polygonOptions.getFillColor() )
                        .strokeColor( polygonOptions.getStrokeColor() )
                        .strokeWidth( polygonOptions.getStrokeWidth() )
                        .zIndex( polygonOptions.getZIndex() )
                        .visible( st.getZoom() >= mapControlState.highlightColor.minZoom );

                if ( null == polygon )
                {
                    // A new polygon takes its rings from the geometry, with ring 0 as the outline
                    // and each later ring as a hole, so three rings give one outline and two
                    // holes.
                    PolygonGeometry polyGeo = (PolygonGeometry) geo;
                    List<List<LatLng>> polygonArray = polyGeo.getGMSPath();
                    for ( int i = 0, max = polygonArray.size(); i < max; i++ )
                    {
                        if ( i == 0 )
                        {
                            polyOpts.addAll( polygonArray.get( i ) );
                            continue;
                        }

                        polyOpts.addHole( polygonArray.get( i ) );
                    }
                }
                else
                {
                    // An existing polygon reuses its own points and holes, so only the styling and
                    // visibility change. The old polygon is removed before its replacement is
                    // added, leaving just one on the map.
                    polyOpts.addAll( polygon.getPoints() );

                    List<List<LatLng>> holes = polygon.getHoles();
                    if ( null != holes && !holes.isEmpty() )
                    {
                        for ( List<LatLng> holeCoords : holes )
                        {
                            polyOpts.addHole( holeCoords );
                        }
                    }

                    polygon.remove();
                }

                polygon = st.map.addPolygon( polyOpts );
            }
        }
    }

    final void setFloor( int floorIndex )
    {
        // Unknown floors are ignored, leaving both lastFloor and the selector unchanged.
        if ( !hasFloorIndex2(floorIndex) )
        {
            return;
        }

        MapViewState st = stateCallbacks.getMapState();

        // The previous floor must be saved before selectFloor replaces it.
        st.lastFloor = buildingSelector.getFloorIndex();

        buildingSelector.selectFloor( floorIndex, true );

        refreshVenueAtCameraTarget();
        mapCallbacks.updateVisibilityOfSelection();

        if ( DebugTools.enabled )
        {
            if ( null != st.map )
            {
                DebugTools.getInstance().logFloor( st.getMapLevel() );
            }
        }
    }

    /**
     * Returns true when there are no buildings, or the collection is empty, so floor changes are
     * accepted before building data exists; otherwise a floor counts as valid if any one building
     * has it. For example, index 3 passes if any building has floor 3.
     */
    private static boolean hasFloorIndex2( int floorIndex )
    {
        boolean result = false;
        BuildingCollection buildings = QuadaRix.getBuildings();
        if (buildings == null || buildings.buildings.isEmpty())
        {
            result = true;
        }
        else
        {
            for (Building building: buildings.buildings)
            {
                if (building.hasFloorIndex( floorIndex ))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void refreshVenueAtCameraTarget()
    {
        if ( !QuadaRix.isReady() )
        {
            // This method must wait until QuadaRix is ready.
            return;
        }

        BuildingCollection buildings = QuadaRix.getDataProvider().getBuildingCollection();
        MapViewState st = stateCallbacks.getMapState();
        // All three conditions must hold; the venue answer arrives later in venueListener, not as
        // a return value.
        if ( mapCallbacks.canUpdateMarkersOnTheMap() && buildings != null && st.map != null )
        {
            mapCallbacks.getCurrentVenueAtCameraTarget(venueListener);
        }
    }

    final void selectLocation(MPLocation toSelect, boolean trackCamera, boolean clearMapCamera, boolean interacted, float zoomTo,
                              int animationTime, GoogleMap.CancelableCallback callback, boolean avoidOverlap)
    {
        // Must run on the main thread, because it touches the map and its projection.
        Preconditions.checkMainThread();

        final MPLocation l = toSelect;

        MapViewState mapViewState = stateCallbacks.getMapState();

        // The selection is stored and the listener is told before the map check, so listeners fire
        // even when no map exists yet.
        mapViewState.setSelectedLocation( toSelect );

        OnLocationSelectedListener selectionListener = listenerCallbacks.getOnLocationSelectedListener();
        if (selectionListener != null )
        {
            selectionListener.onLocationSelected( toSelect );
        }

        // Without the map there is nothing more to do
        if (null == mapViewState.map)
        {
            return;
        }

        // Grab the display rule for the POI type to fetch the zoom level.
        LocationDisplayRule displayRule = stateCallbacks.getDisplayRuleManager().getRule(toSelect.getType());
        // Uses the display rule's zoom level for the location's type, or 21 when there is no rule.
        float boundZoom = (displayRule != null ? displayRule.getZoomLevelOn() : 21);

        // We have a zoom value
        if ( zoomTo > 0f )
        {
            boundZoom = zoomTo;
        }
        else if ( !clearMapCamera )
        {
            // zoomTo 18 gives 18; zoomTo 0 with clearMapCamera true keeps the rule's level (or
            // 21); zoomTo 0 with clearMapCamera false gives 0.
            boundZoom = 0f;
        }

        // Runs after the new selection is stored, so request 0 drops the old highlight and draws
        // one for this location.
        updateOverlayVisibility( 0 );

        // Is this one of the floors do we currently show?
        if ( buildingSelector.getFloorIndex() != l.floorIndex )
        {
            setFloor( toSelect.floorIndex );
        }

        // finalPosition starts as the location's point; the overlap step below may move it or set
        // it to null, and null means no camera move.
        Point finalPosition = l.getPoint();
        int animationDuration = animationTime;

        if ( avoidOverlap )
        {
            toSelect.isLocationOfTypeVenue();
            toSelect.isLocationOfTypeBuilding();
            toSelect.isLocationOfTypeFloor();

            // Moves the camera target so the marker of the location is kept clear of the edges of the map view
            LocationView view = toSelect.view;
            // Without a deferred change or a screen point, finalPosition stays the location's
            // point.
            if ( null != view && view.hasDeferredChange() && null != view.screenPoint )
            {
                int overlayCenterX = view.screenPoint.x;
                int overlayCenterY = view.screenPoint.y;

                View theView = mapCallbacks.getView();

                final int w = theView.getWidth();
                final int h = theView.getHeight();

                // Checks the marker's screen point against the view size with an 80 dp margin;
                // only when the check fails is the icon's full extent worked out.
                if ( !MathUtil.isInsideBounds( overlayCenterX, overlayCenterY, w, h, DisplayDensity.dpToPx(80) ) )
                {
                    MarkerIconCache icon = view.markerIcon;
                    if ( null != icon )
                    {
                        int overlayWidth;
                        int overlayHeight;
                        int offsetX;
                        int offsetY;

                        // A scaled bitmap is treated as centred; otherwise the anchor fractions
                        // apply. For example, a 40x60 bitmap with anchor 0.5,1.0 gives offsets
                        // 20,60, so the icon spans 20 px each side and 60 px above the point.
                        if ( icon.scaledBitmap != null )
                        {
                            overlayWidth    = icon.scaledBitmap.getWidth();
                            overlayHeight   = icon.scaledBitmap.getHeight();
                            offsetX         = overlayWidth/2;
                            offsetY         = overlayHeight/2;
                        }
                        else
                        {
                            overlayWidth    = icon.bitmap.getWidth();
                            overlayHeight   = icon.bitmap.getHeight();
                            offsetX         = (int)(overlayWidth * icon.anchorX);
                            offsetY         = (int)(overlayHeight * icon.anchorY);
                        }

                        final int left      = overlayCenterX - offsetX;
                        final int right     = (overlayWidth - offsetX) + overlayCenterX;

                        final int top       = overlayCenterY - offsetY;
                        final int bottom    = (overlayHeight - offsetY) + overlayCenterY;

                        int padding = DisplayDensity.dpToPx(60);

                        // Offsets where each side exceeds the area of padding.
                        final int leftRem   = (left - padding);
                        final int topRem    = (top - padding);
                        final int rightRem  = (right - (w - padding));
                        final int bottomRem = (bottom - (h - padding));

                        // Left and top overflow when negative, right and bottom when positive. For
                        // example, w=1080, padding 150 and right=1000 give rightRem 1000-930=70,
                        // so showRight is true.
                        boolean showLeft = leftRem < 0;
                        boolean showTop = topRem < 0;
                        boolean showRight = rightRem > 0;
                        boolean showBottom = bottomRem > 0;

                        if ( showLeft || showTop || showRight || showBottom )
                        {
                            Projection projection = stateCallbacks.getMapState().map.getProjection();

                            int centerX =  (w >> 1);
                            int centerY =  (h >> 1);

                            // 0,0 offset is center of the view
                            float diffX = centerX - overlayCenterX;
                            float diffY = centerY - overlayCenterY;

                            // The slopes describe the line from the marker to the view centre, so
                            // the shift moves the marker along that line.
                            float slopeY = diffY/diffX;
                            float slopeX = diffX/diffY;

                            Vector2 offset;
                            if ( !showTop && !showBottom )
                            {
                                // With marker 300 px right of and 100 px below centre, slopeY=1/3;
                                // rightRem 70 gives offset (-70,-23.3), and after negation the
                                // target is about 70 right and 23 down of centre.
                                float remX = ( showLeft ? -leftRem : -rightRem );
                                offset = new Vector2( remX, slopeY * remX );
                            }
                            else if ( !showLeft && !showRight )
                            {
                                float remY = ( showTop ? -topRem : -bottomRem );
                                offset = new Vector2( slopeX * remY, remY );
                            }
                            else
                            {
                                // Beyond a corner: each axis takes the larger of the two compensations
                                float xdiff = ( showLeft ? -leftRem : -rightRem );
                                float xdiffSlope = slopeY * xdiff;
                                float ydiff = ( showTop ? -topRem : -bottomRem );
                                float ydiffSlope = slopeX * ydiff;
                                offset = new Vector2( Math.abs( xdiff ) > Math.abs( ydiffSlope ) ? (double) xdiff : ydiffSlope,
                                                      Math.abs( xdiffSlope ) > Math.abs( ydiff ) ? (double) xdiffSlope : ydiff );
                            }

                            // Moving the camera target by the negated offset slides the marker by
                            // the offset itself, bringing it back inside the padding.
                            offset.negate();

                            finalPosition.setLatLng( projection.fromScreenLocation(
                                    new android.graphics.Point( (int)(centerX + offset.x), (int)(centerY + offset.y) ) ) );
                            // A fixed 400 ms replaces the caller's animationTime whenever this
                            // shift is applied.
                            animationDuration = 400;
                        }
                        else
                        {
                            // The icon's full extent fits inside the 60 dp padding, so the camera
                            // is not moved.
                            finalPosition = null;
                        }
                    }
                }
                else
                {
                    // Already clear of the edges, the camera stays where it is
                    finalPosition = null;
                }
            }
        }

        GoogleMap.CancelableCallback finishCallback = new GoogleMap.CancelableCallback()
        {
            final MPLocation   location = l;
            final GoogleMap.CancelableCallback finishCallback = callback;

            private void notifyFinished( boolean success )
            {
                // The location is marked selected only if the map still shows its floor when the
                // animation ends or is cancelled; the caller's callback gets onFinish on success
                // and onCancel otherwise.
                if ( stateCallbacks.getMapState().getMapLevel() == l.floorIndex )
                {
                    location.setSelected( true, interacted );
                }

                if ( success && null != finishCallback )
                {
                    finishCallback.onFinish();
                }
                else if ( !success && null != finishCallback )
                {
                    finishCallback.onCancel();
                }
            }

            @Override
            public final void onFinish()
            {
                notifyFinished( true );
            }

            @Override
            public final void onCancel()
            {
                notifyFinished( false );
            }
        };

        if ( null != finalPosition )
        {
            // The zoom argument is boundZoom only when the current zoom is below it, otherwise 0;
            // for example, zoom 17 with bound 21 passes 21, while zoom 22 passes 0.
            CameraAnimator.animate( mapViewState.map, mapCallbacks.getMapCameraCurrentPosition(), finalPosition, trackCamera, mapViewState.getZoom() < boundZoom ? boundZoom : 0, animationDuration, finishCallback );
        }
        else
        {
            // With no camera move, onFinish runs at once on this thread, so selection and the
            // caller's callback still happen.
            finishCallback.onFinish();
        }
    }

    /* **********************************************************************************************
     * Listener for callback when current venue is changed
     * **********************************************************************************************/

    final OnVenueFoundAtCameraTargetListener venueListener = new OnVenueFoundAtCameraTargetListener()
    {
        @Override
        public void onVenueFoundAtCameraTargetListener( Venue venue )
        {
            // A null venue compares as an empty id, both here and for the venue held in state.
            boolean venueFound = null != venue;

            String newVenueId = venueFound ? venue.getId() : "";
            String oldVenueId = "";

            MapViewState mapViewState = stateCallbacks.getMapState();
            // The stored venue and its listener change only when the id differs from the one in
            // state, so repeated reports of the same venue are ignored.
            if ( !newVenueId.equals( mapViewState.venue == null ? oldVenueId : mapViewState.venue.getId() ) )
            {
                newVenueId = venue == null ? oldVenueId : venue.getId();
                oldVenueId = mapViewState.venue == null ? oldVenueId : mapViewState.venue.getId();

                mapViewState.venue = venue;

                if ( !newVenueId.equals( oldVenueId ) )
                {
                    OnVenueFoundAtCameraTargetListener listener = mapViewState.mapControl.mapEventListeners.venueFoundListener;
                    if ( null != listener )
                    {
                        listener.onVenueFoundAtCameraTargetListener( venue );
                    }
                }

            }

            // With a venue, the building nearest the camera target among those in the visible
            // region is selected; no visible building yields null, which clears the building.
            if ( venueFound )
            {
                // Finds the building closest to the current camera target
                OnBuildingFoundAtCameraTargetListener buildingSelector = new OnBuildingFoundAtCameraTargetListener() {
                    @Override
                    public void onBuildingFoundAtCameraTargetListener(Building closestBuilding) {
                        selectBuilding( closestBuilding );
                    }
                };

                MapViewState mvs = stateCallbacks.getMapState();

                LatLngBounds bounds = mvs.map.getProjection().getVisibleRegion().latLngBounds;
                LatLng cameraTarget = mvs.map.getCameraPosition().target;

                BuildingCollection buildings = QuadaRix.getDataProvider().getBuildingCollection();

                Building buildingClosestToCameraTarget;
                if ( buildings != null && bounds != null )
                {
                    List<Building> buildingsInVisibleRegion = buildings.getBuildingsInBounds( bounds );

                    buildingClosestToCameraTarget = null;
                    if ( buildingsInVisibleRegion != null && !buildingsInVisibleRegion.isEmpty() )
                    {
                        buildingClosestToCameraTarget = BuildingCollection.getBuildingClosestToCameraTarget( cameraTarget, buildingsInVisibleRegion );
                    }
                }
                else
                {
                    buildingClosestToCameraTarget = null;
                }
                // The local listener is called right away, so selectBuilding runs before this
                // method returns.
                buildingSelector.onBuildingFoundAtCameraTargetListener( buildingClosestToCameraTarget );

            }
            else
            {
                selectBuilding( null ); // De-select
            }
        }
    };

    private void selectBuilding( Building building )
    {
        MapViewState mapViewState = stateCallbacks.getMapState();

        String newBuildingId = ( building != null ? building.getId() : "" );
        String oldBuildingId = "";

        // Ids are compared ignoring case, with null as "". When the new id matches the state's
        // building, nothing changes.
        if ( !newBuildingId.equalsIgnoreCase( mapViewState.building == null ? oldBuildingId : mapViewState.building.getId() ) )
        {
            // Change the building..
            FloorSelectorManager selector = buildingSelector;
            String selectorBuildingId = selector.currentBuilding != null ? selector.currentBuilding.getId() : "";
            // The selector's building is replaced even when the ids match ignoring case; in that
            // case onBuildingChanged and updateForBuilding are skipped. For example, with state
            // null, selector "B2" and new "b2", only the reference and the state are updated.
            selector.currentBuilding = building;
            if ( !newBuildingId.equalsIgnoreCase( selectorBuildingId ) )
            {
                selector.onBuildingChanged( building );
                selector.updateForBuilding( building );
            }

            mapViewState.setBuilding( building );
        }
    }
}
