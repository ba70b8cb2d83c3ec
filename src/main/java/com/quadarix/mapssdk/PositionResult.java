/*
 * Describes one position fix: a point plus an optional floor, accuracy in meters and bearing in
 * degrees, each with its own has-check, with links back to the providing PositionProvider and an
 * Android Location.
 */
package com.quadarix.mapssdk;

import android.location.Location;

public interface PositionResult {

    public void setProvider( PositionProvider provider );
    public PositionProvider getProvider();


    public Point getPoint();

    public void setFloor(int floor);
    public boolean hasFloor();
    public int getFloor();

    public void setAccuracy(float meters);
    public boolean hasAccuracy();
    public float getAccuracy();

    public void setBearing(float degrees);
    public boolean hasBearing();
    public float getBearing();

    void setAndroidLocation( Location loc );
    Location getAndroidLocation();
}
