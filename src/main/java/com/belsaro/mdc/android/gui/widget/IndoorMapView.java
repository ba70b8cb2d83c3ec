package com.belsaro.mdc.android.gui.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.fancybuttons.FancyButton;
import com.belsaro.mdc.android.advancedfeatures.indoormap.CustomLocationSource;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.model.JSIndoorMapPOI;
import com.quadarix.mapssdk.Building;
import com.quadarix.mapssdk.BuildingCollection;
import com.quadarix.mapssdk.LocationDisplayRule;
import com.quadarix.mapssdk.MPDirectionsRenderer;
import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.MPLocationSource;
import com.quadarix.mapssdk.MPRoutingProvider;
import com.quadarix.mapssdk.MapControl;
import com.quadarix.mapssdk.QuadaRix;
import com.quadarix.mapssdk.Point;
import com.quadarix.mapssdk.Route;
import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.List;

/**
 * Map view that hosts a QuadaRix MapControl on top of the Google map. The constructor drives
 * the MapView lifecycle itself (create, start, resume), so the host does not need to forward these
 * calls. The MapControl exists only after onMapReady has run.
 */
public class IndoorMapView extends MapView implements OnMapReadyCallback {

    public interface OnIndoorMapEventsListener {

        void onSdkReady(boolean hasSuccess);

        /**
         * Returning true stops the MapControl's default selection behaviour for that location.
         */
        boolean onLocationSelected(JSIndoorMapPOI poi);

        void onLocationInfoWindowSelected(JSIndoorMapPOI poi);

        void onActionButtonSelected();

    }

    private static final String TAG_ACTION_BUTTON = "ACTION_BUTTON";

    private MapControl mMapControl;
    private String indoorMapApiKey;
    private String buildingId;
    /**
     * Floor, bearing and zoom are read once, when QuadaRix reports ready. Setters called after
     * that do not move the map.
     */
    private int floor = 0;
    private float bearing = 0.0f;
    private float zoom = 17.0f;

    private LayoutInflater mInflater;

    private GoogleMap mGoogleMap;

    private OnIndoorMapEventsListener eventsListener;

    private ArrayList<JSIndoorMapPOI> poiList = null;
    private MPDirectionsRenderer mRoutingRenderer = null;
    private MPRoutingProvider mRoutingProvider;

    private CustomLocationSource customLocationSource;

    

    
    /**
     * Fills the default info-window frame with the location name and icon. One root view is reused
     * for every marker, so each call overwrites what the previous marker showed.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View rootView = null;
        private ImageView img = null;
        private TextView txt = null;
        private LinearLayout llItemButtons = null;
        private ImageView btnDetailStd = null;
        private Marker mLastShowInfoMarker = null;
        
        
        public CustomInfoWindowAdapter() {
        	LayoutInflater mInflater = (LayoutInflater) IndoorMapView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mInflater.inflate(R.layout.panel_question_lookup_search_maps_info_window, null);

            img = (ImageView) rootView.findViewById(R.id.itemImage);
            txt = (TextView) rootView.findViewById(R.id.itemValue);
            llItemButtons = (LinearLayout) rootView.findViewById(R.id.llItemButtons);

            
            // Hide buttons
            llItemButtons.setVisibility(View.GONE);

            // The default img measure is too big, reduce it
            int hImg = img.getLayoutParams().height;
            int wImg = img.getLayoutParams().width;
            // Integer arithmetic. For example, 90 becomes 60. A negative value such as
            // MATCH_PARENT (-1) becomes 0, which switches the size mode to a fixed 0.
            img.getLayoutParams().height = hImg * 2 / 3;
            img.getLayoutParams().width = wImg * 2 / 3;

        }


        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and makes the map call
            // getInfoContents.
            return null;
        }


        @Override
        public View getInfoContents(Marker marker) {

            MPLocation location = mMapControl.getLocation(marker);
            if (location != null) {

                // Set the title
                txt.setText(Html.fromHtml((location.getName())));

                // Set the image
                location.getImageURL();
                LocationDisplayRule rule = mMapControl.getDisplayRule(location);

                // Falls back to the rule for the location type when the location has no icon of
                // its own. If neither has an icon, the image view keeps whatever state the last
                // marker left it in.
                if(rule!=null && rule.getIcon()!=null){
                	img.setImageBitmap(rule.getIcon());
                	img.setVisibility(View.VISIBLE);
                	
                }else{
                	rule = mMapControl.getDisplayRule(location.getType());
                	if(rule!=null && rule.getIcon()!=null){
                		img.setImageBitmap(rule.getIcon());
                		img.setVisibility(View.VISIBLE);
                	}
                }
                
            }
            return rootView;
        }

    }


    /**
     * Constructor.
     *
     * @param context       The context.
     * @param googleOptions Optional properties to be set for the underlying Google Map.
     */
    public IndoorMapView(Context context, GoogleMapOptions googleOptions, String indoorMapApiKey) {

        // The Google map must exist before the MapControl can be created in onMapReady, which is
        // why super.onCreate is called here.
        super(context, googleOptions);
        this.indoorMapApiKey = indoorMapApiKey;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // HERE WE CREATE THE ACTUAL GOOGLE MAP OBJECT -- BECAUSE WE NEED A GOOGLE MAP OBJECT TO CREATE THE MAPS INDOORS CONTROL LATER
        super.onCreate(null);
    	
        //Initialize IndoorSDK with API Key
        QuadaRix.initialize(getContext().getApplicationContext(), indoorMapApiKey);

        customLocationSource = CustomLocationSource.getInstance();
        MPLocationSource mpLocationSource = QuadaRix.getQuadaRixLocationSource(); //By default, QuadaRix is including it's own locationsource, if we want to use our own :
        // Replaces the SDK's default location source with the shared custom source. If replacement
        // fails, the custom locations are cleared so that stale POIs are not shown.
        QuadaRix.setLocationSources(new MPLocationSource[] { customLocationSource }, new QuadaRix.OnLocationProvidersChangedListener() {
			@Override
			public void onLocationProvidersChanged(MIError error) {
				if (error != null) {
					Logger.d("Set location sources KO: "+error.toString());
					customLocationSource.clearLocations();
				} else {
					Logger.d("Set location sources OK");
				}
			}
		});
        QuadaRix.setGoogleAPIKey("");

        // Required for the google-maps library to become operational
        super.onStart();
        super.onResume();
        
        // THIS waits for the google map tiles to load, and will call 'onMapReady' when they are ready
        // BUT - MOST IMPORTANTLY - this makes sure that the call to 'onMapReady' happens on the ui-thread
        super.getMapAsync(this);
    }


    /**
     * Clears the QuadaRix cache and tears down the MapControl. Afterwards checkMapsIndoorReady
     * returns false, so the public query methods return empty results.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clear data cached for QuadaRix
        if (QuadaRix.isInitialized()) {
            QuadaRix.clearCachedData(true);
        }

        // Unbind the MapControl instance
        if (mMapControl != null) {
            mMapControl.unbindFromMap();
            mMapControl.onDestroy();
            mMapControl = null;
        }

        // Release the map started by the constructor
        super.onPause();
        super.onStop();
        super.onDestroy();
    }

    
    /**
	 * Show an action button on MapView.
	 * An event listener will be invoked on action button and
	 * handled in the current activity.
	 * @param buttonText Action button text
	 * @param backgroundColor Background color
	 * @param textColor Text color
	 */
	public void showActionButton(final String buttonText, final int backgroundColor, final int textColor){
		
		// Posted so that it runs on the UI thread and after layout. This means getWidth() returns
		// the measured width rather than 0.
		IndoorMapView.this.post(new Runnable() { 
		    public void run() { 
		    	
		    	String txt = buttonText;
		    	
		    	// Remove last button
		    	View oldBut = IndoorMapView.this.findViewWithTag(TAG_ACTION_BUTTON);
		    	// The tag lets only one action button exist at a time. Each call replaces the
		    	// button added by the previous one.
		    	if(oldBut!=null){
		    		IndoorMapView.this.removeView(oldBut);
		    	}
		    	
		    	// Create a new button
		    	LinearLayout actionButtonLayer = (LinearLayout)mInflater.inflate(R.layout.frm_mdc_app_action_button, null);
		    	FancyButton button = (FancyButton)actionButtonLayer.findViewById(R.id.bb);
		    	
		    	button.setBackgroundColor(backgroundColor);
		    	button.setFocusBackgroundColor(ColorHelper.getDarkerColor(backgroundColor, 1));
		    	button.setTextColor(textColor);
		    	// If the first character is an icon glyph, it is drawn in the icon font and the
		    	// remaining text follows after a space. For example, "Xgo" is shown as icon "X"
		    	// followed by " go".
		    	if(UiUtils.isFirstCharUnicode(txt)){
		    		button.setCustomIconFont("fonts/segmdl2.ttf");
		    		button.setIconPosition(1);
		    		String iconResource = txt.substring(0, 1);
		    		button.setIconResource(iconResource);
		    		button.setIconColor(textColor);
		    		txt = " "+txt.substring(1);
		    	
		    	}
		    	button.setText(txt);
		    	button.setOnClickListener(new FancyButton.OnClickListener() {		 
					@Override
					public void onClick(View v) {
						// Get the action button event listener defined on application event's listener 
						if(eventsListener!=null){
							eventsListener.onActionButtonSelected();
						}
					}		        
		        });
		    	
		    	// Button width is 2/3 of the view width, height is 1/3 of the button width
		    	int width = (int)((double)getWidth()/1.5);
		    	// For example, a view 900 px wide gives a button 600×200 px.
		    	int height = width/3;
		    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		    	actionButtonLayer.setLayoutParams(lp);
		    	actionButtonLayer.setTag(TAG_ACTION_BUTTON);
		
		    	IndoorMapView.this.addView(actionButtonLayer);
		      } 
		});	
	}

	public void setOnEventsListener(OnIndoorMapEventsListener legacyCallback) {
        this.eventsListener = legacyCallback;
    }
	
	
	private boolean hasPermissions() {
		// Either fine or coarse location permission is enough to enable the my-location layer and
		// to route from the user's position.
		return (ActivityCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	
	/**
	 * This listener are required because the MapControl object is bound to the google-map object.
	 * This means that the google-map must exist before we can create the MapControl object.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		// Runs on the UI thread because getMapAsync delivers the callback there.
		this.mGoogleMap = googleMap;
		
		// Explicitly check the permissions before calling setMyLocationEnabled on GoogleMap.
		if (hasPermissions()) {
            googleMap.setMyLocationEnabled(true);
        }
		
		// THEN - create the MapControl, store that, and bind it to the google-map.
		mMapControl = new MapControl(getContext());
		mMapControl.setGoogleMap(googleMap, this);
		mMapControl.setLocationHideOnIconOverlapEnabled(false);
		

		// THEN - setup callbacks and various apis, now we have everything we need
		Logger.d("IndoorsMaps init START");
		mMapControl.init(new MapControl.OnQuadaRixReadyListener() {
			
			@Override
			public void onQuadaRixReady(MIError error) {

				// On failure, the ready-false callback is sent and setup stops only when a
				// listener is set. With no listener, setup continues as if the SDK had succeeded.
				if(error!=null) {
					Logger.d("IndoorsMaps init KO");
					
					// Associate app error listener
					if(eventsListener!=null){
						eventsListener.onSdkReady(false);
						return;
					}
				
				}else {
					Logger.d("IndoorsMaps init OK");
				}
				
				// The renderer must exist before any route result reaches renderRoute.
				setupRouteRenderer();
				
				mMapControl.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				mMapControl.enableFloorSelector(true);
				mMapControl.showUserPosition(true);        
				mMapControl.showBuildingOutline(true);
				mMapControl.selectFloor(floor);

				// Set marker info window click listener
				mMapControl.setOnMarkerInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
					@Override
					public void onInfoWindowClick(Marker marker) {
						MPLocation location = mMapControl.getLocation(marker);
						if(eventsListener!=null && location!=null) {
							eventsListener.onLocationInfoWindowSelected(new JSIndoorMapPOI(location));
						}
					}
				});
				
				
				// Set POI selected listener
				mMapControl.setOnLocationSelectedListener(new MapControl.OnLocationSelectedListener() {
					
					@Override
					public boolean onLocationSelected(MPLocation b) {
						
						boolean mapStatus = false;
						
						// Send the marker link to application
						if(eventsListener!=null){
							mapStatus = eventsListener.onLocationSelected(new JSIndoorMapPOI(b));
						}
						
						// If true the default behavior is not executed (ex: zoom come start point) 
						return mapStatus;
					}
				});
				

				// Routing provider
		        mRoutingProvider = new MPRoutingProvider();
		        
				// Add a route result listener and use the routing renderer to paint the
		        // result when it comes back.
		        mRoutingProvider.setOnRouteResultListener(new MPRoutingProvider.OnRouteResultListener() {

		            @Override
		            public void onRouteResult(Route route, MIError error) {

		                if (route != null) {
		                	renderRoute(route);

		                } else if(error != null) {
		                    // Toasts must be shown on the main thread, and this callback can
		                    // arrive on another thread.
		                    Handler uiThreadHandler = new Handler(Looper.getMainLooper());
		                    uiThreadHandler.post(new Runnable() {
		                        public void run() {
		                            Toast.makeText(getContext(), error.message, Toast.LENGTH_LONG).show();
		                        }
		                    });
		                }
		            }
		        });
				
				
		        // Associate app ready listener
				if(eventsListener!=null){
					eventsListener.onSdkReady(true);
				}
				
				// Required on UI thread!
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
				     public void run() {
				          
		            	// THEN - select the building or, if it cannot be found, go to user position
						setFloor(floor);
						// Building positioning is attempted only when a building id is set. The
						// map falls back to the user's position only if that building cannot be
						// found, so with no id set the camera stays where it is.
						if(buildingId!=null && !buildingId.isEmpty() && !setMapPositionToBuilding(buildingId, floor, bearing, zoom)) {
							setMapPositionToUser(floor, zoom);
						}
					    
				     }
				});
				
			}
		});
		
		
	}
	
	
	
	
	
	
	
	private void setupRouteRenderer(){		
		mRoutingRenderer = new MPDirectionsRenderer(getContext(), mGoogleMap, mMapControl,
				new MPDirectionsRenderer.LegChangedListener() {

					@Override
					public void onLegChanged(int legIndex) {
						// Advances the renderer and then shows the floor of the new leg, so the
						// map floor follows the route.
						mRoutingRenderer.nextLeg();
						mMapControl.selectFloor(mRoutingRenderer.getLegFloor());
					}
		});

    
		mRoutingRenderer.setPrimaryColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
		mRoutingRenderer.setAccentColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
		mRoutingRenderer.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    
		mRoutingRenderer.setAnimated(true);
		
	}
	
	

	private void renderRoute(Route route) {
		mRoutingRenderer.setRoute(route);
		
		Handler uiThreadHandler = new Handler(Looper.getMainLooper());
		uiThreadHandler.post(new Runnable() {
		    public void run() {
		      	mRoutingRenderer.initMap(false);

		    	// Select the first leg floor
                mMapControl.selectFloor(mRoutingRenderer.getLegFloor());

                Logger.d("Route done");
		    } 
		});
	}
	
	
	

	
	
    /**
     * Check if SDK is ready
     */
    private boolean checkMapsIndoorReady(){
    	
    	// Guards the SDK calls. When the SDK is not ready it shows a toast, and callers return
    	// empty or false.
    	if(mMapControl!=null && mMapControl.isReady()){
    		return true;
    		
    	}else{
    		if(getContext()!=null) {
    			Toast.makeText(getContext(), "SDK is not ready", Toast.LENGTH_SHORT).show();
    		}
        	return false;
    	}
    }
    
    
    /**
     * Set the zoom level of the map.
     *
     * @param zoom The zoom level.
     * @param animateCamera Whether the camera change is animated.
     */
    public void setMapZoom(float zoom, boolean animateCamera) {
    	// The -1 coordinates send setMapPosition down its zoom-only branch.
    	setMapPosition(-1, -1, zoom, animateCamera);
    }
    
    
    public float getMapZoom() {
    	return mGoogleMap.getCameraPosition().zoom;
    }
    
    
    public void setMapPosition(double latitude, double longitude, float zoomLevel, boolean animateCamera){
    	
    	CameraUpdate cameraUpdate;
    	
    	// A latitude and longitude of exactly -1 mean "keep the current target" and only change
    	// zoom.
    	if (!(latitude == -1d && longitude == -1d)){
    		cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel);
    	}else{
    		cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
    	}
     	
       	if(animateCamera){
       		mGoogleMap.animateCamera(cameraUpdate);
       	}else{
       		mGoogleMap.moveCamera(cameraUpdate);
       	}
    	
    }


    public boolean setMapPositionToBuilding(String buildingAdminId, int floor, float bearing, float zoom) {

        BuildingCollection buildingCollection = QuadaRix.getBuildings();

        if (buildingCollection != null) {
            Building building = buildingCollection.getBuildingByAdminId(buildingAdminId);

            if (building != null) {

                // Default position: show the whole BBox
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(building.getLatLngBoundingBox(), 10));

                // Specific position
                if(bearing > 0f && zoom > 0f) {
                    LatLng latlng = building.getLatLngBoundingBox().getCenter();
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            CameraPosition.builder()
                                    .target(latlng)
                                    .zoom(zoom)
                                    .bearing(bearing)
                                    .build()));


                }

                // The building was found, so true is returned and the caller skips the
                // user-position fallback.
                MUiThread.runOnMainThread(() -> mMapControl.selectFloor(floor));

                return true;
            }

        }

        return false;
    }


	public void setMapPositionToUser(int floor, float zoom) {
    	
    	Criteria criteria = new Criteria();
    	LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
    	String provider = locationManager.getBestProvider(criteria, false);
    	// Uses the last cached fix, so it may be stale or null. A null location leaves the camera
    	// unchanged, but the floor is still selected.
    	Location location = null;
    	if (hasPermissions() && provider != null) {
    		location = locationManager.getLastKnownLocation(provider);
    	}

    	if(location!=null){
    		Logger.d("User location: "+location.getLatitude()+", "+location.getLongitude());
    		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom ));
    	}
    	
        MUiThread.runOnMainThread(() -> mMapControl.selectFloor(floor));

    }

    
    public List<JSIndoorMapPOI> getLocations(){
    	
    	// Check if MAPs is ready before calling methods that can cause crash!
    	if (!checkMapsIndoorReady()){
    		return new ArrayList<JSIndoorMapPOI>();
    	}
    	
    	List<JSIndoorMapPOI> poiList = new ArrayList<JSIndoorMapPOI>();   	     
    	// Returns only the POIs added through addLocations, not the SDK's own locations.
    	for(MPLocation location : customLocationSource.getLocations()){
        	poiList.add(new JSIndoorMapPOI(location));
        }

    	return poiList;
    }


    public List<JSIndoorMapPOI> getDefaultLocations() {
    	
    	// Check if MAPs is ready before calling methods that can cause crash!
    	if (!checkMapsIndoorReady()){
    		return new ArrayList<JSIndoorMapPOI>();
    	}
    	
    	List<JSIndoorMapPOI> poiList = new ArrayList<JSIndoorMapPOI>();
    	List<MPLocation> po = QuadaRix.getLocations();
        for(MPLocation location : po){
        	poiList.add(new JSIndoorMapPOI(location));
        }

    	return poiList;
    }
    
    public List<MPLocation> getDefaultMPLocations(){
    	
    	// Check if MAPs is ready before calling methods that can cause crash!
    	if (!checkMapsIndoorReady()){
    		return new ArrayList<MPLocation>();
    	}
    	
    	// Returns the SDK list directly, not a copy.
    	return QuadaRix.getLocations();
    	
    }
    
    
    /**
     * Clear ALL custom POI
     */
    public void clearLocations() {
        if(customLocationSource!=null){
        	customLocationSource.clearLocations();
        }else{
        	return;
        }
    }
    
    
    public void addLocations(List<JSIndoorMapPOI> locations) {
        if(customLocationSource!=null){
        	List<MPLocation> mplocList = new ArrayList<MPLocation>();
            for(JSIndoorMapPOI item : locations){
            	// Each POI is converted to an MPLocation before being handed to the custom source.
            	mplocList.add(item.toMPLocation(getContext()));
            }
        	customLocationSource.addLocations(mplocList);
        }else{
        	return;
        }

    }


    /**
     * Remove the specified POI from MapView
     * @param locations
     */
    public void removeLocations(List<JSIndoorMapPOI> locations) {
    	if(customLocationSource==null){
    		return;
    	}
    	// Clear location selection on MapControl
    	if(mMapControl!=null){
    		// The selection is cleared first so that no info window stays open on a location being
    		// removed.
    		mMapControl.deSelectLocation();
    	}
    	List<MPLocation> mplocList = new ArrayList<MPLocation>();
        for(JSIndoorMapPOI item : locations){
        	mplocList.add(item.toMPLocation(getContext()));
        }
    	customLocationSource.removeLocations(mplocList);
    }
    
    
    /**
     * Only clears the current selection. The ids are not used, so nothing is removed from the
     * source.
     */
    public void removeLocationsWithIds(List<String> locationIds) {
    	if(customLocationSource==null){
    		return;
    	}
    	// Clear location selection on MapControl
    	if(mMapControl!=null){
    		mMapControl.deSelectLocation();
    	}
    }
    

    
    public boolean setRouteFromUserPosition(String transportMode, JSIndoorMapPOI destLocation){

    	// Check if MAPs is ready before calling methods that can cause crash!
    	if (!checkMapsIndoorReady()){
    		return false;
    	}
    	
		if(!hasPermissions()) {
			return false;
		}
		Criteria criteria = new Criteria();
    	LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
    	String provider = locationManager.getBestProvider(criteria, false);
    	Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;

    	if(location!=null){
    		double lat = location.getLatitude();
    		double lng = location.getLongitude();
			// The origin uses the stored floor, not the floor the user is on.
			setRoute(transportMode, new Point(lat, lng, floor), destLocation.getPoint());
    		return true;
    	}

    	return false;
    }
    
    

    public void setRoute(String transportMode, JSIndoorMapPOI originLocation, JSIndoorMapPOI destLocation){

    	// Check if MAPs is ready before calling methods that can cause crash!
    	if (!checkMapsIndoorReady()){
    		return;
    	}
    	
    	setRoute(transportMode, originLocation.getPoint(), destLocation.getPoint());
    }

    
    
    public void clearRoute(){

    	// Check if MAPs is ready before calling methods that can cause crash!
    	if (!checkMapsIndoorReady()){
    		return;
    	}
    	
        mRoutingRenderer.clear();
    }
    
    
    /**
     * Set the route from 'a' to 'b'
     * @param transportMode
     * @param a
     * @param b
     */
    private void setRoute(String transportMode, Point a, Point b) {    	
        // Null until the SDK is ready. Before that, queries are dropped silently.
        if(mRoutingProvider!=null){
        	mRoutingProvider.setTravelMode(transportMode);
        	mRoutingProvider.query(a, b);
        }
    } 
    
    

    

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }


    public void setFloor(int floor) {
        this.floor = floor;
    }    
    
    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

}
