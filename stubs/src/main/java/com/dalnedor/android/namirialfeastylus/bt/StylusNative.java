// Stand-in for the Bluetooth stylus SDK's native bridge (libstylus via JNI), which no registry serves:
// the button count (k) and maximum pressure (n) of a connected stylus; none is ever connected here (see Manager).
package com.dalnedor.android.namirialfeastylus.bt;

final class StylusNative {

    private StylusNative() {
    }

    /** Button count: 0, no stylus is connected. */
    static int k(Device device) {
        return 0;
    }

    /** Maximum pressure level: 0, no stylus is connected. */
    static int n(Device device) {
        return 0;
    }
}
