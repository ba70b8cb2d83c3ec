package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.lanrilor.standin.LanriLorAgentStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The activation code an administrator pushes through the device-management agent reaches the
 * app through SDKManager, as ActivationDialog's auto-activation reads it (a worker thread binds
 * the agent's service and reads the application configuration; the main looper delivers the
 * connection). Only the genuine, installed agent is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanriLorActivationConfigTest {

    @After
    public void unbind() throws Exception {
        // Undoes SDKManager.init after each test so the next test binds afresh.
        SDKManager.deinit();
    }

    /** what ActivationDialog.checkForAutoActivation runs on its worker thread */
    private static String readActivationCode(Application app) throws Exception {
        return onWorker(() -> SDKManager.init(app).getApplicationConfigSetting().get("activationcode"));
    }

    /**
     * Starts the call on its own thread, then idles the main looper every 5 ms until the task
     * finishes or 10 s pass. get then waits at most one more second, and an exception thrown by
     * the call comes back wrapped in an ExecutionException.
     */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 10000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void activationCodeSetInTheAgentReachesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LanriLorAgentStandIn.install(app, LanriLorAgentStandIn.agentSignature());
        LanriLorAgentStandIn.setApplicationConfig(Collections.singletonMap("activationcode", " ACT-7731 "));

        // The value comes back with its spaces, so it is not trimmed on the way.
        assertEquals(" ACT-7731 ", readActivationCode(app));
        // The agent saw the app's own package as its client.
        assertEquals(app.getPackageName(), LanriLorAgentStandIn.getClientPackage());
    }

    @Test
    public void agentNotInstalledOrNotGenuineIsNotBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertRefused(app);

        LanriLorAgentStandIn.install(app, new Signature(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x07 }));
        LanriLorAgentStandIn.setApplicationConfig(Collections.singletonMap("activationcode", "ACT-7731"));
        assertRefused(app);
    }

    private static void assertRefused(Application app) throws Exception {
        try {
            readActivationCode(app);
            fail("bound to an agent that is not there or not genuine");
        } catch (ExecutionException e) {
            // The cause must be a LanriLorSDKException; any other cause fails the test with a
            // ClassCastException.
            assertEquals(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE, ((LanriLorSDKException) e.getCause()).getErrorCode());
        }
    }
}
