/*
 * Runs the app's sync jobs against a local server that starts on a free loopback port with its
 * data copied into a temporary folder, so tests may change the data without touching the defaults.
 * setUp points redirecturl at that server and logs the test user in, waiting for the login
 * callback before any test starts. Each test starts a sync with a callback from resultCallback,
 * waits until mResult is set and then compares the local tables, the server's stored rows and the
 * app's config. tearDown stops the push registration and the server.
 */
package com.belsaro.mdc.android.sync;

import static com.belsaro.mdc.android.sync.SyncTestSupport.await;
import static com.belsaro.mdc.android.datacollection.DcTestSupport.count;
import static com.belsaro.mdc.android.datacollection.DcTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.LoginCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.messaging.FrBaseRegistration;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.FileToSend;
import com.belsaro.mdc.android.sync.model.Login;
import com.belsaro.mdc.android.sync.model.LoginExtraData;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.LocalServer;
import stubs.server.ServerStore;

/**
 * The sync jobs through the app's own classes (AppSyncProcess -> SyncClient) against the local server
 * replacement started on a free loopback port: sync in all its kinds, push registration and a sync with
 * the server down (a server function and fetch-and-store: ScriptModulesTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class SyncJobsTest {

	// JUnit creates and deletes the folder for each test, so every test gets its own copy of the
	// server data.
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	// Created in setUp; syncWithTheServerDownFailsAndLeavesTheAppUsable stops it early, and
	// tearDown stops it again.
	private LocalServer mServer;

	/** The outcome of a sync: "OK <dataChanged> <media>" or "KO". */
	private final AtomicReference<String> mResult = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		freshApp();
		File data = mTmp.newFolder("server");
		FileUtils.copyDirectory(LocalServer.defaultDataDir(), data);
		// Port 0 lets the system pick a free port; getBaseUrl then gives the address to use.
		mServer = new LocalServer(data, 0).start();

		AppDb.getInstance();
		AppConfig.getInstance().setValue("redirecturl", mServer.getBaseUrl());
		final AtomicReference<String> login = new AtomicReference<>();
		// The login runs asynchronously; its callback writes "OK" or "KO " with the status, which
		// the assertion below shows if the login fails.
		AppSyncProcess.getInstance().loginWithRedirect("mario.rossi@example.com", "Password1", AppLogin.LoginMethod.B2C_CUSTOM, true, new LoginCallback() {
			@Override
			public void onSuccess(Login l) {
				login.set("OK");
			}

			@Override
			public void onFailure(String status, String error, LoginExtraData extra) {
				login.set("KO " + status);
			}
		});
		// Without this wait the tests could start a sync before the user is logged in.
		await(() -> login.get() != null);
		assertEquals("OK", login.get());
	}

	@After
	public void tearDown() {
		// Stops the registration pushRegistrationSendsTheToken starts, so it does not go on past
		// the test.
		FrBaseRegistration.getInstance(App.getInstance()).stopRegistration();
		mServer.stop();
	}

	private SyncDataCallback resultCallback() {
		// Cleared before each sync so the wait that follows does not return on the previous sync's
		// result.
		mResult.set(null);
		return new SyncDataCallback() {
			@Override
			public void onSuccess(boolean clearCache, boolean changedAppBar, int idgrSent, int mediaSent, DataChanged dataChanged) {
				// Formats as "OK", the DataChanged value and the media count, e.g. "OK BOTH 0" for
				// a full sync with no files.
				mResult.set("OK " + dataChanged + " " + mediaSent);
			}

			@Override
			public void onFailure() {
				mResult.set("KO");
			}
		};
	}

	/** The rows of that table in the server's data. */
	private int served(String table) {
		// Counts the rows the server serves for a table, the number the synced local table must
		// reach.
		return mServer.getData().table(table).rows.size();
	}

	private void storeAnswer(String value) throws Exception {
		// Stores one answer locally so a sync has something to send.
		AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(new Answer(1, 7, 4, value, "20240102030405"), true);
	}

	@Test
	public void syncFillsTheTablesAndSendsTheAnswers() throws Exception {
		storeAnswer("Mario");

		assertTrue(AppSyncProcess.getInstance().syncData(null, resultCallback()));
		await(() -> mResult.get() != null);

		// BOTH with 0 media: data went both ways and no file was queued.
		assertEquals("OK BOTH 0", mResult.get());
		assertEquals(served("questionnaires"), count("questionnaires", null));
		assertEquals(served("tabgen"), count("tabgen", null));  // two CMD_TABGEN pages
		assertEquals(1, count("tabgen", "tabname = ? AND reckey = ?", "CLIENTI", "C002"));
		assertTrue(count("questions", null) > 0);
		assertEquals("MDC Local", AppConfig.getInstance().getStringValue("guicustomactionbartitle"));
		assertEquals(0, count("answers", null));  // sent rows are deleted
		// The server keeps the sent row with the user it came from.
		ServerStore.Row sent = mServer.getStore().rows("answers").get(0);
		assertEquals("Mario", sent.get("val"));
		assertEquals("mario.rossi@example.com", sent.user);
		assertFalse(AppSyncProcess.getInstance().isSyncDataRunning());
	}

	@Test
	public void syncKinds() throws Exception {
		AppSyncProcess asp = AppSyncProcess.getInstance();

		// all data: the server asks to delete everything, then sends it all again
		asp.syncDataAll(null, resultCallback());
		// The all-data sync ends with every questionnaire the server serves present locally.
		await(() -> mResult.get() != null);
		assertEquals("OK BOTH 0", mResult.get());
		assertEquals(served("questionnaires"), count("questionnaires", null));

		// send only: the answer goes, nothing comes back
		storeAnswer("Luigi");
		asp.syncDataSendDataOnly(null, resultCallback());
		await(() -> mResult.get() != null);
		// NONE: nothing came back, yet the answer reached the server.
		assertEquals("OK NONE 0", mResult.get());
		assertEquals("Luigi", mServer.getStore().rows("answers").get(0).get("val"));

		// media only: the queued photo is uploaded and leaves the queue
		File photo = mTmp.newFile("photo.jpg");
		FileUtils.writeByteArrayToFile(photo, new byte[]{1, 2, 3, 4});
		// Queues the 4-byte photo for upload; the media-only sync reports 1 file and the queue is
		// empty afterwards.
		AppCache.getCacheFileToSendInstance().add(new FileToSend(1, 7, 10, 1, photo.getAbsolutePath(), 0));
		asp.syncDataSendMediaOnly(null, resultCallback());
		await(() -> mResult.get() != null);
		assertEquals("OK NONE 1", mResult.get());
		assertEquals(1, mServer.getStore().media().size());
		// The server holds the photo's 4 bytes.
		assertEquals(4, mServer.getStore().media().get(0).data.length);
		assertEquals(0, AppCache.getCacheFileToSendInstance().count());

		// get only: nothing new on the server
		asp.syncDataGetDataOnly(resultCallback());
		await(() -> mResult.get() != null);
		// The get-only sync finds nothing new and leaves tabgen at the served row count.
		assertEquals("OK NONE 0", mResult.get());
		assertEquals(served("tabgen"), count("tabgen", null));
	}

	@Test
	public void syncWithTheServerDownFailsAndLeavesTheAppUsable() throws Exception {
		// Stopped before the sync, so every request fails.
		mServer.stop();
		storeAnswer("Anna");

		// syncData still returns true: the job starts and reports its failure through onFailure.
		assertTrue(AppSyncProcess.getInstance().syncData(null, resultCallback()));
		await(() -> mResult.get() != null);

		assertEquals("KO", mResult.get());
		// After the failure the running flag is off, lastsyncdone stays false and the failure is
		// in the sync log.
		assertFalse(AppSyncProcess.getInstance().isSyncDataRunning());
		assertFalse(AppConfig.getInstance().getBooleanValue("lastsyncdone"));
		assertFalse(AppSyncLog.getInstance().getLogs().isEmpty());
		assertEquals(1, count("answers", "modified = 1"));  // kept to be sent next time
		// a new sync can start
		assertTrue(AppSyncProcess.getInstance().syncData(null, resultCallback()));
		await(() -> mResult.get() != null);
		// The second attempt fails the same way, showing the first did not leave the job stuck.
		assertEquals("KO", mResult.get());
	}

	@Test
	public void pushRegistrationSendsTheToken() throws Exception {
		// Registration runs asynchronously; the server first receives the shadow's default token.
		FrBaseRegistration.getInstance(App.getInstance()).startRegistration();

		await(() -> mServer.getStore().pushTokens().containsValue(ShadowFirebaseMessaging.DEFAULT_TOKEN));

		assertEquals(ShadowFirebaseMessaging.DEFAULT_TOKEN, AppConfig.getInstance().getStringValue("cmregisterid"));
		// The user the token is registered for is stored later than the token, so it gets its own
		// wait.
		await(() -> "mario.rossi@example.com".equals(AppConfig.getInstance().getStringValue("cmregisteredforuser")));
	}
}
