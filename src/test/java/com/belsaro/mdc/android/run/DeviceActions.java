package com.belsaro.mdc.android.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import stubs.ble.BleRadioStandIn;
import stubs.server.LocalServer;
import stubs.server.ServerStore;

/**
 * The actions of RunApp's actions file that stand in for the device's radios and for time, one a line:
 * <ul>
 * <li>{@code bluetooth on|off}, {@code gps on|off}: the user switches Bluetooth / the GPS provider;</li>
 * <li>{@code beacon ADDRESS UUID MAJOR MINOR RSSI}: an iBeacon (1 m power -59 dBm) heard by the app's BLE scans;</li>
 * <li>{@code location LAT LON}: a GPS fix (accuracy 1 m, now) from the location manager;</li>
 * <li>{@code sleep MS}: the app runs for that wall-clock time (its timer threads go on);</li>
 * <li>{@code stored NAME}: prints what the local server stored: {@code locations} or the posts to /api/NAME.</li>
 * </ul>
 */
final class DeviceActions {

    private DeviceActions() {
    }

    /** @return false when the line is none of these actions */
    static boolean run(String[] a, AppHost host, LocalServer server) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        switch (a[0]) {
            case "bluetooth":
                BleRadioStandIn.setEnabled("on".equals(a[1]));
                return true;
            case "gps":
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, "on".equals(a[1]));
                return true;
            case "beacon": {
                String[] b = String.join(" ", a).split("\\s+");
                BleRadioStandIn.advertise(b[1], BleRadioStandIn.iBeacon(b[2], Integer.parseInt(b[3]), Integer.parseInt(b[4]), -59, null),
                        Integer.parseInt(b[5]));
                return true;
            }
            case "location": {
                String[] b = String.join(" ", a).split("\\s+");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(b[1]));
                fix.setLongitude(Double.parseDouble(b[2]));
                fix.setAccuracy(1);
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(fix);
                return true;
            }
            case "sleep": {
                long end = System.currentTimeMillis() + Long.parseLong(a[1]);
                while (System.currentTimeMillis() < end) host.run(100);
                return true;
            }
            case "stored":
                ServerStore store = server.getStore();
                if ("locations".equals(a[1])) {
                    for (ServerStore.Row row : store.locations()) System.out.println("  stored location: " + row);
                } else {
                    for (JsonObject o : store.api(a[1])) System.out.println("  stored " + a[1] + ": " + o);
                }
                return true;
            default:
                return false;
        }
    }
}
