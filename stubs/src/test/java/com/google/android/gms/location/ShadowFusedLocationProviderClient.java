package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in (Robolectric shadow): the fused location provider of Google Play services, which a phone has and
 * the JVM lacks. It hands on to the system's location manager (Robolectric's, fed by a test or an actions file):
 * the last position is the newest last-known fix of the enabled providers; requested updates are the fixes of the
 * enabled GPS and network providers, each handed to the callback as a LocationResult.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : locationManager().getProviders(true)) {
            Location l = locationManager().getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return Tasks.forResult(best);
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // Each fix arrives alone in its own LocationResult and is never batched.
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        for (String provider : locationManager().getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            // Only the request's interval is used. Its priority, fastest interval and smallest
            // displacement are ignored.
            locationManager().requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
        }
        mListeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
