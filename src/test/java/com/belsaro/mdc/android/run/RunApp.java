package com.belsaro.mdc.android.run;

import android.content.Intent;
import android.net.Uri;

import com.belsaro.mdc.android.app.AppConfig;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.location.ShadowFusedLocationProviderClient;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.lanrilor.standin.LanriLorAgentStandIn;

import stubs.bluetooth.ShadowBluetoothSockets;
import stubs.server.LocalServer;
import stubs.maps.ShadowMapView;
import stubs.webkit.ShadowRhinoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Starts the app as a device would (scripts/run-app.sh): the local server replacement on loopback, the
 * Application from the manifest (its gateway setting pointed at that server), then the launcher,
 * then the actions of the file given by -Dactions (one a line: tap ID|TEXT, longtap ID|TEXT, type ID TEXT, back, wait MS,
 * shot FILE.png, dump, draw ID|TEXT X,Y [X,Y...] = a finger on the view, in its pixels: one point taps; the device actions of DeviceActions).
 * The finger reaches the top window only (a dialog over the activity); tap also reaches a toolbar menu's items by title,
 * tap and type the elements of a shown web page by id. At the end it prints the visible texts and writes -Dscreenshot.
 * -Dmanagedconfig=FILE|KEY=VALUE installs the device-management agent stand-in handing out that managed
 * configuration (FILE: key=value lines), e.g. the activationcode an administrator pushes.
 * Its name matches none of surefire's default patterns, so `mvn test` doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class, ShadowMapView.class,
                ShadowFusedLocationProviderClient.class, ShadowBluetoothSockets.class})
public class RunApp {

    @Test
    public void run() throws Exception {
        // The server starts first so its URL is known before the app is pointed at it.
        LocalServer server = LocalServer.fromSettings().start();
        System.out.println("server: " + server.getBaseUrl());
        AppHost host = new AppHost();
        // Set before the launch, so the app's first request already goes to the local server.
        AppConfig.getInstance().setValue("redirecturl", server.getBaseUrl());
        System.setProperty("quadarix.backendUrl", server.getBaseUrl() + "/maps");
        String managedConfig = System.getProperty("managedconfig", "");
        if (!managedConfig.isEmpty()) {
            File file = new File(managedConfig);
            Properties config = new Properties();
            // The value is a file path if such a file exists; otherwise it is read as properties
            // text, which on one line is a single KEY=VALUE.
            config.load(new StringReader(file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : managedConfig));
            // Sorted by key, so the printed configuration has a fixed order.
            Map<String, String> values = new TreeMap<>();
            for (String key : config.stringPropertyNames()) values.put(key, config.getProperty(key));
            // The agent is installed before the launch, so the app finds the configuration as it
            // starts.
            LanriLorAgentStandIn.install(RuntimeEnvironment.getApplication(), LanriLorAgentStandIn.agentSignature());
            LanriLorAgentStandIn.setApplicationConfig(values);
            System.out.println("  managed configuration (device-management agent): " + values);
        }
        // -Dlaunch=URI: another app starts the launcher with that URI (e.g. mdc://open?idq=2); action "launch URI" likewise
        String launch = System.getProperty("launch", "");
        host.launch(launch.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(launch)));
        // Three seconds let the splash hand over before the first action.
        host.run(3000);
        String actionsFile = System.getProperty("actions", "");
        List<String> actions = actionsFile.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(new File(actionsFile).toPath(), StandardCharsets.UTF_8);
        for (String line : actions) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // A limit of 3 keeps the rest of the line in a[2] with its spaces; DeviceActions joins
            // and splits it again.
            String[] a = line.split("\\s+", 3);
            System.out.println("action> " + line);
            switch (a[0]) {
                case "tap": if (!host.tap(line.substring(4).trim())) System.out.println("  not found: " + a[1]); break;
                case "longtap": if (!host.longTap(line.substring(8).trim())) System.out.println("  not found: " + a[1]); break;
                case "type": // "\n" is Enter, as a keyboard-wedge scanner ends a code
                    // The two characters \n in the file become a newline.
                    if (!host.type(a[1], a.length > 2 ? a[2].replace("\\n", "\n") : "")) System.out.println("  no text field: " + a[1]);
                    break;
                case "back": host.back(); break;
                case "launch": host.launch(a.length > 1 ? new Intent(Intent.ACTION_VIEW, Uri.parse(a[1])) : null); break; // no URI: the app's icon
                // continue skips the frames drawn below, so a wait runs exactly that long.
                case "wait": host.run(Long.parseLong(a[1])); continue;
                case "shot": host.shot(new File(a[1])); System.out.println("  screenshot -> " + a[1]); break;
                case "dump": System.out.println("  screen: " + host.texts().toString().replace('\n', ' ')); // one line each
                    if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
                    break;
                // Clicks the marker at LAT LON on the map shown last.
                case "marker": ShadowMapView.getLastMap().clickMarker(new com.google.android.gms.maps.model.LatLng(
                        Double.parseDouble(a[1]), Double.parseDouble(a[2]))); break;
                case "draw": if (!host.touch(a[1], a.length > 2 ? a[2] : "")) System.out.println("  not found: " + a[1]); break;
                default: if (!DeviceActions.run(a, host, server)) System.out.println("  unknown action");
            }
            host.drawFrames(10); // 500 ms, the screen drawn as a device draws its frames (a drawer's scrim settles so)
        }
        System.out.println("activity: " + (host.current() != null ? host.current().getClass().getName() : "none"));
        System.out.println("screen: " + host.texts().toString().replace('\n', ' '));
        File out = new File(System.getProperty("screenshot", "target/screenshots/app.png"));
        host.shot(out);
        System.out.println("screenshot -> " + out.getAbsolutePath());
        server.stop();
    }
}
