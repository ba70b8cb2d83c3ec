package stubs.maps;

import android.graphics.Point;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Host stand-in for the Google Maps renderer (which lives in Google Play services, absent on the JVM): the map's
 * delegate and the delegates of what is put on it (markers, polylines, polygons, circles, tile overlays, UI
 * settings, projection) are proxies that record every call ("Interface.method") and keep what was set (a setX
 * answers the next getX/isX, a marker keeps its tag). The camera follows moveCamera/animateCamera and then tells
 * the camera-idle listener; a test taps a marker with clickMarker; the projection is a plain linear one
 * around the camera target (256 px per degree at zoom 0, doubled at each zoom level) on a 1080x1920 screen.
 */
public final class RecordingMapDelegate {

    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;

    private final List<String> mCalls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> mListeners = new HashMap<>();
    private final List<Object[]> mAdded = Collections.synchronizedList(new ArrayList<>());
    /** markers on the map: {MarkerOptions, marker delegate, its kept state}; removed ones leave the list */
    private final List<Object[]> mMarkers = Collections.synchronizedList(new ArrayList<>());
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mNextId;
    private final IGoogleMapDelegate mMap;

    public RecordingMapDelegate() {
        mMap = proxy(IGoogleMapDelegate.class);
    }

    public IGoogleMapDelegate getMapDelegate() {
        return mMap;
    }

    /** Every call made so far on the map and on what it holds, in order, as "Interface.method". */
    public List<String> getCalls() {
        synchronized (mCalls) {
            return new ArrayList<>(mCalls);
        }
    }

    public int count(String call) {
        return Collections.frequency(getCalls(), call);
    }

    /** The options of every call of the map's method of that name (addMarker, addPolyline, ...), in order. */
    public List<Object> getAdded(String method) {
        List<Object> added = new ArrayList<>();
        synchronized (mAdded) {
            for (Object[] a : mAdded) if (a[0].equals(method)) added.add(a[1]);
        }
        return added;
    }

    /** The listener last set with the map's setXxx method of that name (the SDK's wrapper of it), or null. */
    public Object getListener(String setterName) {
        return mListeners.get(setterName);
    }

    /**
     * A tap on that point: as on a device, the topmost (highest z-index) of the visible markers within 1e-5 degrees
     * of it gets it, through the marker-click listener set last.
     */
    public void clickMarker(LatLng point) throws Exception {
        Object listener = getListener("setOnMarkerClickListener");
        if (listener == null) throw new IllegalStateException("no marker click listener");
        Object nearest = null;
        float top = Float.NEGATIVE_INFINITY;
        synchronized (mMarkers) {
            for (Object[] m : mMarkers) {
                com.google.android.gms.maps.model.MarkerOptions options = (com.google.android.gms.maps.model.MarkerOptions) m[0];
                LatLng p = options.getPosition();
                if (Boolean.TRUE.equals(((Map<?, ?>) m[2]).get("Visible")) && Math.hypot(p.latitude - point.latitude, p.longitude - point.longitude) <= 1e-5 && options.getZIndex() >= top) {
                    top = options.getZIndex();
                    nearest = m[1];
                }
            }
        }
        if (nearest == null) throw new IllegalStateException("no visible marker at " + point + " among " + mMarkers.size());
        for (Method m : listener.getClass().getMethods()) {
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == com.google.android.gms.internal.maps.zzt.class) {
                m.setAccessible(true);
                m.invoke(listener, nearest);
                return;
            }
        }
        throw new IllegalStateException("marker click listener takes no marker");
    }

    <T> T proxy(Class<T> type) {
        return proxy(type, new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, Map<String, Object> state) {
        String id = "rec" + (mNextId++);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) {
                String name = method.getName();
                if (method.getDeclaringClass() == Object.class) {
                    if (name.equals("equals")) return self == args[0];
                    if (name.equals("hashCode")) return System.identityHashCode(self);
                    return type.getSimpleName() + "@" + id;
                }
                mCalls.add(type.getSimpleName() + "." + name);
                return answer(type, self, id, state, method, args);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Object answer(Class<?> type, Object self, String id, Map<String, Object> state, Method method, Object[] args) {
        String name = method.getName();
        Class<?> ret = method.getReturnType();
        int n = args == null ? 0 : args.length;
        if (type == IGoogleMapDelegate.class) {
            if ((name.equals("moveCamera") || name.startsWith("animateCamera")) && n > 0) {
                Object update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                if (update instanceof UnaryOperator) mCamera = ((UnaryOperator<CameraPosition>) update).apply(mCamera);
                // as on a device, the camera comes to rest after the move: the idle listener is told
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    Object idle = mListeners.get("setOnCameraIdleListener");
                    if (idle instanceof com.google.android.gms.maps.internal.zzn) {
                        try {
                            ((com.google.android.gms.maps.internal.zzn) idle).onCameraIdle();
                        } catch (android.os.RemoteException ignored) {
                        }
                    }
                });
                return null;
            }
            if (name.equals("getCameraPosition")) return mCamera;
            if (name.startsWith("add") && n == 1) mAdded.add(new Object[]{name, args[0]});
            if (name.equals("addMarker") && n == 1) {
                // as on a device, the marker shows as its options say until setVisible
                Map<String, Object> kept = new HashMap<>();
                kept.put("Visible", ((com.google.android.gms.maps.model.MarkerOptions) args[0]).isVisible());
                Object marker = proxy(ret, kept);
                mMarkers.add(new Object[]{args[0], marker, kept});
                return marker;
            }
            if (name.startsWith("set") && name.endsWith("Listener") && n == 1) mListeners.put(name, args[0]);
        }
        if (type == com.google.android.gms.maps.internal.IProjectionDelegate.class) {
            if (name.equals("toScreenLocation")) return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
            if (name.equals("fromScreenLocation")) return fromScreen((Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            if (name.equals("getVisibleRegion")) {
                LatLng nearLeft = fromScreen(new Point(0, HEIGHT)), nearRight = fromScreen(new Point(WIDTH, HEIGHT));
                LatLng farLeft = fromScreen(new Point(0, 0)), farRight = fromScreen(new Point(WIDTH, 0));
                return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
            }
        }
        if (type == com.google.android.gms.internal.maps.zzt.class) {
            // the marker delegate of play-services-maps 17.0.0: zze/zzk are Marker.setTag/getTag
            if (name.equals("zze") && n == 1) state.put("Tag", args[0]);
            if (name.equals("zzk") && n == 0) return state.containsKey("Tag") ? state.get("Tag") : ObjectWrapper.wrap(null);
            if (name.equals("remove")) mMarkers.removeIf(m -> m[1] == self);
        }
        if (name.equals("getId") && ret == String.class) return id;
        if (name.equals("asBinder")) return null;
        if (ret == int.class && n == 0 && name.startsWith("zz")) return System.identityHashCode(self);
        if (ret == boolean.class && n == 1 && name.startsWith("zz")) return self == args[0];
        if (name.startsWith("set") && n == 1) {
            state.put(name.substring(3), args[0]);
            return ret == boolean.class ? Boolean.TRUE : null;
        }
        String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
        if (key != null && state.containsKey(key)) return state.get(key);
        if (ret == IObjectWrapper.class) return ObjectWrapper.wrap(n > 0 ? args[0] : name);
        if (IInterface.class.isAssignableFrom(ret)) return proxy(ret);
        if (ret == List.class) return new ArrayList<>();
        if (ret == boolean.class) return name.equals("isVisible") || name.startsWith("set");
        if (ret == int.class) return 0;
        if (ret == float.class) return name.equals("getAlpha") ? 1f : name.equals("getMaxZoomLevel") ? 21f : 0f;
        if (ret == double.class) return 0d;
        if (ret == long.class) return 0L;
        return null;
    }

    private double pxPerDegree() {
        return 256d * Math.pow(2, mCamera.zoom) / 360d;
    }

    private Point toScreen(LatLng ll) {
        double s = pxPerDegree();
        return new Point((int) Math.round(WIDTH / 2d + (ll.longitude - mCamera.target.longitude) * s),
                (int) Math.round(HEIGHT / 2d - (ll.latitude - mCamera.target.latitude) * s));
    }

    private LatLng fromScreen(Point p) {
        double s = pxPerDegree();
        return new LatLng(mCamera.target.latitude - (p.y - HEIGHT / 2d) / s, mCamera.target.longitude + (p.x - WIDTH / 2d) / s);
    }
}
