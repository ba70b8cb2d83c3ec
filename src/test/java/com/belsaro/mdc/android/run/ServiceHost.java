package com.belsaro.mdc.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the system's part for the app's own services under Robolectric, which only records startService /
 * stopService / bindService: a started service of the manifest is created and gets onStartCommand, a stopped one is
 * destroyed, and a bind to a service with a local Binder gets that service's binder (Robolectric hands a bound
 * connection the binder registered for the intent, so each such service has an instance ready; it is created when
 * it is started). The services' own work runs unchanged.
 */
public class ServiceHost {

    private final Application mApp;
    /**
     * Services that have a local Binder get a controller built ahead of any start, so a bind can
     * be answered before the service runs. Such a controller moves to mCreated when the service is
     * started.
     */
    private final Map<String, ServiceController<? extends Service>> mReady = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> mCreated = new HashMap<>();
    private int mStartId = 0;

    public ServiceHost(Application app) throws Exception {
        mApp = app;
        // GET_SERVICES fills info.services from the manifest. The array is null when the app
        // declares no service.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services != null) {
            for (ServiceInfo s : info.services) {
                // Only the app's own classes are handled here; services from libraries are left to
                // Robolectric.
                if (s.name.startsWith("com.belsaro.")) ready(s.name);
            }
        }
    }

    private void ready(String className) {
        try {
            Class<? extends Service> cls = Class.forName(className).asSubclass(Service.class);
            boolean localBinder = false;
            // A nested class extending Binder marks a local-binder service. Services without one
            // are never made ready; they are built only when first started.
            for (Class<?> inner : cls.getDeclaredClasses()) localBinder |= Binder.class.isAssignableFrom(inner);
            if (!localBinder) return;
            Intent intent = new Intent().setClassName(mApp, className);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
            // The binder is taken from the instance before onCreate. That same instance is the one
            // created later in step().
            IBinder binder = controller.get().onBind(intent);
            // A bindService for this intent then receives this instance's binder.
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            mReady.put(className, controller);
        } catch (Exception e) {
            throw new IllegalStateException("service " + className, e);
        }
    }

    /** The running instance of a service of the app, or null. */
    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> c = mCreated.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /** Starts and stops the services the app asked for since the last call. */
    public void step() {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            String name = own(intent);
            if (name == null) continue;
            ServiceController<? extends Service> c = mCreated.get(name);
            if (c == null) {
                c = mReady.remove(name);
                // Services with no local Binder were never made ready, so they are built here from
                // the start intent.
                if (c == null) c = Robolectric.buildService(classOf(name), intent);
                c.create();
                mCreated.put(name, c);
            }
            // Start ids are shared by all services and begin at 1, so each onStartCommand gets a
            // new id.
            c.withIntent(intent).startCommand(0, ++mStartId);
        }
        // Stops are handled after every pending start, so a start and a stop in the same step
        // leave the service destroyed.
        while ((intent = shadowOf(mApp).getNextStoppedService()) != null) {
            String name = own(intent);
            ServiceController<? extends Service> c = name == null ? null : mCreated.remove(name);
            if (c == null) continue;
            c.destroy();
            // A new uncreated instance is registered, so a later bind gets a live binder rather
            // than the destroyed one.
            ready(name);
        }
    }

    private String own(Intent intent) {
        // Implicit intents and intents for other packages are skipped.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(mApp.getPackageName())) return null;
        return intent.getComponent().getClassName();
    }

    private static Class<? extends Service> classOf(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
