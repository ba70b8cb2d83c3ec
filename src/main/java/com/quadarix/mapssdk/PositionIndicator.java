/*
 * Draws the device position on a GoogleMap as a flat marker plus an accuracy circle, and keeps
 * both in step with position updates. attachMap must come first: updatePosition and
 * animatePosition create the overlays on their first call after it, and before that they only
 * store the position. The overlays start hidden, so show, setVisible or setIconFromDisplayRule
 * must run to display them. The circle follows the marker's visibility while accuracyCircleEnabled
 * is true, and the marker's icon comes from a LocationDisplayRule, or from a built-in default if
 * none was set.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class  PositionIndicator {

    final static String TAG = "PositionIndicator";


    private static double stepSize = 10.0;
    private static int animationDurationMs = 500;
    private static int animationIntervalMs = 200;

    // Overlays
    GoogleMap               map;
    Marker                  marker;
    private Circle               accuracyCircle;

    /**
     * Null until the first update. getLatLng, hasFloor, getAccuracy and setAccuracy dereference it
     * without a check, so they need a position first.
     */
    private PositionResult      position;
    private boolean             positioned;
    private boolean             accuracyCircleEnabled;
    MPIconInfo               iconInfo;

    boolean                  mapReady;


    private LocationDisplayRule    displayRule = null;

    float                    iconAnchorU = 0.5f;
    float                    iconAnchorV = 0.5f;


    public PositionIndicator() {
        iconInfo = null;
        marker = null;
        position = null;
        positioned = false;
        accuracyCircleEnabled = true;
        mapReady = false;
    }


    //  Public API Methods

    final void attachMap(GoogleMap map) {

        // Only marks the map as ready; the overlays are built lazily on the next position update.
        this.map = map;
        mapReady = true;
    }

    final void updatePosition(PositionResult pos) {

        // Stored first because createOverlays reads the position for the marker location and the
        // circle radius.
        position = pos;

        if ( marker == null && mapReady ) {
            createOverlays();
        }
        if ( accuracyCircle != null ) {
            accuracyCircle.setCenter(position.getPoint().getLatLng());
        }
        if ( marker != null ) {
            marker.setPosition( position.getPoint().getLatLng() );

            // Rotation changes only when the fix carries a bearing; otherwise the marker keeps its
            // last rotation.
            if ( position.hasBearing() ) {
                marker.setRotation( position.getBearing() );
            }
        }
        positioned = true;

    }

    //  Control Methods

    public PositionResult  getPosition() {
        return position;
    }

    public LatLng getLatLng() {
        return position.getPoint().getLatLng();
    }

    final boolean hasFloor() {
        return position.hasFloor();
    }

    final int getFloorOrMax() {
        // With no position at all, Integer.MAX_VALUE is returned as the floor.
        return position != null ? position.getFloor() : Integer.MAX_VALUE;
    }

    /**
     * Get the accuracy of the latest location fix.
     * @return The accuracy, in meter
     */
    public float getAccuracy() {
        return position.getAccuracy();
    }

    /**
     * @return The Probability of the provided location.
     * @deprecated This method is no longer supported. Use {@link PositionIndicator#getAccuracy()}
     */
    @Deprecated
    public double getProbability(){
        return getAccuracy();
    }

    /**
     * Set the current accuracy for the indicator
     * @param acc The accuracy, in meter
     */
    public void setAccuracy(float acc) {

        position.setAccuracy(acc);

        if (accuracyCircle != null) {
            // A negative accuracy is clamped to a 0 m circle radius, while the position keeps the
            // raw value.
            accuracyCircle.setRadius(acc < 0f ? 0f : acc);
        }
    }

    /**
     * @deprecated This method is no longer supported. Use {@link PositionIndicator#setAccuracy(float)}
     * Set the current Probability for the indicator
     */
    @Deprecated
    public void setProbability(double p) {
        setAccuracy((float) p);
    }

    public void animatePosition(final PositionResult newPos) {

        // A null result, or one with no point, leaves the indicator unchanged.
        if ( newPos == null ) {
            return;
        }

        final LatLng newLatLng = (newPos.getPoint() != null ? newPos.getPoint().getLatLng() : null);

        if ( newLatLng == null ) return;

        if ( marker == null && mapReady ) {
            // Set before createOverlays, which takes the marker location and the circle radius
            // from the current position.
            position = newPos;
            createOverlays();
        }
        if ( marker != null ) {
            marker.setPosition( newLatLng );

            if ( newPos.hasBearing() ) {
                if ( position.hasBearing() ) {
                    float oldBearing = position.getBearing();
                }
                marker.setRotation( newPos.getBearing() );
            }
        }

        if ( accuracyCircle != null ) {
            accuracyCircle.setCenter(newLatLng);
        }

        // Replaced only after the overlays have moved, so during the update position still holds
        // the previous fix.
        position = newPos;

        positioned = true;
    }

    private void createOverlays() {

        if ( marker == null ) {
            // The marker's z-index of 1.30003E06 sits just above the circle's 1.30002E06, so the
            // icon draws over the accuracy circle.
            marker = map.addMarker( new MarkerOptions().position(getLatLng()).zIndex(1.30003E06F) );
            marker.setTag("-<MIBD>-");
            marker.setFlat(true);
            marker.setAnchor( (float) 0.5, (float) 0.5 );
        }

        // A default rule is built only if setIconFromDisplayRule gave none before the overlays
        // existed.
        if (displayRule == null) {
            createDefaultRule();
        }

        applyIcon(marker);

        if (accuracyCircle == null) {
            // The circle is a faint blue, with alpha 25 for the fill and 50 for the stroke, and is
            // created hidden like the marker.
            CircleOptions circleOptions = new CircleOptions()
                    .center(getLatLng())
                    .radius(getAccuracy())
                    .fillColor(Color.argb(25,
                            153,
                            166,
                            255)).zIndex(1.30002E06F)
                    .strokeColor(Color.argb(50,
                            153,
                            166,
                            255))
                    .strokeWidth(2f)
                    .visible(false);
            accuracyCircle = map.addCircle(circleOptions);
        }
    }

    public void hide(){
        setMarkerVisible(false);
    }

    public void show(){
        setMarkerVisible(true);
    }

    public void setVisible(boolean visible) {
        setMarkerVisible( visible );
    }

    public boolean isVisible(){
        return marker != null && marker.isVisible();
    }

    private void setMarkerVisible(boolean visible) {

        // Runs when the marker exists and either its state differs or showing is requested. A show
        // request therefore always runs, re-applying the circle state even when the marker is
        // already visible.
        if (marker != null && (!(marker.isVisible() == visible ) || visible )) {

            // Hide first, then apply the requested state
            if (visible) marker.setVisible(false);

            marker.setVisible(visible);
            // While the circle is disabled, marker visibility changes leave the circle untouched.
            if ( accuracyCircleEnabled ) {
                setCircleVisible(visible);
            }
        }
    }

    public void hideAccuracyCircle() {
        // The flag is kept even without a marker, so the choice still holds once the overlays are
        // created and shown.
        accuracyCircleEnabled = false;
        if ( marker != null && marker.isVisible() ) {
            setCircleVisible(false);
        }
    }

    public void showAccuracyCircle() {
        accuracyCircleEnabled = true;
        if ( marker != null && marker.isVisible() ) {
            setCircleVisible(true);
        }
    }

    private void setCircleVisible(boolean visible) {
        if (accuracyCircle != null) {
            // Hide first, then apply the requested state
            if (visible) accuracyCircle.setVisible(false);
            accuracyCircle.setVisible(visible);
        }
    }

    public boolean setIconFromDisplayRule(LocationDisplayRule displayRule) {
        Preconditions.checkMainThread();
        // Without a marker the rule is only stored, and createOverlays applies it later; the
        // result is true in every case.
        this.displayRule = displayRule;
        if(marker == null) {
            return true;
        }
        applyIcon(marker);
        // applyIcon leaves the marker hidden, so show is needed to make it visible again.
        show();
        return true;
    }

    private void createDefaultRule() {
        displayRule =
            new LocationDisplayRule.Builder("BlueDotRule")
                .setVectorDrawableIcon(R.drawable.misdk_ic_my_location, 20, 20)
                .setShowLabel(false)
                .setLabel(null)
                .setZoomLevelOn(0.0f)
                .build();
    }

    private void applyIcon( Marker marker) {

        // Update icon.
        if (displayRule != null)
        {

            // A resource id above Integer.MIN_VALUE means a resource icon was set; otherwise the
            // rule's bitmap is used, if there is one.
            if (displayRule.getIconResourceId() > Integer.MIN_VALUE) // A resource icon has been set
            {
                marker.setIcon(BitmapDecoder.createIcon(displayRule, QuadaRix.getAppContext()));
            }
            else
            {
                Bitmap bmp = displayRule.getIcon();

                if (bmp != null) {

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));

                    // The rule's anchor is applied only to square bitmaps; other bitmaps keep the
                    // centre anchor set in createOverlays.
                    if (bmp.getHeight() == bmp.getWidth()) {
                        marker.setAnchor(displayRule.getIconAnchorU(), displayRule.getIconAnchorV());
                    }
                }
            }
        }

        // Always start invisible.
        this.marker.setVisible(false);
    }

}
