package com.quadarix.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quadarix.mapssdk.MPLocation;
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

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;

/**
 * Live data: the SDK subscribes a floor of building "sede" for occupancy; the location's first state comes from the
 * local server's REST state call, the next one over MQTT (the livesdk's paho client on a Moquette broker on
 * loopback) from a sensor's publish, and reaches the location's live data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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
        QuadaRix.setBackendUrl(mServer.getBaseUrl() + "/maps");
        LiveDataSettings.setRestUrl(mServer.getBaseUrl() + "/maps/livedata");
        LiveDataSettings.setBrokerUrl("tcp://127.0.0.1:" + mBroker.getPort());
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
        QuadaRix.setBackendUrl(null);
        LiveDataSettings.setRestUrl(null);
        LiveDataSettings.setBrokerUrl(null);
        mBroker.stopServer();
        mServer.stop();
    }

    @Test
    public void occupancyFromRestStateThenFromMqttReachesTheLocation() throws Exception {
        LiveTopicCriteria floor = (LiveTopicCriteria) LiveTopicCriteria.getBuilder("demo").anyVenue().setBuildingId("sede")
                .setFloorId("sede-0").anyRoom().anyLocation().setDomainType("occupancy").build();
        AtomicReference<LiveUpdate> received = new AtomicReference<>();
        LiveDataManager.getInstance().setOnReceivedLiveUpdateListener((topic, update) -> received.set(update));
        LiveDataManager.getInstance().subscribeTopic(floor);

        // the REST state: one person in the reception
        MPLocation reception = QuadaRix.getLocationById("reception");
        await(() -> reception.getLiveUpdate("occupancy") != null);
        assertEquals(1, reception.getLiveUpdate("occupancy").getOccupancyProperties().getNrOfPeople());

        // a sensor publishes three people over MQTT
        await(() -> LiveDataManager.getInstance().getSubscribedTopics().contains(floor));
        MqttClient sensor = new MqttClient("tcp://127.0.0.1:" + mBroker.getPort(), "sensor-1", new MemoryPersistence());
        sensor.connect();
        String topic = "demo/campus/sede/sede-0/reception/reception/occupancy";
        sensor.publish(topic, ("{\"id\":\"reception\",\"topic\":\"" + topic + "\",\"domainType\":\"occupancy\","
                + "\"timestamp\":\"2026-01-01T09:00:00.000\",\"properties\":{\"nrOfPeople\":3,\"capacity\":10}}")
                .getBytes(StandardCharsets.UTF_8), 1, false);
        sensor.disconnect();
        sensor.close();
        await(() -> reception.getLiveUpdate("occupancy").getOccupancyProperties().getNrOfPeople() == 3);
        assertEquals(10, reception.getLiveUpdate("occupancy").getOccupancyProperties().getCapacity());
        assertNotNull(received.get());
        assertEquals("reception", received.get().getId());
    }

    /** Drives the main looper until the condition holds (network and MQTT threads answer there). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached in time", condition.getAsBoolean());
    }
}
