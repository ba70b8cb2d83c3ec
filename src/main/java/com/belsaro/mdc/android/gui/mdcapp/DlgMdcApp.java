/*
 * Shows one question of the current data collection as a modal or fullscreen dialog form and
 * reports to the caller how it was closed. show() looks up the question and registers it as the
 * data collection's current single form. It then runs the script's enter hook, picks a panel in
 * getQuestionPanel, lays it out with buildMainView, builds the dialog in createDialog and runs the
 * script's entered hook once the form is visible. Buttons and the back key go through closeDialog,
 * which validates, stores the answer, runs the exit hook, resets the single form references,
 * notifies the callback and dismisses the form when the outcome allows. Dialog, panel and title
 * live in fields, so refresh and setTitle act on the form opened by the latest show(), and a
 * fullscreen form keeps a layout listener on the host root view until dismiss removes it.
 */
package com.belsaro.mdc.android.gui.mdcapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.panel.PanelQuestion;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerAcq;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerCalendar;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerClosed;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerDraw;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerFileUpload;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerGrid;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerHtml;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupAcq;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupClosedSearch;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupGrid;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupHtml;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupPayment;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerPayment;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerPhoto;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerSignature;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerText;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.specs.QImageHeader;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.util.ArrayList;

public class DlgMdcApp {

    // Define a custom enter in order to comunicate to calling script
    // which button was pressed
    public static final int CLOSE_FORM_DIALOG_BUTTON_CLICK_NONE = 0;
    /**
     * Codes passed to closeDialog. POSITIVE validates and stores the answer and waits for the
     * script's exit hook. NEGATIVE discards and notifies the callback. Any other value, NONE
     * included, closes without a callback.
     */
    public static final int CLOSE_FORM_DIALOG_BUTTON_CLICK_POSITIVE_BUTTON = 1;
    public static final int CLOSE_FORM_DIALOG_BUTTON_CLICK_NEGATIVE_BUTTON = 2;

    // The TAG for the current class
    private final static String TAG = "DLG_MDCAPP";

    /**
     * Host form: supplies resources, the root view, the current panel question and the single form
     * panel reference.
     */
    private FrmMdcApp          mFrmMdcApp;
    private LayoutInflater     mInflater                  = null;
    private AppDataCollection  mCurrentDataCollection     = null;
    private Question           mCurrentSingleFormQuestion = null;
    /**
     * Button labels after trimming; an empty string means that button is not added, and an empty
     * negative label also disables closing with back.
     */
    private String             mPositiveButton            = "";
    private String             mNegativeButton            = "";
    /**
     * Set on each show(): fullscreen switches on the toolbar style and the keyboard-driven bottom
     * spacer, while mNoButtons suppresses the default OK button when both labels are empty.
     */
    private boolean            mFullScreen                = false;
    private boolean            mNoButtons                 = false;

    /**
     * May be null; when set, it receives onPositiveButton("") or onNegativeButton() just before
     * the form is dismissed.
     */
    private MessageDialog.CompleteDialogCallback mDialogCallback = null;
    /**
     * Non-null only between a successful createDialog in show() and dismiss(), which nulls it;
     * setTitle and refresh use it directly.
     */
    private CustomDialog mDialog          = null;
    private View       mMainView       = null;
    private LinearLayout mMainContainer;
    /**
     * Assigned in show() from the panel chosen by getQuestionPanel, even if dialog creation then
     * fails; closeDialog calls onExit on it.
     */
    private PanelQuestion mPanelQuestion = null;
    /**
     * Title given through setTitle; when non-empty it takes priority over any title getTitle
     * derives from the question or the app customization.
     */
    private String        mSetTitle      = "";
    /**
     * Computed once in the constructor; when true, the toolbar logo replaces the text title and
     * title updates are skipped.
     */
    private boolean       mUsingLogo     = false;

    /**
     * Created in the constructor and added only for fullscreen forms; dismiss removes it whether
     * or not it was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

    public DlgMdcApp(final FrmMdcApp frmMdcApp) {

        mFrmMdcApp = frmMdcApp;

        // Inflater and layout come from the last shown form, so the dialog view is built in that
        // form's context, not directly from the host.
        mInflater       = (LayoutInflater) FrmModel.getLastShowedForm().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMainView       = mInflater.inflate(R.layout.dialog_form, null);
        // The main container's height is set in show() to either the full content height or the
        // standard modal height.
        mMainContainer  = (LinearLayout) mMainView.findViewById(R.id.mainLLQuestionContainer);

        // Decided once here, so a form keeps its logo or text-title choice for its whole life.
        mUsingLogo = checkToolbarLogo();

        final LinearLayout bottomSpacer = (LinearLayout) mMainView.findViewById(R.id.llBottomSpacer);
        // On every layout change of the host root view, such as the soft keyboard opening or
        // closing, the bottom spacer is resized after a 100 ms delay, giving the visible frame
        // time to settle.
        mGlobalLayoutListener = () -> {

            MHandler.uPostDelayed(() -> {
                // Resize the bottom spacer to fill the space between the content and the visible area
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
                // The spacer fills the gap between the full content area and the visible frame.
                // Toolbar and navigation bar terms cancel, leaving measured content − status bar −
                // visible height. Example: 1920 − 63 − 1857 = 0 with no keyboard, and with an 800
                // px keyboard the visible height falls to 1057, giving an 800 px spacer.
                layoutParams.height = getContentHeight() - getMainViewContentHeight();
                bottomSpacer.setLayoutParams(layoutParams);

            }, 100);


        };

    }

    /***********************************************************************************************
     * Build and show the dialog form
     *
     ***********************************************************************************************/
    public void show(int idd, String positiveButton, String negativeButton, boolean fullScreen, boolean noButtons, MessageDialog.CompleteDialogCallback dialogCallback) {

        // Get the current DataCollection
        mCurrentDataCollection = AppDataCollection.getInstance();

        // Get the question from the current DataCollection
        // It can be null if the question doesn't exist
        mCurrentSingleFormQuestion = mCurrentDataCollection.getQuestion(idd);

        // Avoid null values
        mPositiveButton = StringUtils.trim(positiveButton);
        // trim turns a null label into an empty string, so the isEmpty checks later in
        // createDialog, closeDialog and activityBackPressed need no null guard.
        mNegativeButton = StringUtils.trim(negativeButton);

        mFullScreen = fullScreen;
        mNoButtons  = noButtons;

        mDialogCallback = dialogCallback;

        // Fullscreen forms take the whole content height and listen for layout changes. Other
        // forms use the fixed dimension modal_frm_main_container_height.
        if (mFullScreen) {

            // Adjust the main container height in order to match the parent content height
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMainContainer.getLayoutParams();
            // Example: measured content 1920, status bar 63, no action bar, navigation bar 126
            // gives a container height of 1731 px. The listener added next is removed only in
            // dismiss.
            layoutParams.height = getContentHeight();
            mMainContainer.setLayoutParams(layoutParams);

            // Start listener to resize main layout on display keyboard
            mFrmMdcApp.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        } else {

            // Getting the standard size and set to dialog form
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMainContainer.getLayoutParams();
            // getDimension returns a float in pixels; the cast truncates it to whole pixels.
            layoutParams.height = (int) mFrmMdcApp.getResources().getDimension(R.dimen.modal_frm_main_container_height);
            mMainContainer.setLayoutParams(layoutParams);

        }

        // Set background
        int defaultBG = mFrmMdcApp.getResources().getColor(R.color.defaultQuestionContentBackground);
        // A question colour of 0 counts as unset, and so does a missing question; in both cases
        // the default background is used. The drawback is that a question can't request fully
        // transparent black.
        int bgColor = mCurrentSingleFormQuestion != null && mCurrentSingleFormQuestion.getBackgroundColor() != 0 ? mCurrentSingleFormQuestion.getBackgroundColor() : defaultBG;
        mMainContainer.setBackground(new ColorDrawable(bgColor));


        // Build and open the Single Form if it's defined
        // otherwise report the error
        if (mCurrentSingleFormQuestion != null && mCurrentSingleFormQuestion.isASingleForm()) {

            // Set the single form reference at the DataCollection at both the question and panel level
            setDatacollectionSingleFormQuestion(mCurrentSingleFormQuestion);

            // Avoid to show old values if the question belong to a repeated group,
            // dummy add a new record
            mCurrentSingleFormQuestion.clearAnswerValue(mCurrentDataCollection.getCurrentIdgr(), true);

            // Enter question and show the form if it has been created
            final AppDataCollectionScript jScript = AppDataCollectionScript.getInstance();
            // The panel is built only after the script's enter hook returns, so anything the
            // script changes on the question is reflected in the UI. The jumpTo and recorded
            // values of this hook are not used.
            jScript.enterQuestion(mCurrentSingleFormQuestion.getIdd(), false, new JSReturnCallBack() {
                @Override
                public void onError(final String jsError) {
                    // Undoes the single form registration made before the hook ran, so the data
                    // collection isn't left pointing at a form that never opened.
                    resetDatacollectionSingleForm();
                    JSUtils.catchJsError(mFrmMdcApp, jsError);
                }
                @Override
                public void onReturn(final int jumpTo, final boolean recorded) {

                    // PQC carries null members when the question type has no matching panel; that
                    // case takes the error branch below.
                    PQC pqc = getQuestionPanel();
                    mPanelQuestion = pqc.getPanelQuestion();
                    // Both the component (the views to show) and the panel (validation and answer
                    // access) are required; if either is missing, the form isn't shown and the idd
                    // is reported as invalid.
                    if (pqc.getPanelQuestionComponent() != null && pqc.getPanelQuestion() != null) {

                        // Create the dialog
                        mDialog = createDialog(pqc.getPanelQuestionComponent());

                        // If the dialog has been created show it
                        if (mDialog != null) {

                            // Set the single form reference at the DataCollection
                            setDatacollectionSingleFormPanelQuestion(pqc.getPanelQuestion());

                            // If showing the dialog or calling the entered hook throws, the dialog
                            // is dismissed and the exception logged; the data collection
                            // registration is left as it is on this path.
                            try {

                                // Show
                                mDialog.show();

                                // Call JS AFTER THE FORM HAS BEEN DISPLAYED
                                AppDataCollectionScript.getInstance().enteredQuestion(mCurrentSingleFormQuestion.getIdd(), false, new JSReturnCallBack() {
                                    // Errors in the entered hook are reported while the form stays
                                    // open.
                                    @Override
                                    public void onError(final String jsError) {
                                        JSUtils.catchJsError(mFrmMdcApp, jsError);
                                    }
                                    @Override
                                    public void onReturn(final int jumpTo, final boolean recorded) {
                                        // DO NOTHING
                                    }
                                });

                            } catch (Exception ex) {
                                // Removes the layout listener and closes whatever part of the
                                // dialog was shown.
                                dismiss();
                                Logger.e(ex);
                            }

                        } else {

                            // Reset question from datacollection cause it's not open
                            resetDatacollectionSingleForm();
                            // createDialog returns null when the builder step threw, so this path
                            // covers both a builder failure and an invalid question.
                            showJsError(idd);

                        }

                    } else {

                        // Reset question from datacollection cause it's not open
                        resetDatacollectionSingleForm();
                        // Reached when getQuestionPanel found no panel for the question's type
                        // combination.
                        showJsError(idd);
                    }

                }
            });

        } else {

            // The question is missing or is not a single form: report it
            showJsError(idd);

        }

    }

    /***********************************************************************************************
     * Rebuild the current panel and refresh the title
     *
     ***********************************************************************************************/
    public void refresh() {

        // Any failure while rebuilding, including a question type with no panel or no dialog yet,
        // is swallowed and leaves the current view untouched.
        try {

            // A new panel instance is built from the current question state, and buildMainView
            // then replaces the previous content in both containers.
            PQC pqc =  getQuestionPanel();
            PanelQuestionComponent panelComponent = pqc.getPanelQuestionComponent();

            // Set the single form reference at the DataCollection
            setDatacollectionSingleFormPanelQuestion(pqc.getPanelQuestion());

            buildMainView(panelComponent);

            String title = getTitle();
            // With a logo the toolbar carries no text title, so the computed title is only logged.
            if (!mUsingLogo) {
                mDialog.setTitle(title);
                Logger.d("TITLE", "refresh: " + title);
            }
            else {
                Logger.d("TITLE", "refresh using logo" );
            }

        } catch (Exception ex) {
            // DO NOTHING
        }
    }

    /**
     * Must run after show() has created the dialog when no logo is used, because mDialog is used
     * directly. The stored value also wins in every later getTitle call.
     */
    public void setTitle(String title) {
        mSetTitle = title;

        // With a logo the title is stored for later but not displayed.
        if (!mUsingLogo)
            mDialog.setTitle(title);
    }

    /*************************************************************************************
     * Intercept activity exit
     *
     *************************************************************************************/
    public void activityBackPressed() {

        // Back from the host activity closes the form only when a negative button exists, matching
        // the dialog's own back key handling.
        if ( ! mNegativeButton.isEmpty() ) {
            closeDialog(CLOSE_FORM_DIALOG_BUTTON_CLICK_NEGATIVE_BUTTON);
        }

    }

    /**********************************************************************************************
     * Return the correct title to apply to the dialog form
     *
     **********************************************************************************************/
    private String getTitle() {

        // Priority order: explicit setTitle value, then the question's description when the
        // question asks to show its text, then the app's action bar title. Example: with no
        // setTitle, showQuestionText true and an empty description, the result is "".
        AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();
        String title = null;

        // mSetTitle starts as "" and is a plain assignment in setTitle, so a null passed there
        // fails this check.
        if (!mSetTitle.isEmpty()) {
            title = mSetTitle;
        }

        // In order to set the title take into consideration when you want to show the question text
        // and if the question text is not empty
        else if (mCurrentSingleFormQuestion.isShowQuestionText()) {
            // An empty description yields an empty title, which createDialog skips instead of
            // setting.
            title = !mCurrentSingleFormQuestion.getDesc().isEmpty() ? mCurrentSingleFormQuestion.getDesc() : "";
        } else {
            // The customization's action bar title is returned as is; createDialog calls isEmpty
            // on it inside its guarded block.
            title = appGuiCustomization.getActionBarTitle();
        }

        // Return the calculated title
        return title;
    }

    /*************************************************************************************
     * Report that the single form can't be created
     *
     *************************************************************************************/
    private void showJsError(int idd) {

        // The same message covers a missing question, a question that isn't a single form, a type
        // without a panel and a failed dialog build.
        String errorMsg = "Unable to create single form\n" + idd + " is invalid or is not defined as a single form";
        JSUtils.catchJsError(mFrmMdcApp, errorMsg);
    }
    
    /**********************************************************************************************
     * Set the Ddatacollection and question reference
     *
     **********************************************************************************************/
    private void setDatacollectionSingleFormQuestion(Question question) {
        // Makes the data collection aware of the open single form; resetDatacollectionSingleForm
        // is the counterpart.
        mCurrentDataCollection.setCurrentSingleFormQuestion(question);
    }

    private void setDatacollectionSingleFormPanelQuestion(PanelQuestion panelQuestion) {
        // Registers the panel with the host so the host's current panel question refers to this
        // form while it is open.
        mFrmMdcApp.setCurrentSingleFormPanelQuestion(panelQuestion);
    }

    /**********************************************************************************************
     * Reset the Ddatacollection and question reference
     *
     **********************************************************************************************/
    private void resetDatacollectionSingleForm() {
        // Reset the single form reference at the DataCollection
        // both the question and panel level
        mCurrentDataCollection.resetCurrentSingleFormQuestion();
        // Both references are cleared together so question-level and panel-level state never
        // disagree after a close or a failure.
        mFrmMdcApp.resetCurrentSingleFormPanelQuestion();
    }
    
    /***********************************************************************************************
     * Return the content height without status bar, parent ActionBar and navigation bar
     *
     ***********************************************************************************************/
    private int getContentHeight() {

        // Relies on the content view already being measured; before the first layout pass its
        // measured height is 0 and the result is negative.
        return mFrmMdcApp.findViewById(android.R.id.content).getMeasuredHeight() - getStatusBarHeight() - getParentToolbarHeight() - getNavigationBarHeight();
    }

    private int getMainViewContentHeight() {

        // The visible display frame shrinks when the soft keyboard covers part of the window,
        // which is what the layout listener reacts to.
        Rect r = new Rect();
        mMainView.getWindowVisibleDisplayFrame(r);

        // The same toolbar and navigation bar terms as getContentHeight are subtracted, so they
        // cancel in the spacer difference.
        return r.height() - getParentToolbarHeight() - getNavigationBarHeight();
    }


    /**********************************************************************************************
     * Return the parent ActionBar height
     *
     **********************************************************************************************/
    private int getParentToolbarHeight() {
        int h = 0;
        try {

            // Only an Activity host exposes an ActionBar; any other host, or any exception while
            // reading it, counts as 0.
            if (mFrmMdcApp instanceof Activity) {
                Activity activity = (Activity) mFrmMdcApp;
                ActionBar toolbar = activity.getActionBar();
                if (toolbar != null) h = toolbar.getHeight();
            }

        } catch (Exception ex) {  }

        return h;
    }

    /**********************************************************************************************
     * Return status bar height
     *
     **********************************************************************************************/
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the system dimension doesn't exist, and then the height
        // stays 0.
        int resourceId = mFrmMdcApp.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mFrmMdcApp.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**********************************************************************************************
     * Return navigation bar height
     *
     **********************************************************************************************/
    private int getNavigationBarHeight() {
        int navBarHeight = 0;
        // Same lookup as for the status bar; a missing resource gives 0. This is the resource
        // value, whether or not a navigation bar is actually shown.
        int resourceId = mFrmMdcApp.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) navBarHeight = mFrmMdcApp.getResources().getDimensionPixelSize(resourceId);

        return navBarHeight;
    }

    /**********************************************************************************************
     * Store the current answer of the last question opened as a Single Form form the previous
     * DataCollection
     *
     **********************************************************************************************/
    private void storeCurrentQuestionAnswerValue() {

        // Failures are logged instead of thrown, so closeDialog continues to the exit hook even if
        // the answer couldn't be stored.
        try {

            // Extract the current question panel
            // if it's null we skip to save the answer
            if (mFrmMdcApp.getCurrentPanelQuestion() != null) {

                // The answer value and its extended values are read from the host's current panel,
                // not from mPanelQuestion.
                String vSel = mFrmMdcApp.getCurrentPanelQuestion().getCurrentAnswerValue();
                ArrayList<AnswerExt> listOfExtValues = mFrmMdcApp.getCurrentPanelQuestion().getCurrentAnswerExtValue(vSel);

                // Record normale
                Answer answer = new Answer(mCurrentSingleFormQuestion.getIdq(), 0, mCurrentSingleFormQuestion.getIdd(), vSel, String.valueOf(DateTimeUtil.getCurrentTimeStamp()));
                mCurrentSingleFormQuestion.setAnswer(answer);
                mCurrentSingleFormQuestion.setListOfAnswersExt(listOfExtValues);
                // Keeps the lookup reference value in effect at save time, derived by the data
                // collection from this question.
                mCurrentSingleFormQuestion.setLastRefereceValueUsed( mCurrentDataCollection.getReferenceValueOfLookup(mCurrentSingleFormQuestion));

            }

        } catch (Exception ex) {
            Logger.e(ex);
        }

    }
    

    /**********************************************************************************************
     * Build the Header component from the current Question
     *
     **********************************************************************************************/
    private void setQuestionHeaderUI() {

        // Every header view is hidden first, so a rebuild from refresh never keeps an image from
        // an earlier layout.
        LinearLayout llHeaderContainer        = (LinearLayout) mMainView.findViewById(R.id.llHeaderQuestionContainer);
        llHeaderContainer.setVisibility(View.GONE);

        RelativeLayout rlImgQuestion          = (RelativeLayout) mMainView.findViewById(R.id.rlImgQuestionHeader);
        ImageView      imgQuestion            = (ImageView) mMainView.findViewById(R.id.imgQuestionHeader);
        ProgressBar    pbImgQuestionHeader    = (ProgressBar) mMainView.findViewById(R.id.prgImgQuestionHeader);
        rlImgQuestion.setVisibility(View.GONE);
        pbImgQuestionHeader.setVisibility(View.GONE);
        imgQuestion.setVisibility(View.GONE);

        // Only if the current question has been defined should shown it
        boolean isVisibleQHeader = false;
        // The header is shown only when the question enables it and actually provides a header
        // definition; otherwise the whole container stays hidden.
        if (mCurrentSingleFormQuestion.isShowQuestionImageHeader()) {

            QImageHeader qImageHeader = mCurrentSingleFormQuestion.getQuestionImageHeader();
            if (qImageHeader != null) {

                isVisibleQHeader = true;

                String imgPath = qImageHeader.getPath();

                // Set visible both the image container and the progressbar
                rlImgQuestion.setVisibility(View.VISIBLE);
                // The progress bar is made visible before loading starts and is handed to the
                // loader, which controls it while the image arrives.
                pbImgQuestionHeader.setVisibility(View.VISIBLE);

                // Load the image into the imageview
                AppImage appImage = AppImage.with(mFrmMdcApp);
                appImage.loadDefault(imgPath);
                appImage.progress(pbImgQuestionHeader);
                appImage.into(imgQuestion);

            }
        }

        // If the header image is visible then we will show the question container
        if (isVisibleQHeader)  {
            // Layout params are replaced outright, so the container spans the full width and wraps
            // the image height.
            llHeaderContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams headerParentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llHeaderContainer.setLayoutParams(headerParentParams);
        } else {
            llHeaderContainer.setVisibility(View.GONE);
        }

    }

    /**********************************************************************************************
     * Build and set the main view
     *
     **********************************************************************************************/
    private void buildMainView(PanelQuestionComponent panelComponent) {

        // Header first, then both containers are emptied so that repeated calls, as from refresh,
        // never stack views twice.
        setQuestionHeaderUI();

        // Clear fixed panel container
        LinearLayout llFixedQuestionContainer = (LinearLayout) mMainView.findViewById(R.id.fixedLLQuestionContainer);
        // Clearing happens before the new component is added, which also detaches any view from a
        // previous build.
        llFixedQuestionContainer.removeAllViews();

        // Clear scroll panel container
        LinearLayout llQuestionContainer = (LinearLayout) mMainView.findViewById(R.id.scrollLLQuestionContainer);
        llQuestionContainer.removeAllViews();

        // Panel components
        LinearLayout scrollLayoutComponent = panelComponent.getScrollPanelConent();
        // Either part may be null: a null fixed part hides its container, and a null scroll part
        // leaves the scroll container empty.
        LinearLayout fixedLayoutComponent  = panelComponent.getFixedPanelConent();

        // If there is the fixed panel component visualize it
        if (fixedLayoutComponent != null) {

            // Calculate bottom margin
            int bottomMargin = panelComponent.isShowFixedBottomSpacer() ? UiUtils.dipToPixel(mFrmMdcApp, 8): 0;

            // Update the layout parameters preserving the margin values already set
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llFixedQuestionContainer.getLayoutParams();
            // The existing params object is changed in place and then set back, which triggers a
            // relayout.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);

            // If the fixed panel must match the parent, both container and component fill it
            if (panelComponent.isFixedMatchAllParent()) {
                // In match-all mode both the container and the component fill the parent, so the
                // component takes all remaining height instead of wrapping.
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                fixedLayoutComponent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            // Set the new layout params
            llFixedQuestionContainer.setLayoutParams(layoutParams);

            // Show the fixed panel and add the panel component to visualize
            llFixedQuestionContainer.setVisibility(View.VISIBLE);
            llFixedQuestionContainer.addView(fixedLayoutComponent);

        } else {

            // Hide the fixed panel
            llFixedQuestionContainer.setVisibility(View.GONE);

        }

        // Show the scrollable panel
        if (scrollLayoutComponent != null) {

            // The scroll container takes the scrollable part; its spacer comes after it, so it is
            // the last child.
            llQuestionContainer.addView(scrollLayoutComponent);

            // Add spacer if required
            if (panelComponent.isShowScrollBottomSpacer()) {
                LinearLayout spacer = new LinearLayout(mFrmMdcApp);
                // Fixed 100 dp spacer below the scroll content, added only when the panel
                // component asks for it.
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dipToPixel(mFrmMdcApp, 100));
                spacer.setLayoutParams(spacerParams);
                llQuestionContainer.addView(spacer);
            }
        }
    }

    private boolean checkToolbarLogo() {
        // Decides whether a real toolbar logo exists from the drawable's intrinsic size.
        Drawable logo = mFrmMdcApp.getResources().getDrawable(R.drawable.mdc_logo_toolbar);
        double logo_h = logo.getIntrinsicHeight();
        double logo_w = logo.getIntrinsicWidth();

        // Both sides must exceed 1 px; a 1×1 image, or a drawable with no intrinsic size (-1),
        // means no logo.
        return logo_h > 1 && logo_w > 1;
    }


    /**********************************************************************************************
     * Create the Dialog form
     *
     **********************************************************************************************/
    private CustomDialog createDialog(PanelQuestionComponent panelComponent) {

        CustomDialog       dialogFrame     = null;
        CustomDialogBuilder mAlertbuilder  = null;
        // buildMainView runs outside the try, so a layout failure propagates to the caller, while
        // any builder failure is logged and null is returned.
        AppGuiCustomization appGuiCustomization = AppGuiCustomization.getInstance();


        // Main view
        buildMainView(panelComponent);
        // The accent colour is applied after the panel views are added, so it reaches the freshly
        // built content too.
        appGuiCustomization.applyAccentColor(mMainView);


        // Title
        String title = getTitle();
        
        try {
            // The builder uses the last shown form as its context, the same one that inflated the
            // main view.
            mAlertbuilder = new CustomDialogBuilder(FrmModel.getLastShowedForm());
            mAlertbuilder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());

            // Set title after calculate its value
            if (!title.isEmpty()) {
                // An empty title is not set, so the builder keeps its own default.
                mAlertbuilder.setTitle(title);
            }
            mAlertbuilder.setView(mMainView);

            // Not cancelable and not auto-dismissed, so outside taps and button clicks don't close
            // the dialog by themselves. Closing is left to closeDialog, which may keep the form
            // open after a failed validation or a script result below 1.
            mAlertbuilder.setCancelable(false);
            mAlertbuilder.setAutoDismiss(false);

            // SET FULLSCREEN AND APP STYLE
            if (mFullScreen) {
                // Fullscreen turns on the toolbar with the app's primary and foreground colours; a
                // non-fullscreen dialog gets none of these toolbar settings.
                mAlertbuilder.setFullscreen( true );
                mAlertbuilder.setShowToolbar( true );

                if (mUsingLogo) {
                    // The logo replaces the title, and the title set earlier is cleared with null.
                    mAlertbuilder.setToolbarImage(R.drawable.mdc_logo_toolbar);
                    mAlertbuilder.setTitle(null);
                }
                mAlertbuilder.setToolbarBackgroundColor(AppGuiCustomization.getInstance().getPrimaryColor());
                mAlertbuilder.setToolbarForegroundColor( AppGuiCustomization.getInstance().getToolbarForegroundColor() );
            }

            // Each button is added only when its label is non-empty. Both buttons route through
            // closeDialog with their own code.
            if ( ! mPositiveButton.isEmpty() ) {
                mAlertbuilder.setPositiveButton(mPositiveButton, (dialog, which) -> {
                    closeDialog(CLOSE_FORM_DIALOG_BUTTON_CLICK_POSITIVE_BUTTON);
                });
            }
            if ( ! mNegativeButton.isEmpty() ) {
                mAlertbuilder.setNegativeButton(mNegativeButton, (dialog, which) -> {
                    closeDialog(CLOSE_FORM_DIALOG_BUTTON_CLICK_NEGATIVE_BUTTON);
                });
            }

            // Add the default button if there are no buttons to show
            if ( mPositiveButton.isEmpty() && mNegativeButton.isEmpty() && ! mNoButtons) {
                String okBtnLabel = mFrmMdcApp.getResources().getString(R.string.ok);
                mAlertbuilder.setPositiveButton(okBtnLabel, (dialog, which) -> {
                    closeDialog(CLOSE_FORM_DIALOG_BUTTON_CLICK_POSITIVE_BUTTON);
                });
            }

            // Create the dialog
            dialogFrame = mAlertbuilder.create();

            // Handle the back key
            dialogFrame.setOnKeyListener((keyDialog, keyCode, event) -> {

                // This listener sees both key down and key up, so only key up closes the form.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    // Close only if there is the negative button defined
                    if ( ! mNegativeButton.isEmpty() ) {
                        // Back closes only when a negative button is defined, and then behaves
                        // exactly like pressing it, so a form without a negative button can't be
                        // left with back.
                        closeDialog(CLOSE_FORM_DIALOG_BUTTON_CLICK_NEGATIVE_BUTTON);
                    }
                }
            });


        } catch (Exception ex) {
            Logger.e(ex);
        }

        return dialogFrame;
    }

    /**********************************************************************************************
     * Perform the dismiss() of the dialog
     *
     **********************************************************************************************/
    private void dismiss() {

        // stop listener
        if (mGlobalLayoutListener != null)  mFrmMdcApp.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        // The listener is removed on the calling thread, while the dialog itself is closed on the
        // main thread. Nulling mDialog makes later dismiss calls skip the dialog.
        MUiThread.runOnMainThread( () -> {

            if (mDialog != null) {
                // Close the dialog
                mDialog.cancel();
                // cancel is called first, then dismiss; mDialog is set to null afterwards so the
                // field no longer refers to a closed dialog.
                mDialog.dismiss();
                mDialog = null;
            }

        });

    }

    /**********************************************************************************************
     * Close the current single form dabacollection
     *
     **********************************************************************************************/

    public void closeDialog(final int enter) {

        // Both flags are captured as final locals so the script callbacks below can read them
        // after this method has returned.
        boolean isPositiveButton = (enter == CLOSE_FORM_DIALOG_BUTTON_CLICK_POSITIVE_BUTTON);
        boolean isNegativeButton = (enter == CLOSE_FORM_DIALOG_BUTTON_CLICK_NEGATIVE_BUTTON);

        // Positive path: the form stays open until the panel validates, then the answer is stored,
        // the panel's onExit runs and the script's exit hook decides whether to close.
        if (isPositiveButton) {

            // Validate fails. Wait for the correct answer
            if ( ! mFrmMdcApp.getCurrentPanelQuestion().validate() ) {
                // Returning leaves the dialog open with nothing reset, so the user can correct the
                // answer and press again.
                return;

            } else {

                // Store the current question answer
                storeCurrentQuestionAnswerValue();

                // Call the onExit of the current panel question
                mPanelQuestion.onExit(false, false );

                // Call JS exit
                final AppDataCollectionScript jScript = AppDataCollectionScript.getInstance();
                // Closing is asynchronous: the dialog stays visible until the exit hook answers.
                jScript.exitQuestion(mCurrentSingleFormQuestion.getIdd(), false, new JSReturnCallBack() {
                    @Override
                    public void onError(final String jsError) {
                        // A script error still closes the form: references are reset, the error
                        // reported, the callback notified and the dialog dismissed.
                        resetDatacollectionSingleForm();
                        JSUtils.catchJsError(mFrmMdcApp, jsError);
                        if (mDialogCallback != null) {
                            if (isPositiveButton) {
                                mDialogCallback.onPositiveButton("");
                            } else {
                                mDialogCallback.onNegativeButton();
                            }
                        }
                        dismiss();
                    }

                    // A jumpTo below 1 keeps the form open and leaves everything registered, so
                    // the script can veto the close. Example: jumpTo 0 keeps the form open, jumpTo
                    // 1 closes it.
                    @Override
                    public void onReturn(final int jumpTo, final boolean recorded) {

                        // Close the form only when the script returned a positive value
                        if (jumpTo >= 1) {

                            // On close the single form references are cleared before the callback
                            // runs, so the callback already sees no open single form.
                            resetDatacollectionSingleForm();
                            if (mDialogCallback != null) {
                                if (isPositiveButton) {
                                    mDialogCallback.onPositiveButton("");
                                } else {
                                    mDialogCallback.onNegativeButton();
                                }
                            }
                            dismiss();
                        }

                    }
                });
            }

        } else {

            // Negative path: no validation and no script exit hook; the panel's onExit is called
            // with true as its first argument, unlike the positive path.
            if ( isNegativeButton ) {

                // Reset the last question value stored from the datacollection
                resetDatacollectionSingleForm();

                // Call the onExit of the current panel question
                mPanelQuestion.onExit(true, false );

                if (mDialogCallback != null) {
                    // Only the negative path notifies the callback; a NONE close below finishes
                    // silently.
                    mDialogCallback.onNegativeButton();
                }

                // Dismiss comes after the callback.
                dismiss();

            } else {

                // Reset the last question value stored from the datacollection
                resetDatacollectionSingleForm();

                // Call the onExit of the current panel question
                mPanelQuestion.onExit(true, false );

                // Same teardown as the negative path but without informing the caller.
                dismiss();
            }

        }
    }


    /********************************************************************************************
     * Create the APPROPRIATE panel containing the widget representing the current question
     *
     *********************************************************************************************/
    private PQC getQuestionPanel() {
    
        // Both stay null when no branch matches, including a draw question that is neither
        // signature nor free draw; show() then reports the idd as invalid.
        PanelQuestion panelQuestion     = null;
        PanelQuestionComponent mPanelComponent  = null;


        // The macro type chooses the panel family and, for some families, the detailed type
        // chooses the variant; each branch builds the panel and then its components.
        if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_ITEMS) {

            // Closed
            panelQuestion = new PanelQuestionAnswerClosed(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
            // addComponents is called on the concrete type right after construction, and its
            // result supplies the views that buildMainView places.
            mPanelComponent = ((PanelQuestionAnswerClosed)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_GRIGLIA) {

            // Closed grid
            panelQuestion = new PanelQuestionAnswerGrid(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
            mPanelComponent = ((PanelQuestionAnswerGrid)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LIBERA) {

            // Free-answer questions use the payment panel only for the payment type; every other
            // detailed type falls back to the text panel.
            if (mCurrentSingleFormQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_PAYMENT) {

                // Payment
                panelQuestion  = new PanelQuestionAnswerPayment(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerPayment)panelQuestion).addComponents();

            } else {

                // Text
                panelQuestion  = new PanelQuestionAnswerText(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerText)panelQuestion).addComponents();
            }

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_DRAW) {

            // Draw questions support exactly two detailed types; anything else leaves both results
            // null.
            if (mCurrentSingleFormQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_SIGN) {

                // Signature
                panelQuestion  = new PanelQuestionAnswerSignature(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerSignature)panelQuestion).addComponents();

            } else if (mCurrentSingleFormQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_FREEDRAW) {


                // Drawing
                panelQuestion  = new PanelQuestionAnswerDraw(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerDraw)panelQuestion).addComponents();

            }

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA) {

            // Lookup closed
            panelQuestion  = new PanelQuestionAnswerLookupClosedSearch(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion, true);
            // The same search panel class serves this family and the default lookup case below;
            // the boolean argument is true here and false there.
            mPanelComponent = ((PanelQuestionAnswerLookupClosedSearch)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS) {

            // Payment and single-calendar types get dedicated panels; any other detailed type uses
            // the lookup search panel.
            if (mCurrentSingleFormQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_PAYMENT) {

                // Lookup payment
                panelQuestion  = new PanelQuestionAnswerLookupPayment(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerLookupPayment)panelQuestion).addComponents();

            } else if (mCurrentSingleFormQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA) {

                // Calendar
                panelQuestion  = new PanelQuestionAnswerCalendar(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerCalendar)panelQuestion).addComponents();

            } else {

                // Lookup
                panelQuestion  = new PanelQuestionAnswerLookupClosedSearch(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion, false);
                mPanelComponent = ((PanelQuestionAnswerLookupClosedSearch)panelQuestion).addComponents();

            }

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA) {

            // Lookup grid
            panelQuestion  = new PanelQuestionAnswerLookupGrid(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion, false);
            // The two lookup grid families share one panel class and differ only in the boolean
            // argument, false here and true for the next family.
            mPanelComponent = ((PanelQuestionAnswerLookupGrid)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) {

            // Lookup grid
            panelQuestion  = new PanelQuestionAnswerLookupGrid(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion, true);
            mPanelComponent = ((PanelQuestionAnswerLookupGrid)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ){

            // Lookup Acquisito
            panelQuestion  = new PanelQuestionAnswerLookupAcq(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
            // Lookup acquisition and plain acquisition use separate panel classes.
            mPanelComponent = ((PanelQuestionAnswerLookupAcq)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ){

            // Acquisito
            panelQuestion  = new PanelQuestionAnswerAcq(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
            mPanelComponent = ((PanelQuestionAnswerAcq)panelQuestion).addComponents();

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_MEDIA) {

            // Media questions use the upload panel for the file-upload type and the photo panel
            // for every other detailed type.
            if (mCurrentSingleFormQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_FILE_UPLOAD) {

                // File upload
                panelQuestion  = new PanelQuestionAnswerFileUpload(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerFileUpload)panelQuestion).addComponents();

            } else {

                // Photo
                panelQuestion  = new PanelQuestionAnswerPhoto(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion);
                mPanelComponent = ((PanelQuestionAnswerPhoto)panelQuestion).addComponents();

            }

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_HTML) {

            // Html view
            // The parent view is the form that contains this Dialog, hence the listener context
            // is the Activity that contain the dialog
            MdcAppJSMEventListenerImpl jsMEventListenerParent = new MdcAppJSMEventListenerImpl( mFrmMdcApp, MdcAppJSMEventListenerImpl.JSContext.JS_CONTEXT_FORM );
            // The listener runs in the form context of the host, so script events from the web
            // content are handled by the activity that holds the dialog.
            panelQuestion  = new PanelQuestionAnswerHtml(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion, jsMEventListenerParent);
            // After the components are built, the web view's existing layout params are changed to
            // fill the parent's height.
            mPanelComponent = ((PanelQuestionAnswerHtml)panelQuestion).addComponents();
            ((PanelQuestionAnswerHtml)panelQuestion).getWebView().getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

        } else if (mCurrentSingleFormQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_HTML) {

            // Lookup html view
            // The parent view is the form that contains this Dialog, hence the listener context
            // is the Activity that contain the dialog
            MdcAppJSMEventListenerImpl jsMEventListenerParent = new MdcAppJSMEventListenerImpl( mFrmMdcApp, MdcAppJSMEventListenerImpl.JSContext.JS_CONTEXT_FORM );
            // Same wiring as the HTML panel above, with the lookup variant of the panel.
            panelQuestion  = new PanelQuestionAnswerLookupHtml(mFrmMdcApp, mInflater, mCurrentSingleFormQuestion, jsMEventListenerParent);
            mPanelComponent = ((PanelQuestionAnswerLookupHtml)panelQuestion).addComponents();
            ((PanelQuestionAnswerLookupHtml)panelQuestion).getWebView().getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;


        } 
        // Always returns a PQC, never null; only its members can be null.
        return new PQC(mPanelComponent, panelQuestion);

    }


    // Let's define a simple tuple class to contain the two values
    private class PQC {

        /**
         * Views to lay out; null when no panel type matched.
         */
        private PanelQuestionComponent panelQuestionComponent;
        /**
         * Panel used for validation, answer access and onExit; null when no panel type matched.
         */
        private PanelQuestion panelQuestion;

        /**
         * Stores both values as given, without null checks.
         */
        public PQC(PanelQuestionComponent panelQuestionComponent, PanelQuestion panelQuestion) {
            this.panelQuestionComponent = panelQuestionComponent;
            this.panelQuestion         = panelQuestion;
        }

        public PanelQuestionComponent getPanelQuestionComponent() {
            // Returned as stored; callers check for null before building the dialog.
            return panelQuestionComponent;
        }

        public PanelQuestion getPanelQuestion() {
            // Returned as stored; show() assigns it to mPanelQuestion before checking it for null.
            return panelQuestion;
        }
    }

}
