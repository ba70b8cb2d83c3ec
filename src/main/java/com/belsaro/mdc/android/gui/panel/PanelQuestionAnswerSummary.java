/*
 * Shows the summary question either as a fillable PDF template read through MuPDF or as an HTML
 * summary in a WebView, with the mode chosen in onAddComponents from the question. In PDF mode, a
 * template that is not an absolute path is downloaded first. Then downloadHandler runs the script
 * mapping for the question, and showPdfHandler fills the script's fields into a new PDF through
 * PdfMapper and hands that file to showPdf. Tapping an empty signature field opens a signature
 * form, and an OK result from that form reloads the same file through refreshPdf. In HTML mode the
 * summary rows of the visualized questions are collected, written to an HTML file and loaded. The
 * isPDFTemplate flag and the filled pdfFile then drive validation, the answer values and sharing,
 * and onRemoved releases the MuPDF objects.
 */
package com.belsaro.mdc.android.gui.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfMapper;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.FrmSignature;
import com.belsaro.mdc.android.gui.FrmSignatureAdvanced;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileDownloadDialogCallback;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.WebViewSettings;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.panel.support.WebviewJsInterface;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.js.JSMSummaryPdf;
import com.belsaro.mdc.android.util.DateTimeUtil;
import com.belsaro.mupdf.LinkInfoExternal;
import com.belsaro.mupdf.LinkInfoInternal;
import com.belsaro.mupdf.LinkInfoRemote;
import com.belsaro.mupdf.MuPDFCore;
import com.belsaro.mupdf.MuPDFPageAdapter;
import com.belsaro.mupdf.MuPDFReaderView;
import com.belsaro.mupdf.OnClickFieldListener;
import com.belsaro.mupdf.OnClickLinkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class PanelQuestionAnswerSummary extends PanelQuestion implements View.OnClickListener {


	/* RECOVERY TEMPLATE PROPERTIES */ 

	private LinearLayout panelContent = null;

	/**
	 * Shown only in PDF mode, with a black background. In classic mode it is set to GONE.
	 */
	private FrameLayout mainPdfContentLLayout = null;

	/**
	 * Holds the single MuPDFReaderView. showPdf empties it before adding a new one.
	 */
	private LinearLayout pdfContentLLayout = null;

	/**
	 * Page bar holding txtPage and sbPages. A tap outside any PDF field toggles it.
	 */
	private LinearLayout  bottomBar = null;

	private TextView txtPage = null;

	private SeekBar sbPages = null;

	/**
	 * Visible only for the classic summary. PDF mode hides it before any download starts.
	 */
	private WebView webViewSummary = null;


	/* ANSWER PROPERTIES */

	private AppDataCollectionSummary summary = null;

	/**
	 * Fixed name inside the download folder, so every classic summary targets the same file path.
	 */
	private final static String HTML_FILE_NAME = "panel_summary.html";

	private WebviewJsInterface webviewJsInterface = null;

	/**
	 * Taken from the question in classic mode and read again in onShareMenuClick, so the shared
	 * PDF gets the same header as the HTML view.
	 */
	private String summaryHeaderRelativeFileName = "";

	private String summaryFooterRelativeFileName = "";

	/**
	 * Set once in onAddComponents. It decides what onValidate, the answer getters and
	 * onShareMenuClick do.
	 */
	private boolean isPDFTemplate = false;

	/**
	 * Output of PdfMapper, named by getPdfFileName. It stays null until showPdfHandler runs, and
	 * until then both answer getters return nothing.
	 */
	private File pdfFile = null;

	/* PDF PROPERTIES */

	private MuPDFReaderView mDocView = null;

	/**
	 * Opened in showPdf on the filled file, reloaded by refreshPdf and destroyed in onRemoved.
	 */
	private MuPDFCore mCore = null;

	/**
	 * Stack of page indices pushed before each internal link jump and popped by onKeyBack.
	 */
	private ArrayList <Integer>  mListOfLinkPdfPage = null;

	private final static int MAX_DOWNLOAD_PDF_RETRY_COUNT = 3;

	/**
	 * Counts restarts of the template download after a failed fill. The limit is checked before
	 * incrementing, so restarts happen at counts 0, 1, 2 and 3.
	 */
	private int mDownloadPdfRetryCount = 0;

	/**
	 * Instantiates a new panel question answer summary.
	 *
	 * @param frmMdcApp the frm mdc app
	 * @param inflater the inflater
	 * @param currentQuestion the current question
	 * @param webviewJsInterface the webview js interface
	 */
	public PanelQuestionAnswerSummary(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question currentQuestion, WebviewJsInterface webviewJsInterface) {
		// A new summary collector is made per panel, and the link stack must exist before the
		// first back key.
		super(frmMdcApp, inflater, currentQuestion);
		this.webviewJsInterface = webviewJsInterface;
		summary = new AppDataCollectionSummary(frmMdcApp);
		mListOfLinkPdfPage = new ArrayList <Integer> ();
	}

	@Override
	public void onClick(View v) {}

	/**
	 * mDocView exists only after a PDF has been shown, so in classic mode a rotation does nothing.
	 */
	@Override
	public void onActivityScreenRotation(int newOrientation) {
		if (mDocView != null)
			mDocView.refresh(false);
	}	

	@Override
	public boolean onKeyBack() {
		// Returns to the page the last internal link left from. For example, a link from index 2
		// to 8 pushed 2, so back shows index 2 and returns false. It returns true only when the
		// stack is empty.
		if (mListOfLinkPdfPage.size() > 0){
			int desiredIndex = mListOfLinkPdfPage.get(mListOfLinkPdfPage.size() - 1);
			mListOfLinkPdfPage.remove(mListOfLinkPdfPage.size() - 1);
			mDocView.setDisplayedViewIndex(desiredIndex);
			return false;
		}
		return true;
	}

	/**
	 * Inflates the shared layout, then builds either the PDF panel or the HTML panel. Both
	 * branches return a component wrapping panelContent.
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {
		panelContent = (LinearLayout) mInflater.inflate(R.layout.panel_question_summary, null);
		webViewSummary = (WebView) panelContent.findViewById(R.id.webViewSummary);
		WebViewSettings.applyDefaults(webViewSummary);

		mainPdfContentLLayout = (FrameLayout) panelContent.findViewById(R.id.mainPdfContentLLayout);
		pdfContentLLayout = (LinearLayout) panelContent.findViewById(R.id.pdfContentLLayout);
		bottomBar = (LinearLayout) panelContent.findViewById(R.id.bottomBar);
		txtPage = (TextView) panelContent.findViewById(R.id.txtPage);
		sbPages = (SeekBar) panelContent.findViewById(R.id.sbPages);

		// Se il summary è un recovery template
		//######################################################
		if (mCurrentQuestion.isSummaryPDF()){
			// Navigation stays disabled until showPdfHandler succeeds, which re-enables the
			// buttons after 1000 ms, or until a download or mapping error re-enables them.
			isPDFTemplate = true;
			webViewSummary.setVisibility(View.GONE);
			mainPdfContentLLayout.setBackgroundColor(Color.BLACK);
			txtPage.setText("");
			showBottomBar();

			// Disable next and prev arrows
			mFrmMdcApp.disableNextAndPrevGesture();
			mFrmMdcApp.disableNextAndPrevButtons();

			// Download del template
			//#####################

	        final String pdfTemplateFileName = mCurrentQuestion.getSummaryPDF();
	        // A name starting with "/" is used as a local absolute path. Any other name is
	        // relative to the download folder and must be downloaded. For example, "forms/a.pdf"
	        // becomes downloadFolder + "/forms/a.pdf".
	        final boolean isRemoteFile = !StringUtils.startsWith(pdfTemplateFileName, "/");

	        final String pdfTemplateFilePath = isRemoteFile ? (AppResources.getDownloadFolder() + "/" + pdfTemplateFileName) : pdfTemplateFileName;

	        // Created even for local files, because showPdfHandler reuses it to restart the
	        // download after a failed fill.
	        final FileDownloadDialog fdd = new FileDownloadDialog(mFrmMdcApp, pdfTemplateFileName, true);

			final MHandler showPdfHandler = new MHandler(){
				@Override
				public void handleMessage(Message msg) {
					// Reads the field list, the page selection and the link flag that the script
					// mapping left in JSMSummaryPdf.
					final JSMSummaryPdf jsmSummaryPdf = AppDataCollectionScript.getInstance().getJSMSummaryPdf();
					final ArrayList<PdfField>  fieldList = jsmSummaryPdf.getFieldList();
					final String showPages = jsmSummaryPdf.getShowPages();
					final boolean isProcessAnnotationLink = jsmSummaryPdf.isProcessAnnotationLink();

					// Each fill writes a new timestamped file in the app files directory rather
					// than overwriting the template.
					pdfFile = new File(mFrmMdcApp.getFilesDir(), getPdfFileName());

					final PdfMapper pdfMapper = new PdfMapper(mFrmMdcApp, pdfTemplateFilePath, pdfFile.getAbsolutePath(), showPages, isProcessAnnotationLink);
					try {
						pdfMapper.fillPdfIfNecessary(fieldList);

						// Show pdf
						mainPdfContentLLayout.setVisibility(View.VISIBLE);
						showPdf(pdfFile.getAbsolutePath());
						// The waiting dialog shown by downloadHandler's callback is closed after a
						// delay, once the reader view has been created.
						ProgressDialog.dismissWaitingDialog(1000);
						mFrmMdcApp.enableNextAndPrevButtons(1000);

					} catch (Exception e) {

						ProgressDialog.dismissWaitingDialog();
						Logger.e(e);

						// On a fill failure the script state is cleared and the download
						// restarted, which leads back through downloadHandler and the mapping.
						// After the limit only a toast is shown.
						if (mDownloadPdfRetryCount <= MAX_DOWNLOAD_PDF_RETRY_COUNT) {
					        mDownloadPdfRetryCount++;
					        fdd.startDownload(false);
							AppDataCollectionScript.getInstance().getJSMSummaryPdf().clear();
						} else {
							mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgUnableToDownloadFile) + " " + pdfTemplateFileName);
						}
					}
					// Runs after both success and failure, so the next mapping starts from an
					// empty field list.
					jsmSummaryPdf.clear();
				}
			}; // end MHandler showPdfHandler

			// Runs the script mapping for this question's idd. On success it shows a waiting
			// dialog and posts showPdfHandler after 500 ms.
			final MHandler downloadHandler = new MHandler(){
				@Override
				public void handleMessage(Message msg) {
					AppDataCollectionScript.getInstance().summaryPdfMappingQuestion(
							mCurrentQuestion.getIdd(), new JSReturnCallBack() {

						@Override
						public void onReturn(int sourceIDD, boolean success) {
							ProgressDialog.showWaitingDialog(mFrmMdcApp);
							showPdfHandler.sendEmptyMessageDelayed(0, 500);
						}

						@Override
						public void onError(String errMessage) {
							mFrmMdcApp.enableNextAndPrevButtons(0);
							mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgUnableToDownloadFile) + " " + pdfTemplateFileName + " message " + errMessage);
						}
					});
				}
			}; // end MHandler downloadHandler


			if (isRemoteFile){

				// Every terminal download outcome either re-enables navigation or continues to the
				// mapping step.
				fdd.setFileDownloadDialogListener(new FileDownloadDialogCallback() {

					@Override
					public void onFileDownloadError(String message, File fileDestination) {
						mFrmMdcApp.enableNextAndPrevButtons(0);
						mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgUnableToDownloadFile) + " " + pdfTemplateFileName);
					}

					@Override
					public void onFileDownloadCreateFolderError(File folder) {
						mFrmMdcApp.enableNextAndPrevButtons(0);
					}

					@Override
					public void onFileDownloadCompleted(File fileDestination) {
						downloadHandler.sendEmptyMessage(0);
					}

					@Override
					public void onFileDownloadAbort() {
						mFrmMdcApp.enableNextAndPrevButtons(0);
					}

					@Override
					public boolean onFileDownloadAlreadyExist(File fileDestination) {
						// A template that already exists is treated as ready and goes straight to
						// the mapping.
						downloadHandler.sendEmptyMessage(0);
						return false;
					}
				});
				fdd.startDownload(true);
			} else {
				// Local templates skip the download and go straight to the mapping.
				downloadHandler.sendEmptyMessage(0);
			}

			// In PDF mode the content is supplied as fixed panel content on a dark card instead of
			// through the constructor.
			final PanelQuestionComponent panelQuestionComponent = new PanelQuestionComponent(null, false, false);
			panelQuestionComponent.setFixedPanelConent(panelContent, false, true);
			panelQuestionComponent.setSingleCardDarkBackground(true);
			return panelQuestionComponent;

		} else {
			
		// Se il summary è classico
		//######################################################

			isPDFTemplate = false;
			// Classic branch: rows are gathered synchronously and written to an HTML file that the
			// WebView loads.
			webViewSummary.setVisibility(View.VISIBLE);
			mainPdfContentLLayout.setVisibility(View.GONE);
			
			ArrayList<Question> questionsList = AppDataCollection.getInstance().getVisualizedQuestion();
	
			
			// Add the summary unique ID
			if (mCurrentQuestion.isSummaryUniqueID()){
				// Adds a first row whose value is the current idgr string-concatenated with the
				// user id. For example, "45" and "u7" give "45u7".
				String label = mCurrentQuestion.getSummaryUniqueIDLabel();
				AppDataCollectionSummary.SummaryRowGenerator summaryGenerator = AppDataCollectionSummary.getSummaryRowGenerator(new Question(label), false);
				String val2 = AppLogin.getInstance().getUserParams().getUserId();
				summaryGenerator.setVal1(AppDataCollection.getInstance().getCurrentIdgr() + val2);
				summaryGenerator.addRow();
				summary.addContent(summaryGenerator.getSummaryRow());
			}
			
			// Add the other summary row
			int questionsCount = questionsList.size();
			// Rows are appended in the order of the visualized questions, and null rows are
			// skipped.
			for (int i = 0; i < questionsCount; i++) {
	
				Question question = questionsList.get(i);
				
				if (question.isSummaryPresent()){
					for (AppDataCollectionSummary.SummaryRow row : question.getSummaryRow()) {
						if (row != null)
							summary.addContent(row);
					}
				}
			}
	
			// Download del header and footer file if necessary
			//#################################################
			this.summaryHeaderRelativeFileName = mCurrentQuestion.getSummaryHeader();
			// Header and footer are requested with no callback, and empty or null names are
			// skipped by downloadMediaIfNecessary.
			this.summaryFooterRelativeFileName = mCurrentQuestion.getSummaryFooter();			
			downloadMediaIfNecessary(summaryHeaderRelativeFileName, null);
			downloadMediaIfNecessary(summaryFooterRelativeFileName, null);
	
			Logger.d("PanelQuestionAnswerSummary: " + webviewJsInterface);
	
			if (webviewJsInterface != null) {
				// The JavaScript bridge is registered only when one was passed in, under the
				// namespace the interface reports.
				webViewSummary.addJavascriptInterface(webviewJsInterface, webviewJsInterface.getJsInterfaceNameSpace());
			}
	
			// Generate the html file if necessary
			//####################################
	
			File htmlFile = summary.getSummary().getHtmlSummaryFile(this.summaryHeaderRelativeFileName, this.summaryFooterRelativeFileName, new File(AppResources.getDownloadFolder(), HTML_FILE_NAME));
	
			// If no HTML file is produced, the WebView is left empty.
			if (htmlFile != null){
				webViewSummary.loadUrl("file://" + htmlFile.getAbsolutePath());
			}
	
			// Add all components
			//###################
	
			return new PanelQuestionComponent(panelContent, false, false);
		}
	}

	@Override
	public void onRemoved() {
		// Releases the reader view before its core. Any exception is ignored so the gesture is
		// still re-enabled.
		try {
			if (mDocView != null) {
				mDocView.destroy();
				mDocView = null;
			}
			if (mCore != null) {
				mCore.destroy();
				mCore = null;
			}
			System.gc();
		} catch (Exception e) {}
		// Enable next and prev ui and button
		mFrmMdcApp.enableNextAndPrevGesture();
	}

	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent intent) {

		// REQUEST_CODE_SHOW_ADVANCED_SIGNATURE: advanced signature form, REQUEST_CODE_SHOW_SIGNATURE: standard signature form
		if ((requestCode == FrmSignatureAdvanced.REQUEST_CODE_SHOW_ADVANCED_SIGNATURE || requestCode == FrmSignature.REQUEST_CODE_SHOW_SIGNATURE) && resultCode == Activity.RESULT_OK){
			try {
				refreshPdf();
			} catch (Exception e) {
			}
	 	}
		return true;
	}

	@Override
	public boolean onValidate() {
		// Only a required PDF summary is checked: any required signature field still reported by
		// the core blocks moving on. An exception also blocks it.
		if (isPDFTemplate && mCurrentQuestion.getRequired() > 0){

			// Individuo il numero di campi firma
			try {
				if (mCore.validateRequiredSignatureFields().size() > 0){
					mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgSignatureRequired), mFrmMdcApp.getString(R.string.ok));
					return false;
				}
			} catch (Exception e) {
				Logger.e(e);
				return false;
			}
			
		}

		return true;
	}

	@Override
	public String getCurrentAnswerValue() {
		// The answer is the filled PDF's path, and it is empty in classic mode or before filling.
		if (isPDFTemplate && pdfFile != null)
			return pdfFile.getAbsolutePath();
		else
			return "";
	}



	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String answerExtDetail) {
		// Holds one entry carrying the filled PDF's path in PDF mode, and is empty otherwise.
		final ArrayList<AnswerExt> answerExtArray = new ArrayList<AnswerExt>();

		if (isPDFTemplate && pdfFile != null){
			AnswerExt answerExt = new AnswerExt(
					mCurrentQuestion.getIdq(),
				    mCurrentQuestion.getIdd(), 
				    0,
				    1,
				    "",
				    pdfFile.getAbsolutePath(),   
				    "", "", "", "", "", "", "", "", "");
			answerExtArray.add(answerExt);
		}
		return answerExtArray;
	}

	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		// No summary rows are contributed by this question.
		return new ArrayList<AppDataCollectionSummary.SummaryRow>();
	}

	@Override
	public void onShareMenuClick(int id) {

		// The shared file is always "attachment.pdf" in the download folder. In PDF mode it is a
		// copy of the filled PDF. In classic mode the summary writes a PDF there with the same
		// header and footer. This local variable shadows the field.
		File pdfFile = new File(AppResources.getDownloadFolder(), "attachment.pdf");

		if (isPDFTemplate) {
			if (this.pdfFile != null)
				try {
					FileUtils.copyFile(this.pdfFile, pdfFile);
				} catch (Exception e) {
					Logger.e(e);
				}
		} else
			summary.getSummary().getPdfSummaryFile(this.summaryHeaderRelativeFileName, this.summaryFooterRelativeFileName, pdfFile);

		try {
			// id 1 shares the file, id 2 opens it in an external app, and any other id shows a
			// chooser offering both.
			if (id == 1){
	
				UiUtils.shareContent(mFrmMdcApp, "", "", pdfFile, "application/pdf");
	
			} else if (id == 2){
	
				UiUtils.openLocalContentWithExternalApp(mFrmMdcApp, pdfFile, "application/pdf");
	
			} else {
	
				String [] dialogItems = new String[]{
						mFrmMdcApp.getString(R.string.lblItemOpenDocument),
						mFrmMdcApp.getString(R.string.lblItemShareDocument)};
				
				CustomDialogBuilder dialog = new CustomDialogBuilder(mFrmMdcApp);
				dialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
				dialog.setTitle(mFrmMdcApp.getString(R.string.select));
				dialog.setItems(dialogItems, 0, (dial, which, withCheck) -> {
						
						// Item 0 opens the document and item 1 shares it, matching the order of
						// dialogItems.
						switch(which){
							case 0:
								UiUtils.openLocalContentWithExternalApp(mFrmMdcApp, pdfFile, "application/pdf");
								break;
							case 1:
								UiUtils.shareContent(mFrmMdcApp, "", "", pdfFile, "application/pdf");
								break;
						}
				});
				dialog.setNegativeButton(mFrmMdcApp.getString(R.string.cancel), null);
				dialog.setPositiveButton(mFrmMdcApp.getString(R.string.lblChoose), null);
				dialog.show();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * Builds the name as idq-idd-idgr, then "_", the date string and the time string, then
	 * "-summary.pdf". For example, idq 12, idd 3 and idgr 45 give
	 * "12-3-45_<date>-<time>-summary.pdf".
	 */
	private String getPdfFileName(){
		Date date = new Date();
		String questionIdentifier = mCurrentQuestion.getIdq() + "-" + mCurrentQuestion.getIdd() + "-" + AppDataCollection.getInstance().getCurrentIdgr();
		String dateString = DateTimeUtil.convertDateToString(date, 7) + "-" +  DateTimeUtil.convertTimeToString(date, 22) + "-summary" + ".pdf";
		return questionIdentifier + "_" + dateString;
	}
	
	private void downloadMediaIfNecessary(String fileName, AppResources.Callback callback){
		// Requests the resource only for a non-empty name, with public visibility.
		if (fileName != null && fileName.length() > 0){
			AppResources.build()
		    .loadDefault(fileName)
		    .visibility(AppResources.ResourceVisibility.PUBLIC)
		    .listener(callback)
		    .getResource();
		}
	}
	


	// METODI PDF
	//#############
	
	private void showBottomBar(){
		// Animates in only when the bar is not already visible, so repeated calls do not restart
		// the animation.
		if (bottomBar.getVisibility() != View.VISIBLE){
		    bottomBar.setAnimation(AnimationFactory.inFromBottomAnimation(0, null));
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideBottomBar(boolean animated){
		
		// The bar is hidden with a 500 ms animation when animated is true, or immediately
		// otherwise.
		if (bottomBar.getVisibility() == View.VISIBLE){
			if (animated)
				bottomBar.setAnimation(AnimationFactory.outToBottomAnimation(500, null));
			else
				bottomBar.setAnimation(null);
			bottomBar.setVisibility(View.GONE);
		}
	}

	private void  togleBottomBar(){
		if (bottomBar.getVisibility() == View.VISIBLE)
			hideBottomBar(true);
		else
			showBottomBar();
	}
	
	/**
	 * Writes the field's background bitmap as a PNG and opens the signature form with the PDF
	 * path, field name, PNG path and background text. The form then works on the same PDF path.
	 */
	private void showSignatureActivity (final String pdfPath, final String fieldName, Bitmap bitmap) {
		
		ProgressDialog.showWaitingDialogMessage(mFrmMdcApp);
		
		FileOutputStream fosWrite  =  null;
		String pngBackgroundFilePath = "";

		try {
			// Generate signature background
			//##############################

			File bitmapFile = new File(mFrmMdcApp.getCacheDir(), "signbackground.png");
			// The cache file name is fixed, so the old image is deleted before each write.
			FileUtils.deleteQuietly(bitmapFile);
			fosWrite = new FileOutputStream(bitmapFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosWrite);
			fosWrite.close();
			// If writing fails this stays an empty string, and the form still opens without a
			// background.
			pngBackgroundFilePath = bitmapFile.getAbsolutePath();


		} catch (Exception e) {
			Logger.e(e);
			Logger.d("Background Bitmap Not Found.");
		} finally {
			IOUtils.closeSilently(fosWrite);
		}
		
		try {
			final Bundle bundle = new Bundle();
			bundle.putString("KEY_PDF", pdfPath);
			bundle.putString("KEY_BACKGROUND_PNG", pngBackgroundFilePath);
			bundle.putString("KEY_SIGN_FIELD_NAME", fieldName);
			bundle.putString("KEY_BACKGROUND_TEXT", mFrmMdcApp.getSignatureBackgroundText());
			
			// An empty config value selects the standard signature form with request REQUEST_CODE_SHOW_SIGNATURE. Any
			// other value selects the advanced form with request REQUEST_CODE_SHOW_ADVANCED_SIGNATURE. Both codes are matched in
			// setDataFromActivityResult.
			if (AppConfig.getInstance().getStringValue("namirialpromocodefromstring").isEmpty())
				mFrmMdcApp.showForm(FrmSignature.class, FrmSignature.REQUEST_CODE_SHOW_SIGNATURE, bundle, true, false);
			else
				mFrmMdcApp.showForm(FrmSignatureAdvanced.class, FrmSignatureAdvanced.REQUEST_CODE_SHOW_ADVANCED_SIGNATURE, bundle, true, false);
		} catch (Exception e) {
			Logger.e(e);
		}
		ProgressDialog.dismissWaitingDialog(500);

	}

	/**
	 * Re-reads the file from disk and redraws. It requires showPdf to have created mCore and
	 * mDocView.
	 */
	private void refreshPdf(){
		mCore.reload();
		mDocView.update();
		mDocView.refresh(true);
	}
	
	/**
	 * Builds the core and reader view for the filled file. The view stays GONE until mHandler
	 * refreshes it and shows it 10 ms later.
	 */
	private void showPdf(final String filePath){

		final MHandler mHandler = new MHandler() {
			@Override
			public void handleMessage(Message msg) {
				mDocView.refresh(true);
				mDocView.setVisibility(View.VISIBLE);
			}
		};

		try {
			mCore = new MuPDFCore(mFrmMdcApp, filePath);
			// 7: signature widget type
			mCore.addHighlightFileType(7, Color.parseColor("#55F80000"));

			// The counter starts as 1/N. For a 5-page file it reads "1/5".
			txtPage.setText(String.format("%d/%d", 1, mCore.countPages()));

			mDocView = new  MuPDFReaderView(mFrmMdcApp) {

				@Override
				protected void onMoveToChild(int i) {
					super.onMoveToChild(i);
					// The child index is zero-based, so index 0 shows "1/N" and sets the bar to 0.
					i++;
					txtPage.setText(String.format("%d/%d", i, mCore.countPages()));
					sbPages.setProgress(i-1);
				}
			};

			mDocView.setVisibility(View.GONE);	
			mDocView.setLinksEnabled(true, true);	
			
			mDocView.setOnClickLinkListener(new OnClickLinkListener() {
				@Override
				public void onClickInLinkRemote(LinkInfoRemote link) {
				}
				@Override
				public void onClickInLinkInternal(LinkInfoInternal link) {
					// The current index is pushed before the jump, so onKeyBack can return to it.
					mListOfLinkPdfPage.add(mDocView.getDisplayedViewIndex());
				}
				@Override
				public void onClickInLinkExternal(LinkInfoExternal link) {
				}
			});
			
			
			OnClickFieldListener onClickFieldListener = new OnClickFieldListener(){

				@Override
				public void onClickInField(int index, String fieldName,
						int widgetType, String fieldValue, Bitmap backgroundBitmap) {
					// 7: signature widget type
					if (widgetType == 7){
						// An empty signature field opens the signature form. An already signed
						// field only shows a notice dialog.
						if (fieldValue.isEmpty()){
							showSignatureActivity(filePath, fieldName, backgroundBitmap);
						} else {
							mFrmMdcApp.showDialog("Firma già apposta", mFrmMdcApp.getString(R.string.ok));
						}
					}
				}

				@Override
				public void onClickOutOfField() {
					// A tap outside every field toggles the page bar.
					togleBottomBar();
				}
			};
			

			mDocView.setAdapter(new MuPDFPageAdapter(mFrmMdcApp, mCore, onClickFieldListener));

			// The bar is zero-based. For a 5-page document it runs from 0 to 4.
			sbPages.setMax(mCore.countPages() - 1);

			sbPages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Forwards the bar position to the reader as progress + 1.
					mDocView.moveTo(progress + 1);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}			
			});

			// Replaces any earlier reader view so only one is attached.
			pdfContentLLayout.removeAllViews();
			pdfContentLLayout.addView(mDocView);
			mDocView.setFitWidth(true);

			mHandler.sendEmptyMessageDelayed(0, 10);

		} catch (Throwable t) {
			Logger.e(t);
		}
	}
}
