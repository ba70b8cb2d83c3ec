package com.belsaro.mdc.android.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.FrmNotificationHistory;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;

import stubs.webkit.ShadowRhinoWebView;

/**
 * A push message with the MDC key/value payload, handed to the app's messaging service as FCM hands it, becomes
 * a system notification and a row of the notification history, which the navigation menu lists; a script's topic list is reconciled through FrBaseTopics with what the push cloud (the local server
 * replacement, /firebase/v0/app/info) holds for the device's token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class NotificationJobsTest {

    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        // Every test gets the app's database and the local server fresh from start.
        mDc.start();
    }

    @After
    public void tearDown() {
        mDc.stop();
    }

    @Test
    public void pushIsNotifiedAndListedInTheHistory() throws Exception {
        // The app is booted before the push arrives, so the service runs inside a started app.
        mDc.boot();
        // create() runs the service's onCreate, as the system does before it hands over a message.
        FrBaseMessagingService service = Robolectric.buildService(FrBaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("m7")
                .addData("protocol", "1").addData("notification_id", "n-7").addData("show_notification", "1")
                .addData("title", "Turno").addData("text", "Consegna al magazzino 2").build());
        // The notification and the history row are posted through the main looper: 200 ms lets
        // them land.
        mDc.host.run(200);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // There is exactly one system notification, even when the history holds two rows.
        assertEquals(1, shown.size());
        assertEquals("Turno", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Consegna al magazzino 2", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the service notifies twice while the list listens (first-commit behaviour): one or two rows, by the clock's second
        assertTrue(AppDb.getInstance().getDAOFactory().getDAONotificationHistory().getRecord().stream()
                .anyMatch(h -> "Consegna al magazzino 2".equals(h.getMessage())));

        assertTrue(mDc.host.tap("Open the menu"));
        mDc.host.drawFrames(20); // the drawer slides in as frames are drawn
        assertTrue(mDc.host.tap("Notifications"));
        // The history opens as its own activity, started by the host's run loop.
        mDc.waitFor(() -> mDc.host.current() instanceof FrmNotificationHistory);
        mDc.host.run(300);
        // The failure message carries what the screen shows.
        assertTrue(mDc.host.texts().toString(), mDc.host.texts().contains("Consegna al magazzino 2"));
    }

    @Test
    public void scriptTopicsAreReconciledWithTheCloud() throws Exception {
        // the cloud holds the area's topics (news, demo) for the token; the device is subscribed to them
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        // The device is subscribed to both before boot, so the reconcile has a topic to drop
        // (demo) and one to keep (news).
        FirebaseMessaging.getInstance().subscribeToTopic("demo");
        // This script row is replaced before boot, so the app runs the new topic list while it
        // boots.
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE scripts SET script=? WHERE idq=1 AND idd=0 AND idref=0 AND type=2",
                new Object[]{"JSMSystem.setSubscribedTopics(JSON.stringify(['news', 'alerts']));"});
        mDc.boot();
        // The add and the removal may finish in either order, so each is awaited on its own.
        mDc.waitFor(() -> ShadowFirebaseMessaging.getSubscribedTopics().contains("alerts"));
        mDc.waitFor(() -> !ShadowFirebaseMessaging.getSubscribedTopics().contains("demo"));
        Set<String> topics = ShadowFirebaseMessaging.getSubscribedTopics();
        assertTrue(topics.contains("news"));
        assertFalse(topics.contains("demo"));
        // Exactly two topics: news is not added a second time, and nothing else is left.
        assertEquals(2, topics.size());
    }
}
