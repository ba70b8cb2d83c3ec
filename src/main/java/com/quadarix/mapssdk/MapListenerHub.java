/*
 * Gathers every map listener that app code can set and builds the internal dispatchers that are
 * attached to the GoogleMap. Each dispatcher reads the matching user field when an event arrives,
 * so a listener set after bindListeners still takes effect. The dispatcher fields stay null until
 * bindListeners runs. Map and marker clicks are resolved to locations through MapCallbacks,
 * selected or deselected through SelectionCallbacks, and recorded in the MapViewState held by
 * StateCallbacks. Camera events first update the map through updateFromCameraEvent and then fan
 * out to the registered camera listener lists. Floor changes come from the floor selector, go
 * through floorSelectedListener to the floor update listeners, and then refresh the map.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.List;

final class MapListenerHub
{
    // These are the listeners which may be registered (set) by the user
    OnLocationClusterClickListener clusterClickListener;
    OnBuildingFoundAtCameraTargetListener buildingFoundListener;
    OnVenueFoundAtCameraTargetListener venueFoundListener;
    OnLoadingDataReadyListener loadingDataReadyListener;
    OnMapLongClickListener mapLongClickListener;
    OnLocationSelectedListener locationSelectedListener;
    OnMapClickListener mapClickListener;

    GoogleMap.OnMarkerDragListener markerDragListener;
    GoogleMap.OnMarkerClickListener markerClickListener;
    GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
    GoogleMap.OnInfoWindowLongClickListener infoWindowLongClickListener;
    GoogleMap.OnInfoWindowCloseListener infoWindowCloseListener;

    // Internal dispatchers bound to the Google map
    GoogleMap.OnMapClickListener googleMapClickDispatcher;
    GoogleMap.OnMapLongClickListener googleMapLongClickDispatcher;
    GoogleMap.OnMarkerDragListener googleMarkerDragDispatcher;
    GoogleMap.OnMarkerClickListener googleMarkerClickDispatcher;
    GoogleMap.OnInfoWindowClickListener googleInfoWindowClickDispatcher;
    GoogleMap.OnInfoWindowLongClickListener googleInfoWindowLongClickDispatcher;
    GoogleMap.OnInfoWindowCloseListener googleInfoWindowCloseDispatcher;
    GoogleMap.OnCameraMoveStartedListener cameraMoveStartedDispatcher;
    GoogleMap.OnCameraMoveCanceledListener cameraMoveCanceledDispatcher;
    GoogleMap.OnCameraIdleListener cameraIdleDispatcher;
    GoogleMap.OnCameraMoveListener cameraMoveDispatcher;

    // Invoked when the sync data is ready
    OnSyncDataReadyListener syncDataReadyListener = (syncResult) -> this.mapCallbacks.doInitialMapControllerSetup(syncResult);
    // This is the floor selected listener
    OnFloorSelectedListener floorSelectedListener = (zIndex) ->
    {
        // In debug mode, forward the selected floor to the debug tools
        if ( DebugTools.enabled )
        {
            DebugTools.getInstance().selectFloor(zIndex);
        }

        // Floor update listeners run before the null check and get a null building when there is
        // no state.
        MapViewState state = this.stateCallbacks.getMapState();
        for (OnFloorUpdateListener listener : this.floorUpdateListeners )
        {
            listener.onFloorUpdate(state != null ? state.building : null, zIndex);
        }

        if (state == null )
        {
            return;
        }

        // The info window is hidden only when the floor really changed. For example, lastFloor 1
        // and zIndex 2 gives true, while selecting floor 2 again gives false.
        boolean shouldHideInfoWindow = state.lastFloor != zIndex;
        this.mapCallbacks.updateMap( shouldHideInfoWindow );
        // lastFloor is set from the state's map level after updateMap, not from zIndex.
        this.stateCallbacks.getMapState().lastFloor = state.getMapLevel();
    };

    /**
     * Of the three callbacks, only position updates act. Each result is stored in the current map
     * state, which must exist when an update arrives.
     */
    OnPositionUpdateListener positionUpdateListener = new OnPositionUpdateListener()
    {
        @Override
        public void onPositioningStarted(PositionProvider provider)
        {

        }

        @Override
        public void onPositionUpdate(PositionResult result)
        {
            MapViewState state = stateCallbacks.getMapState();
            state.setPositionResult(result);
        }

        @Override
        public void onPositionFailed(PositionProvider provider)
        {

        }
    };

    /**
     * Passes the selector's floor on as its z-index, so selector changes follow the same path as
     * any other floor selection.
     */
    FloorSelectorManagerListener floorSelectorListener = new FloorSelectorManagerListener()
    {
        @Override
        public void onFloorSelected(Floor floor)
        {
            if (floorSelectedListener != null)
            {

                floorSelectedListener.onFloorSelected(floor.getZIndex());
            }
        }
    };

    /**
     * Floor update listeners are called in the order they were added, with the current building or
     * null.
     */
    private List<OnFloorUpdateListener> floorUpdateListeners;
    private MapCallbacks mapCallbacks;
    private SelectionCallbacks selectionCallbacks;
    /**
     * Camera listener lists are created in the constructor and iterated by the camera dispatchers
     * after the internal update. Null entries are skipped.
     */
    List<GoogleMap.OnCameraIdleListener> cameraIdleListeners;
    List<GoogleMap.OnCameraMoveListener> cameraMoveListeners;
    List<GoogleMap.OnCameraMoveStartedListener> cameraMoveStartedListeners;
    List<GoogleMap.OnCameraMoveCanceledListener> cameraMoveCanceledListeners;
    StateCallbacks stateCallbacks;


    //***************************************************
    // Public Constructor
    //***************************************************
    public MapListenerHub( StateCallbacks stateCallbacks, MapCallbacks mapCallbacks, SelectionCallbacks selectionCallbacks )
    {
        this.selectionCallbacks = selectionCallbacks;
        this.mapCallbacks = mapCallbacks;
        this.stateCallbacks = stateCallbacks;

        cameraIdleListeners = new ArrayList<>();
        cameraMoveListeners = new ArrayList<>();
        cameraMoveStartedListeners = new ArrayList<>();
        cameraMoveCanceledListeners = new ArrayList<>();

        //Other floor updated listeners
        floorUpdateListeners = new ArrayList<>();
    }


    //***********************************************************
    // Package Methods
    //***********************************************************
    final void bindListeners()
    {
        // Every map click is logged and clears the current selection before its position is
        // checked, so even a null position deselects.
        googleMapClickDispatcher = new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick( LatLng latLng )
            {
                LogManager.getInstance().addLogEntry(LogEntry.create(LogDomain.MAP, Event.MAP_CLICKED));
                selectionCallbacks.deselectLocation();

                if( latLng == null )
                {
                    return;
                }

                // The click position is stored in the state, and the lookup task then reads it
                // back from there.
                stateCallbacks.getMapState().lastLatLng = latLng;
                MapViewState state = stateCallbacks.getMapState();
                // The location lookup runs as a BuildFeatures task using the map projection, the
                // current map level, the locations in view and the user's mapClickListener.
                BuildFeatures.execute( new LocationAtPointTask(
                    state.lastLatLng,
                    state.map.getProjection(),
                    new OnLocationUtilResultListener()
                    {
                        @Override
                        public boolean onLocationUtilResult( final MPLocation location )
                        {
                            // A found location is handed to BuildFeatures.post and handled with
                            // fromMarkerHit false, so the clickMode check in handleLocationClick
                            // is skipped for map clicks.
                            BuildFeatures.post( () -> handleLocationClick( location, false ) );
                            return false;
                        }
                    },
                    stateCallbacks.getContext(),
                    state.getMapLevel(),
                    mapCallbacks.getLocationsInView(),
                    mapClickListener
                    )
                );
            }
        };

        googleMapLongClickDispatcher = new GoogleMap.OnMapLongClickListener()
        {
            @Override
            public void onMapLongClick( LatLng latLng )
            {
                // Click events are only forwarded if a listener has been set.
                OnMapLongClickListener extendedListener = mapLongClickListener;
                if( extendedListener != null )
                {
                    extendedListener.onMapLongClick( latLng );
                }
            }
        };

        // The order matters here. Tagged markers are handled first, then clusters, then the user
        // listener for locations whose view clickMode is 100, and finally the default selection in
        // handleLocationClick. A false return lets the map apply its own marker handling.
        googleMarkerClickDispatcher = new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick( Marker marker )
            {
                Object obj = marker.getTag();

                if(obj != null && obj instanceof String)
                {
                    switch (((String) obj))
                    {
                        // A marker tagged "<RRM>" goes to the listener that mapCallbacks gives for
                        // that tag. If there is none, the break falls through to the location
                        // lookup.
                        case "<RRM>":
                            GoogleMap.OnMarkerClickListener listener =
                                mapCallbacks.getMarkerClickListener(((String) obj));
                            if(listener != null)
                            {
                                listener.onMarkerClick(marker);
                                return true;
                            }
                            break;
                        case "-<MIBD>-":
                            return true; // ignore the click
                    }
                }

                MPLocation clickedLocation = mapCallbacks.getLocation( marker );

                // A cluster click is consumed when the cluster listener returns true. A false
                // return falls through to handleLocationClick at the end.
                if( clickedLocation instanceof MPLocationCluster )
                {
                    if( clusterClickListener != null )
                    {
                        if( clusterClickListener.onLocationClusterClick( marker, ((MPLocationCluster) clickedLocation).locations ) )
                        {
                            return true;
                        }
                    }
                    else
                    {
                        // By default, zoom in to fit all locations of the cluster
                        LatLngBounds.Builder builder = LatLngBounds.builder();
                        for( MPLocation loc : ((MPLocationCluster) clickedLocation).getLocations() )
                        {
                            builder.include( loc.getLatLng() );
                        }

                        LatLngBounds bounds = builder.build();
                        if( bounds != null )
                        {
                            mapCallbacks.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, 50 ) );
                            return true;
                        }
                    }
                }
                else
                {
                    if( markerClickListener != null && clickedLocation != null && clickedLocation.view != null
                             && clickedLocation.view.clickMode == 100 )
                    {
                        // The user's marker listener sees only locations whose view clickMode is
                        // 100. The click is logged and consumed only when that listener returns
                        // true, and otherwise default handling follows.
                        if( markerClickListener.onMarkerClick( marker ) )
                        {
                            LogEntry logEntry = LogEntry.create( LogDomain.MAP, Event.MAP_CLICKED );
                            logEntry.addParameter( "location_type", clickedLocation.getType() );
                            LogManager.getInstance().addLogEntry( logEntry );

                            return true;

                        }
                    }
                }

                if (clickedLocation != null)
                {
                    return handleLocationClick( clickedLocation, true );
                }

                return false;
            }
        };

        // Each drag phase is forwarded only when a drag listener is set at the time of the event.
        googleMarkerDragDispatcher = new GoogleMap.OnMarkerDragListener()
        {
            @Override
            public void onMarkerDragStart( Marker marker )
            {
                if( markerDragListener != null )
                {
                    markerDragListener.onMarkerDragStart( marker );
                }
            }

            @Override
            public void onMarkerDrag(Marker marker)
            {
                if( markerDragListener != null )
                {
                    markerDragListener.onMarkerDrag( marker );
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker)
            {
                if( markerDragListener != null )
                {
                    markerDragListener.onMarkerDragEnd( marker );
                }
            }
        };

        googleInfoWindowClickDispatcher = new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick( Marker marker )
            {
                // The field is read once into a local, so the null check and the call use the same
                // listener.
                GoogleMap.OnInfoWindowClickListener listener = infoWindowClickListener;
                if( listener != null )
                {
                    listener.onInfoWindowClick( marker );
                }
            }
        };

        googleInfoWindowLongClickDispatcher = new GoogleMap.OnInfoWindowLongClickListener()
        {
            @Override
            public void onInfoWindowLongClick(Marker marker)
            {
                GoogleMap.OnInfoWindowLongClickListener listener = infoWindowLongClickListener;
                if( listener != null )
                {
                    listener.onInfoWindowLongClick( marker );
                }
            }
        };

        googleInfoWindowCloseDispatcher = new GoogleMap.OnInfoWindowCloseListener()
        {
            @Override
            public void onInfoWindowClose(Marker marker)
            {
                GoogleMap.OnInfoWindowCloseListener listener = infoWindowCloseListener;
                if( listener != null )
                {
                    listener.onInfoWindowClose( marker );
                }
            }
        };


        cameraMoveStartedDispatcher = new GoogleMap.OnCameraMoveStartedListener()
        {
            @Override
            public void onCameraMoveStarted( int i )
            {
                // The first argument tells updateFromCameraEvent which event occurred: 0 started,
                // 1 move, 2 cancelled, 3 idle. The second argument carries the move-start reason
                // and is 0 for the other events.
                mapCallbacks.updateFromCameraEvent(0, i);
                if(cameraMoveStartedListeners != null)
                {
                    for( GoogleMap.OnCameraMoveStartedListener listener : cameraMoveStartedListeners )
                    {
                        if( listener != null )
                        {
                            listener.onCameraMoveStarted( i );
                        }
                    }
                }
            }
        };

        cameraMoveDispatcher = new GoogleMap.OnCameraMoveListener()
        {
            @Override
            public void onCameraMove()
            {
                mapCallbacks.updateFromCameraEvent(1, 0);
                if(cameraMoveListeners != null)
                {
                    for( GoogleMap.OnCameraMoveListener listener : cameraMoveListeners )
                    {
                        if( listener != null )
                        {
                            listener.onCameraMove();
                        }
                    }
                }
            }
        };

        cameraMoveCanceledDispatcher = new GoogleMap.OnCameraMoveCanceledListener()
        {
            @Override
            public void onCameraMoveCanceled()
            {
                mapCallbacks.updateFromCameraEvent(2, 0);
                if(cameraMoveCanceledListeners != null)
                {
                    for( GoogleMap.OnCameraMoveCanceledListener listener : cameraMoveCanceledListeners )
                    {
                        if( listener != null )
                        {
                            listener.onCameraMoveCanceled();
                        }
                    }
                }
            }
        };

        cameraIdleDispatcher = new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                mapCallbacks.updateFromCameraEvent(3, 0);
                if(cameraIdleListeners != null)
                {
                    for( GoogleMap.OnCameraIdleListener listener : cameraIdleListeners )
                    {
                        if( listener != null )
                        {
                            listener.onCameraIdle();
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns true, meaning handled, only for clusters or for locations that selectionCallbacks
     * reports as selectable. Anything else returns false without logging or selecting.
     */
    private boolean handleLocationClick(MPLocation clickedLocation, boolean fromMarkerHit )
    {
        boolean isMPLocationCluster = clickedLocation instanceof MPLocationCluster;
        boolean isSelectableLocation = selectionCallbacks.isLocationUserSelectable(clickedLocation);
        // A null location fails both checks here unless isLocationUserSelectable accepts null,
        // which is why the later steps check for null again.
        if ( isMPLocationCluster || isSelectableLocation )
        {
            if (clickedLocation != null)
            {
                LogEntry logEntry = LogEntry.create(LogDomain.MAP, Event.MAP_CLICKED);
                logEntry.addParameter("location_type", clickedLocation.getType());
                LogManager.getInstance().addLogEntry(logEntry);
            }

            if (fromMarkerHit)
            {
                if( clickedLocation != null && clickedLocation.view != null && clickedLocation.view.clickMode == 0 )
                {
                    // Clicks are disabled for this location, so the hit is consumed.
                    return true;
                }
            }

            // Default marker click behavior

            float zoomLevel = (isMPLocationCluster) ? 21 : 0f;

            selectionCallbacks.selectLocation(
                clickedLocation,
                true,
                false,
                !isMPLocationCluster && stateCallbacks.getMapAttributes().moveCameraOnSelect,
                zoomLevel,
                0,
                null,
                true
            );

            return true;
        }
        return false;
    }

    final void addFloorUpdateListener(OnFloorUpdateListener listener)
    {
        Utils.addToList(floorUpdateListeners, listener);
    }

    /**
     * Reports one loading error and then clears loadingDataReadyListener, so later errors are
     * dropped until a new listener is set. Nothing is posted when there is no listener or no
     * context.
     */
    final void notifyLoadingError( final MIError error )
    {
        if(loadingDataReadyListener == null || stateCallbacks.getContext() == null)
        {
            return;
        }

        BuildFeatures.post(new Runnable()
        {
            @Override
            public void run()
            {
                OnLoadingDataReadyListener listener;
                // Notify listener
                if( (listener = loadingDataReadyListener) != null )
                {
                    listener.onLoadingDataReady(error);
                    loadingDataReadyListener = null;
                }
            }
        });
    }
}
