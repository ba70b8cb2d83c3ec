/*
 * Bridges script code to native Android features: the methods marked @JavascriptInterface launch
 * intents (dialer, maps, browser, media player, file chooser, broadcasts), run HTTP and
 * server-script calls, print over Bluetooth, manage files in the download folder and read barcodes
 * from images or PDFs. Results go back to the script as primitives or as JSON strings built with
 * Gson. Many failures are caught, reported through printJsException and logged, so the script
 * usually gets a default value such as -1, "" or false instead of an exception. Bluetooth printing
 * shares the isPrinting and isPrintOk fields with a listener set on the print manager singleton,
 * and the calling method waits on isPrinting before it returns. Files that AppResources reports as
 * private are copied to the public download folder before a FileProvider URI is handed to another
 * app.
 */
package com.belsaro.mdc.android.script.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.util.BarcodeUtils;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintManager;
import com.belsaro.mdc.android.advancedfeatures.greenpassc19.GpC19Decoder;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.CallServerScriptFunctionCallback;
import com.belsaro.mdc.android.gui.FrmVideoPlayer;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileDownloadDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.util.PdfUtil;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.BarcodeCustomObject;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.belsaro.mdc.android.network.util.NetworkUtil;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSBroadcastSpecs;
import com.belsaro.mdc.android.script.model.JSCallFunctionResponse;
import com.belsaro.mdc.android.script.model.JSHttpRequest;
import com.belsaro.mdc.android.script.model.JSHttpRequestResponse;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGen;
import com.belsaro.mdc.android.util.BeepUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

// JavaScript Module Utilitys
public class JSMUtil extends AJSM implements AppConfig.ParamsKeys {

	/**
	 * Script-side token codes: 1 maps to a BEARER header mode and 2 to APIKEY_AND_MDC in the
	 * switch of both HTTP methods, while 0 or any other value gives NONE.
	 */
	public static final int TOKEN_TYPE_ACCESS_TOKEN = 1;
	public static final int TOKEN_TYPE_ID_TOKEN = 2;
	public static final int TOKEN_TYPE_NONE = 0;

	private BeepUtil mBeepUtil = null;
	/**
	 * Outcome of the last Bluetooth print. It stays null until the first onEndBtPrint runs, and
	 * each later print overwrites it.
	 */
	Boolean isPrintOk = null;
	/**
	 * Set true by onStartBtPrint and false by onEndBtPrint; printBtTabgenDetail loops on it to
	 * wait for the print job.
	 */
	AtomicBoolean isPrinting = new AtomicBoolean(false);

	/**
	 * Module name passed as the first argument of every printJsException, printJsError and
	 * printJsDeprecated call here, so reports name the module.
	 */
	public static final String getName() {
		return "JSMUtil";
	}

	/**
	 * Creates the BeepUtil once per module, bound to the activity from getFrmMdcApp(), and reuses
	 * it for every vibrate and playTone call.
	 */
	public JSMUtil(JSEvaluator context, FrmMdcApp FrmMdcApp, JSMEventListener listener) {
		super(context, FrmMdcApp, listener);
		mBeepUtil = new BeepUtil(getFrmMdcApp());
	}

	// ---------------------------------------------------------------------------------------------
	// MEDIA PLAYER
	// ---------------------------------------------------------------------------------------------

	private void launchMediaPlayer(String mediaType, String strMediaUri, int forceOrientation, boolean autoplay) {
		// The extra keys "mediatype", "mediauri", "forceOrientation" and "autoplay" are the
		// contract with the player activity, so renaming one here means renaming it where the
		// player reads it.
		Intent intent = new Intent(getFrmMdcApp(), FrmVideoPlayer.class);
		intent.putExtra("mediatype", mediaType);
		intent.putExtra("mediauri", strMediaUri);
		intent.putExtra("forceOrientation", forceOrientation);
		intent.putExtra("autoplay", autoplay);
		getFrmMdcApp().startActivity(intent);
	}

	// ---------------------------------------------------------------------------------------------
	// EXTERNAL AGENTS
	// ---------------------------------------------------------------------------------------------

	private void launchExternalMaps(String strGeo) {
		Uri mapUri = Uri.parse(strGeo);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
		// Restricting the intent to this package means only that app may handle the geo or
		// navigation URI; no other maps app is offered.
		mapIntent.setPackage("com.google.android.apps.maps");
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starts the activity only if some activity resolves the intent; if the package is missing
		// the call does nothing and the script gets no error.
		if (mapIntent.resolveActivity(getFrmMdcApp().getPackageManager()) != null) {
			getFrmMdcApp().startActivity(mapIntent);
		}
	}

	private void launchExternalWeb(String strWeburl, boolean forceResolveActivity) {
		Uri url = Uri.parse(strWeburl);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, url);
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With the check on, an unresolvable URL is ignored. Without it, startActivity is called
		// directly and throws ActivityNotFoundException when no app matches, which openWebUrl
		// catches and reports.
		if (forceResolveActivity == true) {
			if (mapIntent.resolveActivity(getFrmMdcApp().getPackageManager()) != null) {
				getFrmMdcApp().startActivity(mapIntent);
			}
		} else {
			getFrmMdcApp().startActivity(mapIntent);
		}
	}

	private void launchExternalCall(String strNumber) {
		// ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user;
		// the string must already carry the "tel:" scheme.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(strNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getFrmMdcApp().startActivity(intent);
	}

	// ---------------------------------------------------------------------------------------------
	// SHOW CHOOSER
	// ---------------------------------------------------------------------------------------------
	private void showChooserSend(File document) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			String msgTitle = this.getResources().getString(R.string.openWithMenu);

			// Private files are copied as "toshare.<extension>" into the public download folder,
			// so each share overwrites the previous copy with the same extension. Example: a
			// private "photo.JPG" becomes "toshare.jpg".
			File startFile = document;
			String extension = FileNameUtils.getExtension(document.getAbsolutePath()).toLowerCase();
			if (AppResources.isPrivateFile(document.getAbsolutePath()) == true) {
				File newFile = new File(AppResources.getPublicDownloadFolder(), "toshare." + extension);
				FileUtils.copyFile(document, newFile);
				startFile = newFile;
			}
			// The MIME type comes only from the lower-cased extension; MimeTypeMap returns null
			// for an unknown extension, and setType then gets null.
			String strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

			// The authority string has to match the FileProvider declared in the app manifest, or
			// getUriForFile throws and the catch below only logs.
			Uri fileExtern = FileProvider.getUriForFile(getContext(), "com.belsaro.mdc.android.gui.ibmobile.provider", startFile);
			share.putExtra(Intent.EXTRA_STREAM, fileExtern);
			// setFlags replaces every earlier flag with write permission, and addFlags then adds
			// read, so the receiving app gets both grants on the content URI.
			share.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.setType(strMimeType);
			Intent chooser = Intent.createChooser(share, msgTitle);
			this.getFrmMdcApp().startActivity(chooser);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	private void showChooserView(final File document) {
		try {
			// Same copy-to-public step as showChooserSend, but the URI is set as data of a VIEW
			// intent so the user picks an app that opens the file.
			Intent fileIntent = new Intent(Intent.ACTION_VIEW);
			String msgTitle = this.getResources().getString(R.string.openWithMenu);

			File startFile = document;
			String extension = FileNameUtils.getExtension(document.getAbsolutePath()).toLowerCase();
			if (AppResources.isPrivateFile(document.getAbsolutePath()) == true) {
				File newFile = new File(AppResources.getPublicDownloadFolder(), "toshare." + extension);
				FileUtils.copyFile(document, newFile);
				startFile = newFile;
			}
			String strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

			Uri fileExtern = FileProvider.getUriForFile(getContext(), "com.belsaro.mdc.android.gui.ibmobile.provider", startFile);
			fileIntent.setDataAndType(fileExtern, strMimeType);
			fileIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooser = Intent.createChooser(fileIntent, msgTitle);
			// Resolution is checked on the inner VIEW intent, not on the chooser; if no app
			// handles the type, nothing is shown and no toast appears either.
			if (fileIntent.resolveActivity(getFrmMdcApp().getPackageManager()) != null) {
				getFrmMdcApp().startActivity(chooser);
			}
		} catch (Exception e) {
			Logger.e(e);
			// Any failure in the steps above ends in a "no app found" toast, and a failure while
			// showing that toast is ignored.
			try {
				this.getFrmMdcApp().showToast(this.getResources().getString(R.string.msgChooserAppNotFound));
			} catch (Exception ignored) {
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// SHOW FILE WITH EXTERNAL VIEWER (DOWNLOAD THEN OPEN IF NECESSARY)
	// ---------------------------------------------------------------------------------------------

	// If documentUrl start with "http" the function download the file otherwise open with chooser
	private void showFileWithExternalViewer(final String documentUrl) {
		// The dialog is built for every call, but it only downloads when the URL starts with
		// "http"; local paths skip it and go straight to showChooserView.
		FileDownloadDialog fd = new FileDownloadDialog(this.getFrmMdcApp(), documentUrl, false);
		fd.setFileDownloadDialogListener(new FileDownloadDialogCallback() {

			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				Logger.d("Downlaod onFileDownloadCreateFolderError");
			}

			@Override
			public void onFileDownloadCompleted(File file) {
				showChooserView(file);
			}

			@Override
			public void onFileDownloadError(String url, File fileDestination) {
				// A failed download still opens the destination file if an earlier download left
				// it on disk, with a toast saying a newer version could not be checked; otherwise
				// an error dialog is shown.
				if (fileDestination.exists() == true) {
					getFrmMdcApp().showToast(getResources().getString(R.string.msgUnableVerifyMoreRecentDoc));
					showChooserView(fileDestination);
				} else {
					getFrmMdcApp().showDialog(getResources().getString(R.string.msgUnableDownloadDoc), getResources().getString(R.string.ok));
				}
			}

			@Override
			public void onFileDownloadAbort() {
			}

			@Override
			public boolean onFileDownloadAlreadyExist(File fileDestination) {
				return false;
			}
		});

		if (documentUrl.startsWith("http")) {
			fd.startDownload(false);
		} else {
			showChooserView(new File(documentUrl));
		}

	}

	// ---------------------------------------------------------------------------------------------
	// JS INTERFACE
	// ---------------------------------------------------------------------------------------------

	@JavascriptInterface
	public void makeCall(String phoneNumber) {
		try {
			// The number is appended to "tel:" as given, with no encoding. Example: "0123 456"
			// becomes "tel:0123 456".
			launchExternalCall("tel:" + phoneNumber);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "makeCall(String phoneNumber)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void showMap(String mapString) {
		try {
			// The free-text place is URI-encoded into the query of a geo URI with 0,0 coordinates.
			// Example: "Via Roma 1" gives "geo:0,0?q=Via%20Roma%201".
			launchExternalMaps("geo:0,0?q=" + Uri.encode(mapString));
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "showMap(String address)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void showMap(double lat, double lon) {
		try {
			// Coordinates use Java's double-to-string form, both as the position and as the query.
			// Example: 45.5 and 9.2 give "geo:45.5,9.2?q=45.5,9.2".
			launchExternalMaps("geo:" + lat + "," + lon + "?q=" + lat + "," + lon);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "showMap(double lat, double lng)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void showMdcMessenger(String chatRoom) {
		try {
			UiUtils.openMdcMessenger(getFrmMdcApp(), chatRoom);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "showMdcMessenger(String roomName)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void showMdcApp(String applicationId) {
		try {
			// This shorter form always passes true for openStoreIfNotInstalled and an empty
			// private store URL.
			UiUtils.openMdcApp(getFrmMdcApp(), applicationId, true, "");
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "showMdcApp(String appName, boolean openStoreIfNotInstalled, String privateStoreUrl)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void showMdcApp(String applicationId, boolean openStoreIfNotInstalled, String privateStoreUrl) {
		try {
			UiUtils.openMdcApp(getFrmMdcApp(), applicationId, openStoreIfNotInstalled, privateStoreUrl);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "showMdcApp(String appName, boolean openStoreIfNotInstalled, String privateStoreUrl)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void navigateTo(String locationString) {
		try {
			// Only spaces are replaced with "+" and nothing else is encoded. Example: "Main St 5"
			// gives "google.navigation:q=Main+St+5".
			launchExternalMaps("google.navigation:q=" + locationString.replace(" ", "+"));
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "navigateTo(String address)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void navigateTo(double latitude, double longitude) {
		try {
			// Example: 45.5 and 9.2 give "google.navigation:q=45.5,9.2".
			launchExternalMaps("google.navigation:q=" + latitude + "," + longitude);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "navigateTo(double lat, double lng)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void openWebUrl(String weburl) {
		// The one-argument form always checks that an app can handle the URL before starting it.
		openWebUrl(weburl, true);
	}

	@JavascriptInterface
	public void openWebUrl(String weburl, boolean isWeburlCheck) {
		try {
			launchExternalWeb(weburl, isWeburlCheck);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "openWebUrl(String webUrl)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void openDocument(String documentUrl) {
		try {
			showFileWithExternalViewer(documentUrl);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "openDocument(String documentUrl)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void playVideo(String typeUri, String strMediaUri, int forceOrientation, boolean autoplay) {
		try {
			launchMediaPlayer(typeUri, strMediaUri, forceOrientation, autoplay);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "playVideo(String type, String uri, int forceOrientation, boolean autoPlay)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void sendBroadcast(String jsonBroadcastSpecs) {
		try {
			// The JSON must describe an intent action name, a map of extras and a list of flags.
			// An empty or null string makes Gson return null, and the next line then throws into
			// the catch.
			JSBroadcastSpecs broadcastSpecs = new Gson().fromJson(jsonBroadcastSpecs, JSBroadcastSpecs.class);
			Intent intent = new Intent(broadcastSpecs.getIntentName());

			HashMap<String, Object> mapExtras = broadcastSpecs.getIntentExtras();
			// Gson reads JSON numbers inside an Object map as Double, so the Integer branch is
			// hardly ever reached and numbers are handled by the Double branch. Values of any
			// other type, including null, nested objects and arrays, are skipped.
			for (String key : mapExtras.keySet()) {
				Object value = mapExtras.get(key);
				if (value instanceof String) {
					intent.putExtra(key, (String) value);
					continue;
				}
				if (value instanceof Integer) {
					intent.putExtra(key, ((Integer) value).intValue());
					continue;
				}
				if (value instanceof Boolean) {
					intent.putExtra(key, ((Boolean) value).booleanValue());
					continue;
				}
				// A whole number that fits in an int is sent as an int extra, anything else as a
				// double. Examples: 5.0 becomes int 5, 2.5 stays double, and 3.0E10 stays double
				// because it is above Integer.MAX_VALUE.
				if (value instanceof Double) {
					double d = ((Double) value).doubleValue();
					if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
						intent.putExtra(key, (int) d);
					} else {
						intent.putExtra(key, d);
					}
				}
			}
			// Flags are OR-ed onto the intent one by one, so duplicates have no extra effect.
			for (Integer flag : broadcastSpecs.getIntentFlags()) {
				intent.addFlags(flag);
			}
			getApplicationContext().sendBroadcast(intent);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "sendBroadcast(String jsonBroadcastSpecs)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void vibrate(int durationMs) {
		mBeepUtil.vibrate(durationMs);
	}

	@JavascriptInterface
	public void playTone(int toneType) {
		try {
			// Mapping: 1 gives OK, 2 NOTIFICATION, 3 ERROR. Any other value keeps the ERROR
			// default, so 0 or 7 also sounds the error tone. Failures are ignored silently.
			BeepUtil.BeepType t = BeepUtil.BeepType.ERROR;
			switch (toneType) {
				case 3:
					t = BeepUtil.BeepType.ERROR;
					break;
				case 2:
					t = BeepUtil.BeepType.NOTIFICATION;
					break;
				case 1:
					t = BeepUtil.BeepType.OK;
					break;
				default:
					break;
			}
			mBeepUtil.beep(t);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Gson returns null for a null or empty JSON string, and callers replace that with an empty
	 * map. On malformed JSON the exception is logged and the empty map created first is returned.
	 */
	private HashMap<String, String> getHashmapFromJson(String strJSON) {
		HashMap<String, String> mHeaders = new HashMap<>();
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, String>>() {
			}.getType();
			mHeaders = gson.fromJson(strJSON, type);
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return mHeaders;
	}

	@JavascriptInterface
	public String httpRequest(String urlString, String params, String user, String password, String contentType, int connectionTimeout) {
		// Short form: always POST, no extra headers and no token mode.
		return httpRequest("POST", urlString, null, params, user, password, contentType, connectionTimeout);
	}

	@JavascriptInterface
	public String httpRequest(String method, String urlString, String headers, String params, String user, String password, String contentType, int connectionTimeout) {
		// Adds TOKEN_TYPE_NONE, so no token header mode is chosen.
		return httpRequest(method, urlString, headers, params, user, password, contentType, connectionTimeout, TOKEN_TYPE_NONE);
	}

	@JavascriptInterface
	public String httpRequest(String method, String urlString, String headers, String paramsString, String user, String password, String contentType, int connectionTimeout, int tokenTypeToSetInHeaders) {

		StringBuilder sb = new StringBuilder();
		int responseCode = -1;

		// Trimming means a body of only whitespace counts as empty in the body test below.
		paramsString = StringUtils.trim(paramsString);

		// When the network is unavailable no request is made and the result is the default JSON
		// with code -1 and an empty body.
		if (App.getInstance().isNetworkAvailable()) {

			try {
				HashMap<String, String> mHeaders = getHashmapFromJson(headers);
				if (mHeaders == null) {
					mHeaders = new HashMap<>();
				}

				// Basic auth is added when either user or password is non-empty, from
				// "user:password" encoded with NO_WRAP so the header has no line break. Example:
				// "a" and "b" give "Basic YTpi".
				if (user.length() > 0 || password.length() > 0) {
					mHeaders.put("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
				}

				if (contentType.length() > 0) {
					mHeaders.put("Content-Type", contentType);
				}
				// Content-Type and Authorization are set in the same map as the caller's headers,
				// so they replace caller values with the same key.
				Headers okHeaders = Headers.of(mHeaders);

				// A body is built when there are params or when the method is neither GET nor
				// HEAD. Example: DELETE with no params gets an empty body, while GET with no
				// params gets null.
				RequestBody requestBody = (paramsString.length() > 0 || (!"GET".equals(method) && !"HEAD".equals(method))) ? RequestBody.create(paramsString.getBytes()) : null;

				Request okRequest = new Request.Builder()
						.url(urlString)
						.method(method, requestBody)
						.headers(okHeaders)
						.build();

				// The token code selects the header mode MdcHttpRequest uses; unknown codes fall
				// back to NONE.
				MdcHttpRequest.RequestHeader token = switch (tokenTypeToSetInHeaders) {
					case TOKEN_TYPE_ACCESS_TOKEN -> MdcHttpRequest.RequestHeader.BEARER;
					case TOKEN_TYPE_ID_TOKEN -> MdcHttpRequest.RequestHeader.APIKEY_AND_MDC;
					default -> MdcHttpRequest.RequestHeader.NONE;
				};

				MdcHttpRequest request = new MdcHttpRequest(NetworkUtil.getBaseUrl(urlString), okRequest, token);

				// try-with-resources closes the response after the body is read, even if reading
				// fails.
				try (MdcHttpResponse response = MdcHttpClient.getInstance().execute(request, connectionTimeout)) {

					responseCode = response.code();

					try (InputStream is = response.getBodyAsInputStream()) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						String inputLine;
						// readLine strips line endings, so a multi-line body comes back joined on
						// one line. Example: "a\nb" is returned as "ab".
						while ((inputLine = reader.readLine()) != null) {
							sb.append(inputLine);
						}
					} catch (Exception readException) {
						printJsException(JSMUtil.getName(), "httpRequest(String url, String params, String user, String password, String contentType, int timeout)", readException);
						Logger.d("JSMUtil.httpRequest readException: " + readException.getMessage());
					}
				}
			} catch (Exception ex) {
				printJsException(JSMUtil.getName(), "httpRequest(String url, String params, String user, String password, String contentType, int timeout)", ex);
				Logger.e(ex);
			}
		}

		// Code and body are pretty-printed as JSON. A read error keeps the response code but may
		// leave a partial body, and an error before execute leaves code -1 with an empty body.
		JSHttpRequestResponse jsHttpRequestResponse = new JSHttpRequestResponse(responseCode, sb.toString());
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setPrettyPrinting().create();
		return gson.toJson(jsHttpRequestResponse);
	}

	@JavascriptInterface
	public String basicHttpRequest(String jsonData) {

		StringBuilder sb = new StringBuilder();
		int responseCode = -1;

		if (App.getInstance().isNetworkAvailable()) {
			try {
				// Build the request
				JSHttpRequest httpRequest = new Gson().fromJson(jsonData, JSHttpRequest.class);

				// Unlike httpRequest, the headers come already parsed as a map inside the JSON
				// request object.
				HashMap<String, String> mHeaders = httpRequest.headers;
				if (mHeaders == null) {
					mHeaders = new HashMap<>();
				}

				// Basic auth here needs both fields non-null and at least one non-empty, with the
				// same "user:password" NO_WRAP encoding as httpRequest.
				if (httpRequest.user != null && httpRequest.password != null) {
					if (httpRequest.user.length() > 0 || httpRequest.password.length() > 0) {
						mHeaders.put("Authorization", "Basic " + Base64.encodeToString((httpRequest.user + ":" + httpRequest.password).getBytes(), Base64.NO_WRAP));
					}
				}

				if (httpRequest.contentType.length() > 0) {
					mHeaders.put("Content-Type", httpRequest.contentType);
				}
				Headers headers = Headers.of(mHeaders);

				MdcHttpClient httpClient = MdcHttpClient.getInstance();

				RequestBody requestBody = null;
				// A base64 body takes precedence over a plain-text body; if both are empty the
				// request has no body, whatever the method.
				if (org.apache.commons.lang3.StringUtils.isNotEmpty(httpRequest.b64Body)) {
					requestBody = RequestBody.create(Base64.decode(httpRequest.b64Body, Base64.DEFAULT));
				} else if (org.apache.commons.lang3.StringUtils.isNotEmpty(httpRequest.body)) {
					requestBody = RequestBody.create(httpRequest.body.getBytes());
				}

				Request okRequest = new Request.Builder()
						.url(httpRequest.url)
						.method(httpRequest.method, requestBody)
						.headers(headers)
						.build();

				MdcHttpRequest.RequestHeader token = switch (httpRequest.tokenType) {
					case TOKEN_TYPE_ACCESS_TOKEN -> MdcHttpRequest.RequestHeader.BEARER;
					case TOKEN_TYPE_ID_TOKEN -> MdcHttpRequest.RequestHeader.APIKEY_AND_MDC;
					default -> MdcHttpRequest.RequestHeader.NONE;
				};

				MdcHttpRequest request = new MdcHttpRequest(NetworkUtil.getBaseUrl(httpRequest.url), okRequest, token);
				// This call passes no timeout, unlike httpRequest, which forwards
				// connectionTimeout.
				MdcHttpResponse response = httpClient.execute(request);

				InputStream is = null;
				try {
					responseCode = response.code();
					is = response.getBodyAsInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String inputLine;
					while ((inputLine = reader.readLine()) != null) {
						sb.append(inputLine);
					}
				} catch (Exception readException) {
					printJsException(JSMUtil.getName(), "basicHttpRequest(String request)", readException);
					Logger.d("JSMUtil.basicHttpRequest readException: " + readException.getMessage());
				}
				// The stream is closed whether or not reading succeeded; closeSilently swallows
				// close errors and also covers a stream that was never opened.
				IOUtils.closeSilently(is);

			} catch (Exception ex) {
				printJsException(JSMUtil.getName(), "basicHttpRequest(String request)", ex);
				Logger.e(ex);
			}
		}

		JSHttpRequestResponse jsHttpRequestResponse = new JSHttpRequestResponse(responseCode, sb.toString());
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setPrettyPrinting().create();
		return gson.toJson(jsHttpRequestResponse);
	}

	@JavascriptInterface
	public String callFunction(String functionName, String functionArgs) {
		Logger.d("JSMUtil.callFunction");
		// Defaults returned when offline, on failure or when onSuccess does not run.
		JSCallFunctionResponse response = new JSCallFunctionResponse(-1, "");
        if (App.getInstance().isNetworkAvailable()) {
			try {
				// onSuccess writes into the response object that is serialized below. The returned
				// JSON holds the server's code and data only if the callback has run by the time
				// toJson is called; onFailure leaves the defaults.
				AppSyncProcess.getInstance().callServerScriptFunction(functionName, functionArgs, new CallServerScriptFunctionCallback() {
					@Override
					public void onSuccess(int responseCode, String responseData) {
						response.responseCode = responseCode;
						response.responseData = responseData;
					}
					@Override
					public void onFailure(String error) { }
				});
			} catch (Exception ex) {
				printJsException(JSMUtil.getName(), "callFunction(String functionName, String functionArgs)", ex);
				Logger.e(ex);
			}
		}
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setPrettyPrinting().create();
		return gson.toJson(response);
	}

	@JavascriptInterface
	public boolean asyncCallFunction(String functionName, String functionArgs) {
		Logger.d("JSMUtil.asyncCallFunction");
		if (App.getInstance().isNetworkAvailable()) {
			try {
				AppSyncProcess.getInstance().callServerScriptFunctionAsync(functionName, functionArgs, new CallServerScriptFunctionCallback() {
					@Override
					public void onSuccess(int responseCode, String responseData) {
					}

					@Override
					public void onFailure(String error) {
					}
				});
			} catch (Exception ex) {
				printJsException(JSMUtil.getName(), "asyncCallFunction(String functionName, String functionArgs)", ex);
				Logger.e(ex);
			}
			// Returns true whenever the network is available, even if starting the call threw; the
			// result of the call itself is not passed back to the script.
			return true;
		} else {
			return false;
		}
	}

	@JavascriptInterface
	public void startSync() {
		printJsDeprecated(JSMUtil.getName(), "startSync() Replaced by: " + JSMSync.getName() + ".startSync()");
		// Deprecated form; reports the deprecation and forwards sync mode 0.
		startSync(0);
	}

	@JavascriptInterface
	public void startSync(int syncMode) {
		// Reports the deprecation, then raises a start-sync event carrying the mode instead of
		// starting a sync here.
		printJsDeprecated(JSMUtil.getName(), "startSync(int type) Replaced by: " + JSMSync.getName() + ".startSync(int type)");
		// start sync event
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUTIL_START_SYNC, null, syncMode);
	}

	@JavascriptInterface
	public void fireHtmlPanelEvent(String eventID) {
		// html panel event
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT, null, eventID);
	}

	@JavascriptInterface
	public String getLastSyncDate() {
		// Reads the value stored under "lastsyncdatedone" and, if it is null or empty, returns a
		// fixed fourteen-character fallback.
		String syncDate = AppConfig.getInstance().getStringValue("lastsyncdatedone");
		if (syncDate == null || syncDate.isEmpty() == true) {
			syncDate = "00000000000000";
		}
		return syncDate;
	}

	@JavascriptInterface
	public void setPrintTitle(String tabname, String title) {
		try {
			// Read-modify-write of the table definition: load it by name, change only the print
			// title and save it back. Any failure is reported to the script.
			TabGenDef tabDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabname);
			tabDef.setPrintTitle(title);
			AppDb.getInstance().getDAOFactory().getDAOTabGenDef().updateRecord(tabDef, true);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "setPrintTitle(String tabName, String title)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public void setPrintSubTitle(String tabname, String subtitle) {
		try {
			TabGenDef tabDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabname);
			tabDef.setPrintSubTitle(subtitle);
			AppDb.getInstance().getDAOFactory().getDAOTabGenDef().updateRecord(tabDef, true);
		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "setPrintSubTitle(String tabName, String subTitle)", e);
			Logger.e(e);
		}
	}

	@JavascriptInterface
	public boolean printBtTabgenDetail(String tabname, String key) {
		try {
			AExtDAOTabGen daoTabGen = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			TabGenDef tabDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabname);
			TabGen tabGen = daoTabGen.getRecord(tabname, key);

			ArrayList<String> descriptions = new ArrayList<>();
			ArrayList<String> values = new ArrayList<>();

			// Scans the 20 description slots and keeps only the ones with a non-empty description,
			// pairing each with the record's value at the same index. Example: if only slots 2 and
			// 5 have descriptions, two pairs are printed.
			for (int x = 1; x <= 20; x++) {
				String d_aux = StringUtils.trim(tabDef.getDescIdxField(x));
				if (d_aux.isEmpty() == false) {
					descriptions.add(d_aux);
					values.add(StringUtils.trim(tabGen.getVal(x)));
				}
			}

			// The list holds just the one record, and the print call below passes 1 with it.
			ArrayList<TabGen> itemsList = new ArrayList<>();
			itemsList.add(tabGen);

			this.getFrmMdcApp().showToast(this.getResources().getString(R.string.msgBTStartPrint));

			BtPrintManager btPrintManager = BtPrintManager.getInstance();
			// The listener is set on the shared BtPrintManager singleton, so each print call
			// replaces the listener from the previous one.
			btPrintManager.setBtPrintListener(new BtPrintListener() {

				private void showBtMessage(String message) {
					MUiThread.runOnMainThread(() -> getFrmMdcApp().showDialog(message,
											getResources().getString(R.string.ok)));
				}

				@Override
				public void onStartBtPrint() {
					isPrinting.set(true);
				}

				@Override
				public void onEndBtPrint(int btError) {
					// btError 0 means success; any other code makes the method return false.
					isPrintOk = btError == 0;
					isPrinting.set(false);

					MUiThread.runOnMainThread(() -> {
						try {
							// On the main thread, the Bluetooth error code is passed to the
							// data-collection script along with the current question's id; the
							// script's return value and errors are ignored.
							int icq = AppDataCollection.getInstance().getCurrentQuestion().getIdd();
							AppDataCollectionScript.getInstance().btPrintCallback(icq, btError, new JSReturnCallBack() {
								@Override
								public void onReturn(int Idd, boolean result) {
								}

								@Override
								public void onError(String result) {
								}
							});
						} catch (Exception ex) {
							printJsException(JSMUtil.getName(), "printBtTabgenDetail(String tabname, String key) onEndPrint event", ex);
							Logger.e(ex);
						}
					});
				}

				@Override
				public void onErrorBtUnsupported() {
					showBtMessage(getResources().getString(R.string.msgBTUnsupported));
				}

				@Override
				public void onErrorBtIsOff() {
					showBtMessage(getResources().getString(R.string.msgBTOff));
				}

				@Override
				public void onErrorBtPrinterNotFound(String printerName) {
					String msgPrinterNotFound = getResources().getString(R.string.msgBTPrinterNotFound);
					// The printer name replaces "%s" in the localized message.
					String msgPrinterOff = StringUtils.replace(msgPrinterNotFound, "%s", printerName);
					showBtMessage(msgPrinterOff);
				}

				@Override
				public void onErrorBtPrinterIsOff() {
					showBtMessage(getResources().getString(R.string.msgBTPrinterOff));
				}
			});

			// The waiting dialog stays up until the wait loop below ends.
			ProgressDialog.showWaitingDialog(getContext());
			int template = AppConfig.getInstance().getIntValue("printertype");
			String mac = AppConfig.getInstance().getStringValue("printerid");
			// Printer template and device id come from the "printertype" and "printerid" config
			// values.
			btPrintManager.print(getFrmMdcApp(), template, mac, tabDef.getPrintTitle(), tabDef.getPrintSubTitle(), descriptions, values, itemsList, 1);

			// Waits while isPrinting is true, then dismisses the dialog, resets the flag and
			// returns the outcome recorded by onEndBtPrint.
			while (isPrinting.get() == true) {}
			ProgressDialog.dismissWaitingDialog();
			isPrinting.set(false);
			return isPrintOk;

		} catch (Exception e) {
			printJsException(JSMUtil.getName(), "printBtTabgenDetail(String tabname, String key)", e);
			Logger.e(e);
			return false;
		}
	}

	@JavascriptInterface
	public String getLocalIpV4Address() {
		try{
			// Returns the first IPv4 address that is not loopback, in interface enumeration order.
			// It returns "" if there is none or if the lookup throws.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						if (addr instanceof Inet4Address) {
							return (addr.getHostAddress());
						}
					}
				}
			}
		}catch(Exception ex){ }
		return "";
	}

	@JavascriptInterface
	public String saveFile(String fileName, String fileContentBase64) {
		String strPdf = "";
		try {
			// The file name is resolved against the download folder. Despite the variable name,
			// any file type is written.
			strPdf = AppResources.getDownloadFolder() + "/" + fileName;
			File pdfFile = new File(strPdf);
			// Rejects names whose canonical path lands outside the download folder. Example:
			// "../x.pdf" returns "" and nothing is written.
			if (!isInsideFolder(new File(String.valueOf(AppResources.getDownloadFolder())), pdfFile)) {
				return "";
			}
			// Decodes the base64 content and writes it, replacing any existing file, creating
			// parent folders as needed, and returns the absolute path.
			FileUtils.writeByteArrayToFile(pdfFile, Base64.decode(fileContentBase64, Base64.DEFAULT));
			strPdf = pdfFile.getAbsolutePath();
		} catch (IOException e) {
			strPdf = "";
			Logger.e(e);
		}
		return strPdf;
	}

	@JavascriptInterface
	public boolean deleteFile(String fileName) {
		boolean isDeleted = false;
		try {
			String strFileName = AppResources.getDownloadFolder() + "/" + fileName;
			File file = new File(strFileName);
			// The same containment check as saveFile. A rejected name, a missing file or a failed
			// delete all return false.
			if (!isInsideFolder(new File(String.valueOf(AppResources.getDownloadFolder())), file)) {
				return false;
			}
			if(file.exists() == true){
				isDeleted = file.delete();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return isDeleted;
	}

	private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String basePath = baseFolder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding the separator stops sibling folders from matching. Example: base "/d/dl" gives
		// prefix "/d/dl/", so "/d/dl2/x" fails, and the base folder itself ("/d/dl") fails as
		// well.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	@JavascriptInterface
	public boolean resizeImage(String sourceFile, int requiredWidth, int requiredHeight) {
		boolean result = false;
		try {
			// Decodes the whole file, resizes it with BitmapUtils, and writes it back over the
			// same path.
			Bitmap bitmap = BitmapFactory.decodeFile(sourceFile);
			bitmap = BitmapUtils.resizeBitmap(bitmap, requiredWidth, requiredHeight);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Output is always JPEG at quality 80, whatever the source format or file extension
			// was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] bytes = baos.toByteArray();
			baos.close();
			File destinationFile = new File(sourceFile);
			FileUtils.writeByteArrayToFile(destinationFile, bytes);
			result = true;
		} catch (Exception ex) {
			Logger.e(ex);
			result = false;
		}
		return result;
	}

	@JavascriptInterface
	public String getFileContentBase64(String strPdf) {
		String ret = "";
		// A blank or whitespace-only path returns "" without touching the file system.
		if (StringUtils.trim(strPdf).isEmpty() == true) {
			return "";
		}
		try {
			File pdfFile = new File(strPdf);
			byte[] pdfBytes = FileUtils.readFileToByteArray(pdfFile);
			// Base64.DEFAULT inserts line breaks into the encoded text; a read failure is logged
			// and "" is returned.
			ret = Base64.encodeToString(pdfBytes, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.e(e);
		}
		return ret;
	}

	@JavascriptInterface
	public void shareContent() {
		// share content event
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_SHARE_CONTENT, null);
	}

	@JavascriptInterface
	public void openContent() {
		// open content event
		fireJSMEvent(JSMEventID.EVENT_ID_JSMUI_OPEN_CONTENT, null);
	}

	@JavascriptInterface
	public String getRandomUUID(){
		return UUID.randomUUID().toString();
	}

	@JavascriptInterface
	public void sharePicture(String path) {
		// The path is used as given. Private files are copied before sharing and failures are only
		// logged inside showChooserSend.
		File picture = new File(path);
		showChooserSend(picture);
	}

	@JavascriptInterface
	public String decodeGpC19(String qrCode) {

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.setPrettyPrinting().create();
		GpC19Decoder decoder = new GpC19Decoder();
		String jsonResult = "";

		try {
			// On a decode error the script is told and jsonResult stays empty, so "" is returned.
			jsonResult = decoder.decode(qrCode);
		} catch (Exception e) {
			printJsError(getName(), "decodeGpC19(String qrCode)", "Error while parsing qrCode");
		}
		// Re-parses the decoder's JSON only to pretty-print it; a non-empty string that is not
		// valid JSON throws out of this method.
		return !jsonResult.isEmpty() ? gson.toJson(JsonParser.parseString(jsonResult)) : "";
	}

	@JavascriptInterface
	public String getQrCodeFromFile(String filePath){
		ArrayList<BarcodeCustomObject> ret = new ArrayList<>();
		ArrayList<String> barcodeList = new ArrayList<>();
		AppResources appResources = AppResources.build();
		ArrayList<Bitmap> imgBitmap = new ArrayList<>();
		File attachment = new File(filePath);
		// A missing file is reported and null is returned, not an empty array.
		if(!attachment.exists()) {
			printJsError(getName(), "getQrCodeFromFile(String filepath)", "File not found!");
			return null;
		}
		// The MIME type decides the decoding path: image types first, then anything containing
		// "pdf".
		String mimeType = appResources.getMimeType(attachment.getAbsolutePath());
		try {
			if((mimeType.contains("image/"))||(mimeType.contains("png"))|| (mimeType.contains("jpeg"))|| (mimeType.contains("jpg"))) {
				//getImageBitmap
				Bitmap val = BarcodeUtils.imgToBitmap(attachment,false,0,0);
				// An image file gives a single bitmap; a PDF gives one bitmap for each entry
				// returned by PdfUtil.pdfToBitmap.
				imgBitmap.add(val);
			}
			else if(mimeType.equals("application/pdf")|| mimeType.contains("pdf")){
				//getPdfBitmap
				imgBitmap = new ArrayList<>(PdfUtil.pdfToBitmap(getApplicationContext(), attachment));
			}
			else {
				// An unsupported type is reported but processing continues with no bitmaps, so the
				// result is "[]".
				printJsError(getName(), "getQrCodeFromFile(String filepath)", "Unsupported file format!");
			}
		} catch (Exception exception){
			printJsException(getName(), "getQrCodeFromFile(String filepath)", exception);
			return null;
		}

		// Fill barcodeList
		for (Bitmap bitmap : imgBitmap) {
			try {
				// Each bitmap is scanned and then recycled right away to free its pixels. A
				// failure on any bitmap returns null for the whole call.
				String value = BarcodeUtils.validateBitMap(bitmap, attachment);
				bitmap.recycle();
				barcodeList.add(value);
			} catch (Exception exception){
				printJsException(getName(), "getQrCodeFromFile(String filepath)", exception);
				return null;
			}
		}
		// Fill ret
		for (String val : barcodeList) {
			ret.add(new BarcodeCustomObject(val));
		}
		// Returns a JSON array with one object per scanned bitmap, in bitmap order. Example: a
		// two-page PDF gives two entries.
		return new Gson().toJson(ret);
	}


}
