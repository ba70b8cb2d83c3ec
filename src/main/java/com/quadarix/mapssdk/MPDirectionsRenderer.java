/*
 * Draws one leg of a Route, or a single step of it, on a GoogleMap and moves the camera to it.
 * initMap does the central rebuild. It removes earlier overlays through clear, clamps legIndex and
 * legStepIndex, adds a half-transparent base polyline and starts the highlight through animate. It
 * then adds step, start, end and waypoint markers and switches the map to the leg's end floor.
 * setRouteLegIndex, nextLeg, previousLeg and setAlpha change state and then call initMap, while
 * setRoute only stores the route. onAnimationUpdate redraws the highlight on each ValueAnimator
 * frame, and a floor listener hides every overlay when the map control's floor differs from
 * renderedFloor.
 */
package com.quadarix.mapssdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MPDirectionsRenderer implements DirectionsRenderer, ValueAnimator.AnimatorUpdateListener
{
    static final String logTag = MPDirectionsRenderer.class.getSimpleName();

    private GoogleMap                           map;
    private MapControl                          mapControl;
    private Context                             context;
    private Route                               route;

    private int                                 primaryColor;
    private int                                 accentColor;
    private int                                 textColor;
    /**
     * Index of the shown step within the current leg; only read in step mode.
     */
    private int                           legStepIndex;
    /**
     * Index of the shown leg; -1 means none has been chosen yet, and initMap turns it into 0.
     */
    private int                           legIndex;
    /**
     * 8-bit alpha channel for the highlight line; the base line uses half of it.
     */
    private int                           alpha;

    /**
     * Z-index of the leg end floor that the overlays were drawn for, set at the end of initMap.
     */
    private int                           renderedFloor;
    private boolean                             animated;
    private boolean                             cameraAnimated;
    private boolean                             polylineAnimated;
    /**
     * True when a single step is drawn instead of the whole leg; each setRouteLegIndex overload
     * sets it.
     */
    private boolean                             stepMode;

    private String                              nextLabel;
    private String                              levelPrefix;
    private Bitmap                              startIcon;
    private Bitmap                              endIcon;

    private ValueAnimator                       polylineAnimator;
    /**
     * The highlight line; it is replaced on every animation frame and is not stored in polylines.
     */
    private Polyline                            animatedPolyline;
    /**
     * Holds every marker this class adds, waypoint markers included, so clear removes them all
     * from here.
     */
    private List<Marker>                        markers;
    private List<Marker>                        waypointMarkers;
    private List<Polyline>                      polylines;

    private OnLegSelectedListener               legSelectedListener;
    /**
     * levelIconIds and highwayNames are parallel: the icon at index i belongs to the highway type
     * at index i, compared ignoring case.
     */
    private final int[]                         levelIconIds = {  R.drawable.misdk_level_elevator,
                                                                R.drawable.misdk_level_escalator,
                                                                R.drawable.misdk_level_staircase,
                                                                R.drawable.misdk_level_travelator
                                                            };

    private final String[]                      highwayNames = {  "elevator",
                                                                  "escalator",
                                                                  "steps",
                                                                  "travelator"
                                                            };


    /**
     * The base line is 8 dp wide and the highlight 5 dp, and both use the same polyline z-index.
     */
    private static final int                    routeWidth = DisplayDensity.dpToPx(8);
    private static final int                    highlightWidth = DisplayDensity.dpToPx(5);
    private float                               tilt;
    private boolean                             tiltEnabled;

    /**
     * The floor listener is registered on mapControl here, so mapControl must not be null.
     */
    public MPDirectionsRenderer( Context context, GoogleMap map, MapControl mapControl, OnLegSelectedListener legSelectedListener )
    {
        this.context = context;
        this.map = map;
        this.mapControl = mapControl;
        this.legSelectedListener = legSelectedListener;

        alpha = 255;
        // Tilt is kept at 45 degrees but only applied after enableTilt(true).
        tilt = 45.0f;
        tiltEnabled = false;

        primaryColor = context.getResources().getColor( R.color.misdk_directionsLegColor );
        primaryColor = context.getResources().getColor( R.color.misdk_directionsLegColor );
        accentColor  = context.getResources().getColor( R.color.misdk_colorAccent );
        textColor    = 0xFFFFFFFF;
        nextLabel    = context.getString( R.string.misdk_next );
        levelPrefix  = context.getString( R.string.misdk_level ) + " ";

        markers  = new ArrayList<>();
        waypointMarkers  = new ArrayList<>();
        polylines = new ArrayList<>();
        legStepIndex = -1;
        legIndex = -1;
        animated = true;
        cameraAnimated = true;
        polylineAnimated = true;
        stepMode = false;

        // Compares the map control's current floor index with renderedFloor on each floor change
        // and shows the overlays only when they are equal.
        this.mapControl.mapEventListeners.addFloorUpdateListener((OnFloorUpdateListener) (building, floorIndex ) ->
                {
                    if ( mapControl.getCurrentFloorIndex() != renderedFloor )
                    {
                        setOverlaysVisible( false );
                    } else
                    {
                        setOverlaysVisible( true );
                    }
                });
    }


    /**
     * Shows or hides the highlight, the base lines and all markers together.
     */
    private void setOverlaysVisible( boolean visible )
    {
        if ( visible )
        {
            if ( animatedPolyline != null )
            {
                animatedPolyline.setVisible( true );
            }

            for ( Polyline polyline : polylines )
            {
                polyline.setVisible( true );
            }

            for ( Marker marker : markers )
            {
                marker.setVisible( true );
            }

            for ( Marker marker : waypointMarkers )
            {
                marker.setVisible( true );
            }

        } else
        {
            if ( animatedPolyline != null ) animatedPolyline.setVisible(false);

            for ( Polyline polyline : polylines )
            {
                polyline.setVisible( false );
            }

            for ( Marker marker : markers )
            {
                marker.setVisible( false );
            }

            for ( Marker marker : waypointMarkers )
            {
                marker.setVisible( false );
            }
        }
    }

    public void animate( int duration, boolean camera )
    {
        // The camera part needs a route and a map. The polyline part below always runs and needs a
        // route with legIndex inside its legs.
        if ( camera && route != null && map != null )
        {
            WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
            if ( wm != null )
            {
                Display display = wm.getDefaultDisplay();
                android.graphics.Point size = new android.graphics.Point();
                display.getSize( size );

                LatLngBounds.Builder llbBuilder = LatLngBounds.builder();
                RouteLeg leg = route.getLegs().get( legIndex );


                // In step mode the camera frames only that step's points.
                List<Point> points = stepMode ? leg.getSteps().get( legStepIndex ).getPoints() : leg.getPoints();

                for( Point gp : points )
                {
                    llbBuilder.include( gp.getLatLng() );
                }

                LatLngBounds bounds = llbBuilder.build();

                // Southwest minus northeast latitude is negative, so every point moves south by 5%
                // of the latitude span. Example: a span of 0.002 degrees gives -0.0001, which
                // moves the camera center south of the route and leaves the route above the screen
                // center.
                double vertOffset = (bounds.southwest.latitude - bounds.northeast.latitude) * 0.05f;

                llbBuilder = LatLngBounds.builder();
                for( Point gp : points )
                {
                    LatLng ll = gp.getLatLng();
                    llbBuilder.include( new LatLng( ll.latitude + vertOffset, ll.longitude ) );
                }

                bounds = llbBuilder.build();
                final CameraPosition.Builder cPosBuilder = new CameraPosition.Builder().target( bounds.getCenter() );
                // Saves the current camera so the trial fit below can be undone.
                CameraUpdate largeBounds = CameraUpdateFactory.newCameraPosition( map.getCameraPosition() );
                // Fits the shifted bounds into the full screen width and 80% of its height with
                // 200 px padding, only to read the zoom that results. The camera is then put back
                // and animated to the center at that zoom instead of jumping there.
                map.moveCamera( CameraUpdateFactory.newLatLngBounds( bounds, size.x, (int)(size.y * 0.8f), 200 ) );
                // Get and reset this camera position as we want to keep it
                float zoomLevel = map.getCameraPosition().zoom;
                map.moveCamera( largeBounds );
                cPosBuilder.zoom( zoomLevel );

                // Tilt is 0 unless enableTilt(true) was called.
                if ( tiltEnabled )
                {
                    cPosBuilder.tilt( tilt );

                } else
                {
                    cPosBuilder.tilt( 0 );
                }

                // Animate camera to position
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cPosBuilder.build()));
            }
        }

        // A running highlight animation is cancelled first so the old animator stops drawing
        // frames.
        if ( polylineAnimator != null && polylineAnimator.isRunning() )
        {
            polylineAnimator.cancel();
        }

        if ( polylineAnimated )
        {
            // Each frame calls onAnimationUpdate with a fraction from 0 to 1 over the given
            // duration.
            polylineAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            polylineAnimator.addUpdateListener( this );
            polylineAnimator.setDuration( duration );
            polylineAnimator.start();
        } else
        {
            // Without animation the whole leg or step is drawn at once, replacing any earlier
            // highlight.
            if ( animatedPolyline != null )
            {
                animatedPolyline.remove();
            }

            RouteLeg leg = route.getLegs().get( legIndex );

            // The color keeps primaryColor's RGB and puts alpha in the top byte: alpha 255 with
            // 0x3366CC gives 0xFF3366CC.
            PolylineOptions options = new PolylineOptions()
                    .width( highlightWidth )
                    .jointType( JointType.ROUND )
                    .geodesic( true )
                    .color( (primaryColor & 0x00FFFFFF) | (alpha << 24) )
                    .zIndex( 1300040.0f )
                    .addAll( stepMode ? leg.getSteps().get( legStepIndex ).getLatLngs() : leg.getLatLngs() );

            animatedPolyline = map.addPolyline( options );
        }
    }

    public void setTilt( float angle )
    {
        // Accepts 0 to 90 inclusive; other values are logged and the previous tilt is kept.
        if ( !(angle < 0.0f) && !(angle > 90.0f) )
        {
            tilt = angle;

        } else
        {
            Log.e( logTag, "Tilt angle is out of bounds, must be between 0 and 90." );
        }
    }

    /**
     * public method for enabling or disabling tilted mode.
     * @param toggle - boolean to switch tilted mode on or off
     */
    public void enableTilt( Boolean toggle )
    {
        tiltEnabled = toggle;
    }

    public int getCurrentFloor()
    {
        // Gives the z-index of the current leg's end point, or -1 when there is no route, no
        // chosen leg or no end point.
        if ( route != null && legIndex >= 0 )
        {
            RouteLeg rl = route.getLegs().get( legIndex );
            Point end = rl.getEndPoint();
            if ( end != null )
            {
                return end.getZIndex();
            }
        }

        return -1;
    }

    public void initMap( boolean renderWaypointMarkers )
    {
        // Earlier overlays are removed even when the method then returns early, so a null route
        // leaves the map empty.
        clear();

        if ( route == null )
        {
            return;
        }

        LogManager.getInstance().addLogEntry( LogEntry.create( LogDomain.DIRECTIONS, Event.DIRECTIONS_RENDERED ) );

        // A route just set with setRoute has leg -1; drawing it shows the first leg.
        if ( legIndex < 0 )
        {
            legIndex = 0;
        }

        if ( map == null )
        {
            if ( polylineAnimator != null && polylineAnimator.isRunning() )
            {
                polylineAnimator.cancel();
            }

            return;
        }

        List<RouteLeg> legs = route.getLegs();

        if ( Utils.isNullOrEmpty( legs ) )
        {
            return;
        }

        // Clamps into range: legIndex 7 on a 3-leg route becomes 2, and -3 becomes 0.
        legIndex = Math.max( 0, Math.min( legIndex, legs.size() - 1 ) );
        RouteLeg leg = legs.get( legIndex );

        if ( stepMode )
        {
            // The step index is clamped the same way within this leg's steps.
            legStepIndex = Math.max( 0, Math.min( legStepIndex, leg.getSteps().size() - 1 ) );
        }

        // The base line uses half the alpha: 255 >> 1 = 127, so it is about half transparent.
        int color = (primaryColor & 0x00FFFFFF) | ((alpha>>1) << 24);

        PolylineOptions polyline = new PolylineOptions()
                .width( routeWidth )
                .jointType( JointType.ROUND )
                .geodesic( true )
                .color( color )
                .zIndex( 1300040.0f )
                .addAll( stepMode ? leg.getSteps().get( legStepIndex ).getLatLngs() : leg.getLatLngs() );

        Polyline mapPolyline = map.addPolyline( polyline );
        polylines.add( mapPolyline );

        // Full alpha gets a 6-second highlight sweep and partial alpha draws in 1 ms; both move
        // the camera when cameraAnimated is set. With animation off the camera stays put, and the
        // highlight takes 1 ms if polylineAnimated, otherwise it is drawn at once.
        if ( animated )
        {
            if ( alpha >= 255 )
            {
                animate( 6000 );
            } else
            {
                animate( 1 );
            }
        } else
        {
            animate( 1, false );
        }

        // Step markers come from the shown step alone in step mode, otherwise from every step of
        // the leg.
        if ( stepMode )
        {
            RouteStep step = leg.getSteps().get( legStepIndex );
            addStepMarkers( step );

        } else
        {
            for ( RouteStep step : leg.getSteps() )
            {
                addStepMarkers( step );
            }
        }

        int     highwayIndex;
        boolean waypointMarkerAdded = false;

        LatLng start, end;

        if ( stepMode )
        {
            RouteStep step = route.getLegs().get( this.legIndex ).getSteps().get( legStepIndex );
            start = step.getStartPoint().getLatLng();
            end = step.getEndPoint().getLatLng();
        } else
        {
            RouteLeg rl = route.getLegs().get( this.legIndex );
            start = rl.getStartPoint().getLatLng();
            end = rl.getEndPoint().getLatLng();
        }

        // The start marker uses startIcon if one is set, otherwise the default step drawable,
        // centered on the point.
        BitmapDescriptor bmd = startIcon == null ? BitmapDescriptorFactory.fromResource( R.drawable.misdk_step ) : BitmapDescriptorFactory.fromBitmap( startIcon );
        MarkerOptions markerOptions = new MarkerOptions()
                .icon( bmd )
                .position( start )
                .zIndex( -1f )
                .anchor( 0.5f, 0.5f );
        Marker marker = map.addMarker( markerOptions );
        markers.add( marker );

        if ( !stepMode )
        {
            // Every leg but the last gets a waypoint marker at its end that leads to the next leg.
            if ( this.legIndex != route.getLegs().size() - 1 )
            {
                // The transition to the next leg is shown with the highway type of its first step
                String highway = legs.get( legIndex + 1 ).getSteps().get( 0 ).getHighway();
                waypointMarkerAdded = false;

                // The first matching highway name picks the icon and builds a label from this
                // leg's end floor name and the next leg's, each with levelPrefix. A null or
                // unknown highway gets the generic icon and nextLabel.
                for ( highwayIndex = 0; highwayIndex < levelIconIds.length; ++highwayIndex )
                {
                    if ( highway != null && highway.equalsIgnoreCase( highwayNames[ highwayIndex ] ) )
                    {
                        String startLevel   = route.getLegs().get( legIndex ).getEndFloorName();
                        String endLevel     = route.getLegs().get( legIndex + 1 ).getEndFloorName();
                        String labelText    = levelPrefix + startLevel + " -> " + levelPrefix + endLevel;
                        addWaypointMarker( end, labelText, levelIconIds[highwayIndex], this.legIndex );
                        waypointMarkerAdded = true;
                        break;
                    }
                }

                if ( !waypointMarkerAdded )
                {
                    addWaypointMarker( end, nextLabel, R.drawable.misdk_level_generic, this.legIndex );
                }

            } else
            {
                // On the last leg an end marker is drawn only if an end icon was set.
                if (endIcon != null )
                {
                    MarkerOptions m = new MarkerOptions()
                            .icon( BitmapDescriptorFactory.fromBitmap( endIcon ) )
                            .position( end )
                            .zIndex( -1f )
                            .anchor( 0.5f, 0.5f );

                    markers.add( map.addMarker( m ) );
                }
            }
        }

        // Switches the map to the leg's end floor and records it, so the floor listener can hide
        // these overlays on other floors.
        RouteLeg lastLeg = leg;
        int floor = lastLeg.getEndPoint().getZIndex();
        mapControl.selectFloor( floor );
        renderedFloor = floor;

        setOverlaysVisible( true );
    }

    @Override
    public void animate(int duration) {
        animate(duration, cameraAnimated);
    }

    @Override
    public void setRoute(Route route)
    {
        this.route = route;
        // Draws nothing. legIndex -1 makes the next initMap start at the first leg, and nextLeg
        // and previousLeg return false until then.
        this.legIndex = -1;
    }

    @Override
    public void setRouteLegIndex(int index)
    {
        stepMode = false;
        this.legIndex = index;
        initMap(false);
    }

    @Override
    public void setRouteLegIndex(int index, int stepIndex)
    {
        stepMode = true;
        this.legIndex = index;
        this.legStepIndex = stepIndex;
        initMap(false);
    }

    public void clear() {
        // Stops the highlight animation first so no later frame draws a new line after the old
        // ones are removed.
        if (polylineAnimator != null && polylineAnimator.isRunning()) {
            polylineAnimator.cancel();
        }

        if (animatedPolyline != null) {
            animatedPolyline.remove();
            animatedPolyline = null;
        }

        for(Polyline polyline : polylines) {
            polyline.remove();
        }

        polylines.clear();

        // Only waypoint markers get a tag, and it is a String; their click handlers are registered
        // under that tag and are removed along with the marker.
        if (markers != null) {
            if (this.mapControl != null) {
                for (Marker marker : markers) {
                    if (marker != null) {
                        Object tag = marker.getTag();
                        if (tag != null) {
                            String markerTag = (String) tag;
                            if (this.mapControl.mapController.markerClickListeners.size() > 0) {
                                this.mapControl.mapController.markerClickListeners.remove(markerTag);
                            }
                        }
                        marker.remove();
                    }
                }
            } else {
                for (Marker marker : this.markers) {
                    if ( marker != null ) {
                        marker.remove();
                    }
                }
            }

            markers.clear();
        }

        // Waypoint markers are also in markers, so they were already removed above; this only
        // empties the second list.
        if ( waypointMarkers != null )
        {
            waypointMarkers.clear();
        }
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAnimated(boolean animate) {
        this.animated = animate;
    }

    public void setCameraAnimated(boolean animate) {
        this.cameraAnimated = animate;
    }

    public void setPolylineAnimated(boolean animate) {
        this.polylineAnimated = animate;
    }

    public void setStartIcon(Bitmap icon) {
        this.startIcon = icon;
    }

    public void setEndIcon(Bitmap icon) {
        this.endIcon = icon;
    }

    public void setAlpha(int alpha) {
        // Redraws only when the value changes; the value becomes the 8-bit alpha of the route
        // colors.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            this.initMap(false);
        }

    }

    @Override
    public boolean nextLeg()
    {
        // Moves forward only from a chosen leg that is not the last; otherwise it returns false
        // without redrawing.
        if ( ( legIndex >= 0 ) && ( legIndex < route.getLegs().size() - 1 ) )
        {
            ++legIndex;
            initMap(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean previousLeg()
    {
        if ( legIndex > 0 )
        {
            --legIndex;
            initMap(false);
            return true;
        }

        return false;
    }

    @Override
    public int getLegFloor()
    {
        // Needs a route and a legIndex inside its legs.
        List<RouteLeg> legs = route.getLegs();
        RouteLeg leg = legs.get( legIndex );
        Point end = leg.getEndPoint();
        return end.getZIndex();
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        // Each frame builds a new highlight from the start of the leg or step up to animatedValue
        // times the leg's distance.
        float animatedValue = (float)animation.getAnimatedValue();
        List<RouteLeg> legs = route.getLegs();
        int color = (primaryColor & 0x00FFFFFF) | (alpha << 24);
        PolylineOptions po = new PolylineOptions()
                .width( highlightWidth )
                .jointType( JointType.ROUND )
                .color( color )
                .geodesic( true )
                .zIndex( 1300040.0f );

        // Draw the route up to the animated fraction of its total distance
        RouteLeg leg = legs.get( legIndex );
        double dist = animatedValue * leg.getDistance();
        double runningDist = 0.0;

        List<Point> points = stepMode ? leg.getSteps().get( legStepIndex ).getPoints() : leg.getPoints();

        for ( int i = 0, N = points.size(); i < N; i++ )
        {
            Point p1 = points.get( i );

            // The first point is always added, and at the final value 1 every point is added
            // without measuring.
            if ( i == 0 || animatedValue == 1.0f )
            {
                po.add( p1.getLatLng() );
                continue;
            }

            Point p0  = points.get( i-1 );
            // Adds segment lengths until the target is passed. Example: target 30 m with segments
            // of 20 m and 20 m. After the first, 20 ≤ 30, so its end is added; after the second,
            // 40 > 30, so the line ends at a point 30 - 20 = 10 m from p0 toward p1.
            runningDist += p0.distanceTo( p1 );
            if ( runningDist > dist )
            {
                double offset = dist - (runningDist - p0.distanceTo( p1 ));
                po.add( SphericalUtil.computeOffset( p0.getLatLng(), offset, p0.angleBetween( p1 ) ) );
                break;
            }

            po.add( p1.getLatLng() );
        }

        // The new line is added before the old one is removed, so a highlight stays on the map
        // between frames.
        Polyline polyline = map.addPolyline(po);
        if ( animatedPolyline != null )
        {
            animatedPolyline.remove();
        }

        animatedPolyline = polyline;
    }

    private void addStepMarkers( RouteStep step )
    {
        String highway = step.getHighway();

        // Null and footway highways get no marker. Any other step gets a flat marker at its start
        // for each highwayNames entry it matches, ignoring case.
        if ( highway != null && !highway.equalsIgnoreCase( "footway" ) )
        {
            for ( int j = 0; j < levelIconIds.length; ++j )
            {
                if ( step.getHighway().equalsIgnoreCase( highwayNames[ j ] ) )
                {
                    MarkerOptions m = new MarkerOptions()
                            .icon( null )
                            .position( step.getStartGLatLng() )
                            .anchor( 0.5f, 0.5f )
                            .zIndex( -1f )
                            .flat( true );
                    m.icon( BitmapDescriptorFactory.fromResource(levelIconIds[ j ]) );
                    Marker marker = map.addMarker( m );
                    markers.add( marker );
                }
            }
        }
    }

    private void addWaypointMarker(LatLng point, String text, int drawableResource, final int legIndex )
    {
        // 11 dp is the label's text size and is also used for the text baseline.
        int itemType = 11;
        int padding = DisplayDensity.dpToPx( itemType );

        Bitmap icon = createLabelBitmap( text, padding, drawableResource );

        // Anchored near the left edge, where the icon is drawn, rather than at the label's middle.
        MarkerOptions m = new MarkerOptions()
                .icon( BitmapDescriptorFactory.fromBitmap( icon ) )
                .position( point )
                .anchor( 0.1f, 0.5f )
                .zIndex( 1f )
                .title( "waypoint" );

        Marker marker = map.addMarker( m );
        waypointMarkers.add( marker );

        final int nextLegIndex = legIndex + 1;
        if ( !stepMode )
        {
            // The tag lets clear find and unregister this marker's click handler.
            marker.setTag( "<RRM>" );

            if ( legSelectedListener != null && mapControl != null )
            {
                // A tap reports the index of the next leg to legSelectedListener.
                mapControl.mapController.setMarkerClickListener(marker, m1 ->
                        {
                            legSelectedListener.onLegSelected(nextLegIndex);
                            return true;
                        });
            }
        }

        // Also kept in markers so clear removes it from the map.
        markers.add( marker );
    }

    private Bitmap createLabelBitmap(String text, int padding, int drawableResource)
    {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawableResource);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize( padding );
        textPaint.setColor( textColor );

        // The label is the icon at the left, then an accentColor bar that starts at the icon's
        // middle and ends in a half circle of radius height/2. Example: a 40x40 icon with 100 px
        // of text gives radius 20 and width 160; the bar spans x 20 to 140, and the circle
        // centered at 140 reaches 160.
        int left        = icon.getWidth();
        int textWidth   = (int)textPaint.measureText( text );
        int height      = icon.getHeight();
        int radius      = height>>1;
        int totalWidth  = left + textWidth + radius;

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor( accentColor );

        Bitmap label = Bitmap.createBitmap(totalWidth , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);
        canvas.drawRect( (float)(icon.getWidth()>>1) , 0 , (float)(totalWidth - radius), height, backgroundPaint);
        canvas.drawCircle( (float)(totalWidth-radius), (float)radius , (float)radius , backgroundPaint);
        canvas.drawBitmap( icon, 0f ,0f, new Paint() );

        // The text starts half a radius past the icon, and its baseline is (height + padding -
        // descent) / 2 for text of size padding.
        canvas.drawText( text, icon.getWidth() + (radius>>1) , (height + Math.round( padding - textPaint.descent() )) >> 1 , textPaint );

        return label ;
    }

    /** Told when the shown leg of the route changes (the name the app's map view uses). */
    public interface LegChangedListener extends OnLegSelectedListener {
        void onLegChanged(int legIndex);

        /**
         * Lets a LegChangedListener be used where an OnLegSelectedListener is expected, passing
         * each selection on to onLegChanged with the same index.
         */
        default void onLegSelected(int legIndex) {
            onLegChanged(legIndex);
        }
    }
}
