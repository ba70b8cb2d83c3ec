// Stand-in for the Bluetooth stylus SDK's native bridge (libstylus via JNI), which no registry serves:
// the button count (k) and maximum pressure (n) of a connected stylus, as Manager's stand-in registered them.
package com.dalnedor.android.namirialfeastylus.bt;

import java.util.Map;
import java.util.WeakHashMap;

final class StylusNative {

    private static final Map<Device, int[]> sCaps = new WeakHashMap<>();

    private StylusNative() {
    }

    static synchronized void register(Device device, int buttons, int maxPressure) {
        sCaps.put(device, new int[]{buttons, maxPressure});
    }

    /** Button count. */
    static synchronized int k(Device device) {
        int[] caps = sCaps.get(device);
        return caps == null ? 0 : caps[0];
    }

    /** Maximum pressure level. */
    static synchronized int n(Device device) {
        int[] caps = sCaps.get(device);
        return caps == null ? 0 : caps[1];
    }
}
