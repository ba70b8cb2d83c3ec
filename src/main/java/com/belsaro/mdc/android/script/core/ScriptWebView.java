/*
 * Wraps an Android WebView, either a new hidden one or one passed in, so script pages can be
 * loaded and JavaScript run in them. A ready flag is cleared by every load call and set when the
 * page-finished callback sends a message to a handler, which also notifies the listener.
 * callJavascriptFuncion evaluates code only while ready; otherwise it calls itself again after a
 * delay. Console output goes to the app's JS log and the listener. Tapped links go first to the
 * listener; tel, mailto, PDF and Office links are then handled here, and anything left returns to
 * the listener.
 */
package com.belsaro.mdc.android.script.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileDownloadDialogCallback;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("SetJavaScriptEnabled")
class ScriptWebView {

	final static private String TAG = "SCRIPT_WEB_VIEW";
	final static private boolean DEBUG_ONLY_CODE_WEBVIEW = true;

	final static private boolean FORCE_USE_EVAL = true;

	/**
	 * Milliseconds before callJavascriptFuncion tries again while the page is not ready; the
	 * retries have no count limit and repeat until the flag is set.
	 */
	final static private int DELAY_RETRY_IF_NOT_READY = 2000;
	final static private int CACHE_SIZE_MB = 50;

	private ScriptWebViewListener mSwvListener = null;

	private Context mContext = null;
	/**
	 * False after construction and after each load call, true once the page-finished message is
	 * handled; callJavascriptFuncion reads it to decide between evaluating and retrying.
	 */
	private AtomicBoolean mReady = new AtomicBoolean(false);
	private WebView mWebView = null;

	/**
	 * True only when the constructor created its own WebView rather than receiving one.
	 */
	private boolean mISOnlyCodeWebView = false;

	@SuppressLint("ClickableViewAccessibility")
	ScriptWebView(Context context){
		// Passing null makes the other constructor create the hidden code-only WebView.
		this(context, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	ScriptWebView(Context context, WebView webView){
		mContext = context;
		mReady.set(false);

		if (webView == null) {
			// Hidden web view used only to run script code
			mWebView = new WebView(context);

			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			mWebView.setWillNotDraw(true);

			// Starts the new view with an empty cache and history, so nothing carries over from
			// earlier use.
			mWebView.clearCache(true);
			mWebView.clearHistory();

			mISOnlyCodeWebView = true;

		} else {
			mWebView = webView;
			mISOnlyCodeWebView = false;
		}

		// Runs when onPageFinished sends its message: it marks the page ready, and only then does
		// the listener learn that the script is loaded.
		@SuppressLint("HandlerLeak") final MHandler pageFinishHandler = new MHandler(){
			@Override
			public void handleMessage(Message msg) {
				mReady.set(true);

				if(mSwvListener!=null){
					mSwvListener.onScriptLoaded();
				}
			}
		};

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowContentAccess(true);

		webSettings.setDomStorageEnabled(true);

		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Every load is fetched fresh instead of being served from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				Log.d(TAG,"ScriptView.onConsoleMessage: "+cmsg.message());

				boolean cmIsError = (cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR);
				String cmMessage  = cmIsError ? cmsg.message() + "\n\t\tlineNumber: " +cmsg.lineNumber() : cmsg.message();
				AppDataCollectionScript.getInstance().addJsLogMessage((cmIsError ? "CONSOLE ERROR: " : "CONSOLE LOG: ") + cmMessage);
				if(mSwvListener!=null){
					mSwvListener.onConsoleMessage(cmMessage, cmIsError);
				}
				// Returning true marks the message as handled by this client.
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback){ // grant geolocation to the requesting origin
				// Grants location access to every origin that asks; the final false means the
				// grant is not remembered for later requests.
				callback.invoke(origin, true, false);
			}

        });

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "ScriptView.constructor.WebViewClient.onPageFinished: " +url);
				pageFinishHandler.sendEmptyMessage();
			}
			public boolean shouldOverrideUrlLoading(WebView view,String url){

				Log.d(TAG, "ScriptView.constructor.WebViewClient.shouldOverrideUrlLoading: " +url);

				boolean src_res = false;

				// A listener that returns true here takes over the URL completely, and none of the
				// built-in handling below runs.
				if(mSwvListener!=null){
					if(mSwvListener.shouldOverrideUrlLoading(url)){
						return true; // CUSTOM ACTION
					}
				}

				try {

					// The lowercased copy is used only for matching, so "TEL:123" is still dialed;
					// the parsers and intents get the original url.
					String lurl = StringUtils.trim(url).toLowerCase();

					if (lurl.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						context.startActivity(intent);
						src_res = true;

					} else if (lurl.startsWith("mailto:")) {
						MailTo mt = MailTo.parse(url);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
						intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
						intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
						intent.putExtra(Intent.EXTRA_CC, mt.getCc());
						intent.setType("message/rfc822");
						context.startActivity(intent);
						src_res = true;

					} else if (lurl.endsWith(".pdf")) {
						downloadAndShowPdf(url);
						src_res = true;

					} else if (lurl.endsWith(".doc") || lurl.endsWith(".docx") ||
							lurl.endsWith(".xls") || lurl.endsWith(".xlsx") ||
							lurl.endsWith(".ppt") || lurl.endsWith(".pptx")) {
						downloadAndShowOfficeDoc(url);
						src_res = true;

					}
				} catch (Exception e) {
					Logger.e(e);
				}

				if(src_res){
					return true;
				}
				// Not handled here: let the listener decide
				if(mSwvListener!=null){
					return mSwvListener.shouldOverrideUrlLoading(url);
				}
				return false;
			}
		});

	}

	public WebView getWebView() {
		return mWebView;
	}

	public void setScriptWebViewListener(ScriptWebViewListener listener){
		this.mSwvListener = listener;
	}

	public void loadFile(File file){
		mReady.set(false);
		String abs=file.getAbsolutePath();
		mWebView.loadUrl("file://"+abs);
	}

	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		mReady.set(false);
		mWebView.loadUrl(url, additionalHttpHeaders);
	}


	public void loadUrl(String url){
		mReady.set(false);
		mWebView.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		mReady.set(false);
		mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void loadData(String data, String mimeType, String encoding) {
		mReady.set(false);
		mWebView.loadData(data, mimeType, encoding);
	}

	@JavascriptInterface
	public void addJavascriptInterface(Object object, String name) {
		mWebView.addJavascriptInterface(object, name);
	}


	/**
	 * When the page is not ready, a new handler reposts this call after the delay, and the retry
	 * checks the flag again, so the script runs once loading finishes. Scripts are evaluated
	 * without a result callback, so any return value is dropped.
	 */
	public synchronized void callJavascriptFuncion(final String script){

		if(mReady.get()){
			Log.d(TAG, "ScriptView.callJavascriptFuncion: "+script);
			mWebView.evaluateJavascript(script, null);

		}else{
			Log.d(TAG, "ScriptView.callJavascriptFuncion skip not ready: "+script+" (retry in "+DELAY_RETRY_IF_NOT_READY+" ms)");

			// RETRY
			MHandler handler = new MHandler();
			handler.postDelayed(() -> callJavascriptFuncion(script), DELAY_RETRY_IF_NOT_READY);
		}
	}
	
	/**
	 * Downloads the PDF through a dialog and, on completion, opens FrmPdfView with the local path
	 * under the key "pdffilepath". The cast needs mContext to be a FrmModel; otherwise the
	 * exception is caught and logged and no form opens.
	 */
	private void downloadAndShowPdf(String url) {

		// CREATE FILE DOWNLOAD DIALOG
		FileDownloadDialog filDwnDailog = new FileDownloadDialog(mContext, url, false);

		filDwnDailog.setFileDownloadDialogListener(new FileDownloadDialogCallback() {
			// SET DIALOG FILE DOWNLOAD LISTENER
			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				Log.d(TAG, "Downlaod ScriptWebView.downloadAndShowPdf.onFileDownloadCreateFolderError");
			}

			@Override
			public boolean onFileDownloadAlreadyExist(File downloadFile) {
				return false;
			}

			@Override
			public void onFileDownloadCompleted(File downloadFile) {
				try {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pdffilepath", downloadFile.getAbsolutePath());
					((FrmModel) mContext).showForm(FrmPdfView.class, 0, bundle, true, false);
				} catch (Exception e) {
					Logger.e(e);
				}
			}

			@Override
			public void onFileDownloadAbort() {
			}

			@Override
			public void onFileDownloadError(String filenamePath, File fileDestination) {
			}
		});

		// START DOWNLOAD
		filDwnDailog.startDownload(false);
	}

	/**
	 * Downloads the file the same way as downloadAndShowPdf, but on completion hands the local
	 * file to an external app instead of an in-app form; failures opening it are only logged.
	 */
	private void downloadAndShowOfficeDoc(String url) {

		// CREATE FILE DOWNLOAD DIALOG
		FileDownloadDialog filDwnDailog = new FileDownloadDialog(mContext, url, false);

		filDwnDailog.setFileDownloadDialogListener(new FileDownloadDialogCallback() {
			// SET DIALOG FILE DOWNLOAD LISTENER
			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				Log.d(TAG, "Downlaod ScriptWebView.downloadAndShowOfficeDoc.onFileDownloadCreateFolderError");
			}

			@Override
			public boolean onFileDownloadAlreadyExist(File downloadFile) {
				return false;
			}

			@Override
			public void onFileDownloadCompleted(File downloadFile) {
				// Open the downloaded document with an external app
				try {
					UiUtils.openLocalContentWithExternalApp(mContext, downloadFile, null);
				} catch (Exception e) {
					Logger.e(e);
				}
			}

			@Override
			public void onFileDownloadAbort() {
			}

			@Override
			public void onFileDownloadError(String filenamePath, File fileDestination) {
			}
		});

		// START DOWNLOAD
		filDwnDailog.startDownload(false);
	}

}
