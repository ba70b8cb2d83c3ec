/*
 * Shows a signature question: a sign button or a preview of the saved signature image, both of
 * which open the drawing screen. The stored answer has three "|"-separated fields, and only the
 * third, the image file path, is used. The drawing screen returns the new path through
 * setDataFromActivityResult, which reloads the preview and sets isValidSignature. That flag then
 * decides whether the extended answer and summary contain a row.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.FileInputStream;
import java.util.ArrayList;

public class PanelQuestionAnswerSignature extends PanelQuestion {

	
	/** Layout */
	private ImageButton btnSign = null;
	private ImageView imgPreview = null;
	
	
	/**
	 * Path of the signature image; empty means no signature yet. It is also passed to the drawing
	 * screen as the current file.
	 */
	private String signFileName = "";
	/**
	 * True only after an image file was actually opened and decoded. Gates the extended answer and
	 * summary output.
	 */
	private boolean isValidSignature = false;

	/*
	 * ********************************************************************************************
	 *  Init
	 * ********************************************************************************************
	 */

	public PanelQuestionAnswerSignature(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question currentQuest) {
		super(frmMdcApp, inflater, currentQuest);
	}


	@Override
	public PanelQuestionComponent onAddComponents() {

		

		// Reads the path from the third field of the stored answer, matching the " | |" prefix
		// that getCurrentAnswerValue writes. Any other field count leaves signFileName empty.
		if (!(mCurrentQuestion.getAnswer() == null)) {
			String signFileNames = mCurrentQuestion.getAnswer().getVal();
			StringTokenizerUtils strToken = new StringTokenizerUtils(signFileNames, "|");
			if (strToken.size() == 3) {
				signFileName = strToken.getString(3);
			}
		}

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(40);



		LayoutInflater inflater = mInflater;
		LinearLayout layoutContainer = (LinearLayout) inflater.inflate(R.layout.panel_question_signature, null);		

		btnSign = (ImageButton) layoutContainer.findViewById(R.id.btnSign);
		// The button and the preview both start a new capture, so tapping an existing signature
		// replaces it.
		btnSign.setOnClickListener(v -> captureSign());

		imgPreview = (ImageView) layoutContainer.findViewById(R.id.imgSignPreview);
		imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgPreview.setOnClickListener(v -> captureSign());
		


		// Loads the saved image into the preview and hides the sign button. On a read error the
		// exception is only logged and isValidSignature stays false.
		if (signFileName.length() > 0) {

			try {
				FileInputStream instream = new FileInputStream(signFileName);
				Bitmap bmp = BitmapFactory.decodeStream(instream);
				instream.close();
				imgPreview.setImageBitmap(bmp);
				imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
				imgPreview.setVisibility(View.VISIBLE);
				btnSign.setVisibility(View.GONE);
				
				isValidSignature = true;
				

			} catch (Exception e) {
				Logger.e(e);
			}

		}
		else {
			imgPreview.setVisibility(View.GONE);
			btnSign.setVisibility(View.VISIBLE);	
			// Autostart opens the drawing screen only when there is no saved signature.
			if (mCurrentQuestion.isAcquireAutostart()) {
				captureSign();
			}
		}





		return new PanelQuestionComponent(layoutContainer, false, false);
	}


	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// FrmDrawAndSignatureCapture.REQUEST_CODE is the request code that captureSign passes to showForm.
		if (requestCode == FrmDrawAndSignatureCapture.REQUEST_CODE) {

			if (data != null) {

				// Cleared first so a missing or unreadable result leaves the signature marked
				// invalid rather than keeping the old state.
				isValidSignature = false;
				signFileName = data.getExtras().getString("signatureImagFilePath");

				try {

					// An empty returned path goes back to showing the sign button.
					if (signFileName.length() > 0) {
						FileInputStream instream = new FileInputStream(signFileName);
						Bitmap bmp = BitmapFactory.decodeStream(instream);
						instream.close();
						imgPreview.setImageBitmap(bmp);
						imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
						imgPreview.setVisibility(View.VISIBLE);
						btnSign.setVisibility(View.GONE);

						isValidSignature = true;
					}
					else {
						imgPreview.setVisibility(View.GONE);
						btnSign.setVisibility(View.VISIBLE);	
					}

				} catch (Exception e) {
					Logger.e(e);
				}
			}
		}
		// For other request codes, or a null intent, the previous validity is returned unchanged.
		return isValidSignature;

	}



	// ********************************************************************************************
	//    Gestione della GUI della Signature
	// ********************************************************************************************


	private void captureSign() {
		// Prefix "<idq>-<idd>-<idgr>" is handed to the drawing screen, together with the current
		// path, the draw type and the background text.
		final String signatureImageNamePrefix = mCurrentQuestion.getIdq() + "-" + mCurrentQuestion.getIdd() + "-" + AppDataCollection.getInstance().getCurrentIdgr();
		Bundle bundle = new Bundle();
		bundle.putString("signatureImageNamePrefix", signatureImageNamePrefix);
		bundle.putString("signatureImagFilePath", signFileName);
		bundle.putInt("drawType", FrmDrawAndSignatureCapture.DRAW_TYPE_SIGNATURE);
		bundle.putString("txtBackground", mFrmMdcApp.getSignatureBackgroundText());
		mFrmMdcApp.showForm(FrmDrawAndSignatureCapture.class, FrmDrawAndSignatureCapture.REQUEST_CODE, bundle, true, false);
	}




	/**
	 * Returns " | |" followed by the path, so the first two fields are a single space each and the
	 * path is the third field that onAddComponents reads back.
	 */
	@Override
	public String getCurrentAnswerValue() {
		// Name | Organization | Sign file name
		return " | |" + signFileName;
	}



	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String idgr) {
		ArrayList<AnswerExt> listOfAnswerExt = new ArrayList<AnswerExt>();
		// At most one extended row, numbered 1, and only when an image was loaded.
		if (isValidSignature)
			listOfAnswerExt.add(new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0 /* Composite Question Answer idx*/, 1, "", signFileName, "", "", "", "", "", "", "", "", ""));
		return listOfAnswerExt;
	}


	@Override
	public boolean onValidate() {
		return true;
	}
	
	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		ArrayList<AppDataCollectionSummary.SummaryRow> listOfSummaryRow = new ArrayList<AppDataCollectionSummary.SummaryRow>();
		if (isValidSignature) {
			String absoluteFileName = "";
			try {
				absoluteFileName = signFileName;
			}
			catch (Exception e) {
				
			}	
			Logger.d("absoluteFileName : " + absoluteFileName);
			// A valid signature with an empty path adds no summary row.
			if (absoluteFileName.length() > 0) {
				AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
				summaryRowGenerator.setVal1(absoluteFileName);
				summaryRowGenerator.addRow();
				listOfSummaryRow.add(summaryRowGenerator.getSummaryRow());
			}
		}
		return listOfSummaryRow;
	}

}
