/*
 * Shows a question as an HTML page inside a WebView and connects that page to a script evaluator
 * and a set of JavaScript bridge objects. The constructor creates a hidden WebView.
 * onAddComponents then places it in the inflated layout and sets the debugging flag. It runs
 * initWebView, wires the navigation bar and stores the URL regex lists. initWebView builds the
 * JSEvaluator, registers the bridges and reads the library lists. It downloads stale question
 * libraries one at a time, then setHtmlContent loads either an external URL or a generated page.
 * The view becomes visible only after the evaluator reports the page loaded, and the exit, message
 * and panel-event hooks call generated functions named after the question idd.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.widget.WebViewExtended;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.model.MdcScript;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionExt;
import com.belsaro.mdc.android.model.QuestionnaireExt;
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
import com.belsaro.mdc.android.script.js.JSMSync;
import com.belsaro.mdc.android.script.js.JSMSystem;
import com.belsaro.mdc.android.script.js.JSMTabGen;
import com.belsaro.mdc.android.script.js.JSMTest;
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
import com.belsaro.mdc.android.util.WebViewUtil;
import com.belsaro.mdc.android.util.callback.FinishCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Most answer-related overrides return fixed empty or default values, so this panel adds no answer
 * rows or summary entries of its own; its behaviour lives in the WebView page and the q_html*
 * script hooks.
 */
public class PanelQuestionAnswerHtml extends PanelQuestion implements View.OnClickListener {
	
	/**
	 * Tag used by every Logger call in this panel.
	 */
	private static final String TAG = "PANEL_QUESTION_ANSWER_HTML";

    /**
     * Root view inflated in onAddComponents; setNavBar and the WebView container lookup both
     * search inside it, so they need it set first.
     */
    protected LinearLayout panelContent = null;
    /**
     * Container that receives the WebView and is handed, together with it, to the destroy helper
     * in onRemoved.
     */
    protected LinearLayout llWebViewContent = null;
    /**
     * Created in the constructor, so getWebView returns this object even before onAddComponents
     * runs; it stays invisible until the page-loaded handler shows it.
     */
    protected WebViewExtended webViewContent = null;
    /**
     * Null until initWebView runs; onExit, messageCallback and fireHtmlPanelEvent call through it,
     * so they need onAddComponents to have been called first.
     */
    private JSEvaluator jsEvaluator = null;

    /**
     * Regex patterns read on each navigation; null or empty means no allow-list check.
     */
    private ArrayList<String> mUrlWhiteListRegEx = null;
    /**
     * Regex patterns read on each navigation; null or empty means no deny-list check.
     */
    private ArrayList<String> mUrlBlackListRegEx = null;

    /**
     * Written into the generated page as mImageReloadTimeout, so each image that fails to load is
     * retried 5000 ms later, and again after every further failure.
     */
    private final static int RETRY_RELOAD_IMAGE_MS = 5000;
    /**
     * One counter shared by all fireHtmlPanelEvent calls on this panel; it is reset to 0 on
     * success and after the error is finally reported.
     */
    private int mFireHtmlPanelEventRetryCount = 0;
    /**
     * With 3, an event that keeps failing runs three times in all: errors raise the counter to 1
     * and 2, each followed by a retry, and the third error reaches 3, which is not below the
     * limit, so the error goes to the caller.
     */
    private static final int MAX_FIRE_HTML_PANEL_EVENT_RETRY_COUNT = 3;

    /**
     * Question-level libraries, parsed in initWebView; both the download check and the generated
     * link and script tags read this field.
     */
    private IncludedLibFile[] mQuestionlibFiles = null;
    /**
     * Questionnaire-level libraries, parsed in initWebView and used only when building the link
     * and script tags, never downloaded here.
     */
    private IncludedLibFile[] mApplibFiles = null;

    /**
     * Passed unchanged to every bridge object registered in initWebView.
     */
    private JSMEventListener jsmEventListener;

    /**
     * Loaded from a resource in the constructor; a value of 0 or below shows the page without a
     * fade animation.
     */
    private  int mFadeInDurationMillis = 0;
  
    /**
     * Four spaces placed before the closing return statement of each generated hook function.
     */
    private final static String INDENT_SPACES = "    ";

	/**
	 * Single-slot list used as a counter that the anonymous download listener can change; slot 0
	 * counts the downloads finished so far and also gives the index of the next file to fetch.
	 */
	private final ArrayList<Integer> mResourceIdx = new ArrayList<>();
 
    /**
     * The base constructor runs first; this one then keeps the listener for the bridges and builds
     * the WebView with the app form as context, before any layout exists.
     */
    public PanelQuestionAnswerHtml(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question currentQuestion, JSMEventListener jsmEventListener) {
        super(frmMdcApp, inflater, currentQuestion);

        this.jsmEventListener = jsmEventListener;
        this.webViewContent = new WebViewExtended(mFrmMdcApp);
        // Hiding the view until the page reports it has loaded keeps a half-rendered page off
        // screen.
        this.webViewContent.setVisibility(View.INVISIBLE);

        // Fade length used when the page-loaded handler shows the WebView.
        mFadeInDurationMillis = frmMdcApp.getResources().getInteger(R.integer.html_question_fade_in_duration_millis);
    }

    @Override
    public PanelQuestionComponent onAddComponents() {
        // Inflated without a parent, so the panel's own layout parameters are applied explicitly
        // when views are added below.
        this.panelContent = (LinearLayout) this.mInflater.inflate(R.layout.panel_question_html, null);

        // WebView
        llWebViewContent = (LinearLayout) this.panelContent.findViewById(R.id.llWebViewContent);
        // The WebView fills its container in both directions.
        llWebViewContent.addView(webViewContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Defaults to off: any exception along the lookup chain, such as having no current
        // questionnaire, is caught and leaves the flag false.
        boolean isJsDebug;
        try{
            QuestionnaireExt qExt = AppDataCollection.getInstance().getCurrentQuestionnaire().getQuestionnaireExt();
            isJsDebug = (qExt != null) ? qExt.isJsDebug() : false;
        }catch (Exception e){
            isJsDebug = false;
        }
        // WebView.setWebContentsDebuggingEnabled is static, so the flag applies to every WebView
        // in the app process, not just this panel. initWebView runs after this and before the URL
        // lists are stored; this works because shouldOverrideUrlLoading reads those fields only
        // when a navigation happens.
        WebView.setWebContentsDebuggingEnabled(isJsDebug);

        // Init webview content
        initWebView();

        // Set nav bar
        setNavBar();

        // Override link white list
        setOverrideUrlWhiteList(mCurrentQuestion.getHtmlWhileListOverrideUrl());

        // Override link black list
        setOverrideUrlBlackList(mCurrentQuestion.getHtmlBlackListOverrideUrl());

        // Set panel
        PanelQuestionComponent panelQuestionComponent = new PanelQuestionComponent(null, false, false);
        // The whole inflated layout, nav bar and WebView container included, becomes the fixed
        // content of the returned component.
        panelQuestionComponent.setFixedPanelConent(panelContent, false, true);

        return panelQuestionComponent;
    }

    
    //*********************************************************************
    // Html panel events/callbacks
    //*********************************************************************

    /**
     * Call Event when question panel is dismissed
     * @param currentAnswerValue current answer value
     */
    @Override
    public void onExit(boolean currentAnswerValue, boolean validationError) {
        // A failed validation returns before any script lookup, so the exit hook runs only on
        // exits that passed validation.
        if (validationError) {
            return;
        }

        String funtionScriptName ;

        // The idd names both the generated function and its first argument; for idd 42 and an
        // answer flag of true, q_htmlexit_42 is called with the strings "42" and "true".
        int idd = mCurrentQuestion.getIdd();
        AppDataCollectionScript.OptimizedScriptLoader scriptLoader = AppDataCollectionScript.getInstance().getScriptLoader();
        // Without a script loader there is no hook registry to check, so the exit is dropped
        // silently.
        if(scriptLoader==null) return;

        if (scriptLoader.getQuestionHtmlExitScript(idd)!=null){
            // Call function if exist
            String parameters[] = {String.valueOf(idd), String.valueOf(currentAnswerValue)};
            funtionScriptName = "q_htmlexit_" + idd;
            // A null callback is passed, so this method never sees the function's result or any
            // script error.
            jsEvaluator.callFunction(funtionScriptName, null, parameters);
        }

        Logger.d(TAG, "JS PanelQuestionHtml Call: htmlExit");
    }

    /**
     *
     * @return array list ({@link AnswerExt})
     */
    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(String mdcAccountUser) {
        // Not used
        return new ArrayList<>();
    }

    /**
     *
     * @return summary rows
     */
    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        // Not used
        return new ArrayList<>();
    }

    /**
     * Onclick listener
     * @param view button view
     */
    @Override
    public void onClick(View view) {
        // Not used
    }

    /**
     *
     * @return boolean
     */
    @Override
    public boolean onValidate() {
        // Not used
        return true;
    }

    /**
     * Called when call fragment onActivityResult
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     *                   setResult().
     * @param data Could contain additional data (json) from activity onActivityResult
     * @return boolean
     */
    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Not used
        return false;
    }

    /**
     *
     * @param orientation rotation
     */
    @Override
    public void onActivityScreenRotation(int orientation) {
        // Not used
    }

    /**
     *
     */
    @Override
    public void onRemoved() {
        // Base cleanup runs first, then the WebView and its container go to the shared destroy
        // helper; the fields are not cleared, so getWebView still returns the same object
        // afterwards.
        super.onRemoved();
        WebViewUtil.destroyWebView(llWebViewContent, webViewContent);
    }

    /**
     * Get webview renderer
     * @return {@link WebViewExtended}
     */
    public WebViewExtended getWebView(){
        // Never null, since the view is created in the constructor.
        return webViewContent;
    }

    /**
     * Fire html panel receive messages from popup
     * @param currentIdd current form idd
     * @param idRef button idref
     * @param buttonClick button click
     * @param callBack callback {@link JSReturnCallBack}
     */
    public void messageCallback(int currentIdd, int idRef, int buttonClick, JSReturnCallBack callBack) {
        // callBack must not be null: every path either hands it to the evaluator or calls it
        // directly.
        AppDataCollectionScript.OptimizedScriptLoader scriptLoader = AppDataCollectionScript.getInstance().getScriptLoader();
        if(scriptLoader==null){
            // Code 1 with continuation false is the fallback result when no hook can run; the
            // generated hook functions also end with return 1.
            callBack.onReturn(1, false);
            return;
        }

        // Execute function <name>_messageCallback if exist
        if (scriptLoader.getQuestionHtmlMessageCallbackScript(currentIdd)!=null){
            // Call function if exist
            String parameters[] = {String.valueOf(currentIdd), String.valueOf(idRef), String.valueOf(buttonClick)};
            // For currentIdd 7, idRef 3 and buttonClick 1, q_htmlmessagecallback_7 receives the
            // strings "7", "3" and "1". The name matches the function getHtmlData writes into the
            // page when a message-callback script exists.
            String functionNameMessageCallback = "q_htmlmessagecallback_" + currentIdd;
            jsEvaluator.callFunction(functionNameMessageCallback, callBack, parameters);

        }else callBack.onReturn(1, false);

        Logger.d(TAG, "JS PanelQuestionHtml Call: messageCallback");
    }

    /**
     * The event is called when you need to ask the questionnaire some value
     * @param currentIdd current form idd
     * @param param parameter
     * @param callBack callback {@link JSReturnCallBack}
     */
    public void fireHtmlPanelEvent(final int currentIdd, String param, final JSReturnCallBack callBack) {
        // The script is looked up again on every attempt, retries included; when none exists the
        // caller gets (1, false) at once and the retry counter is left untouched.
        AppDataCollectionScript.OptimizedScriptLoader scriptLoader = AppDataCollectionScript.getInstance().getScriptLoader();
        if(scriptLoader==null){
            callBack.onReturn(1, false);
            return;
        }

        MdcScript mdcScript = scriptLoader.getQuestionHtmlPanelEventScript(currentIdd);

        // Add callback
        JSReturnCallBack jsReturnCallBack = new JSReturnCallBack() {
            // The wrapper is rebuilt on each call, but every wrapper forwards to the same original
            // callBack, so the caller gets exactly one final onReturn or onError.
            @Override
            public void onReturn(int ret, boolean continuation) {
                // A success clears the counter, so the next event starts with the full retry
                // budget.
                mFireHtmlPanelEventRetryCount = 0;
                callBack.onReturn(ret, continuation);
            }

            @Override
            public void onError(String error) {
                mFireHtmlPanelEventRetryCount++;
                if(mFireHtmlPanelEventRetryCount<MAX_FIRE_HTML_PANEL_EVENT_RETRY_COUNT) {
                    Logger.w(TAG, "JS PanelQuestionHtml retry("+ mFireHtmlPanelEventRetryCount + ") Call: fireHtmlPanelEvent ");
                    // The retry runs 200 ms later by re-entering this method with the original
                    // arguments, not by calling the evaluator again directly.
                    MHandler.uPostDelayed(() -> fireHtmlPanelEvent(currentIdd, param, callBack), 200);
                }else{
                    // The counter is reset before the error is reported, so an error handler that
                    // fires a new event starts from zero.
                    mFireHtmlPanelEventRetryCount = 0;
                    callBack.onError(error);
                }
            }
        };

        // Execute function <name>_htmlpanelevent if exist
        if (mdcScript!=null){
            // Call function if exist
            String parameters[] = {String.valueOf(currentIdd), JSUtils.escapeJsonParameter(param)};
            // Same name pattern as the function getHtmlData writes for the panel-event script, for
            // example q_htmlpanelevent_42.
            String functionNameMessageCallback = "q_htmlpanelevent_" + currentIdd;
            jsEvaluator.callFunction(functionNameMessageCallback, jsReturnCallBack, parameters);

        }else callBack.onReturn(1, false);

        Logger.d(TAG, "JS PanelQuestionHtml Call: fireHtmlPanelEvent");
    }

   
    //*********************************************************************
    // Utils
    //*********************************************************************

    private void setOverrideUrlWhiteList(ArrayList<String> urlWhiteListRegEx){
        // Stores the list reference as given; null is allowed and disables the allow-list check.
        this.mUrlWhiteListRegEx = urlWhiteListRegEx;
    }

    private void setOverrideUrlBlackList(ArrayList<String> urlBlackListRegEx){
        // Stores the list reference as given; null is allowed and disables the deny-list check.
        this.mUrlBlackListRegEx = urlBlackListRegEx;
    }

	/**
	 * Puts the prefix before the text and after every newline; for size 2, "a\nb" becomes "  a\n
	 * b". A trailing newline leaves the spaces alone at the end, so "a\n" becomes "  a\n  ".
	 */
	protected final String indent(String text, int size) {
		String c = StringUtils.getStringOf(' ', size);
		return c + text.replace("\n", "\n" + c);
	}

    /**
     * Parses the questionnaire's app library JSON with Gson. An exception is logged and keeps the
     * initial empty array, but Gson returns null for a null or empty JSON string, so callers must
     * handle both null and empty.
     */
    protected IncludedLibFile[] getAppIncludeLibFiles() {
        String libFileJson = "", magInfo = "";
        IncludedLibFile[] libFiles = new IncludedLibFile[0];
        try {
            // Look for the app js libs param
            QuestionnaireExt qExt = AppDataCollection.getInstance().getCurrentQuestionnaire().getQuestionnaireExt();
            if (qExt != null) {
                Gson gson = new Gson();
                libFileJson = qExt.getAppJSLibs();
                libFiles = gson.fromJson(libFileJson, IncludedLibFile[].class);
            }

            // Logs the raw JSON, or an empty string when the questionnaire has no extension.
            magInfo = "PanelHTML libFiles: " + libFileJson;
            Logger.d(TAG, magInfo);
        } catch (Exception e) {
            Logger.e(e);
        }

        return libFiles;
    }

    /**
     * Same parsing as the app list, but the question extension record is fetched with a final
     * argument of 1, whereas getHtmlData reads it with 0; a missing record leaves the empty array.
     */
    protected IncludedLibFile[] getQuestionIncludeLibFiles() {
        String libFileJson = "", magInfo = "";
        IncludedLibFile[] libFiles = new IncludedLibFile[0];

        try {
            QuestionExt questionExt = AppDb.getInstance().getDAOFactory().getDAOQuestionExt().getRecord(mCurrentQuestion.getIdd(), mCurrentQuestion.getIdq(), 1);
            if (questionExt != null) {
                Gson gson = new Gson();
                libFileJson = questionExt.getPanelJSLibs();
                libFiles = gson.fromJson(libFileJson, IncludedLibFile[].class);
            }

            magInfo = "PanelHTML libFiles: " + libFileJson;
            Logger.d(TAG, magInfo);
        } catch (Exception e) {
            Logger.e(e);
        }

        return libFiles;
    }

    private void setNavBar(){
        // The bar is only made visible here; when the question flag is off, its visibility stays
        // as set in the layout.
        LinearLayout pnlNavBar = (LinearLayout) panelContent.findViewById(R.id.pnlNavBar);
        if(mCurrentQuestion.isHtmlShowNavigationBar()){
            pnlNavBar.setVisibility(View.VISIBLE);

            final ImageButton btnPrev = (ImageButton) pnlNavBar.findViewById(R.id.btnPrev);
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The buttons walk the WebView's own history and do nothing when there is no
                    // page to go back or forward to.
                    if(webViewContent.canGoBack())
                        webViewContent.goBack();
                }
            });

            final ImageButton btnNext = (ImageButton) pnlNavBar.findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(webViewContent.canGoForward())
                        webViewContent.goForward();
                }
            });
        }
    }

    private File getMdcGlobalLibFolder(){
        // Root of all library folders: the download folder plus "/appsdata". The folder is created
        // on demand and the mkdirs result is ignored.
        File rootFileLibFolder = new File(AppResources.getDownloadFolder() + "/appsdata");
        if(!rootFileLibFolder.exists()) rootFileLibFolder.mkdirs();
        return rootFileLibFolder;
    }

    private String getAppLibFolderName(){
        return String.valueOf(mCurrentQuestion.getIdq());
    }

    private String getAppLibFolderPath(){
        // Path of the app library folder, created on every call if missing.
        String rootFileLibFolder = AppResources.getDownloadFolder() + "/appsdata/" + mCurrentQuestion.getIdq();
        File htmlLibFolder =  new File(rootFileLibFolder);
        if(!htmlLibFolder.exists()) htmlLibFolder.mkdirs();
        return rootFileLibFolder;
    }

    private String getQuestionLibFolderPath(){
        // The question folder is named idq_idd, so idq 12 and idd 5 give ".../appsdata/12_5". It
        // is the page's base URL, and the download stamps live in it.
        String rootFileLibFolder = AppResources.getDownloadFolder() + "/appsdata/" + mCurrentQuestion.getIdq() + "_" + mCurrentQuestion.getIdd();
        File htmlLibFolder =  new File(rootFileLibFolder);
        if(!htmlLibFolder.exists()) htmlLibFolder.mkdirs();
        return rootFileLibFolder;
    }
  
    /**
     * Returns 0 when the stamp file is missing, unreadable or not numeric, since 0 is the fallback
     * passed to the conversion; callers treat 0 as never downloaded.
     */
    private long getTsFromDateFile(String filePath){
        long dateTimeStamp = 0;

        File f = new File(filePath);
        if(f.exists())
        {
            try {
                BufferedReader br = new BufferedReader(new FileReader(f));
                // Only the first line is read, matching the single line written by
                // setTsToDateFile.
                dateTimeStamp = NumberUtils.convertStringToLong(br.readLine(), 0L);
                br.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateTimeStamp;
    }

    private void setTsToDateFile(String filePath, long dateTimeStamp){
        File f = new File(filePath);
        try {
            // The false append flag replaces any old stamp. A failed write is only printed, so the
            // old or missing stamp makes the file download again next time.
            BufferedWriter bw = new BufferedWriter(new FileWriter(f, false));
            bw.write(String.valueOf(dateTimeStamp) + "\n");
            bw.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    //*********************************************************************
    // WebView content
    //*********************************************************************

    private void downloadLibIfNecessary(FinishCallback callback){
        // Only question-level libraries are checked and fetched here. The callback gets true when
        // nothing needs fetching or every fetch succeeds, and false as soon as one fails.
        try {
            if(mQuestionlibFiles!=null && mQuestionlibFiles.length>0) {

                // Check resources to download
                ArrayList<IncludedLibFile> downloadLibFileList = new ArrayList<>();
                for (IncludedLibFile libFile : mQuestionlibFiles) {
                    String libFileName = libFile.getFilename();
                    // Each library has a stamp file "<filename>.ts" in the question folder; it is
                    // matched by the exact filename, not the lowercased one used in tags.
                    long tsInFile = getTsFromDateFile(PanelQuestionAnswerHtml.this.getQuestionLibFolderPath() + "/" + libFileName + ".ts");
                    // Stale rule: a stamp of 1000 with a date_ts of 1200 triggers a download,
                    // while a date_ts of 1000 or less is skipped; a missing stamp (0) always
                    // downloads.
                    if (tsInFile <= 0 || libFile.getDate_ts() > tsInFile) {
                        downloadLibFileList.add(libFile);
                    }
                }


                // Download resource
                int downloadSize = downloadLibFileList.size();
                if (downloadSize > 0) {
                    // A waiting dialog stays up across the whole chain of downloads and is
                    // dismissed only on the last success or the first failure.
                    ProgressDialog.showWaitingDialogMessage(mFrmMdcApp, 200, mFrmMdcApp.getResources().getString(R.string.msgJSDownloadingResources));

                    // The counter is reset before the chain starts, since the field outlives
                    // earlier runs.
                    mResourceIdx.clear();
                    mResourceIdx.add(0, 0);
                    AppResources.Callback rFCallback = new AppResources.Callback() {
                        @Override
                        public void onFinish(boolean resourceReaded, Uri imgFile, Object tag) {
                            // Finished count after this download; it doubles as the index of the
                            // next file, so the first completion sets 1 and fetches list entry 1.
                            int currRec = mResourceIdx.get(0)+1;
                            mResourceIdx.set(0, currRec);

                            if (resourceReaded) {
                                try {
                                    IncludedLibFile libFile = (IncludedLibFile) tag;
                                    String libFileName = libFile.getFilename();
                                    // The stamp is written only after a successful fetch, using
                                    // the library's date_ts, so the next panel opening skips this
                                    // file.
                                    PanelQuestionAnswerHtml.this.setTsToDateFile(PanelQuestionAnswerHtml.this.getQuestionLibFolderPath() + "/" + libFileName + ".ts", libFile.getDate_ts());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Get next record
                                if (currRec < downloadSize) {
                                    IncludedLibFile nextLibFile = downloadLibFileList.get(currRec);
                                    AppResources.build().loadDefault(nextLibFile.getSource()).forceDownload(true).tag(nextLibFile).listener(this).getResource();
                                } else {
                                    // Close progress
                                    ProgressDialog.dismissWaitingDialog();

                                    // The page is built only after all stale files are fetched, so
                                    // their existence checks in getUserLibsContent see them.
                                    callback.onFinish(true);
                                }
                            } else {
                                // Close progress,
                                ProgressDialog.dismissWaitingDialog();

                                // Stop all downloading
                                callback.onFinish(false);
                            }
                        }
                    };

                    IncludedLibFile nextLibFile = downloadLibFileList.get(0);
                    // Starts the chain with entry 0, with forced download and the library object
                    // as the tag that the listener reads back.
                    AppResources.build().loadDefault(nextLibFile.getSource()).forceDownload(true).tag(nextLibFile).listener(rFCallback).getResource();

                } else callback.onFinish(true);
            } else callback.onFinish(true);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Init web view content
     */
    protected final void initWebView() {
        // Start time shared by the setup-time log at the end and the load-time log in the
        // page-loaded handler.
        long start = System.currentTimeMillis();
        try{

            // Create show html panel handler
            MHandler showWebViewHandler = new MHandler(){
                @Override
                public void handleMessage(Message msg) {
                    // The fade is applied only for a positive duration; otherwise the view simply
                    // appears.
                    if(mFadeInDurationMillis>0)
                        webViewContent.setAnimation(AnimationFactory.fadeInAnimation(mFadeInDurationMillis, 0));

                    webViewContent.setVisibility(View.VISIBLE);
                    Logger.d(TAG, "initWebView page loading time:" + (System.currentTimeMillis()-start));
                }
            };

            // Set WebView
            webViewContent.setHorizontalScrollBarEnabled(false);
            // Both scrollbars are turned off on the WebView itself, not through the page's CSS.
            webViewContent.setVerticalScrollBarEnabled(false);


            // Cache is not used by the panel
            boolean isPanelUsingCache = false;
            Logger.d(TAG, "UsingCache: false");

            // Set webviewclient
            jsEvaluator = new JSEvaluator(mFrmMdcApp, "PANEL", webViewContent, isPanelUsingCache, new JSEvaluatorCallback() {
                @Override
                public void onPageLoaded() {
                    // Once the web page is completely loaded we can load the results without flickering due to the dom resize
                    showWebViewHandler.sendEmptyMessage(0);
                }

                // A URL is flagged when any deny pattern matches it, or when the allow list is
                // non-empty and no pattern in it matches. With an allow list of [".*\\.html"], a
                // URL ending in ".pdf" gets a count of 0 and is flagged. A match in both lists
                // stays flagged, because the allow list can only set the flag, never clear it.
                @Override
                public boolean shouldOverrideUrlLoading(String url) {
                    // Black list check
                    boolean blackListOverrideLoading = false;
                    if(mUrlBlackListRegEx!=null && !mUrlBlackListRegEx.isEmpty()){
                        for(String regEx : mUrlBlackListRegEx){
                            if(StringUtils.match(url, regEx)){
                                // Url contained in black list override then stop loading
                                blackListOverrideLoading = true;
                                break;
                            }
                        }
                    }

                    if(mUrlWhiteListRegEx!=null && !mUrlWhiteListRegEx.isEmpty()){
                        int count = 0;
                        for(String regEx : mUrlWhiteListRegEx){
                            if(StringUtils.match(url, regEx)){
                                // Url contained in white list override then continue loading
                                count++;
                            }
                        }

                        if(count==0) blackListOverrideLoading = true;
                    }

                    // Override link
                    if(blackListOverrideLoading){
                        // Flagged URLs are passed with the question idd to the script layer's
                        // override handler; its return code is ignored and errors are shown
                        // through catchJsError.
                        AppDataCollectionScript.getInstance().htmlPanelShouldOverrideUrlLoading(mCurrentQuestion.getIdd(), url, new JSReturnCallBack() {
                            @Override
                            public void onReturn(int code, boolean continuation) {
                                // Nothing
                            }

                            @Override
                            public void onError(String message) {
                                JSUtils.catchJsError(mFrmMdcApp, message);
                            }
                        });
                    }

                    // The flag is returned as the override decision, so an unflagged URL is left
                    // to load normally.
                    return blackListOverrideLoading;
                }
            });

            // Add java script interface
            jsEvaluator.addJavascriptInterface(new JSMDataCollection(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMDataCollection.getName());
            jsEvaluator.addJavascriptInterface(new JSMLog(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMLog.getName());
            jsEvaluator.addJavascriptInterface(new JSMUi(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMUi.getName());
            jsEvaluator.addJavascriptInterface(new JSMUiColor(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMUiColor.getName());
            jsEvaluator.addJavascriptInterface(new JSMTabGen(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMTabGen.getName());
            jsEvaluator.addJavascriptInterface(new JSMCache(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMCache.getName());
            jsEvaluator.addJavascriptInterface(new JSMSystem(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMSystem.getName());
            jsEvaluator.addJavascriptInterface(new JSMIoT(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMIoT.getName());
            jsEvaluator.addJavascriptInterface(new JSMUtil(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMUtil.getName());
            jsEvaluator.addJavascriptInterface(new JSMLocation(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMLocation.getName());

            jsEvaluator.addJavascriptInterface(new JSMConfig(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMConfig.getName());
            jsEvaluator.addJavascriptInterface(new JSMExternalDb(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMExternalDb.getName());
            jsEvaluator.addJavascriptInterface(new JSMSecurity(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMSecurity.getName());
            jsEvaluator.addJavascriptInterface(new JSMBeacon(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMBeacon.getName());
            jsEvaluator.addJavascriptInterface(new JSMIntent(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMIntent.getName());
            jsEvaluator.addJavascriptInterface(new JSMAnalytics(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMAnalytics.getName());
            jsEvaluator.addJavascriptInterface(new JSMPayment(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMPayment.getName());
            jsEvaluator.addJavascriptInterface(new JSMKdc(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMKdc.getName());
            jsEvaluator.addJavascriptInterface(new JSMHealthDevice(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMHealthDevice.getName());

            jsEvaluator.addJavascriptInterface(new JSMDeviceSensors(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMDeviceSensors.getName());
            jsEvaluator.addJavascriptInterface(new JSMSync(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMSync.getName());
            jsEvaluator.addJavascriptInterface(new JSMTest(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMTest.getName());

            jsEvaluator.addJavascriptInterface(new JSMIndoorMap(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMIndoorMap.getName());
            jsEvaluator.addJavascriptInterface(new JSMConduentPDA(jsEvaluator, mFrmMdcApp, jsmEventListener), JSMConduentPDA.getName());

            // Get lib files
            mApplibFiles = getAppIncludeLibFiles();
            mQuestionlibFiles = getQuestionIncludeLibFiles();

            // Download resources if it is necessary
            downloadLibIfNecessary(startLoadData -> {
				// Set html code
				setHtmlContent();

				// The page is set even when a download failed, using whatever files exist; the
				// download error is reported only after loading has started.
				if(!startLoadData)
					JSUtils.catchJsDownloadResourcesError(mFrmMdcApp);
			});

        }catch (Exception e){
            Logger.e(e);
        }

        // Covers only the synchronous setup; the page-loaded handler logs the full load time
        // separately.
        Logger.d(TAG, "initWebView timespent:" + (System.currentTimeMillis()-start));
    }

    /**
     * Get current selected answer value
     * @return text object
     */
    @Override
    public String getCurrentAnswerValue() {
        // Not used
        return "";
    }

    /**
     * Appends a newline to the question's HTML before it is placed in the template element; being
     * protected, subclasses can wrap or change the template here.
     */
    protected String getUserContent(String userContent){
        StringBuilder html = new StringBuilder();
        html.append(userContent + "\n");
        return html.toString();
    }

    private String getUserLibsContent(){
        String resFilePath, resFolderName;

        AppDataCollectionScript.getInstance();
        AppDataCollectionScript.OptimizedScriptLoader scriptLoader = AppDataCollectionScript.getInstance().getScriptLoader();
        // Without a script loader no tags are produced, so the page links no user libraries.
        if(scriptLoader==null) return "";

        IncludedLibFile[] appGlobalLibFiles = null;
        String json;
        MdcScript globalScript = scriptLoader.getMdcGlobalScript();

        if (globalScript!=null){
            // Global libraries come from the global script's custom1 JSON; blank text leaves the
            // list null, and a parse error is logged and also leaves it null.
            json = StringUtils.trim(globalScript.getCustom1());
            if(!json.isEmpty()){
                try {
                    Gson gson = new Gson();
                    appGlobalLibFiles = gson.fromJson(json, IncludedLibFile[].class);
                }
                catch (Exception e){
                    Logger.e(e);
                }
            }
        }


        StringBuilder sb = new StringBuilder();
        // These calls also create the question, app and global folders if they are missing.
        resFolderName = getQuestionLibFolderPath();
        String mdcAppLibFolderName = getAppLibFolderName();
        String appLibFolderPath = getAppLibFolderPath();
        String globalLibFolderPath = getMdcGlobalLibFolder().getAbsolutePath();

        // Css
        if(appGlobalLibFiles!=null){
            // Each group header is written whenever its list is non-null, even if no file in it
            // has a matching extension.
            sb.append("<!-- Global css -->\n");
            for (IncludedLibFile libFile : appGlobalLibFiles) {
                // The lowercased name is used for the extension test, the href and the existence
                // check, so "Main.CSS" is linked as "main.css".
                String libFileName = libFile.getFilename().toLowerCase();
                if(libFileName.endsWith(".css")){
                    resFilePath = globalLibFolderPath + "/" + libFileName;
                    // "../name" resolves from the question-folder base URL to the appsdata root,
                    // where the global files live; a missing file is still linked but tagged with
                    // an HTML comment.
                    sb.append("<link href=\"../" + libFileName + "\" rel=\"stylesheet\" type=\"text/css\"/> " + ((new File(resFilePath).exists())?"":" <!-- file not downloaded -->") + "\n");
                }
            }
            sb.append("\n");
        }

        if(mApplibFiles!=null) {
            sb.append("<!-- App css -->\n");
            for (IncludedLibFile libFile : mApplibFiles) {
                String libFileName = libFile.getFilename().toLowerCase();
                if(libFileName.endsWith(".css")){
                    resFilePath = appLibFolderPath + "/" + libFileName;
                    // "../<idq>/name" resolves to the app library folder.
                    sb.append("<link href=\"../" + mdcAppLibFolderName + "/" + libFileName + "\" rel=\"stylesheet\" type=\"text/css\"/> " + ((new File(resFilePath).exists())?"":" <!-- file not downloaded -->") + "\n");
                }
            }
            sb.append("\n");
        }

        if(mQuestionlibFiles!=null){
            sb.append("<!-- Form css -->\n");
            for (IncludedLibFile libFile : mQuestionlibFiles) {
                String libFileName = libFile.getFilename().toLowerCase();
                if(libFileName.endsWith(".css")){
                    resFilePath = resFolderName + "/" + libFileName;
                    // A bare name resolves directly inside the question folder, which is the base
                    // URL.
                    sb.append("<link href=\"" + libFileName + "\" rel=\"stylesheet\" type=\"text/css\"/> " + ((new File(resFilePath).exists())?"":" <!-- file not downloaded -->") + "\n");
                }
            }
            sb.append("\n");
        }

        // JS Global
        if(appGlobalLibFiles!=null){
            sb.append("<!-- Global js -->\n");
            for (IncludedLibFile libFile : appGlobalLibFiles) {
                String libFileName = libFile.getFilename().toLowerCase();
                // Global JS is included only when its isIncludeinapphtmlform flag is set; global
                // CSS and app or form JS have no such check.
                if(libFileName.endsWith(".js") && libFile.isIncludeinapphtmlform()){
                    resFilePath = globalLibFolderPath + "/" + libFileName;
                    sb.append("<script src=\"../" + libFileName + "\" type=\"text/javascript\"></script> " + ((new File(resFilePath).exists())?"":" <!-- file not downloaded -->") + "\n");
                }
            }
            sb.append("\n");
        }

        if(mApplibFiles!=null) {
            sb.append("<!-- App js -->\n");
            for (IncludedLibFile libFile : mApplibFiles) {
                String libFileName = libFile.getFilename().toLowerCase();
                if(libFileName.endsWith(".js")){
                    resFilePath = appLibFolderPath + "/" + libFileName;
                    sb.append("<script src=\"../" + mdcAppLibFolderName + "/" + libFileName + "\" type=\"text/javascript\"></script> " + ((new File(resFilePath).exists())?"":" <!-- file not downloaded -->") + "\n");
                }
            }
            sb.append("\n");
        }

        if(mQuestionlibFiles!=null){
            sb.append("<!-- Form js -->\n");
            for (IncludedLibFile libFile : mQuestionlibFiles) {
                String libFileName = libFile.getFilename().toLowerCase();
                if(libFileName.endsWith(".js")){
                    resFilePath = resFolderName + "/" + libFileName;
                    sb.append("<script src=\"" + libFileName + "\" type=\"text/javascript\"></script> " + ((new File(resFilePath).exists())?"":" <!-- file not downloaded -->") + "\n");
                }
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    
	/**
	 * Type definitions come first and constants second, so the constants and the later page
	 * scripts can use every object type defined here.
	 */
	private String getStaticScript(){

	    StringBuilder script = new StringBuilder();
   
	    // Add Object definition
        script.append("/*\n *  -------------- OBJECT TYPE DEFINITION --------------   \n */\n\n");
        script.append(new JSForm().getScript());     // 1 Form
        script.append(new JSTabGenAcq().getScript()); // 2 Tab Acq
        script.append(new JSFormValue().getScript());
        script.append(new JSFormValueExt().getScript());
        script.append(new JSFormValueExtra().getScript());
        script.append(new JSFormValueExtraMedia().getScript());
        script.append(new JSTabGen().getScript());
        script.append(new JSTabGenDef().getScript());
        script.append(new JSTabGenFirstSegment().getScript());
        script.append(new JSIoTMessage().getScript());
        script.append(new JSBeacon().getScript());
        script.append(new JSIntentExtra().getScript());
        script.append(new JSBarcodeOverlay().getScript());
        script.append(new JSUserUpdate().getScript());
        script.append(new JSIndoorMapPOI().getScript());
	    script.append("/*\n *  -------- END - OBJECT TYPE DEFINITION - END --------  \n */\n\n");
        
	    // Add constants definition
	    script.append("/*\n *  --------------------- CONSTANTS --------------------  \n */\n\n"); 
        script.append(new JSConst().getScript()); 
        // The current log levels are written as const values, for example "const
        // LOCAL_DEBUG_LEVEL=3;" for level 3, so they are fixed for the life of this page.
        script.append("const LOCAL_DEBUG_LEVEL="+JSMLog.getAppLocalLogLevel()+";\n");
        script.append("const REMOTE_DEBUG_LEVEL="+JSMLog.getAppRemoteLogLevel()+";\n");
	    script.append("\n/*\n *  ------------------ END - CONSTANTS  ---------------- \n */");

	    return script.toString();
	}
	
    private StringBuilder getHtmlData(){
        // Accent colour from the GUI customization, used as the spinner border colour in the page
        // style.
        final String colorAccent = ColorHelper.getHexColor(AppGuiCustomization.getInstance().getAccentColor());

        StringBuilder script = new StringBuilder();
        String documentHtmlContent = "", documentCssContent = "", documentScriptContent = "", documentScriptReadyContent = "", docmentHtmlHeadContent = "";
        try {
            // Read with a final argument of 0. If no record exists, the null reference throws, the
            // exception is logged, and every section stays an empty string, so an empty page shell
            // is still built.
            QuestionExt questionExt = AppDb.getInstance().getDAOFactory().getDAOQuestionExt().getRecord(mCurrentQuestion.getIdd(), mCurrentQuestion.getIdq(), 0);
            documentHtmlContent = questionExt.getPanelHtmlContent();
            documentCssContent = questionExt.getPanelCSSContent();
            documentScriptContent = questionExt.getPanelScriptContent();
            documentScriptReadyContent = questionExt.getPanelScriptDocumentReadyContent();
            docmentHtmlHeadContent = questionExt.getPanelHtmlHeadContent();
        }
        catch (Exception e) {
            Logger.e(e);
        }

        StringBuilder customFunction = new StringBuilder();
        AppDataCollectionScript.getInstance();
        AppDataCollectionScript.OptimizedScriptLoader scriptLoader= AppDataCollectionScript.getInstance().getScriptLoader();
        // Without a script loader the whole page is an empty string, and setHtmlContent loads
        // that.
        if(scriptLoader==null) return new StringBuilder();

        // <name>_htmlmessagecallback
        MdcScript mdcScript = scriptLoader.getQuestionHtmlMessageCallbackScript(mCurrentQuestion.getIdd());
        // For idd 42 with body "x();", the page gets "function
        // q_htmlmessagecallback_42(currentIdd,idRef,buttonClick) {", the body indented 12 spaces,
        // then "return 1;" and a closing brace. A body that falls through therefore returns 1, and
        // the parameter names are the ones the script body can use.
        String scriptHtmlMessageCallback = StringUtils.trim(mdcScript!=null?mdcScript.getScript():"");
        if (!scriptHtmlMessageCallback.isEmpty()){
            customFunction.append("\nfunction q_htmlmessagecallback_" + mCurrentQuestion.getIdd() + "(currentIdd,idRef,buttonClick) {");
            customFunction.append("\n" + indent(scriptHtmlMessageCallback, 12));
            customFunction.append("\n" + INDENT_SPACES + "return 1;\n}\n\n  ");
        }

        // <name>_htmlpanelevent
        mdcScript = scriptLoader.getQuestionHtmlPanelEventScript(mCurrentQuestion.getIdd());
        // Same pattern for panel events; param is the escaped string sent by fireHtmlPanelEvent.
        String scriptHtmlPanelEvent = StringUtils.trim(mdcScript!=null?mdcScript.getScript():"");
        if (!scriptHtmlPanelEvent.isEmpty()){
            customFunction.append("\nfunction q_htmlpanelevent_" + mCurrentQuestion.getIdd() + "(currentIdd,param) {");
            customFunction.append("\n" + indent(scriptHtmlPanelEvent, 12));
            customFunction.append("\n" + INDENT_SPACES + "return 1;\n}\n\n  ");
        }

        // <name>_htmlexit
        mdcScript = scriptLoader.getQuestionHtmlExitScript(mCurrentQuestion.getIdd());
        // Same pattern for the exit hook; back receives the answer flag string from onExit.
        String scriptHtmlExit = StringUtils.trim(mdcScript!=null?mdcScript.getScript():"");
        if (!scriptHtmlExit.isEmpty()){
            customFunction.append("\nfunction q_htmlexit_" + mCurrentQuestion.getIdd() + "(currentIdd, back) {");
            customFunction.append("\n" + indent(scriptHtmlExit, 12));
            customFunction.append("\n" + INDENT_SPACES + "return 1;\n}\n\n  ");
        }


        script.append("<!DOCTYPE html>\n");
        script.append("<html>\n");
        script.append("    <head>\n");
        // The title holds idq, idd and the original description, inserted as they are.
        script.append("    <title>IDQ: " + mCurrentQuestion.getIdq() + " IDD: " + mCurrentQuestion.getIdd() + " - " + mCurrentQuestion.getOriginalDesc() +"</title>\n\n");

        // Main stylesheet
        script.append("    <link href=\"file:///android_asset/mdcscript/panelhtml.css\" rel=\"stylesheet\" type=\"text/css\"/>\n");

        // Template engine script
        script.append("    <script src=\"file:///android_asset/mdcscript/ejs.min.js\" type=\"text/javascript\"></script>\n\n");

        // Add CSS and script libs
        script.append(indent(getUserLibsContent(), 4) + "\n");
        script.append(indent(docmentHtmlHeadContent, 4) + "\n");

        // Static object and constant definitions
        script.append("    <script>\n");
        // Static definitions come before the hook functions and the question script, which may
        // refer to them.
        script.append(indent(getStaticScript(), 8) + "\n");
        script.append("    </script>\n\n");

        // Custom function
        if(customFunction.length()>0){
            script.append("    <script>\n");
            script.append(indent(customFunction.toString(), 8) + "\n");
            script.append("    </script>\n\n");
        }

        // MDC Script
        if(documentScriptContent.length()>0){
            script.append("    <script>\n");
            // The question's main script runs at parse time, before DOMContentLoaded, so it cannot
            // rely on the rendered template yet.
            script.append(indent(documentScriptContent, 12) + "\n");
            script.append("    </script>\n\n");
        }

        // Template
        script.append("    <script>\n");
        // Delay in milliseconds shared by every image reload in the page.
        script.append("        var mImageReloadTimeout = " + RETRY_RELOAD_IMAGE_MS + ";\n\n");


        // On the first failure an image gets a random id in data-spinner and is hidden with
        // mdc-hidden. A spinner carrying the same id in data-error is placed right after it; later
        // failures reuse that spinner and only schedule another reload.
        script.append("        function internalImageError(img){\n");
        script.append("           if(!img.dataset.spinner){\n");
        script.append("               img.dataset.spinner = Math.random().toString(36).substring(7);\n");
        script.append("               img.className += \" mdc-hidden\";\n");
        script.append("               var spinner = document.createElement(\"div\");\n");
        script.append("               spinner.className = \"mdc-spinner\";\n");
        script.append("               spinner.dataset.error = img.dataset.spinner;\n");
        script.append("               spinner.innerHTML = '<div class=\"mdc-spinner-container\"><div class=\"mdc-spinner-layer\"><div class=\"mdc-circle-clipper left\"></div><div class=\"mdc-circle-clipper right\"></div></div></div>';\n");
        script.append("               img.parentNode.insertBefore(spinner, img.nextSibling);\n");
        script.append("           }\n");
        script.append("           setTimeout(function(){\n");
        script.append("               internalImageReload(img);\n");
        script.append("           }, mImageReloadTimeout);\n");
        script.append("       }\n\n");

        // Finds the spinner by the image's id, removes it, unhides the image and clears the id, so
        // a later failure starts a fresh spinner.
        script.append("       function internalImageLoad(img){\n");
        script.append("           var spinner = document.querySelector('[data-error=\"' + img.dataset.spinner + '\"]');\n");
        script.append("           if(spinner) spinner.remove();\n");
        script.append("           img.className = img.className.replace(\" mdc-hidden\", \"\");\n");
        script.append("           delete img.dataset.spinner;\n");
        script.append("       }\n\n");

        // Clearing src and setting it back makes the browser request the image again.
        script.append("       function internalImageReload(img){\n");
        script.append("           var src = img.src;\n");
        script.append("           img.src = \"\";\n");
        script.append("           img.src = src;\n");
        script.append("       }\n\n");
        script.append("    </script>\n\n");

        script.append("    <script>\n\n");
        // The template is taken as raw text from the noscript element, rendered by ejs with empty
        // data, and written into the body. Handlers are attached only after that, so they cover
        // the rendered images.
        script.append("       document.addEventListener(\"DOMContentLoaded\", function(event) {\n");
        script.append("           var mDocumentBody = document.getElementById(\"MDC_html_content\");\n");
        script.append("           var mNoScriptContent = document.getElementById(\"MDC_noscript_content\");\n");
        script.append("           var mDocumentHtml = mNoScriptContent.textContent;\n");
        script.append("           var render = ejs.render(mDocumentHtml, {}, null);\n");
        script.append("           mDocumentBody.innerHTML = render;\n");
        script.append("           var mImages = document.querySelectorAll(\"img\");\n");
        script.append("           for(a in mImages){\n");
        script.append("               mImages[a].onerror = function(e){\n");
        script.append("                   internalImageError(e.target);\n");
        script.append("               }\n");
        script.append("               mImages[a].onload = function(e){\n");
        script.append("                   internalImageLoad(e.target);\n");
        script.append("               }\n");
        script.append("           }\n\n");

        // Document ready event
        script.append(indent(documentScriptReadyContent, 12)+ "\n\n");

        script.append("        });\n\n");
        script.append("    </script>\n\n");

        // With scripting on, the browser keeps noscript content as raw text, so the template
        // markup reaches textContent unparsed and is never shown directly.
        script.append("    <noscript id=\"MDC_noscript_content\">\n");
        script.append(indent(getUserContent(documentHtmlContent), 8) + "\n");
        script.append("    </noscript>\n\n");

        // Template Style
        script.append("    <style>\n");
        // Question CSS comes first and the main stylesheet after it; the main rules use
        // !important, so page size and margins cannot be overridden by the question.
        script.append(indent(documentCssContent, 8) + "\n\n");
        script.append(getMainStyleSheet());
        // Custom loader color accent
        script.append("        .mdc-spinner {\n");
        script.append("            width: 40px;\n");
        script.append("            height: 40px;\n");
        script.append("        }\n\n");

        script.append("        .mdc-spinner .mdc-spinner-layer::after, .mdc-spinner .mdc-circle-clipper::after {\n");
        script.append("            border-width: 4px;\n");
        script.append("        }\n\n");

        script.append("        .mdc-spinner .mdc-spinner-layer {\n");
        script.append("            border-color: " + colorAccent + ";\n");
        script.append("        }\n");
        script.append("    </style>\n\n");

        script.append("    </head>\n");
        // The body starts empty; its id is the element the DOMContentLoaded handler fills with the
        // rendered template.
        script.append("    <body class=\"MDC_template_body MDC_template_android\" id=\"MDC_html_content\">\n");
        script.append("    </body>\n");
        script.append("</html>\n");
        
        return script;
    }

    private void setHtmlContent() {

        // Create the html
        String htmlExternalUrl = mCurrentQuestion.getHtmlExternalUrl();
        // A non-empty external URL is loaded as it is, so no generated page, hook functions,
        // static definitions or library tags are added.
        if(htmlExternalUrl.isEmpty()){
            String htmlContent = getHtmlData().toString();

            // Debug on MDC
            try{
                QuestionnaireExt qExt = AppDataCollection.getInstance().getCurrentQuestionnaire().getQuestionnaireExt();
                // In JS debug mode the generated page is also written to "tmp/htmlpanel.html"
                // under the download folder, replacing the previous copy; a write failure is only
                // printed.
                if(qExt!=null && qExt.isJsDebug()){
                    // Create tmp folder
                    File tmp = new File(AppResources.getDownloadFolder() + "/tmp");
                    if(!tmp.exists()) tmp.mkdirs();
                    File file = new File(tmp, "htmlpanel.html");
                    FileWriter fos = new FileWriter(file);
                    fos.write(htmlContent);
                    fos.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Load the webview content using the question lib folder as base url,
            // so that the relative lib resources are loaded from the local folder
            String cacheQuestionFolderName = getQuestionLibFolderPath();
            jsEvaluator.loadDataWithBaseURL("file://" + cacheQuestionFolderName + "/", htmlContent, "text/html", "utf8", null);

        }else jsEvaluator.loadUrl(htmlExternalUrl);
    }

    protected String getMainStyleSheet(){
        return
                "        html {\n" +
                        "            height: 100% !important;\n" +
                        "            width: 100% !important;\n" +
                        "        }\n\n" +

                        "        .MDC_template_body {\n" +
                        "            margin: 0 !important;\n" +
                        "            padding: 0 !important;\n" +
                        "            height: 100% !important;\n" +
                        "            width: 100% !important;\n" +
                        "        }\n\n" +

                        "        @font-face {\n" +
                        "            font-family: SegoeMDL2Assets;\n" +
                        "            src: url('/android_asset/fonts/segmdl2.ttf');\n" +
                        "        }\n\n";
    }
}
