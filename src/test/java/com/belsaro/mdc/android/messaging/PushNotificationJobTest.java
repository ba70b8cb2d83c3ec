package com.belsaro.mdc.android.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.model.NotificationHistory;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * b24: a push message with the MDC key/value payload, handed to the app's messaging service as FCM hands it,
 * becomes a system notification and a row of the notification history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class PushNotificationJobTest {

    @Test
    public void pushMessageIsNotifiedAndKept() throws Exception {
        DcTestSupport.freshApp();
        AppHost host = new AppHost();
        host.launch(null);
        host.run(3000);

        FrBaseMessagingService service = Robolectric.buildService(FrBaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("m1")
                .addData("protocol", "1").addData("notification_id", "n-1").addData("show_notification", "1")
                .addData("title", "Shift change").addData("text", "Report to gate 3").build());
        host.run(200);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Shift change", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Report to gate 3", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        List<NotificationHistory> history = AppDb.getInstance().getDAOFactory().getDAONotificationHistory().getRecord();
        assertEquals(1, history.size());
        assertEquals("Report to gate 3", history.get(0).getMessage());
    }
}
