package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

final class LatLngProjection
{
    static LatLng closestPoint(LatLng aPoint, LatLng aStartPoint, LatLng aEndPoint)
    {
        // Transform to the closest point on the line to the worldPoint

        MercatorProjection projection = new MercatorProjection();

        WorldPoint worldPoint = projection.toPoint( aPoint );
        WorldPoint startPoint = projection.toPoint( aStartPoint );
        WorldPoint endPoint = projection.toPoint( aEndPoint );

        // Calculate the vector to move.
        WorldPoint vc = new WorldPoint( endPoint.x - startPoint.x, endPoint.y - startPoint.y );

        double t;

        // A zero-length segment would divide by zero below.
        if ( vc.x == 0 && vc.y == 0 )
        {
            // The line is actually a point.
            return aStartPoint;
        }

        // This is the projection parameter of the point onto the segment. 0 is the start point and
        // 1 is the end point.
        t = (worldPoint.x * vc.x - startPoint.x * vc.x + worldPoint.y * vc.y - startPoint.y * vc.y)
        / (vc.x * vc.x + vc.y * vc.y);

        // Clamping keeps the result on the segment. For example, t = 1.4 becomes the end point.
        if (t < 0)
        {
            t = 0;
        }
        else if (t > 1)
        {
            t = 1;
        }

        WorldPoint closestPoint = new WorldPoint(startPoint.x + vc.x * t, startPoint.y + vc.y * t);

        // Convert the point on the line to LatLng coordinates.
        double x = (closestPoint.x * projection.scaleY - 0.5) * 360.0;
        // 6.283185307179586 is 2π. This inverts the Mercator y value back to latitude.
        double y = -(0.5 - closestPoint.y * projection.scaleY) * 6.283185307179586;

        return new LatLng(90.0 - Math.toDegrees(Math.atan(Math.exp(y)) * 2.0), x);
    }
}
