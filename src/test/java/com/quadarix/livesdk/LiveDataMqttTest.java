package com.quadarix.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quadarix.mapssdk.MPLocation;
import com.quadarix.mapssdk.MapControl;
import com.quadarix.mapssdk.QuadaRix;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.maps.ShadowMapView;
import stubs.server.LocalServer;

/**
 * Live data on the map: with occupancy enabled, the map control subscribes the floor of building "sede" it shows; the
 * reception's first state comes from the local server's REST state call, the next one over MQTT (the livesdk's paho
 * client on a Moquette broker on loopback) from a sensor's publish; each reaches the location's live data. So do
 * count, CO2, humidity, availability and position updates. Google's renderer is the recording stand-in ShadowMapView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowMapView.class)
public class LiveDataMqttTest {

    private LocalServer mServer;
    private Server mBroker;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer(LocalServer.defaultDataDir(), 0).start();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "0");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("netty.epoll", "false");
        mBroker = new Server();
        mBroker.startServer(new MemoryConfig(p));
        // the broker learns the port it bound on its own thread: until then getPort() answers 0
        await(() -> mBroker.getPort() != 0);
        System.setProperty(QuadaRix.BACKEND_URL_PROPERTY, mServer.getBaseUrl() + "/maps");
        System.setProperty(LiveDataSettings.REST_URL_PROPERTY, mServer.getBaseUrl() + "/maps/livedata");
        System.setProperty(LiveDataSettings.BROKER_URL_PROPERTY, "tcp://127.0.0.1:" + mBroker.getPort());
        QuadaRix.initialize(RuntimeEnvironment.getApplication(), "demo");
        AtomicReference<Object> done = new AtomicReference<>();
        QuadaRix.synchronizeContent(error -> done.set(error != null ? error : "ok"));
        await(() -> done.get() != null);
        assertEquals("ok", done.get());
        LiveDataManager.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // the app going to the background disconnects the client
        LiveDataManager.getInstance().onApplicationStateChanged(false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        QuadaRix.onApplicationTerminate();
        System.clearProperty(QuadaRix.BACKEND_URL_PROPERTY);
        System.clearProperty(LiveDataSettings.REST_URL_PROPERTY);
        System.clearProperty(LiveDataSettings.BROKER_URL_PROPERTY);
        mBroker.stopServer();
        mServer.stop();
    }

    @Test
    public void occupancyFromRestStateThenFromMqttReachesTheLocation() throws Exception {
        AtomicReference<LiveUpdate> received = new AtomicReference<>();
        LiveDataManager.getInstance().setOnReceivedLiveUpdateListener((topic, update) -> received.set(update));
        showFloorWithLiveData("occupancy");

        // the REST state: one person in the reception
        MPLocation reception = QuadaRix.getLocationById("reception");
        await(() -> reception.getLiveUpdate("occupancy") != null);
        assertEquals(1, reception.getLiveUpdate("occupancy").getOccupancyProperties().getNrOfPeople());

        // a sensor publishes three people on the floor's topic over MQTT
        assertEquals("demo/+/sede/sede-0/+/+/occupancy", LiveDataManager.getInstance().getSubscribedTopics().get(0).topicString());
        publish("reception", "occupancy", "\"nrOfPeople\":3,\"capacity\":10");
        await(() -> reception.getLiveUpdate("occupancy").getOccupancyProperties().getNrOfPeople() == 3);
        assertEquals(10, reception.getLiveUpdate("occupancy").getOccupancyProperties().getCapacity());
        assertEquals("reception", received.get().getId());
    }

    /**
     * The other domains over MQTT, each read back through its property class from the location's live data; the
     * meeting area's marker takes its availability badge (MapDisplayController puts an area's badge on its marker).
     */
    @Test
    public void countCo2HumidityAvailabilityAndPositionFromMqttReachTheirLocations() throws Exception {
        showFloorWithLiveData("count", "co2", "humidity", "availability", "position");
        assertEquals(5, LiveDataManager.getInstance().getSubscribedTopics().size());
        MPLocation reception = QuadaRix.getLocationById("reception");
        MPLocation meeting = QuadaRix.getLocationById("meeting");
        publish("reception", "count", "\"count\":4");
        publish("reception", "co2", "\"co2Level\":612.4");
        publish("reception", "humidity", "\"relativeHumidity\":45.6");
        publish("reception", "position", "\"floor\":0,\"coordinates\":{\"latitude\":45.0003,\"longitude\":9.0005}");
        await(() -> reception.getLiveUpdates().size() == 4);
        int icons = ShadowMapView.getLastMap().count("zzt.zzg");
        publish("meeting", "availability", "\"available\":false");
        await(() -> meeting.getLiveUpdate("availability") != null);

        assertEquals(4, reception.getLiveUpdate("count").getCountProperty().getCount());
        assertEquals("612 ppm", reception.getLiveUpdate("co2").getCO2Property().getPPMStringAsWholeNumber());
        assertEquals("46%", reception.getLiveUpdate("humidity").getHumidityProperty().getRelativeHumidtyString());
        assertEquals(new LatLng(45.0003, 9.0005), reception.getLatLng());
        assertFalse(meeting.getLiveUpdate("availability").getAvailabilityProperty().isAvailable());
        // Marker.setIcon on the renderer stand-in. The sensor reports again each second, as live sensors do: a report
        // that comes while the map is still drawing may go undrawn (the map drops a render request while a pass of the
        // same or a higher rank runs), which a loaded machine makes likely
        for (int i = 0; i < 60 && !waitFor(() -> ShadowMapView.getLastMap().count("zzt.zzg") > icons, 1000); i++) {
            publish("meeting", "availability", "\"available\":false");
        }
        await(() -> ShadowMapView.getLastMap().count("zzt.zzg") > icons);
    }

    /** The last live update came an hour ago (update times are kept in milliseconds): the next connect starts afresh. */
    @Test
    public void reconnectIsDueAnHourAfterTheLastUpdate() throws Exception {
        // System.currentTimeMillis is the test clock here, which starts near zero
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        LiveDataManager manager = LiveDataManager.getInstance();
        Field lastUpdateTime = LiveDataManager.class.getDeclaredField("lastUpdateTime");
        lastUpdateTime.setAccessible(true);
        lastUpdateTime.setLong(manager, System.currentTimeMillis() - Duration.ofHours(1).toMillis());
        Method isReconnectDue = LiveDataManager.class.getDeclaredMethod("isReconnectDue");
        isReconnectDue.setAccessible(true);
        assertTrue((Boolean) isReconnectDue.invoke(manager));
    }

    /**
     * Shows floor 0 of building "sede" through a map control with live data on for the domains; the floor is
     * subscribed when the camera comes to rest over the building (once the solution's live data domains are known).
     */
    private void showFloorWithLiveData(String... domains) throws InterruptedException {
        MapView view = new MapView(RuntimeEnvironment.getApplication(), new GoogleMapOptions());
        view.onCreate(null);
        AtomicReference<MapControl> control = new AtomicReference<>();
        AtomicReference<GoogleMap> google = new AtomicReference<>();
        AtomicReference<Object> ready = new AtomicReference<>();
        view.getMapAsync(map -> {
            MapControl c = new MapControl(RuntimeEnvironment.getApplication());
            google.set(map);
            c.setGoogleMap(map, view);
            c.init(error -> ready.set(error != null ? error : "ok"));
            control.set(c);
        });
        await(() -> ready.get() != null);
        assertEquals("ok", ready.get());
        control.get().selectFloor(0);
        for (String domain : domains) {
            control.get().enableLiveData(domain);
        }
        await(() -> {
            google.get().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.0002, 9.0004), 20f));
            return LiveDataManager.getInstance().getSubscribedTopics().size() == domains.length;
        });
    }

    /** A sensor publishes a live update of a location of the floor on its topic over MQTT. */
    private void publish(String id, String domain, String properties) throws Exception {
        String topic = "demo/campus/sede/sede-0/" + id + "/" + id + "/" + domain;
        MqttClient sensor = new MqttClient("tcp://127.0.0.1:" + mBroker.getPort(), "sensor-1", new MemoryPersistence());
        sensor.connect();
        sensor.publish(topic, ("{\"id\":\"" + id + "\",\"topic\":\"" + topic + "\",\"domainType\":\"" + domain + "\","
                + "\"timestamp\":\"2026-01-01T09:00:00.000\",\"properties\":{" + properties + "}}")
                .getBytes(StandardCharsets.UTF_8), 1, false);
        sensor.disconnect();
        sensor.close();
    }

    /**
     * Drives the main looper (and its clock) until the condition holds (network and MQTT threads answer there), for up
     * to 60 s: on a loaded machine the broker, the client and the server threads can take many seconds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("not reached in time", waitFor(condition, 60000));
    }

    /** Drives the main looper (and its clock) until the condition holds or that wall-clock time has passed. */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
