/*
 * Holds one route vertex as latitude, longitude and an integer z level, each read and written
 * through plain accessors.
 */
package com.quadarix.mapssdk;

public class RouteVertex implements MPModelBase
{
	private double __Latitude;
	private double __Longitude;
	private int __ZLevel;

	public RouteVertex( double lat, double lng, int z )
	{
		setLatitude( lat );
		setLongitude( lng );
		setZLevel( z );
	}

	/**
	 * Rounds a fractional z to the nearest int with halves going up: 2.5 gives 3, -2.5 gives -2.
	 */
	public RouteVertex( double lat, double lng, double z )
	{
		setLatitude( lat );
		setLongitude( lng );
		setZLevel( (int)Math.round( z ));
	}

	public double getLatitude(){ return ( __Latitude );}

	public void setLatitude(double latitude){ __Latitude = latitude; }

	public double getLongitude(){ return ( __Longitude );}

	public void setLongitude(double longitude){ __Longitude = longitude; }

	public int getZLevel(){ return ( __ZLevel );}

	public void setZLevel(int z){ __ZLevel = z; }
}
