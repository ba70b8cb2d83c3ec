/*
 * Models one route step, or an aggregate of sub-steps, whose fields carry Gson names, holding
 * start and end coordinates, a geometry path, distance, duration and instruction text. Several
 * derived values (highway code, travel-mode vehicle, locality) use -1 as "not computed": their
 * getters fill them lazily and the matching setters refresh them eagerly. Point and LatLng forms
 * of the start, end and path are cached, and setters that change locations or geometry drop those
 * caches so the next read rebuilds them. setSteps replaces geometry, end points, distance and
 * duration with values built from the given sub-steps.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds information about an individual route step.
 */

public class RouteStep implements MPModelBase
{
    /**
     * Compared with abutters case-insensitively in computeLocality; any other non-empty value
     * counts as inside.
     */
    private static final String OUTSIDE_ON_VENUE = "OutsideOnVenue";
    private static final String INSIDE_BUILDING = "InsideBuilding";

    /**
     * Lazily built forms of the start and end locations, dropped by clearLocationCaches whenever a
     * location or the sub-step list changes.
     */
    private Point startLocationAsPoint;
    private Point endLocationAsPoint;
    private LatLng startLocationAsLatLng;
    private LatLng endLocationAsLatLng;
    /**
     * The path in Point and LatLng form, built on first request and reused until geometry changes.
     */
    private List<Point> cachedPointList;
    private List<LatLng> cachedLatLngList;
    /**
     * -1 means not yet computed; getters fill these on demand and setters recompute them.
     */
    private int highwayCode;
    private int locality;
    private int travelModeVehicle;

    /**
     * Starts with empty lists and zero distance and duration so getters and addGeometry work
     * before any data is set; the codes start at -1 so they are computed on first use.
     */
    public RouteStep()
    {
        geometry = new ArrayList<>();
        steps = new ArrayList<>();
        availableTravelModes = new ArrayList<>();
        distance = new RouteProperty( 0.0f, null, null );
        duration = new RouteProperty( 0.0f, null, null );
        locality = -1;
        highwayCode = -1;
        travelModeVehicle = -1;
    }

    /**
     * Copies references, not contents: the geometry, sub-step and travel-mode lists are shared
     * with s, so changing one list changes both steps. Values come through getters, so a null
     * highway or abutters becomes "", a null travel mode becomes "WALKING", and missing
     * instructions may first be generated from the maneuver.
     */
    public RouteStep(RouteStep s )
    {
        this.distance = s.getDistanceProperty();
        this.duration = s.getDurationProperty();
        this.startLocation = s.getStartLocation();
        this.endLocation = s.getEndLocation();
        this.geometry = s.getGeometry();
        this.highway = s.getHighway();
        this.abutters = s.getAbutters();
        this.htmlInstructions = s.getHtmlInstructions();
        this.maneuver = s.getManeuver();
        this.travelMode = s.getTravelMode();
        this.polyline = s.getPolyline();
        this.steps = s.getSteps();
        this.transitDetails = s.getTransitDetails();
        this.availableTravelModes = s.getAvailableTravelModes();

        // The derived codes are recomputed from the copied text rather than read from s.
        travelModeVehicle = TravelMode.toVehicle( travelMode );
        highwayCode = Highway.toCode( highway );
        locality = computeLocality();
    }

    public RouteProperty getDistanceProperty()
    {
        return distance;
    }

    public RouteProperty getDurationProperty()
    {
        return duration;
    }

    public RouteCoordinate getStartLocation()
    {
        return startLocation;
    }

    public RouteCoordinate getEndLocation()
    {
        return endLocation;
    }

    public List<RouteCoordinate> getGeometry()
    {
        return geometry;
    }

    public String getHighway()
    {
        // Returns "" rather than null so callers can call equals on it directly, as
        // getHtmlInstructions does.
        return ( highway != null ? highway : "");
    }

    public int getHighwayCode()
    {
        if ( highwayCode < 0 )
            highwayCode = Highway.toCode( highway );

        return highwayCode;
    }

    public String getAbutters()
    {
        return ( abutters != null ? abutters : "");
    }

    /**
     * Generated text is stored through setHtmlInstructions, so later calls return it without
     * rebuilding; if the maneuver has no entry in stepInstructionsMapping the result stays null
     * and is rebuilt on every call.
     */
    public String getHtmlInstructions()
    {
        if ( htmlInstructions != null )
            return htmlInstructions;

        if ( htmlInstructions == null && getManeuver() != null && getManeuver().length() > 0 )
        {
            final String maneuver = getManeuver();

            // Stairs and elevator highways take precedence over the maneuver text and need
            // endLocation set for the floor name. Example: highway "steps", maneuver "straight",
            // end floor "2" gives "Take stairs to level 2". Only reached when the maneuver is
            // non-empty.
            setHtmlInstructions(
                    getHighway().equals( "steps" ) ? ( "Take stairs to level " + getEndFloorName() ) :
                            getHighway().equals( "elevator" ) ? ( "Take elevator to " + getEndFloorName() ) :
                                    stepInstructionsMapping.get( maneuver ) );

        }

        return htmlInstructions;
    }

    public String getManeuver()
    {
        return ( maneuver );
    }

    public String getTravelMode()
    {
        // Defaults to "WALKING" when unset, while getTravelModeVehicle and setTravelMode convert
        // the raw value, which may be null.
        return( travelMode == null ? "WALKING" : travelMode );
    }

    public int getTravelModeVehicle()
    {
        if ( travelModeVehicle < 0 )
            travelModeVehicle = TravelMode.toVehicle( travelMode );

        return travelModeVehicle;
    }

    public RoutePolyline getPolyline()
    {
        return polyline;
    }

    public List<RouteStep> getSteps()
    {
        return steps;
    }

    public TransitDetails getTransitDetails()
    {
        return transitDetails;
    }

    public List<String> getAvailableTravelModes()
    {
        return availableTravelModes;
    }

    /**
     * The three locality checks are mutually exclusive, since computeLocality returns exactly one
     * of the IS_ constants.
     */
    public boolean isInsideBuilding()
    {
        if (locality < 0)
            locality = computeLocality();

        return ( locality == RouteStep.IS_INSIDE );
    }

    public boolean isOutsideOnVenue()
    {
        if ( locality < 0 )
            locality = computeLocality();

        return ( locality == RouteStep.IS_OUTSIDE_ON_VENUE );
    }

    public boolean isOutsideVenue()
    {
        if ( locality < 0 )
            locality = computeLocality();

        return ( locality == RouteStep.IS_OUTSIDE_VENUE );
    }

    public int getLocality()
    {
        if ( locality < 0 )
            locality = computeLocality();

        return locality;
    }


    public void setDistanceProperty( RouteProperty d )
    {
        distance = d;
    }

    public void setDurationProperty( RouteProperty d )
    {
        duration = d;
    }

    public void setStartLocation( RouteCoordinate c )
    {
        startLocation = c;
        // Drops the cached Point and LatLng forms of both ends so they are rebuilt from the new
        // value.
        clearLocationCaches();
    }

    public void setEndLocation( RouteCoordinate c )
    {
        endLocation = c;
        clearLocationCaches();
    }

    public void setGeometry( List<RouteCoordinate> g )
    {
        geometry = g;
        clearCachedLists();
    }

    public void addGeometry( List<RouteCoordinate> g )
    {
        // Creates the list first if geometry is null, then drops the cached paths so getPoints and
        // getLatLngs include the new coordinates.
        getOrCreateGeometry().addAll( g );
        clearCachedLists();
    }

    public void addGeometry( RouteCoordinate c )
    {
        getOrCreateGeometry().add( c );
        clearCachedLists();
    }

    public void setHighway( String h )
    {
        highway     = h;
        highwayCode = Highway.toCode( h );
    }

    public void setAbutters( String a )
    {
        abutters = a;
        // Locality is recomputed at once, so isInsideBuilding and the other checks reflect the new
        // value immediately.
        locality = computeLocality();
    }

    public void setHtmlInstructions( String instr )
    {
        htmlInstructions = instr;
    }

    public void setManeuver( String m )
    {
        maneuver = m;
    }

    public void setTravelMode( String mode )
    {
        travelMode      = mode;
        travelModeVehicle = TravelMode.toVehicle( mode );
    }

    public void setPolyline( RoutePolyline p )
    {
        polyline = p;
    }

    /**
     * Turns this step into the aggregate of its sub-steps: geometry is rebuilt and distance and
     * duration are summed. A null or empty list changes nothing.
     */
    public void setSteps( List<RouteStep> steps )
    {
        // Returning early leaves the current steps, geometry, distance and duration untouched.
        if (steps == null || steps.isEmpty())
        {
            return;
        }
        
        clearCachedLists();
        clearLocationCaches();
        
        this.steps   = steps;
        this.geometry = new ArrayList<>();

        // The totals are ints, and compound assignment truncates after each addition: sub-step
        // distances 1.7 and 2.6 give (int)1.7 = 1, then (int)(1 + 2.6) = 3.
        int   duration = 0;
        int   distance = 0;
        Point starPoint;
        Point endPoint;

        for (RouteStep step : steps)
        {
            distance += step.getDistance();
            duration += step.getDuration();
            final List<RouteCoordinate> stepGeometry = step.geometry;
            
            // A sub-step without geometry still adds its start and end points, so the aggregate
            // path has no gap there.
            if (stepGeometry != null && stepGeometry.size() > 0)
            {
                this.geometry.addAll(stepGeometry);
            }
            else
            {
                this.geometry.add( new RouteCoordinate( step.getStartPoint() ));
                this.geometry.add( new RouteCoordinate( step.getEndPoint() ));
            }
        }

        // Start and end are taken from the first and last sub-step in list order.
        starPoint = steps.get(0).getStartPoint();
        endPoint  = steps.get(steps.size()-1).getEndPoint();

        startLocation = new RouteCoordinate(starPoint.getLat(), starPoint.getLng(), starPoint.getZIndex());
        endLocation = new RouteCoordinate(endPoint.getLat(), endPoint.getLng(), endPoint.getZIndex());
        this.distance = new RouteProperty( distance );
        this.duration = new RouteProperty( duration );
    }

    /** Not implemented. */
    public void addSteps(List<RouteStep> step)
    {
        if ( dbglog.isDeveloperMode() ) dbglog.Assert( false, "NOT IMPLEMENTED" );
    }

    public void setTransitDetails( TransitDetails td )
    {
        transitDetails = td;
    }

    public void setAvailableTravelModes( List<String> a )
    {
        availableTravelModes = a;
    }


    public String getStartFloorName()
    {
        // Requires startLocation to be set; unlike getStartPoint there is no fallback to geometry.
        return startLocation.getFloorName();
    }

    public String getEndFloorName()
    {
        return endLocation.getFloorName();
    }

    /**
     * On first call with no start location, takes the first geometry coordinate and stores it as
     * startLocation, so later getters see it too; geometry must then be non-empty.
     */
    public Point getStartPoint()
    {
        if ( startLocationAsPoint == null )
        {
            if ( startLocation == null )
                startLocation = geometry.get(0);

            startLocationAsPoint = new Point( startLocation.getLat(), startLocation.getLng(), startLocation.getZIndex() );
        }

        return startLocationAsPoint;
    }

    public LatLng getStartGLatLng()
    {
        // Needs startLocation set, for example by an earlier getStartPoint call that filled it
        // from geometry.
        if ( startLocationAsLatLng == null )
            startLocationAsLatLng = new LatLng( startLocation.getLat(), startLocation.getLng() );

        return startLocationAsLatLng;
    }

    public Point getEndPoint()
    {
        if ( endLocationAsPoint == null )
        {
            // Same fallback as getStartPoint, using the last geometry coordinate.
            if ( endLocation == null )
                endLocation = geometry.get( geometry.size() - 1 );

            endLocationAsPoint = new Point(endLocation.getLat(), endLocation.getLng(), endLocation.getZIndex());
        }

        return endLocationAsPoint;
    }

    public LatLng getEndGLatLng()
    {
        if ( endLocationAsLatLng == null )
            endLocationAsLatLng = new LatLng(endLocation.getLat(), endLocation.getLng());

        return endLocationAsLatLng;
    }

    public float getDuration()
    {
        // A missing property is replaced by a zero one, so a step without a duration adds 0 to the
        // setSteps totals.
        if ( duration == null )
            duration = new RouteProperty( 0.0f );

        return duration.getValue();
    }

    public float getDistance()
    {
        if ( distance == null )
            distance = new RouteProperty( 0.0f );

        return distance.getValue();
    }

    /**
     * The returned list is the cache itself, shared with later callers until geometry changes.
     * Without geometry the path is just the start and end, two points.
     */
    public List<Point> getPoints()
    {
        if ( cachedPointList == null )
        {
            List<Point> goPath = new ArrayList<>( geometry != null ? geometry.size() : 2 );

            cachedPointList = goPath;

            if ( geometry != null )
            {
                for ( RouteCoordinate rc : geometry )
                    goPath.add( new Point( rc.getLat(), rc.getLng(), rc.getZIndex() ));
            }
            else
            {
                goPath.add( new Point( startLocation.getLat(), startLocation.getLng(), startLocation.getZIndex() ));
                goPath.add( new Point( endLocation.getLat(), endLocation.getLng(), endLocation.getZIndex() ));
            }
        }

        return cachedPointList;
    }

    /**
     * Same as getPoints but in LatLng form, which drops the z index.
     */
    public List<LatLng> getLatLngs()
    {
        if ( cachedLatLngList == null )
        {
            final List<LatLng> goPath = new ArrayList<>( geometry != null ? geometry.size() : 2 );

            cachedLatLngList = goPath;

            if ( geometry != null )
            {
                for ( RouteCoordinate rc : geometry )
                    goPath.add( new LatLng( rc.getLat(), rc.getLng() ));
            }
            else
            {
                goPath.add( new LatLng( startLocation.getLat(), startLocation.getLng() ));
                goPath.add( new LatLng( endLocation.getLat(), endLocation.getLng() ));
            }
        }

        return cachedLatLngList;
    }


    /**
     * The cached point lists are cleared here, so later requests see the new geometry.
     * Nothing changes when there is no polyline.
     */
    public void replaceGeometryWithPolyline()
    {
        // Only geometry changes; the start and end locations and their cached forms are left as
        // they were.
        if (polyline != null)
        {
            final Point[] polylinePoints = polyline.getPoints();
            final int numPoints = polylinePoints.length;
            geometry = new ArrayList<>(numPoints);
            
            for (int i = 0; i < numPoints; i++)
            {
                geometry.add( i, new RouteCoordinate(polylinePoints[i]));
            }
            clearCachedLists();
        }
    }

    /**
     * Missing or empty abutters means outside any venue; an unknown value raises an assertion in
     * developer mode and then counts as inside. Example: "insidebuilding" matches INSIDE_BUILDING
     * because case is ignored.
     */
    private int computeLocality()
    {
        if ( abutters == null || abutters.isEmpty() )
            return IS_OUTSIDE_VENUE;
        else if ( abutters.equalsIgnoreCase( OUTSIDE_ON_VENUE ))
            return IS_OUTSIDE_ON_VENUE;
        else if ( abutters.equalsIgnoreCase( INSIDE_BUILDING ))
            return IS_INSIDE;

        if ( dbglog.isDeveloperMode() ) dbglog.Assert( false, "Unknown abutters value" );

        return IS_INSIDE;
    }

    /**
     * Lets addGeometry work on steps whose geometry was never set or was set to null.
     */
    private List<RouteCoordinate> getOrCreateGeometry()
    {
        if ( geometry == null )
            geometry = new ArrayList<>( 1 );

        return geometry;
    }

    /**
     * Called whenever geometry is replaced or extended; the lists are rebuilt on the next read.
     */
    private void clearCachedLists()
    {
        cachedPointList  = null;
        cachedLatLngList = null;
    }

    private void clearLocationCaches()
    {
        endLocationAsPoint   = null;
        startLocationAsPoint = null;
        endLocationAsLatLng  = null;
        startLocationAsLatLng = null;
    }


    /**
     * Delegates to Object, so the result is the class name and hash code, not route data.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    @SerializedName( "distance" )
    private RouteProperty distance;

    @SerializedName( "duration" )
    private RouteProperty duration;

    @SerializedName( "html_instructions" )
    private String htmlInstructions;

    @SerializedName( "maneuver" )
    private String maneuver;

    @SerializedName( "polyline" )
    private RoutePolyline polyline;

    @SerializedName( "steps" )
    private List<RouteStep> steps;

    @SerializedName( "geometry" )
    private List<RouteCoordinate> geometry;

    @SerializedName( "start_location" )
    private RouteCoordinate startLocation;

    @SerializedName( "end_location" )
    private RouteCoordinate endLocation;

    @SerializedName( "travel_mode" )
    private String travelMode;

    @SerializedName( "highway" )
    private String  highway;

    @SerializedName( "abutters" )
    private String abutters;

    @SerializedName( "transit_details" )
    private TransitDetails transitDetails;

    @SerializedName( "available_travel_modes" )
    private List<String> availableTravelModes;

    /**
     * None of these is negative, so -1 in the locality field can only mean "not computed".
     */
    public static final int IS_OUTSIDE_VENUE = 0;
    public static final int IS_OUTSIDE_ON_VENUE = 1;
    public static final int IS_INSIDE   = 2;

    /**
     * Source-retained marker, so it has no effect at runtime.
     */
    @Retention( RetentionPolicy.SOURCE )
    public @interface Locality {}

    /**
     * Built per instance through an anonymous HashMap subclass with an initializer block; both
     * u-turn directions map to "Turn around", and unlisted maneuvers give null.
     */
    private Map<String, String> stepInstructionsMapping = new HashMap<String, String>()
    {
        {
            put( "straight"         , "Continue straight ahead" );
            put( "turn-left"        , "Turn left" );
            put( "turn-right"       , "Turn right" );
            put( "turn-sharp-left"  , "Turn sharp left" );
            put( "turn-sharp-right" , "Turn sharp right" );
            put( "turn-slight-left" , "Turn slight left " );
            put( "turn-slight-right", "Turn slight right" );
            put( "uturn-left"       , "Turn around" );
            put( "uturn-right"      , "Turn around" );
        }
    };
}
