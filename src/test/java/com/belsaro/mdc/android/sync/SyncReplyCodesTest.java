/*
 * Checks how the sync client reacts to each reply code by running it against a local HTTP server
 * whose answers each test queues ahead of time. The handler reads the command name from the
 * request and takes the next queued reply. It writes that reply's ints, and optionally a gzip
 * block, as the response body. Each test queues its replies, then calls sync() or register(),
 * which wait on the main looper until the callback writes "OK…" or "KO" into mResult. The outcome
 * is read from that string and from table row counts.
 */
package com.belsaro.mdc.android.sync;

import static com.belsaro.mdc.android.sync.SyncTestSupport.await;
import static com.belsaro.mdc.android.datacollection.DcTestSupport.count;
import static com.belsaro.mdc.android.datacollection.DcTestSupport.freshApp;
import static org.junit.Assert.assertEquals;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.RegisterCmdCallback;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

/**
 * The reply codes of the binary sync commands that SyncClient branches on: load 10/11 and unload 20/21
 * of CMD_SYNCDATA, the tabgen pages 31 (more) / 30 (last) of CMD_TABGEN, and 40/41 of CMD_CM_REGISTER.
 * A scripted server answers each command with the codes a test queues.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncReplyCodesTest {

	/**
	 * The definition text holds one questionnaires row, idq 5, keyed by idq; loadAndUnloadCodes
	 * counts that row to see whether the text was applied.
	 */
	private static final String QUESTIONNAIRE = "VERSION=2\nREQUIREDTOUPDATEAPP=false\nDELETEALL=false\nAPPDOWNLOADURL=\n"
			+ "TH=questionnaires|?|1\nT=questionnaires\nTF=idq|?|descrizione|?|lang|?|enable\nTFT=1|?|3|?|3|?|1\nTKF=idq\nTKT=1\n"
			+ "RO=1\nV=5|?|Ordini|?|it|?|1\nVK=5\n";

	/**
	 * Each page holds one tabgen row under tabname ZONE, keyed by tabname and reckey, so the pages
	 * "N" and "S" give two separate rows and the ZONE count reaches 2.
	 */
	private static String tabgenPage(String reckey) {
		return "VERSION=2\nTH=tabgen|?|1\nT=tabgen\nTF=tabname|?|reckey|?|val01\nTFT=3|?|3|?|3\nTKF=tabname|?|reckey\nTKT=3|?|3\n"
				+ "RO=1\nV=ZONE|?|" + reckey + "|?|Zona " + reckey + "\nVK=ZONE|?|" + reckey + "\n";
	}

	private HttpServer mServer;
	/** Replies queued per command: the ints, then the text for a gzip block (null: none). */
	private final Deque<Object[]> mReplies = new ArrayDeque<>();
	/**
	 * The callbacks write this from the main looper and the test thread reads it, so an
	 * AtomicReference is used.
	 */
	private final AtomicReference<String> mResult = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		freshApp();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/syncserver", ex -> {
			DataInputStream in = new DataInputStream(ex.getRequestBody());
			// readUTF expects the body to begin with a two-byte length followed by the command
			// string; the rest of the body is not read.
			String command = in.readUTF();
			Object[] reply;
			synchronized (mReplies) {
				// The handler runs on the server's thread while the test thread queues replies, so
				// both sides lock mReplies.
				reply = mReplies.poll();
			}
			// A queued reply is polled even when its command does not match, so a mismatch drops
			// it and the fallback below is sent instead.
			if (reply == null || !command.startsWith(reply[0] + "-")) {
				reply = new Object[]{"", new int[]{0, 0, 0, 0}, null};  // no code the client knows
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// DataOutputStream writes each int as four big-endian bytes, so {0, 10, 20, 0} gives
			// 16 bytes ahead of any gzip block.
			for (int i : (int[]) reply[1]) out.writeInt(i);
			if (reply[2] != null) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				try (GZIPOutputStream g = new GZIPOutputStream(gz)) {
					g.write(((String) reply[2]).getBytes(StandardCharsets.UTF_8));
				}
				// The compressed length goes before the block so the reader knows how many bytes
				// to take.
				out.writeInt(gz.size());
				out.write(gz.toByteArray());
			}
			// The content length is the exact body size, because the body is fully built in memory
			// before the headers are sent.
			ex.sendResponseHeaders(200, bytes.size());
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes.toByteArray());
			}
		});
		mServer.start();
		AppDb.getInstance();
		AppLogin.getInstance().setUserParams("tester", "-");
		AppLogin.getInstance().setConnectionParams("http://127.0.0.1:" + mServer.getAddress().getPort(), "demo");
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private void reply(String command, int[] ints, String text) {
		synchronized (mReplies) {
			mReplies.add(new Object[]{command, ints, text});
		}
	}

	private String sync() throws Exception {
		// Clearing the result first makes await wait for this run's callback instead of returning
		// an earlier test's value.
		mResult.set(null);
		AppSyncProcess.getInstance().syncData(null, new SyncDataCallback() {
			@Override
			public void onSuccess(boolean clearCache, boolean changedAppBar, int idgrSent, int mediaSent, DataChanged dataChanged) {
				mResult.set("OK " + dataChanged);
			}

			@Override
			public void onFailure() {
				mResult.set("KO");
			}
		});
		await(() -> mResult.get() != null);
		return mResult.get();
	}

	@Test
	public void loadAndUnloadCodes() throws Exception {
		// A load code of 11 fails the sync even with unload 20; the next reply's unload code 21
		// fails it even with load 10.
		reply("CMD_SYNCDATA", new int[]{0, 11, 20, 0}, null);
		assertEquals("KO", sync());
		reply("CMD_SYNCDATA", new int[]{0, 10, 21, 0}, null);
		assertEquals("KO", sync());
		// Neither failing reply carried text, so no questionnaire row may exist yet.
		assertEquals(0, count("questionnaires", "idq = 5"));

		// Only load 10 with unload 20, plus the definition text, gives success and writes the row.
		reply("CMD_SYNCDATA", new int[]{0, 10, 20, 0}, QUESTIONNAIRE);
		assertEquals("OK DEFINITION", sync());
		assertEquals(1, count("questionnaires", "idq = 5"));
	}

	@Test
	public void tabgenPageCodes() throws Exception {
		// The two CMD_TABGEN replies queued after this one are taken in turn: 31 on the first
		// page, then 30 on the last.
		reply("CMD_SYNCDATA", new int[]{0, 10, 20, 9}, QUESTIONNAIRE);
		reply("CMD_TABGEN", new int[]{0, 31}, tabgenPage("N"));
		reply("CMD_TABGEN", new int[]{0, 30}, tabgenPage("S"));
		assertEquals("OK BOTH", sync());
		assertEquals(2, count("tabgen", "tabname = 'ZONE'"));

		reply("CMD_SYNCDATA", new int[]{0, 10, 20, 9}, QUESTIONNAIRE);
		// A tabgen reply code that is neither 31 nor 30 ends the whole sync in "KO".
		reply("CMD_TABGEN", new int[]{0, 21}, null);
		assertEquals("KO", sync());
	}

	@Test
	public void registerCodes() throws Exception {
		// This command's reply is one int with no gzip block: 40 gives success, 41 failure.
		reply("CMD_CM_REGISTER", new int[]{40}, null);
		assertEquals("OK", register());
		reply("CMD_CM_REGISTER", new int[]{41}, null);
		assertEquals("KO", register());
	}

	private String register() throws Exception {
		mResult.set(null);
		AppSyncProcess.getInstance().cmRegister(new RegisterCmdCallback() {
			@Override
			public void onSuccess() {
				mResult.set("OK");
			}

			@Override
			public void onFailure() {
				mResult.set("KO");
			}
		});
		await(() -> mResult.get() != null);
		return mResult.get();
	}
}
