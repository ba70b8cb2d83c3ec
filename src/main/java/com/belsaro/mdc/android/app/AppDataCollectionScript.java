/*
 * Builds and drives the JavaScript layer of a data-collection app. A single shared instance turns
 * the scripts stored for the current questionnaire into one generated HTML page, loads it into a
 * JSEvaluator that exposes a set of native JSM modules, and then forwards app events to the
 * matching generated JS functions. initScript must run first: it records the activity and lib
 * list, creates the OptimizedScriptLoader that indexes scripts by key, downloads missing or
 * outdated included libs one after another, and only then writes and loads the page. Until the
 * loader exists, each event method answers its callback with 1 at once instead of calling JS. A
 * per-idgr text log is kept only while the questionnaire has JS debug on, and it can be read,
 * cleared or written to a file.
 */
package com.belsaro.mdc.android.app;

import android.net.Uri;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.callback.datacollection.AppDataCollectionScriptCallback;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.model.MdcBeacon;
import com.belsaro.mdc.android.model.MdcScript;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.core.JSEvaluatorCallback;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.js.JSMAnalytics;
import com.belsaro.mdc.android.script.js.JSMBeacon;
import com.belsaro.mdc.android.script.js.JSMCache;
import com.belsaro.mdc.android.script.js.JSMConduentPDA;
import com.belsaro.mdc.android.script.js.JSMConfig;
import com.belsaro.mdc.android.script.js.JSMDataCollection;
import com.belsaro.mdc.android.script.js.JSMDeviceSensors;
import com.belsaro.mdc.android.script.js.JSMExternalDb;
import com.belsaro.mdc.android.script.js.JSMHealthDevice;
import com.belsaro.mdc.android.script.js.JSMIndoorMap;
import com.belsaro.mdc.android.script.js.JSMIntent;
import com.belsaro.mdc.android.script.js.JSMIoT;
import com.belsaro.mdc.android.script.js.JSMKdc;
import com.belsaro.mdc.android.script.js.JSMLocation;
import com.belsaro.mdc.android.script.js.JSMLog;
import com.belsaro.mdc.android.script.js.JSMPayment;
import com.belsaro.mdc.android.script.js.JSMSecurity;
import com.belsaro.mdc.android.script.js.JSMSummaryPdf;
import com.belsaro.mdc.android.script.js.JSMSync;
import com.belsaro.mdc.android.script.js.JSMSystem;
import com.belsaro.mdc.android.script.js.JSMTabGen;
import com.belsaro.mdc.android.script.js.JSMUi;
import com.belsaro.mdc.android.script.js.JSMUiColor;
import com.belsaro.mdc.android.script.js.JSMUtil;
import com.belsaro.mdc.android.script.model.JSBarcodeOverlay;
import com.belsaro.mdc.android.script.model.JSBeacon;
import com.belsaro.mdc.android.script.model.JSConst;
import com.belsaro.mdc.android.script.model.JSForm;
import com.belsaro.mdc.android.script.model.JSFormValue;
import com.belsaro.mdc.android.script.model.JSFormValueExt;
import com.belsaro.mdc.android.script.model.JSFormValueExtra;
import com.belsaro.mdc.android.script.model.JSFormValueExtraMedia;
import com.belsaro.mdc.android.script.model.JSIndoorMapPOI;
import com.belsaro.mdc.android.script.model.JSIntentExtra;
import com.belsaro.mdc.android.script.model.JSIoTMessage;
import com.belsaro.mdc.android.script.model.JSTabGen;
import com.belsaro.mdc.android.script.model.JSTabGenAcq;
import com.belsaro.mdc.android.script.model.JSTabGenDef;
import com.belsaro.mdc.android.script.model.JSTabGenFirstSegment;
import com.belsaro.mdc.android.script.model.JSUserUpdate;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.store.dao.AExtDAOScripts;
import com.belsaro.mdc.android.util.callback.FinishCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Holds state for one questionnaire at a time. initScript overwrites the activity, lib list,
 * evaluator, modules and loader on every call, while the JS log map keeps its entries across
 * calls.
 */
public class AppDataCollectionScript {
	private static final String TAG = "APP_DATA_COLLECTION_SCRIPT";

	/**
	 * Created lazily by getInstance and never replaced, so every caller shares the fields below.
	 */
	private static AppDataCollectionScript instance = null;
	/**
	 * Set to false at the start of initScript and to true only when the handler message posted
	 * after the page load arrives; callers read it through isScriptInitialized.
	 */
	private boolean mIsScriptInitialized = false;
	/**
	 * Activity passed to initScript; it hosts the download progress dialog and is handed to
	 * JSUtils when a lib download fails.
	 */
	private FrmMdcApp mFrmMdcApp = null;
	/**
	 * Lib list given to initScript; getUserLibsContent reads it while the page is generated, so it
	 * must be set before getDataCollectionScriptFile runs.
	 */
	private IncludedLibFile[] mAppLibFiles = null;
	/**
	 * Created in initScript before the loader, so once the loader is non-null the event methods
	 * can rely on this field being set.
	 */
	private JSEvaluator mJsEvaluator = null;
	/**
	 * Listener told through onScriptLoaded once the page has loaded; onPageLoaded posts the ready
	 * message only when this is non-null.
	 */
	private AppDataCollectionScriptCallback mListener;

	// --------------------- OPTIMIZED SCRIPT LOADER HELPER -----------------------
	private OptimizedScriptLoader mOptimizedScriptLoader = null;

	// --------------------- JS MODULES -----------------------
	private JSMLog jsmLog = null;
	/**
	 * Kept in a field, unlike most modules, so getJSMSummaryPdf can hand the same instance to
	 * other code after initScript.
	 */
	private JSMSummaryPdf jsmSummaryPdf = null;

	// --------------------- JS LOG -----------------------
	private static final String LOG_FILE_NAME = "log.txt";
	/**
	 * Size in characters at which addJsLogMessage empties one idgr's buffer before appending the
	 * next entry.
	 */
	private static final int MAX_JS_LOG_LENGTH = 10000;
    /**
     * Public markers written as JS comment lines around the generated code inside the inline
     * script element; the end marker follows the last question function.
     */
    public static final String START_JS_CODE_LINE = "// ----- START ----- ";
    public static final String END_JS_CODE_LINE = "// ----- END ----- ";
	/**
	 * Debug log text keyed by the current idgr, so entries of different data collections stay
	 * apart. Entries are emptied per idgr but never removed, so the map only grows.
	 */
	private final HashMap<Integer, StringBuilder> mHsIdgrJsLog = new HashMap<>();

	// --------------------- BARCODE TYPES -----------------------
	public static final String ON_BARCODE_DATA_BARCODETYPE_CAMERA = "CAMERA";
	/**
	 * Barcode type names. barcodeData places whatever barcodeType it receives between single
	 * quotes, so values like these reach q_barcodedata_<idd> as JS strings.
	 */
	public static final String ON_BARCODE_DATA_BARCODETYPE_CAMERA_BULK = "CAMERA_BULK";
	public static final String ON_BARCODE_DATA_BARCODETYPE_CAMERA_CLOSE = "CAMERA_CLOSE";
	public static final String ON_BARCODE_DATA_BARCODETYPE_INTEGRATED_IP = "INTEGRATED_IP";
	public static final String ON_BARCODE_DATA_BARCODETYPE_INTEGRATED_KEYBOARD = "INTEGRATED_KEYBOARD";
	public static final String ON_BARCODE_DATA_BARCODETYPE_KDC = "KDC";

	// --------------------- RESOURCES -----------------------
	private static final String SCRIPT_FILE_NAME = "script.html";
	/**
	 * One-element list used as a counter that the anonymous download listener can change. Index 0
	 * holds how many downloads have finished in the current run, and it is reset to 0 before the
	 * first download starts.
	 */
	private final ArrayList<Integer> mResourceIdx = new ArrayList<>();

	// --------------------- tabulation -----------------------
    private static final String INDENT_SPACES = "    ";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private AppDataCollectionScript() {
	}

	/**
	 * Returns the shared instance, creating it on the first call; later calls return the same
	 * object with whatever state the last initScript left.
	 */
	public static AppDataCollectionScript getInstance() {
		if (instance == null) {
			instance = new AppDataCollectionScript();
		}
		return instance;
	}

	/**
	 * Turns a Java string into a single-quoted JS literal for callFunction parameters.
	 * String.valueOf maps a null value to the text null first, so quoteParameter never receives
	 * null; a null address, for example, is sent as a quoted string built from that text.
	 */
	private static String jsStringParameter(String value) {
		return "'" + JSUtils.quoteParameter(String.valueOf(value)) + "'";
	}

	// -----------------------------------------------------------
	// --------------------------- LOAD ----------------------------
	// -----------------------------------------------------------

	private File getMdcGlobalScriptFolder() {
		// Shared folder for libs listed in the global script, appsdata under the download folder.
		// A failed mkdirs is only logged, and the folder is returned either way.
		File script = new File(AppResources.getDownloadFolder() + "/appsdata");
		if (!script.exists()) {
			boolean b = script.mkdirs();
			Logger.d(TAG, script.getAbsolutePath() + " " + (b ? "created" : "not created"));
		}
		return script;
	}

	/**
	 * Folder for the current questionnaire, appsdata/<idq> under the download folder, for example
	 * appsdata/12 for idq 12. It needs a current questionnaire, and a folder that cannot be
	 * created only produces a warning.
	 */
	private File getScriptFolder() {
		// Get current questionnaire idq. Create specific folder for every questionnaire
		String idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq() + "";
		File folder = new File(AppResources.getDownloadFolder() + "/appsdata/" + idq);
		if (!folder.exists()) {
			if(!folder.mkdirs())
				Logger.w(TAG, "getScriptFolder unable to create folder: " +folder.getAbsolutePath());
		}
		return folder;
	}

	/**
	 * Reads the timestamp stored in a .ts file: the first line parsed as a long, with 0 as the
	 * default. A missing file or any read error also gives 0, which downloadLibIfNecessary treats
	 * as never downloaded.
	 */
	private long getTsFromDateFile(String filePathName) {
		long ts_return = 0;
		File fileDate = new File(filePathName);
		if (fileDate.exists()) {
			try {
				BufferedReader file = new BufferedReader(new FileReader(fileDate));
				ts_return = NumberUtils.convertStringToLong(file.readLine(), 0L);
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ts_return;
	}

	/**
	 * Writes the timestamp and a newline to the .ts file, replacing earlier content because append
	 * is false. Errors are printed and otherwise ignored, so a failed write can lead to the lib
	 * being downloaded again later.
	 */
	private void setTsToDateFile(String filePathName, long ts) {
		File fileDate = new File(filePathName);
		try {
			BufferedWriter myOutWriter = new BufferedWriter(new FileWriter(fileDate, false));
			myOutWriter.write(ts + "\n");
			myOutWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Download the included lib files that are missing or outdated. Every included file carries a timestamp; a missing ".ts" file or a newer
	 * timestamp forces the download.
	 * 
	 * @param libFiles
	 *            is an array of IncludeLibFile
	 * @param callback
	 *            is called with the download result
	 */
	private void downloadLibIfNecessary(IncludedLibFile[] libFiles, final FinishCallback callback) {
		try {
			// A null or empty lib array skips all checks and reports true straight away.
			if (libFiles != null && libFiles.length > 0) {
				// Collect files whose stored timestamp is missing or older
				final ArrayList<IncludedLibFile> downloadLibsFileList = new ArrayList<>();
				String relativePath = "";
				long ts = 0L;
				for (IncludedLibFile includedLibFile : libFiles) {
					// Each lib's timestamp sits in the questionnaire folder under the lib file
					// name plus .ts, e.g. appsdata/12/util.js.ts.
					relativePath = getScriptFolder().getAbsolutePath() + "/" + includedLibFile.getFilename() + ".ts";
					ts = getTsFromDateFile(relativePath);
					// Queues a lib when no stored timestamp exists or the lib's date_ts is newer.
					// A stored 500 with date_ts 600 queues it; a stored 600 with date_ts 600 skips
					// it.
					if (ts <= 0 || includedLibFile.getDate_ts() > ts) {
						downloadLibsFileList.add(includedLibFile);
					}
				}

				// CHECK IF TO DOWNLOAD SOMETHING
				final int libFilesToDownloadCount = downloadLibsFileList.size();
				// From here downloads run one at a time: the first is started below, and each
				// later one is started from the listener after the previous one succeeds.
				if (libFilesToDownloadCount > 0) {
					// The waiting dialog stays up across the whole chain and is dismissed only on
					// the last success or on the first failure.
					ProgressDialog.showWaitingDialogMessage(mFrmMdcApp, 200, mFrmMdcApp.getResources().getString(R.string.msgJSDownloadingResources));

					// INIT RESOURCE IDX
					mResourceIdx.clear();
					// Resets the shared counter for this run. The listener reads and bumps index
					// 0, so a stale value from an earlier run would skip or repeat queued files.
					mResourceIdx.add(0, 0);

					// CALLBACK
					AppResources.Callback listener = new AppResources.Callback() {
						@Override
						public void onFinish(boolean success, Uri uri, Object result) {
							// Counts the download that just ended. With two queued libs, the first
							// finish makes idx 1, which is below 2, so item 1 is fetched; the
							// second finish makes idx 2 and ends the chain with true.
							int idx = mResourceIdx.get(0);
							idx += 1;
							mResourceIdx.set(0, idx);

							if (success) {
								try {
									// The lib object was passed as the request tag, so it comes
									// back as result and names the .ts file to update.
									IncludedLibFile filedloaded = (IncludedLibFile) result;
									String destinationFolder = getScriptFolder().getAbsolutePath();
									String relativePath = destinationFolder + "/" + filedloaded.getFilename() + ".ts";
									// The timestamp is stored only after a successful download, so
									// a lib that failed keeps its old or missing stamp and is
									// queued again on the next initScript.
									setTsToDateFile(relativePath, filedloaded.getDate_ts());
								} catch (Exception e) {
									e.printStackTrace();
								}

								// DOWNLOAD NEXT FILE
								if (idx < libFilesToDownloadCount) {
									// Passes this same listener on, so the counter and the queue
									// are shared by the whole chain.
									IncludedLibFile includedLibFile = downloadLibsFileList.get(idx);
									AppResources.build().loadDefault(includedLibFile.getSource()).forceDownload(true).tag(includedLibFile)
											.listener(this).getResource();
								} else {
									ProgressDialog.dismissWaitingDialog();
									callback.onFinish(true);
								}
							} else {
								// A failed download ends the chain: later libs in the queue are
								// not attempted in this run, and the caller gets false.
								ProgressDialog.dismissWaitingDialog();
								callback.onFinish(false);
							}
						}
					};

					// DOWNLOAD FIRST FILE
					IncludedLibFile includedLibFile = downloadLibsFileList.get(0);
					// Starts the first queued download; the rest follow from the listener in queue
					// order.
					AppResources.build().loadDefault(includedLibFile.getSource()).forceDownload(true).tag(includedLibFile).listener(listener)
							.getResource();
				} else {
					// Everything is up to date, so the callback runs synchronously with true and
					// no dialog is shown.
					callback.onFinish(true);
				}
			} else {
				callback.onFinish(true);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Builds the include block for the questionnaire's own .js libs, using the lower-cased file
	 * name inside the questionnaire folder. Type 1 gives HTML script elements and type 2 gives JS
	 * comment lines; any other type yields only the final blank line. A lib whose file is not on
	 * disk still gets a line, marked as not downloaded.
	 */
	private String getUserLibsContent(int type) {
		ArrayList<String> fileIncluded = new ArrayList<>();
		String folder = getScriptFolder().getAbsolutePath();
		IncludedLibFile[] libsFile = mAppLibFiles;
		if (libsFile != null) {
			for (IncludedLibFile includedLibFile : libsFile) {
				String filename = includedLibFile.getFilename().toLowerCase();
				// Only names ending in .js after lower-casing are included, so UTIL.JS counts
				// while a .css or .json lib is skipped.
				if (filename.endsWith(".js")) {
					fileIncluded.add(folder + "/" + filename);
				}
			}
		}

		StringBuilder jsLibs = new StringBuilder();
		for (String filename : fileIncluded) {
			File f = new File(filename);
			if (type == 1) {
				// HTML
				filename = "\"file://" + filename + "\"";
				// The not-downloaded note is only an HTML comment, so a missing file still yields
				// a script element whose src is a file URL that does not exist.
				String fileExists = f.exists() ? "" : " <!-- file not downloaded -->";
				jsLibs.append("<script src=" + filename + "></script>  ").append(fileExists).append("\n");
			} else if (type == 2) {
				// JS
				filename = "file://" + filename;
				String fileExists = f.exists() ? "" : " // file not downloaded";
				// These lines are JS comments naming the file URL and load nothing; the loading
				// comes from the type 1 script elements in the head.
				jsLibs.append("// Include " + filename + ";  ").append(fileExists).append("\n");
			}
		}

		// The block ends with a blank line even when no lib is listed.
		jsLibs.append("\n");
		return jsLibs.toString();
	}

	/**
	 * Builds the include block for libs listed by the global script with key 0-300-0, reading its
	 * custom1 field as a JSON array of IncludedLibFile. It needs mOptimizedScriptLoader, so it can
	 * only run after initScript has created it. A missing global script, a blank custom1 or
	 * invalid JSON all give an empty string.
	 */
	private String getMdcGlobalLibsContent(int type) {
		StringBuilder jsLibs = new StringBuilder();
		MdcScript script = mOptimizedScriptLoader.getMdcGlobalScript();
		IncludedLibFile[] libsFile = null;
		if (script != null) {
			String json = StringUtils.trim(script.getCustom1());
			if (!json.isEmpty()) {
				try {
					Gson gson = new Gson();
					libsFile = gson.fromJson(json, IncludedLibFile[].class);
				} catch (Exception e) {
					// File not valid
					Logger.e(e);
				}
			}
		}

		if (libsFile != null) {
			ArrayList<String> fileIncluded = new ArrayList<>();
			String folder = getMdcGlobalScriptFolder().getAbsolutePath();
			for (IncludedLibFile includedLibFile : libsFile) {
				String filename = includedLibFile.getFilename().toLowerCase();
				if (filename.endsWith(".js")) {
					// Besides the .js suffix, a global lib needs its includeinapp flag, and its
					// path is taken from the shared global folder instead of the questionnaire
					// folder.
					if (includedLibFile.isIncludeinapp()) {
						fileIncluded.add(folder + "/" + filename);
					}
				}
			}

			for (String filename : fileIncluded) {
				File f = new File(filename);
				if (type == 1) {
					// HTML
					filename = "\"file://" + filename + "\"";
					// In HTML mode every global lib line carries a marker comment, one text when
					// the file exists and another when it does not.
					String fileExists = f.exists() ? "<!-- global file -->" : " <!-- global file not downloaded -->";
					jsLibs.append("<script src=" + filename + "></script>  ").append(fileExists).append("\n");
				} else if (type == 2) {
					// JS
					filename = "file://" + filename;
					String fileExists = f.exists() ? "" : " // global file not downloaded";
					jsLibs.append("// Include global " + filename + ";  ").append(fileExists).append("\n");
				}
			}
		}
		// Unlike the user block, no trailing blank line is added here; in JS mode the caller
		// appends a newline itself.
		return jsLibs.toString();
	}

	/**
	 * True only from the delayed ready message until the next initScript.
	 */
	public boolean isScriptInitialized() {
		return mIsScriptInitialized;
	}

	/**
	 * Path of the generated page, script.html in the current questionnaire folder; each rebuild
	 * overwrites the same path.
	 */
	public String getScriptFileName() {
		File script = new File(getScriptFolder(), SCRIPT_FILE_NAME);
		return script.getAbsolutePath();
	}

	/**
	 * Generates the whole page, saves it to getScriptFileName and returns that file. The JS body
	 * is built in this order: model type definitions, constants, the global app script,
	 * questionnaire-level hooks, then per-question hooks. Each non-blank stored script is wrapped
	 * in a function whose name the matching event method calls, while missing or blank scripts
	 * produce no function. Write errors propagate to the caller.
	 */
	public File getDataCollectionScriptFile() throws Exception {
		StringBuilder jsBody = new StringBuilder();

		// -------------------------- MODEL ---------------------------
        jsBody.append("/*\n *  -------------- OBJECT TYPE DEFINITION --------------  \n */\n\n");
        // The object type definitions are emitted before any generated hook code.
        jsBody.append(new JSForm().getScript());
		jsBody.append(new JSTabGenAcq().getScript());
		jsBody.append(new JSFormValue().getScript());
        jsBody.append(new JSFormValueExt().getScript());
		jsBody.append(new JSFormValueExtra().getScript());
		jsBody.append(new JSFormValueExtraMedia().getScript());
		jsBody.append(new JSTabGen().getScript());
		jsBody.append(new JSTabGenDef().getScript());
		jsBody.append(new JSTabGenFirstSegment().getScript());
		jsBody.append(new JSIoTMessage().getScript());
        jsBody.append(new JSBeacon().getScript());
        jsBody.append(new JSIntentExtra().getScript());
		jsBody.append(new JSBarcodeOverlay().getScript());
		jsBody.append(new JSUserUpdate().getScript());
		jsBody.append(new JSIndoorMapPOI().getScript());
        jsBody.append("\n\n/*\n *  -------- END - OBJECT TYPE DEFINITION - END --------  \n */\n\n");

        // -------------------------- CONSTANTS ---------------------------
        jsBody.append("/*\n *  --------------------- CONSTANTS --------------------  \n */\n\n");
        jsBody.append(new JSConst().getScript());
		// Log levels are read from JSMLog while the page is generated and baked in as JS
		// constants, so a change to those levels takes effect only after the page is rebuilt.
		jsBody.append("const LOCAL_DEBUG_LEVEL=" + JSMLog.getAppLocalLogLevel() + ";\n");
		jsBody.append("const REMOTE_DEBUG_LEVEL=" + JSMLog.getAppRemoteLogLevel() + ";\n");
		jsBody.append("\n/*\n *  ------------------ END - CONSTANTS  ---------------- \n */\n\n");

        // -------------------------- GLOBAL APP SCRIPT ---------------------------
        jsBody.append("/*\n *  ----------------- APP GLOBAL SCRIPT ----------------  \n */\n\n");
		// The questionnaire global script is appended at top level without a function wrapper, so
		// its statements run when the page loads and its declarations are visible to every hook
		// below; a missing script adds nothing.
		MdcScript mdcScript = mOptimizedScriptLoader.getQuestionnaireGlobalScript();
		jsBody.append((mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : ""));

		mdcScript = mOptimizedScriptLoader.getQuestionnaireEnterScript();
		String jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
		if (!jsScript.isEmpty()) {
			// The wrapper adds return 1 after the body, so a script that falls off its end returns
			// 1, the same value the event methods report when no script exists. A body may still
			// return its own value earlier.
			jsBody.append("\nfunction q_enter_app() {\n");
			jsBody.append(jsScript);
			jsBody.append("\n    return 1;\n}\n\n  ");
		}

		mdcScript = mOptimizedScriptLoader.getQuestionnaireExitScript();
		jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
		if (!jsScript.isEmpty()) {
			// toIdq is the parameter name the exit body sees; exitApp passes the target
			// questionnaire id as the only argument.
			jsBody.append("\nfunction q_exit_app(toIdq) {\n");
			jsBody.append(jsScript);
			jsBody.append("\n    return 1;\n}\n\n  ");
		}

		mdcScript = mOptimizedScriptLoader.getQuestionnaireBeaconsOnChangeScript();
		jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
		if (!jsScript.isEmpty()) {
			// jsonBeaconsList receives the JSON that beaconsOnChangeApp builds from JSBeacon
			// objects.
			jsBody.append("\nfunction q_beacons_onchange_app(jsonBeaconsList) {\n");
			jsBody.append(jsScript);
			jsBody.append("\n    return 1;\n}\n\n  ");
		}

		mdcScript = mOptimizedScriptLoader.getQuestionnaireOnForegroundScript();
		jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
		if (!jsScript.isEmpty()) {
			jsBody.append("\nfunction q_onforeground_app() {\n");
			jsBody.append(jsScript);
			jsBody.append("\n    return 1;\n}\n\n  ");
		}

		mdcScript = mOptimizedScriptLoader.getQuestionnaireOnBroadcastReceiverScript();
		jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
		if (!jsScript.isEmpty()) {
			// The four parameters follow the order onBroadcastReceiverApp passes them: the quoted
			// filter action, the extras JSON, idRef and the timeout flag.
			jsBody.append("\nfunction q_onbroadcastreceiver_app(filterAction, jsonListOfJSIntentExtra, idRef, reachedTimeout) {\n");
			jsBody.append(jsScript);
			jsBody.append("\n    return 1;\n}\n\n  ");
		}

		jsBody.append("\n\n/*\n *  ---------- END - APP GLOBAL SCRIPT - END  ---------- \n */\n\n");

		// -------------------------- SCRIPTS FOR EVERY QUESTION ---------------------------
		ArrayList<Question> questions = AppDataCollection.getInstance().getSortedListOfAllQuestions();
		// Hooks are generated for every question of the collection in sorted order, each name
		// suffixed by the question's idd, e.g. q_enter_42 for idd 42.
		for (Question question : questions) {
			int idd = question.getIdd();

			mdcScript = mOptimizedScriptLoader.getQuestionEnterScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				// currentIdd and fromBack arrive from enterQuestion as the idd and the text true
				// or false.
				jsBody.append("\nfunction q_enter_" + idd + "(currentIdd, fromBack) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionEnteredScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_entered_" + idd + "(currentIdd, fromBack) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionExitScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				// The exit hook names its second parameter back; exitQuestion passes its back flag
				// there.
				jsBody.append("\nfunction q_exit_" + idd + "(currentIdd, back) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			// A question can have many action scripts, one per idref, and each becomes
			// q_action_<idd>_<idRef>, e.g. q_action_42_7, matching what actionQuestion calls.
			// Their order in the page follows HashMap iteration.
			ArrayList<MdcScript> scripts = mOptimizedScriptLoader.getQuestionActionsScripts(idd);
			for (MdcScript s : scripts) {
				jsScript = StringUtils.trim(s.getScript());
				int idRef = s.getIdref();
				if (!jsScript.isEmpty()) {
					jsBody.append("\nfunction q_action_" + idd + "_" + idRef + "(currentIdd) {\n");
					jsBody.append(jsScript);
					jsBody.append("\n    return 1;\n}\n\n  ");
				}
			}

			mdcScript = mOptimizedScriptLoader.getQuestionSummaryPdfMappingScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_summarypdfmapping_" + idd + "(currentIdd) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionBarcodeDataScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_barcodedata_" + idd + "(currentIdd,barcodeType,data) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionNfcDataScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_nfcdata_" + idd + "(currentIdd,data) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionRecordClickScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_recordclick_" + idd + "(currentIdd,jsonJSTabGen,type,position,dialogButtonClick) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionRecordItemClickScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_recorditemclick_" + idd + "(currentIdd,jsonSelectedJSTabGen,jsonUnselectedJSTabGen) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionMessageCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_messagecallback_" + idd + "(currentIdd,idRef,buttonClick) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionLocationCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_locationcallback_" + idd + "(currentIdd,idRef,isTimeout,address,lat,lng) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionLookupAcqFieldValueChangedScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_lookupacqfrmchange_" + idd + "(currentIdd,jsonJSTabGen,jsonJSTabGenAcq,value,extraData) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionSingleFormCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_singleformcallback_" + idd + "(currentIdd,singleFormIdd,buttonClick) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionLookupManualSortCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_lookupmanualsortcallback_" + idd + "(currentIdd,jsonSortedJSTabGen) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionBtPrintCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_btprintcallback_" + idd + "(currentIdd,resultCode) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionFormScriptPanelCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_scriptpanelcallback_" + idd + "(currentIdd,href) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionFormPictureCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_picturecallback_" + idd + "(currentIdd,picturePath) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getFilePickerCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_filescallback_" + idd + "(currentIdd,filesPaths) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionFormEndSyncCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_endsynccallback_" + idd + "(currentIdd,done) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionFormTimerCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_timercallback_" + idd + "(currentIdd) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionFormFetchAndStoreCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_fetchandstorecallback_" + idd + "(currentIdd, operationId, result) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionFormCameraClosedkScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_cameraclosed_" + idd + "(currentIdd) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionPaymentCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_paymentcallback_" + idd + "(currentIdd, transactionId, paymentGateway, resultCode, jsonResult) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionHealthDeviceCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
			    jsBody.append("\nfunction q_healthdevicecallback_" + idd + "(currentIdd, deviceModel, eventType, data) {\n");
			    jsBody.append(jsScript);
			    jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionDeviceSensorsCallbackScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
			    jsBody.append("\nfunction q_devicesensorscallback_" + idd + "(currentIdd, sensorType, eventType, data) {\n");
			    jsBody.append(jsScript);
			    jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionHtmlShouldOverrideUrlScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_htmlshouldoverrideurl_" + idd + "(currentIdd,url) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionIndoorMapPOIClickScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
			    jsBody.append("\nfunction q_indoormap_onevent_" + idd + "(currentIdd, eventType, poi) {\n");
			    jsBody.append(jsScript);
			    jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionConduentPDADataScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_conduentpda_onevent_" + idd + "(currentIdd, eventType, data) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}

			mdcScript = mOptimizedScriptLoader.getQuestionOpenSchemeDataScript(idd);
			jsScript = mdcScript != null ? StringUtils.trim(mdcScript.getScript()) : "";
			if (!jsScript.isEmpty()) {
				jsBody.append("\nfunction q_openscheme_onevent_" + idd + "(currentIdd, scheme, path, params) {\n");
				jsBody.append(jsScript);
				jsBody.append("\n    return 1;\n}\n\n  ");
			}
		}

		// -------------------------- PAGE TITLE ---------------------------
		AExtQuestionnaire curQuest = AppDataCollection.getInstance().getCurrentQuestionnaire();
		// The title carries the idq and description, e.g. IDQ: 12 - Survey; it stays empty when
		// there is no current questionnaire.
		String title = "";
		if (curQuest != null) {
			title = "IDQ: " + curQuest.getIdq() + " - " + curQuest.getDesc();
		}

		// ---------------------------- BUILD STRING ---------------------------
		StringBuilder htmlString = new StringBuilder();
		// Head order: global lib script elements, questionnaire lib elements, the title, then one
		// inline script holding the generated code. The body is left empty.
		htmlString.append("<!DOCTYPE html> \n<html> \n<head> \n");
		// Global libs come before user libs, so user libs load after them and can use what the
		// global libs define.
		htmlString.append(getMdcGlobalLibsContent(1));
		htmlString.append(getUserLibsContent(1));
		htmlString.append("<title>" + title + "</title> \n");
		htmlString.append("<script type=\"text/javascript\">\n\n");
        htmlString.append(START_JS_CODE_LINE).append("\n");

        // The type 2 calls add only comment lines naming the included files inside the marked
        // block.
        htmlString.append(getMdcGlobalLibsContent(2));
		htmlString.append("\n");
		htmlString.append(getUserLibsContent(2));
		htmlString.append("\n");
		htmlString.append(jsBody);
		htmlString.append("\n");
        htmlString.append(END_JS_CODE_LINE).append("\n");
        htmlString.append("</script> \n");
		htmlString.append("</head> \n");
		htmlString.append("<body>\n</body>\n</html>");

		// Save html file
		File scriptFile = new File(getScriptFileName());
		// Written with the platform default charset, replacing any earlier page at that path.
		FileUtils.write(scriptFile, htmlString.toString(), Charset.defaultCharset());

		return scriptFile;
	}

	/**
	 * Sets up the JS runtime for the current questionnaire. It stores its arguments, creates the
	 * evaluator and the modules bound to it, and builds the script loader for the current idq. It
	 * then downloads libs and loads the generated page once the downloads end. The listener hears
	 * onScriptLoaded after the page loads; exceptions during setup are only logged.
	 */
	public void initScript(FrmMdcApp activity, IncludedLibFile[] appLibFiles, final AppDataCollectionScriptCallback listener, JSMEventListener jsmEventListener) {
		// Cleared first, so isScriptInitialized reports false throughout the reinitialisation,
		// including while libs download.
		mIsScriptInitialized = false;
		this.mFrmMdcApp = activity;
		this.mAppLibFiles = appLibFiles;
		this.mListener = listener;

		try {
			// INIT FLAG
			MHandler initializedHandler = new MHandler() {
				@Override
				public void handleMessage(Message msg) {
					mIsScriptInitialized = true;
					mListener.onScriptLoaded();
				}
			};

			// INIT MEVALUATOR
			mJsEvaluator = new JSEvaluator(activity, "APP", new JSEvaluatorCallback() {
				@Override
				public void onPageLoaded() {
					if (mListener != null) {
						// The ready flag is set 100 ms after the page reports loaded, through the
						// handler rather than inside this callback. Without a listener nothing is
						// posted and the flag stays false.
						initializedHandler.sendEmptyMessageDelayed(0, 100);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(String url) {
					return false;
				}
			});

			// INIT MODULES and ADD JS INTERFACE
			jsmLog = new JSMLog(mJsEvaluator, activity, jsmEventListener);
			jsmSummaryPdf = new JSMSummaryPdf(mJsEvaluator, activity, jsmEventListener);

			JSMDataCollection jsmDataCollection = new JSMDataCollection(mJsEvaluator, activity, jsmEventListener);
			JSMUi jsmUi = new JSMUi(mJsEvaluator, activity, jsmEventListener);
			JSMUiColor jsmUiColor = new JSMUiColor(mJsEvaluator, activity, jsmEventListener);
			JSMTabGen jsmTabGen = new JSMTabGen(mJsEvaluator, activity, jsmEventListener);
			JSMCache jsmCache = new JSMCache(mJsEvaluator, activity, jsmEventListener);
			JSMSystem jsmSystem = new JSMSystem(mJsEvaluator, activity, jsmEventListener);
			JSMUtil jsmUtil = new JSMUtil(mJsEvaluator, activity, jsmEventListener);
			JSMLocation jsmLocation = new JSMLocation(mJsEvaluator, activity, jsmEventListener);
			JSMConfig jsmConfig = new JSMConfig(mJsEvaluator, activity, jsmEventListener);
			JSMBeacon jsmBeacon = new JSMBeacon(mJsEvaluator, activity, jsmEventListener);
			JSMExternalDb jsmExternalDb = new JSMExternalDb(mJsEvaluator, activity, jsmEventListener);
			JSMSecurity jsmSecurity = new JSMSecurity(mJsEvaluator, activity, jsmEventListener);
			JSMIntent jsmIntent = new JSMIntent(mJsEvaluator, activity, jsmEventListener);
			JSMAnalytics jsmAnalytics = new JSMAnalytics(mJsEvaluator, activity, jsmEventListener);
			JSMPayment jsmPayment = new JSMPayment(mJsEvaluator, activity, jsmEventListener);
			JSMKdc jsmKdc = new JSMKdc(mJsEvaluator, activity, jsmEventListener);
			JSMIoT jsmIoT = new JSMIoT(mJsEvaluator, activity, jsmEventListener);
			JSMHealthDevice jsmDevice = new JSMHealthDevice(mJsEvaluator, activity, jsmEventListener);
			JSMDeviceSensors jsmDeviceSensors = new JSMDeviceSensors(mJsEvaluator, activity, jsmEventListener);
			JSMSync jsmSync = new JSMSync(mJsEvaluator, activity, jsmEventListener);
			JSMIndoorMap jsmIndoorMap = new JSMIndoorMap(mJsEvaluator, activity, jsmEventListener);
			JSMConduentPDA jsmConduentPDA = new JSMConduentPDA(mJsEvaluator, activity, jsmEventListener);

			// Each module is registered under the name its class's getName returns. Registration
			// happens before the page is loaded further down.
			mJsEvaluator.addJavascriptInterface(jsmDataCollection, JSMDataCollection.getName()); // Init DataCollection
			mJsEvaluator.addJavascriptInterface(jsmLog, JSMLog.getName()); // Init Log
			mJsEvaluator.addJavascriptInterface(jsmUi, JSMUi.getName()); // Init GUI
			mJsEvaluator.addJavascriptInterface(jsmUiColor, JSMUiColor.getName()); // Init UiColor
			mJsEvaluator.addJavascriptInterface(jsmTabGen, JSMTabGen.getName()); // Init JSMTabGen
			mJsEvaluator.addJavascriptInterface(jsmCache, JSMCache.getName()); // Init Cache
			mJsEvaluator.addJavascriptInterface(jsmSummaryPdf, JSMSummaryPdf.getName()); // Init JSMSummaryPdf
			mJsEvaluator.addJavascriptInterface(jsmSystem, JSMSystem.getName()); // Init System
			mJsEvaluator.addJavascriptInterface(jsmIoT, JSMIoT.getName()); // Init IoT
            mJsEvaluator.addJavascriptInterface(jsmUtil, JSMUtil.getName()); // Init Util
			mJsEvaluator.addJavascriptInterface(jsmLocation, JSMLocation.getName()); // Init Jsm Location
			mJsEvaluator.addJavascriptInterface(jsmConfig, JSMConfig.getName()); // Init Jsm Config
			mJsEvaluator.addJavascriptInterface(jsmBeacon, JSMBeacon.getName()); // Init BeaconConfig
			mJsEvaluator.addJavascriptInterface(jsmExternalDb, JSMExternalDb.getName()); // Init ExternalDb
			mJsEvaluator.addJavascriptInterface(jsmSecurity, JSMSecurity.getName()); // Init Security
			mJsEvaluator.addJavascriptInterface(jsmIntent, JSMIntent.getName()); // Init Intent
			mJsEvaluator.addJavascriptInterface(jsmAnalytics, JSMAnalytics.getName()); // Init Analytics
			mJsEvaluator.addJavascriptInterface(jsmPayment, JSMPayment.getName()); // Init Payment
			mJsEvaluator.addJavascriptInterface(jsmKdc, JSMKdc.getName()); // Init Kdc
			mJsEvaluator.addJavascriptInterface(jsmDevice, JSMHealthDevice.getName()); // Init Device
			mJsEvaluator.addJavascriptInterface(jsmDeviceSensors, JSMDeviceSensors.getName()); // Init Device Sensors
			mJsEvaluator.addJavascriptInterface(jsmSync, JSMSync.getName()); // Init Sync
			mJsEvaluator.addJavascriptInterface(jsmIndoorMap, JSMIndoorMap.getName()); // Init IndoorMap
			mJsEvaluator.addJavascriptInterface(jsmConduentPDA, JSMConduentPDA.getName()); // Init ConduentPDA

			// CREATE OPTIMIZED SCRIPT LOADER
			int idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq();
			mOptimizedScriptLoader = new OptimizedScriptLoader(idq);

			// DOWNLOAD REMOTE LIBS IF NECESSARY
			this.downloadLibIfNecessary(appLibFiles, new FinishCallback() {
				@Override
				public void onFinish(boolean result) {
					try {
						// The page is regenerated on every initScript, so script changes in the
						// database show up at the next initialisation.
						File file = getDataCollectionScriptFile();
						mJsEvaluator.loadFile(file);
					} catch (Exception e) {
						Logger.e(e);
					}

					// CATCH GLOBAL ERROR
					if (!result) {
						JSUtils.catchJsDownloadResourcesError(mFrmMdcApp);
					}
				}
			});
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * The loader of the last initScript, or null before the first one.
	 */
	public OptimizedScriptLoader getScriptLoader() {
		return this.mOptimizedScriptLoader;
	}

	public JSMSummaryPdf getJSMSummaryPdf() {
		return jsmSummaryPdf;
	}

	/**
	 * Calls q_enter_app when a questionnaire enter script exists. This and the following event
	 * methods share one pattern. With no loader yet, or no stored script for the event, the
	 * callback gets 1 and false at once without touching JS. Otherwise the evaluator calls the
	 * generated function with the given parameter texts, and the callback receives its answer. The
	 * stored-script check prevents calls to functions that were never generated.
	 */
	public void enterApp(JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionnaireEnterScript() != null) {
			mJsEvaluator.callFunction("q_enter_app", callback);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: enterApp");
	}

	/**
	 * The target idq is sent as number text, so q_exit_app sees toIdq as a number.
	 */
	public void exitApp(int toIdq, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionnaireExitScript() != null) {
			String[] params = { String.valueOf(toIdq) };
			mJsEvaluator.callFunction("q_exit_app", callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: exitApp");
	}

	/**
	 * Each MdcBeacon is wrapped in a JSBeacon, and the list is sent as one escaped JSON argument;
	 * an empty list gives the JSON of an empty array.
	 */
	public void beaconsOnChangeApp(ArrayList<MdcBeacon> beacons, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionnaireBeaconsOnChangeScript() != null) {
			ArrayList<JSBeacon> jsBeacons = new ArrayList<>();
			for (MdcBeacon b : beacons) {
				jsBeacons.add(new JSBeacon(b));
			}

			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(jsBeacons);
			json = JSUtils.escapeJsonParameter(json);
			String[] params = { json };
			mJsEvaluator.callFunction("q_beacons_onchange_app", callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: beaconsOnChangeApp");
	}

	public void remoteMessageCallback(String deviceID, Map<String, String> messageDataMap, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		Logger.d(TAG, "Called: remoteMessageCallback_app");
	}

	public void remoteMessageCallback(int idd, String deviceID, Map<String, String> messageDataMap, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		Logger.d(TAG, "Called: remoteMessageCallback_" + idd);
	}

	/**
	 * Calls q_onforeground_app without arguments.
	 */
	public void onForegroundApp(JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionnaireOnForegroundScript() != null) {
			mJsEvaluator.callFunction("q_onforeground_app", callback);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: onForegroundApp");
	}

	/**
	 * filterAction is quoted as a JS string, the extras go as escaped JSON, and idRef and
	 * reachedTimeout go as plain number and boolean text.
	 */
	public void onBroadcastReceiverApp(String filterAction, ArrayList<JSIntentExtra> jsIntentExtras, int idRef, boolean reachedTimeout, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionnaireOnBroadcastReceiverScript() != null) {
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(jsIntentExtras);
			json = JSUtils.escapeJsonParameter(json);
			String[] params = { jsStringParameter(filterAction), json, String.valueOf(idRef), String.valueOf(reachedTimeout) };
			mJsEvaluator.callFunction("q_onbroadcastreceiver_app", callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: onBroadcastReceiverApp");
	}

	/**
	 * For idd 42 reached by going back, this calls q_enter_42 with the texts 42 and true.
	 */
	public void enterQuestion(int idd, boolean fromBack, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionEnterScript(idd) != null) {
			String functionName = "q_enter_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(fromBack) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: enterQuestion");
	}

	/**
	 * Same argument shape as enterQuestion, but it checks a different stored script type and calls
	 * q_entered_<idd>.
	 */
	public void enteredQuestion(int idd, boolean fromBack, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionEnteredScript(idd) != null) {
			String functionName = "q_entered_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(fromBack) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: enteredQuestion");
	}

	/**
	 * The back flag travels as true or false text in the second slot.
	 */
	public void exitQuestion(int idd, boolean back, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionExitScript(idd) != null) {
			String functionName = "q_exit_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(back) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: exitQuestion");
	}

	/**
	 * Looks up the single action script by idd and idRef, e.g. key 42-101-7 for idd 42 and idRef
	 * 7, and calls q_action_42_7 with only the idd.
	 */
	public void actionQuestion(int idd, int idRef, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionActionScript(idd, idRef) != null) {
			String functionName = "q_action_" + idd + "_" + idRef;
			String[] params = { String.valueOf(idd) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: actionQuestion");
	}

	/**
	 * Calls q_summarypdfmapping_<idd> with the idd as the only argument.
	 */
	public void summaryPdfMappingQuestion(int idd, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionSummaryPdfMappingScript(idd) != null) {
			String functionName = "q_summarypdfmapping_" + idd;
			String[] params = { String.valueOf(idd) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: summaryPdfMappingQuestion");
	}

	/**
	 * barcodeType is wrapped in single quotes as given, while the scanned data passes through
	 * quoteParameter before being quoted.
	 */
	public void barcodeData(int idd, String barcodeType, String barcodeData, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionBarcodeDataScript(idd) != null) {
			String functionName = "q_barcodedata_" + idd;
			String[] params = { String.valueOf(idd), "'" + barcodeType + "'", "'" + JSUtils.quoteParameter(barcodeData) + "'" };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: barcodeData");
	}

	/**
	 * The NFC payload passes through quoteParameter and is sent as a single-quoted string after
	 * the idd.
	 */
	public void nfcData(int idd, String nfcData, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionNfcDataScript(idd) != null) {
			String functionName = "q_nfcdata_" + idd;
			String[] params = { String.valueOf(idd), "'" + JSUtils.quoteParameter(nfcData) + "'" };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: nfcData");
	}

	/**
	 * The record is converted to a JSTabGen with the flag true and sent as escaped JSON.
	 * requestCode, resultCode and which fill the type, position and dialogButtonClick slots of the
	 * generated function, in that order.
	 */
	public void recordClick(int idd, TabGen tg, int requestCode, int resultCode, int which, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionRecordClickScript(idd) != null) {
			String functionName = "q_recordclick_" + idd;
			JSTabGen jsTabGen = new JSTabGen(tg, true);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(jsTabGen);
			json = JSUtils.escapeJsonParameter(json);
			String[] params = { String.valueOf(idd), json, String.valueOf(requestCode), String.valueOf(resultCode), String.valueOf(which) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: recordClick");
	}

	/**
	 * Each record is serialized separately. If building or serializing one fails, an escaped empty
	 * string goes in its place, so one failing record does not stop the call.
	 */
	public void recordItemClick(int idd, TabGen tgSelected, TabGen tgUnselected, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionRecordItemClickScript(idd) != null) {
			String functionName = "q_recorditemclick_" + idd;
			Gson gson = new GsonBuilder().create();
			String jsonTgSelected = "";
			try {
                jsonTgSelected = gson.toJson(new JSTabGen(tgSelected, true));
            } catch (Exception ignored) {}
			String jsonTgUnselected = "";
			try {
                jsonTgUnselected = gson.toJson(new JSTabGen(tgUnselected, true));
            } catch (Exception ignored) {}
            jsonTgSelected = JSUtils.escapeJsonParameter(jsonTgSelected);
            jsonTgUnselected = JSUtils.escapeJsonParameter(jsonTgUnselected);
			String[] params = { String.valueOf(idd), jsonTgSelected, jsonTgUnselected };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: recordItemClick");
	}

	/**
	 * Sends the idd, the message idRef and the button code as plain number text.
	 */
	public void messageCallback(int idd, int idRef, int whichButton, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionMessageCallbackScript(idd) != null) {
			String functionName = "q_messagecallback_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(idRef), String.valueOf(whichButton) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: messageCallback");
	}

	/**
	 * Coordinates are sent in Java's double-to-text form, e.g. 45.5 stays 45.5. The address goes
	 * as a quoted string, and jsStringParameter turns a null address into the quoted text null.
	 */
	public void locationCallback(int idd, int idRef, boolean isTimeout, String address, double latitude, double longitude, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionLocationCallbackScript(idd) != null) {
			String functionName = "q_locationcallback_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(idRef), String.valueOf(isTimeout), jsStringParameter(address), String.valueOf(latitude),
					String.valueOf(longitude) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: locationCallback");
	}

	/**
	 * The selected acquisition row is optional; without it, the third argument is an escaped empty
	 * string. value is quoted as a JS string, whereas extraData passes through escapeJsonParameter
	 * with no quotes added here.
	 */
	public void lookupAcqFieldValueChanged(int idd, TabGen tabGen, TabGenAcq tabGenAcqSelected, String value, String extraData, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionLookupAcqFieldValueChangedScript(idd) != null) {
			String functionName = "q_lookupacqfrmchange_" + idd;
			JSTabGen jsTabGen = new JSTabGen(tabGen, true);
			JSTabGenAcq jsTabGenAcqSelected = null;
			if (tabGenAcqSelected != null) {
				jsTabGenAcqSelected = new JSTabGenAcq(tabGenAcqSelected);
			}
			Gson gson = new GsonBuilder().create();
			String tabGenJson = gson.toJson(jsTabGen);
			String jsTabGenAcqJson = jsTabGenAcqSelected != null ? gson.toJson(jsTabGenAcqSelected) : "";
            tabGenJson = JSUtils.escapeJsonParameter(tabGenJson);
            jsTabGenAcqJson = JSUtils.escapeJsonParameter(jsTabGenAcqJson);
			extraData = JSUtils.escapeJsonParameter(extraData);
			String[] params = { String.valueOf(idd), tabGenJson, jsTabGenAcqJson, jsStringParameter(value), extraData };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: lookupAcqFieldValueChanged");
	}

	public void singleFormCallback(int idd, int singleFormIdd, int resultCode, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionSingleFormCallbackScript(idd) != null) {
			String functionName = "q_singleformcallback_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(singleFormIdd), String.valueOf(resultCode) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: singleFormCallback");
	}

	/**
	 * The whole reordered list goes as one escaped JSON array of JSTabGen objects, in the list's
	 * order.
	 */
	public void lookupManualSortCallback(int idd, ArrayList<TabGen> listTabGen, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionLookupManualSortCallbackScript(idd) != null) {
			String functionName = "q_lookupmanualsortcallback_" + idd;
			ArrayList<JSTabGen> jsTabGens = new ArrayList<>();
			for (TabGen tg : listTabGen) {
				jsTabGens.add(new JSTabGen(tg, true));
			}
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(jsTabGens);
            json = JSUtils.escapeJsonParameter(json);
			String[] params = { String.valueOf(idd), json };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: lookupManualSortCallback");
	}

	/**
	 * Forwards the print result code as number text.
	 */
	public void btPrintCallback(int idd, int resultCode, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionBtPrintCallbackScript(idd) != null) {
			String functionName = "q_btprintcallback_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(resultCode) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: btPrintCallback");
	}

	/**
	 * href is quoted, so the link text reaches q_scriptpanelcallback_<idd> as a JS string.
	 */
	public void scriptPanelCallback(int idd, String href, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionFormScriptPanelCallbackScript(idd) != null) {
			String functionName = "q_scriptpanelcallback_" + idd;
			String[] params = { String.valueOf(idd), jsStringParameter(href) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: scriptPanelCallback");
	}

    /**
     * The URL is sent as a quoted string; the caller learns the function's answer only through the
     * callback.
     */
    public void htmlPanelShouldOverrideUrlLoading(int idd, String url, JSReturnCallBack callback) {
        if (mOptimizedScriptLoader == null) {
            callback.onReturn(1, false);
            return;
        }

        if (mOptimizedScriptLoader.getQuestionHtmlShouldOverrideUrlScript(idd) != null) {
            String functionName = "q_htmlshouldoverrideurl_" + idd;
            String[] params = { String.valueOf(idd), jsStringParameter(url) };
            mJsEvaluator.callFunction(functionName, callback, params);
        } else {
            // Javascript function not found! Return default value.
            callback.onReturn(1, false);
        }
        Logger.d("JS PanelQuestionHtml Call: selfFireShouldOverrideUrlLoading");
    }

	/**
	 * The picture path is sent as a quoted string after the idd.
	 */
	public void pictureCallback(int idd, String picturePath, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionFormPictureCallbackScript(idd) != null) {
			String functionName = "q_picturecallback_" + idd;
			String[] params = { String.valueOf(idd), jsStringParameter(picturePath) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: pictureCallback");
	}

	/**
	 * The path list is serialized with Gson into a JSON array and escaped, so two paths give a
	 * two-element array of strings.
	 */
	public void filePickerCallback(int idd, List<String> filesPaths, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getFilePickerCallbackScript(idd) != null) {
			String functionName = "q_filescallback_" + idd;
			Gson gson = new Gson();
			String jsonFilesPaths = JSUtils.escapeJsonParameter(gson.toJson(filesPaths));
			String[] params = { String.valueOf(idd), jsonFilesPaths };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: filePickerCallback");
	}

	/**
	 * done and resultCode are sent as boolean and number text; resultCode is a third argument
	 * beyond the two parameters the generated function names.
	 */
	public void endSyncCallback(int idd, boolean done, int resultCode, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionFormEndSyncCallbackScript(idd) != null) {
			String functionName = "q_endsynccallback_" + idd;
			String[] params = { String.valueOf(idd), String.valueOf(done), String.valueOf(resultCode) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			if (callback != null)
				callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: endSyncCallback");
	}

	/**
	 * Calls q_timercallback_<idd> with the idd only.
	 */
	public void timerCallback(int idd, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionFormTimerCallbackScript(idd) != null) {
			String functionName = "q_timercallback_" + idd;
			String[] params = { String.valueOf(idd) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: timerCallback");
	}

	/**
	 * The operation id is quoted as a string, and the integer result is sent as number text.
	 */
	public void fetchAndStoreCallback(int idd, String operationId, int result, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionFormFetchAndStoreCallbackScript(idd) != null) {
			String functionName = "q_fetchandstorecallback_" + idd;
			String[] params = { String.valueOf(idd), jsStringParameter(operationId), String.valueOf(result) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: fetchAndStoreCallback");
	}

	/**
	 * Calls q_cameraclosed_<idd> with the idd only, after finding its script under stored type 29.
	 */
	public void cameraClosed(int idd, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionFormCameraClosedkScript(idd) != null) {
			String functionName = "q_cameraclosed_" + idd;
			String[] params = { String.valueOf(idd) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: cameraClosed");
	}

	/**
	 * The gateway result text passes through escapeJsonParameter unquoted, while transactionId and
	 * paymentGateway go as quoted strings.
	 */
	public void paymentCallback(int idd, String transactionId, String paymentGateway, int resultCode, String result, JSReturnCallBack callback) {
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionPaymentCallbackScript(idd) != null) {
			String functionName = "q_paymentcallback_" + idd;
			String[] params = { String.valueOf(idd), jsStringParameter(transactionId), jsStringParameter(paymentGateway), String.valueOf(resultCode), JSUtils.escapeJsonParameter(result) };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Call: paymentCallback");
	}
    /**
     * Model and event type go as quoted strings; the device data passes through
     * escapeJsonParameter with no quotes added.
     */
    public void healthDeviceCallback(int idd, String deviceModel, String eventType, String data, JSReturnCallBack callback) {
        if (mOptimizedScriptLoader == null) {
            callback.onReturn(1, false);
            return;
        }

        if (mOptimizedScriptLoader.getQuestionHealthDeviceCallbackScript(idd) != null) {
            String functionName = "q_healthdevicecallback_" + idd;
            String[] params = { String.valueOf(idd), jsStringParameter(deviceModel), jsStringParameter(eventType), JSUtils.escapeJsonParameter(data) };
            mJsEvaluator.callFunction(functionName, callback, params);
        } else {
            // Javascript function not found! Return default value.
            callback.onReturn(1, false);
        }
        Logger.d(TAG, "Call: healthDeviceCallback");
    }

    /**
     * Same argument layout as healthDeviceCallback, but it checks the device sensors script and
     * calls q_devicesensorscallback_<idd>.
     */
    public void deviceSensorsCallback(int idd, String sensorType, String eventType, String data, JSReturnCallBack callback) {
        if (mOptimizedScriptLoader == null) {
            callback.onReturn(1, false);
            return;
        }

        if (mOptimizedScriptLoader.getQuestionDeviceSensorsCallbackScript(idd) != null) {
            String functionName = "q_devicesensorscallback_" + idd;
            String[] params = { String.valueOf(idd), jsStringParameter(sensorType), jsStringParameter(eventType), JSUtils.escapeJsonParameter(data) };
            mJsEvaluator.callFunction(functionName, callback, params);
        } else {
            // Javascript function not found! Return default value.
            callback.onReturn(1, false);
        }
        Logger.d(TAG, "Call: deviceSensorsCallback");
    }

	/**
	 * *************************************************************************************************************************** these members allows
	 * to handle the LOGGER of function call during the completion of a IDGR
	 * ***************************************************************************************************************************
	 */
	public void addJsLogMessage(String theLog) {
		// Appends only when the current questionnaire has JS debug on. Any exception while reading
		// that flag, for example with no current questionnaire, counts as off.
		boolean isJsDebug = false;
		try {
			isJsDebug = AppDataCollection.getInstance().getCurrentQuestionnaire().getQuestionnaireExt().isJsDebug();
		} catch (Exception e) {
		}

		if (isJsDebug) {

			// Get idgr
			int idgr = AppDataCollection.getInstance().getCurrentIdgr();

			// Get actual log by idgr
			StringBuilder jsSb = mHsIdgrJsLog.get(idgr);
			// A buffer is created for an idgr seen for the first time and stored by the put below.
			if (jsSb == null)
				jsSb = new StringBuilder();

			// If "log string" is too long, clean it
			if (jsSb.length() >= MAX_JS_LOG_LENGTH) {
				// Once a buffer reaches 10000 characters, it is emptied and a timed notice line is
				// written before the new entry. Text can still pass the limit by one entry: a
				// buffer at 9990 characters that takes a 50-character entry reaches 10040, and the
				// next call empties it first.
				jsSb.setLength(0);
				jsSb.append("\n").append(AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE_TIME)).append("   ").append("Logger emptied because was to long.")
						.append("\n");
			}

			// Append line to log
			jsSb.append("\n").append(AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE_TIME)).append("   ").append(theLog).append("\n");

			// Update HasMap
			mHsIdgrJsLog.put(idgr, jsSb);
		}
	}

	/**
	 * Returns the log text of the current idgr, or an empty string; the lookup also stores an
	 * empty buffer for an idgr that had none.
	 */
	public String getJslLogMessage() {
		int idgr = AppDataCollection.getInstance().getCurrentIdgr();
		StringBuilder sb = mHsIdgrJsLog.get(idgr);
		if (sb == null)
			sb = new StringBuilder();
		mHsIdgrJsLog.put(idgr, sb);

		return sb.toString();
	}

	/**
	 * Clear the json log message.
	 */
	public void clearJsLogMessage() {
		// Empties the current idgr's buffer in place, storing an empty one if needed; exceptions
		// such as a failed idgr lookup are ignored.
		try {
			int idgr = AppDataCollection.getInstance().getCurrentIdgr();
			StringBuilder sb = mHsIdgrJsLog.get(idgr);
			if (sb == null)
				sb = new StringBuilder();
			mHsIdgrJsLog.put(idgr, sb);
			sb.setLength(0);
		} catch (Exception e)
        {
        }
	}

	/**
	 * Clear the local cache of the current data collection. This method is called whenever a data collection is stored.
	 */
	private void clearLocalCache() {
		// Clears the JSMCache entries of the current idgr; a failure is ignored, so storing the
		// collection still goes on.
		try {
			JSMCache.clearLocalCache(AppDataCollection.getInstance().getCurrentIdgr());
		} catch (Exception e) {
		}
	}

	/**
	 * log.txt inside the current questionnaire folder.
	 */
	private String getDataCollectionLogFileName() {
		File scriptFile = getScriptFolder();
		File logFile = new File(scriptFile, LOG_FILE_NAME);
		return logFile.getAbsolutePath();
	}

	/**
	 * Starting a collection only resets the debug log of the current idgr.
	 */
	public void startNewDataCollection() {
		clearJsLogMessage();
	}

	/**
	 * Storing a collection only clears its local JSMCache entries.
	 */
	public void storeDataCollection() {
		clearLocalCache();
	}

	/**
	 * Write log message in a file and return the reference.
	 * 
	 * @return the file with the content of the details of the data collection log file
	 */
	public File getDataCollectionLogFile() throws Exception {
		// Writes the current idgr's log text, possibly empty, to log.txt in the questionnaire
		// folder, replacing the old file. Write errors propagate to the caller.
		int idgr = AppDataCollection.getInstance().getCurrentIdgr();
		StringBuilder sb = mHsIdgrJsLog.get(idgr);
		if (sb == null)
			sb = new StringBuilder();
		File logFile = new File(getDataCollectionLogFileName());
		FileWriter out = new FileWriter(logFile);
		out.write(sb.toString());
		out.close();

		return logFile;
	}

	/**
	 * Invoke q_openscheme_onevent_{idd} if the question has an open scheme script.
	 *
	 * @param idd is the iddquestion
	 * @param scheme is the scheme
	 * @param path is the path
	 * @param jsonEvent is the jsonEvent
	 * @param callback is the callback
	 */
	public void openSchemeEvent(int idd, String scheme, String path, String jsonEvent, JSReturnCallBack callback) {
		// scheme and path are quoted strings; the event JSON is escaped, or sent as the bare JS
		// null when absent.
		if (mOptimizedScriptLoader == null) {
			callback.onReturn(1, false);
			return;
		}

		if (mOptimizedScriptLoader.getQuestionOpenSchemeDataScript(idd) != null) {
			String functionName = "q_openscheme_onevent_" + idd;
			String[] params = { String.valueOf(idd), jsStringParameter(scheme), jsStringParameter(path), jsonEvent != null ? JSUtils.escapeJsonParameter(jsonEvent) : "null" };
			mJsEvaluator.callFunction(functionName, callback, params);
		} else {
			// Javascript function not found! Return default value.
			callback.onReturn(1, false);
		}
		Logger.d(TAG, "Called: openSchemeEvent");
	}

    /**
     * Invoke q_conduentpda_onevent_{idd} if the question has a Conduent PDA script.
     *
     * @param idd is the iddquestion
     * @param eventType is the eventType
     * @param jsonEvent is the jsonEvent
     * @param callback is the callback
     */
    public void conduentPDAEvent(int idd, String eventType, String jsonEvent, JSReturnCallBack callback) {
        // Chooses the third argument by eventType. A missing payload gives the bare JS null,
        // READ_DATA sends the payload as escaped JSON, and any other type sends it as a quoted
        // string.
        if (mOptimizedScriptLoader == null) {
            callback.onReturn(1, false);
            return;
        }

        if (mOptimizedScriptLoader.getQuestionConduentPDADataScript(idd) != null) {
            String functionName = "q_conduentpda_onevent_" + idd;
			String[] params = { String.valueOf(idd), jsStringParameter(eventType), jsonEvent == null ? "null" : "READ_DATA".equals(eventType) ? JSUtils.escapeJsonParameter(jsonEvent) : jsStringParameter(jsonEvent) };
            mJsEvaluator.callFunction(functionName, callback, params);
        } else {
            // Javascript function not found! Return default value.
            callback.onReturn(1, false);
        }
        Logger.d(TAG, "Called: conduentPDAEvent");
    }


    /**
     * mapObject is quoted and fills the second slot, which the generated function names eventType.
     * The POI goes as escaped JSON, or as an escaped empty string when it is null.
     */
    public void indoorMapEvent(int idd, JSIndoorMapPOI indoorMapPOI, String mapObject, JSReturnCallBack callback) {
        if (mOptimizedScriptLoader == null) {
            callback.onReturn(1, false);
            return;
        }

        if (mOptimizedScriptLoader.getQuestionIndoorMapPOIClickScript(idd) != null) {
            String functionName = "q_indoormap_onevent_" + idd;
            Gson gson = new GsonBuilder().create();
            String json = indoorMapPOI != null ? gson.toJson(indoorMapPOI) : "";
			json = JSUtils.escapeJsonParameter(json);
			String[] params = { String.valueOf(idd), jsStringParameter(mapObject), json };
            mJsEvaluator.callFunction(functionName, callback, params);
        } else {
            // Javascript function not found! Return default value.
            callback.onReturn(1, false);
        }
        Logger.d(TAG, "Called: indoorMapPoiClick");
    }

	/**
	 * OptimizedScriptLoader
	 */
	public static class OptimizedScriptLoader {
		/**
		 * Scripts keyed as idd-type-idref, e.g. 42-10-0 for a type 10 script on idd 42 or 0-2-0
		 * for a questionnaire-level one; the getters below rebuild such keys.
		 */
		private final HashMap<String, MdcScript> hsScripts = new HashMap<>();

		/**
		 * Fills the map from the database in two passes: first the records of the given idq, then
		 * those of idq 0. A later put replaces an earlier one on the same key.
		 */
		OptimizedScriptLoader(int idq) {
			try {
				AExtDAOScripts dao = AppDb.getInstance().getDAOFactory().getDAOScript();

				// Load scripts of current questionnaire
				List<MdcScript> list = dao.getRecord(idq);
				for (MdcScript item : list) {
					// A record with idd 42, type 101 and idref 7 is stored under 42-101-7.
					hsScripts.put(item.getIdd() + "-" + item.getType() + "-" + item.getIdref(), item);
				}

				// Load scripts of idq = 0 (global scripts)
				list = dao.getRecord(0);
				for (MdcScript item : list) {
					hsScripts.put(item.getIdd() + "-" + item.getType() + "-" + item.getIdref(), item);
				}

			} catch (Exception e) {
				// After a failure the map keeps whatever was loaded so far; keys not in it make
				// the getters return null, and the event methods then report 1 without calling JS.
				Logger.e(e);
			}
		}

		/**
		 * The idq 0 global script whose custom1 lists the global libs that getMdcGlobalLibsContent
		 * reads.
		 */
		public MdcScript getMdcGlobalScript() {
			String key = "0-300-0";
			return hsScripts.get(key);
		}

		public MdcScript getQuestionHtmlMessageCallbackScript(int idd) {
			String key = idd + "-202-0";
			return hsScripts.get(key);
		}

		public MdcScript getQuestionHtmlExitScript(int idd) {
			String key = idd + "-201-0";
			return hsScripts.get(key);
		}

		public MdcScript getQuestionHtmlPanelEventScript(int idd) {
			String key = idd + "-203-0";
			return hsScripts.get(key);
		}

        /**
         * Checked by htmlPanelShouldOverrideUrlLoading before it calls
         * q_htmlshouldoverrideurl_<idd>.
         */
        public MdcScript getQuestionHtmlShouldOverrideUrlScript(int idd) {
            String key = idd + "-204-0";
            return hsScripts.get(key);
        }

		public MdcScript getQuestionIndoorMapPOIClickScript(int idd) {
			String key = idd + "-40-0";
			return hsScripts.get(key);
		}

		public MdcScript getQuestionConduentPDADataScript(int idd) {
			String key = idd + "-42-0";
			return hsScripts.get(key);
		}

		public MdcScript getQuestionOpenSchemeDataScript(int idd) {
			String key = idd + "-43-0";
			return hsScripts.get(key);
		}

		/**
		 * Questionnaire-level scripts use idd 0 and idref 0 with their own types; only a type with
		 * a stored, non-blank record gets a function in the page.
		 */
		MdcScript getQuestionnaireGlobalScript() {
			String key = "0-1-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionnaireEnterScript() {
			String key = "0-2-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionnaireExitScript() {
			String key = "0-3-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionnaireBeaconsOnChangeScript() {
			String key = "0-4-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionnaireOnForegroundScript() {
			String key = "0-5-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionnaireOnBroadcastReceiverScript() {
			String key = "0-6-0";
			return hsScripts.get(key);
		}

		/**
		 * Question-level getters use the idd with a fixed type and idref 0. Each result is checked
		 * by one event method before it calls the matching generated function.
		 */
		MdcScript getQuestionExitScript(int idd) {
			String key = idd + "-11-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionEnterScript(int idd) {
			String key = idd + "-10-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionEnteredScript(int idd) {
			String key = idd + "-100-0";
			return hsScripts.get(key);
		}

		/**
		 * Exact lookup for one action, used by actionQuestion; page generation uses the prefix
		 * scan below instead.
		 */
		MdcScript getQuestionActionScript(int idd, int idRef) {
			String key = idd + "-101-" + idRef;
			return hsScripts.get(key);
		}

		/**
		 * Collects every action script of a question by key prefix. The prefix ends with a dash,
		 * so for idd 4 it is 4-101-, which matches 4-101-7 but not 42-101-7. The scan visits every
		 * key and returns the scripts in HashMap order.
		 */
		ArrayList<MdcScript> getQuestionActionsScripts(int idd) {
			String starts = idd + "-101-";
			ArrayList<MdcScript> scripts = new ArrayList<>();
			for (String key : hsScripts.keySet()) {
				if (key.startsWith(starts)) {
					scripts.add(hsScripts.get(key));
				}
			}

			return scripts;
		}

		MdcScript getQuestionSummaryPdfMappingScript(int idd) {
			String key = idd + "-12-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionBarcodeDataScript(int idd) {
			String key = idd + "-13-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionNfcDataScript(int idd) {
			String key = idd + "-21-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionRecordClickScript(int idd) {
			String key = idd + "-14-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionRecordItemClickScript(int idd) {
			String key = idd + "-18-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionMessageCallbackScript(int idd) {
			String key = idd + "-15-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionLocationCallbackScript(int idd) {
			String key = idd + "-16-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionLookupAcqFieldValueChangedScript(int idd) {
			String key = idd + "-17-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionSingleFormCallbackScript(int idd) {
			String key = idd + "-19-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionLookupManualSortCallbackScript(int idd) {
			String key = idd + "-20-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionBtPrintCallbackScript(int idd) {
			String key = idd + "-22-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionFormScriptPanelCallbackScript(int idd) {
			String key = idd + "-23-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionFormPictureCallbackScript(int idd) {
			String key = idd + "-24-0";
			return hsScripts.get(key);
		}

		/**
		 * Type 41 backs filePickerCallback and the q_filescallback_<idd> function.
		 */
		MdcScript getFilePickerCallbackScript(int idd) {
			String key = idd + "-41-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionFormEndSyncCallbackScript(int idd) {
			String key = idd + "-25-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionFormTimerCallbackScript(int idd) {
			String key = idd + "-27-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionFormFetchAndStoreCallbackScript(int idd) {
			String key = idd + "-28-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionFormCameraClosedkScript(int idd) {
			String key = idd + "-29-0";
			return hsScripts.get(key);
		}

		MdcScript getQuestionPaymentCallbackScript(int idd) {
			String key = idd + "-30-0";
			return hsScripts.get(key);
		}

        MdcScript getQuestionHealthDeviceCallbackScript(int idd) {
            String key = idd + "-31-0";
            return hsScripts.get(key);
        }

		MdcScript getQuestionDeviceSensorsCallbackScript(int idd) {
			String key = idd + "-35-0";
			return hsScripts.get(key);
		}
	}
}
