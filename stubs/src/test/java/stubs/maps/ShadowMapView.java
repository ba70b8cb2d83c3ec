package stubs.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.UnaryOperator;

/**
 * Host stand-in (Robolectric shadow) for Google's MapView, whose renderer comes from Google Play services on a
 * device: the lifecycle calls do nothing, getMapAsync answers on the main looper with a GoogleMap backed by a
 * {@link RecordingMapDelegate}, and CameraUpdateFactory / BitmapDescriptorFactory get plain delegates (camera
 * updates become changes of the recorded camera, bitmap descriptors wrap what they were made from).
 */
@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {

    private static RecordingMapDelegate sLastMap;
    private RecordingMapDelegate mMap;

    /** The recording delegate of the map last handed out, or null. */
    public static RecordingMapDelegate getLastMap() {
        return sLastMap;
    }

    @Resetter
    public static void reset() {
        sLastMap = null;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        installFactories();
        if (mMap == null) mMap = new RecordingMapDelegate();
        sLastMap = mMap;
        GoogleMap map = new GoogleMap(mMap.getMapDelegate());
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        installFactories();
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onLowMemory() {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    /** Gives CameraUpdateFactory and BitmapDescriptorFactory the delegates MapsInitializer would fetch. */
    public static void installFactories() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(ShadowMapView.class.getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return objectMethod(self, method, args);
                    return ObjectWrapper.wrap(cameraChange(method.getName(), args));
                }));
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(ShadowMapView.class.getClassLoader(),
                new Class<?>[]{zze.class}, (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return objectMethod(self, method, args);
                    return ObjectWrapper.wrap(args == null || args.length == 0 ? "defaultMarker" : args[0]);
                }));
    }

    private static Object objectMethod(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals": return self == args[0];
            case "hashCode": return System.identityHashCode(self);
            default: return "stand-in " + method.getDeclaringClass().getSimpleName();
        }
    }

    private static UnaryOperator<CameraPosition> cameraChange(String name, Object[] a) {
        switch (name) {
            case "newCameraPosition": return c -> (CameraPosition) a[0];
            case "newLatLng": return c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing);
            case "newLatLngZoom": return c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing);
            case "zoomTo": return c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing);
            case "zoomBy":
            case "zoomByWithFocus": return c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing);
            case "zoomIn": return c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
            case "zoomOut": return c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize": return c -> {
                LatLngBounds b = (LatLngBounds) a[0];
                double span = Math.max(Math.abs(b.northeast.latitude - b.southwest.latitude),
                        Math.abs(b.northeast.longitude - b.southwest.longitude));
                float zoom = span <= 0 ? 21f : (float) Math.min(21, Math.log(RecordingMapDelegate.WIDTH * 360d / 256d / span) / Math.log(2));
                return new CameraPosition(b.getCenter(), zoom, 0f, 0f);
            };
            default: return c -> c;
        }
    }
}
