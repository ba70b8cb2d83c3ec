/*
 * Robolectric tests that drive the app through AppHost after DcTestSupport has given each test
 * fresh singletons, a local server, a logged-in user and synced questionnaires. The first test
 * opens a questionnaire from the drawer, adds a camera photo, a gallery photo and a picked
 * document, and stores the collection. It then runs a media-only sync and checks what the server
 * received. The second test opens the administrator access form from a launch extra, then opens
 * and closes it with admin pushes handed straight to the messaging service.
 */
package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.FrmAdminAccess;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.messaging.FrBaseMessagingService;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.ServerStore;
import stubs.webkit.ShadowRhinoWebView;

/**
 * Photos from the camera and the gallery and a document from the picker into the photo and file-upload
 * questions of questionnaire 35 (the device's camera app and pickers are MediaPickersStandIn, answering through the
 * host), stored into the send queue and uploaded by the media sync. The administrator access form, from the
 * launch extra and from the admin push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class MediaAdminJobsTest {

    // JUnit builds a new instance per test, so each test gets its own helper; setUp starts it and
    // tearDown stops its registration and server.
    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
    }

    @After
    public void tearDown() {
        mDc.stop();
    }

    // Resolves the label from the app's resources, so the taps match the dialog's text under the
    // configured qualifiers.
    private String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void photosAndDocumentAreStoredAndUploaded() throws Exception {
        mDc.boot();
        PanelTypesJobsTest.openFromDrawer(mDc, "Foto e documenti");

        // Camera or gallery (the question allows both), twice
        mDc.host.tap("btnTakeOrPickPhoto");
        mDc.host.run(300);
        mDc.host.tap(text(R.string.lblChooseCamera));
        mDc.host.run(1000);
        // Waits out the double-click guard so the tap on the add-photo button right after the
        // camera choice is not swallowed.
        mDc.pause();
        mDc.host.tap("btnAddPhoto");
        mDc.host.run(300);
        mDc.host.tap(text(R.string.lblChooseGallery));
        mDc.host.run(1000);
        PanelTypesJobsTest.next(mDc);
        // The photo answer is the stored file paths joined by '|'; two entries mean both shots
        // were kept, and each file must be non-empty.
        String[] photos = AppDataCollection.getInstance().getAnswerValueOfQuestion(1).split("\\|");
        assertEquals(2, photos.length);
        assertTrue(new File(photos[0]).length() > 0 && new File(photos[1]).length() > 0);

        // The document picker
        mDc.host.tap("btnChooseFile");
        mDc.host.run(1000);
        assertTrue(mDc.host.texts().toString(), mDc.host.texts().stream().anyMatch(t -> t.endsWith("ddt-0001.txt")));
        PanelTypesJobsTest.store(mDc);
        // Three files are queued for sending (two photos and the document), matching the three
        // extended answer rows of questionnaire 35.
        assertEquals(3, AppCache.getCacheFileToSendInstance().count());
        assertEquals(3, DcTestSupport.count("answersext", "idq = 35"));

        // Only the media part of the sync runs; "OK 3" is "OK " plus the count of media sent, as
        // DcTestSupport.sync reports it.
        assertEquals("OK 3", mDc.sync(callback -> AppSyncProcess.getInstance().syncDataSendMediaOnly(null, callback)));
        assertEquals(3, mDc.server.getStore().media().size());
        // The third file the server received is the document, the answer to question 2.
        ServerStore.MediaFile document = mDc.server.getStore().media().get(2);
        assertEquals(35, document.idq);
        assertEquals(2, document.idd);
        assertTrue(document.filename.endsWith("ddt-0001.txt"));
        // The send queue is empty once the uploads succeed.
        assertEquals(0, AppCache.getCacheFileToSendInstance().count());
    }

    // The admin command travels as a JSON string in the "text" of the "title" data entry; on=true
    // starts the debugdb session, false ends it, and each state gets its own message id.
    private static RemoteMessage adminPush(boolean on) {
        String payload = "{\"isadminnotification\":true,\"admin_command\":\"debugdb\",\"on\":" + on + "}";
        JsonObject title = new JsonObject();
        title.addProperty("text", payload);
        return new RemoteMessage.Builder("1@fcm.googleapis.com").setMessageId("adm-" + on).addData("title", title.toString()).build();
    }

    @Test
    public void adminAccessFromTheLaunchExtraAndFromThePush() throws Exception {
        mDc.host = new AppHost();
        // The extra alone sends the launch to the admin form instead of the main form.
        mDc.host.launch(new Intent().putExtra("mdcintentextraadminaccess", true));
        mDc.waitFor(() -> mDc.host.current() instanceof FrmAdminAccess);
        assertTrue(mDc.host.texts().contains(text(R.string.mdcappAdminAccessActive)));
        mDc.host.tap("btnAdminAccessClose");
        mDc.waitFor(() -> mDc.host.current() instanceof FrmMdcApp);

        // A service built by Robolectric, called directly as a received push would call it.
        FrBaseMessagingService service = Robolectric.buildService(FrBaseMessagingService.class).create().get();
        service.onMessageReceived(adminPush(true));
        mDc.waitFor(() -> mDc.host.current() instanceof FrmAdminAccess);
        assertTrue(mDc.host.texts().contains(text(R.string.mdcappAdminAccessActive)));
        // the session's end closes the form
        service.onMessageReceived(adminPush(false));
        mDc.waitFor(() -> mDc.host.current() instanceof FrmMdcApp);
    }
}
