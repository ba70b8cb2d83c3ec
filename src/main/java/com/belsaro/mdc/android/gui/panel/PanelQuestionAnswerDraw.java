/*
 * Shows a drawing answer as either a draw button or a preview image, and keeps the path of the
 * saved drawing as the answer value. onAddComponents builds the views and loads a stored path into
 * the preview. Tapping the button or the preview opens the drawing form through captureDraw.
 * setDataFromActivityResult then reads the returned path and refreshes the preview. The fields
 * drawFilePath and isValidSignature link these steps to the getters, so the ext and summary lists
 * are filled only after the image file was read without an exception.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class PanelQuestionAnswerDraw extends PanelQuestion {

    /**
     * Assigned in onAddComponents; setDataFromActivityResult uses them too, so it relies on
     * onAddComponents having run first.
     */
    private ImageButton btnDraw = null;
    private ImageView imgPreview = null;

    /**
     * Empty means no drawing; replaced by the stored answer or by the path returned from the
     * drawing form.
     */
    private String drawFilePath = "";
    /**
     * Set true only after the file at drawFilePath was opened and decoded without an exception; it
     * gates the ext and summary output.
     */
    private boolean isValidSignature = false;


    /**
     * Class constructor
     */
    public PanelQuestionAnswerDraw(FrmMdcApp frmMdcApp, LayoutInflater layoutInflater, Question question) {
        super(frmMdcApp, layoutInflater, question);
    }

    @Override
    public PanelQuestionComponent onAddComponents() {

        // Check if answer exist
        if (mCurrentQuestion.getAnswer() != null) {
            // The stored answer value is used directly as the image file path.
            drawFilePath = mCurrentQuestion.getAnswer().getVal();
        }

        // Load the panel from the current layout
        LinearLayout layoutPanel = (LinearLayout) mInflater.inflate (R.layout.panel_question_draw, null);

        // Add the action for the draw button
        btnDraw = (ImageButton) layoutPanel.findViewById(R.id.btnDraw);
        // Both the button and the preview open the same form, so tapping an existing preview
        // starts a new drawing.
        btnDraw.setOnClickListener(v -> captureDraw());


        // Initialize the image view
        imgPreview = (ImageView) layoutPanel.findViewById(R.id.imgDrawPreview);
        // FIT_CENTER applies while nothing is loaded; a loaded bitmap switches the preview to
        // FIT_XY.
        imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgPreview.setOnClickListener(v -> captureDraw());

        if (drawFilePath.length() > 0) {
            try {
                // If exist a draw file path, get the bitmap from the path
                FileInputStream fis = new FileInputStream(drawFilePath);
                Bitmap bm = BitmapFactory.decodeStream(fis);
                fis.close();

                // Set bitmap to the view
                imgPreview.setImageBitmap(bm);
                imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                imgPreview.setVisibility(View.VISIBLE);
                btnDraw.setVisibility(View.GONE);

                isValidSignature = true;

            } catch (Exception ex) {
                // A missing or unreadable file is only logged: visibilities stay as the layout set
                // them and isValidSignature stays false.
                Logger.e(ex);
            }



        } else {
            // With no path, the preview is hidden and the button is the only way to start drawing.
            imgPreview.setVisibility(View.GONE);
            btnDraw.setVisibility(View.VISIBLE);
        }

        // Return the component panel
        return new PanelQuestionComponent(layoutPanel, false, false);
    }

    @Override
    public boolean onValidate() {
        // Return always true
        return true;
    }

    private void captureDraw() {
        // The name prefix is built as idq-idd-current group id; for example, 12, 3 and 7 give
        // "12-3-7".
        final String prefixImageName = mCurrentQuestion.getIdq() + "-" + mCurrentQuestion.getIdd() + "-" + AppDataCollection.getInstance().getCurrentIdgr();

        // Put data in the bundle
        Bundle bundle = new Bundle();
        bundle.putString("signatureImageNamePrefix", prefixImageName);
        // The current path goes out under the same key that setDataFromActivityResult reads back.
        bundle.putString("signatureImagFilePath", drawFilePath);
        bundle.putInt("drawType", FrmDrawAndSignatureCapture.DRAW_TYPE_DRAW);
        bundle.putString("txtBackground", mFrmMdcApp.getSignatureBackgroundText());
        // Show the draw form
        mFrmMdcApp.showForm(FrmDrawAndSignatureCapture.class, FrmDrawAndSignatureCapture.REQUEST_CODE, bundle, true, false);
    }

    @Override
    public String getCurrentAnswerValue() {
        // Returns the path even when loading it failed, unlike the ext and summary getters, which
        // check isValidSignature.
        return drawFilePath;
    }

    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(String xmlResponse) {
        ArrayList<AnswerExt> list = new ArrayList<>();
        if (isValidSignature)
            list.add(new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, 1, "", drawFilePath, "", "", "", "", "", "", "", "", ""));
        return list;
    }

    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        ArrayList<AppDataCollectionSummary.SummaryRow> list = new ArrayList<>();
        if (isValidSignature) {
            String val = "";
            try {
                val = drawFilePath;
            } catch (Exception ex) {}

            if (val.length() > 0) {
                AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
                summaryRowGenerator.setVal1(val);
                summaryRowGenerator.addRow();
                list.add(summaryRowGenerator.getSummaryRow());
            }
        }
        return list;
    }

    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the drawing form's request code and non-null data are handled;
        // resultCode is not checked.
        if (requestCode == FrmDrawAndSignatureCapture.REQUEST_CODE && data != null) {

            // Cleared before the new path is read, so a failed load leaves it false.
            isValidSignature = false;
            // An empty returned path falls to the else branch, which hides the preview and shows
            // the button again.
            drawFilePath = data.getExtras().getString("signatureImagFilePath");

            try {
                if (drawFilePath.length() > 0) {
                    // If exist a draw file path, get the bitmap from the path
                    FileInputStream fis = new FileInputStream(drawFilePath);
                    Bitmap bm = BitmapFactory.decodeStream(fis);
                    fis.close();

                    // Set bitmap to the view
                    imgPreview.setImageBitmap(bm);
                    imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgPreview.setVisibility(View.VISIBLE);
                    btnDraw.setVisibility(View.GONE);

                    isValidSignature = true;


                } else {
                    imgPreview.setVisibility(View.GONE);
                    btnDraw.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                // On a read error the views keep their previous state while isValidSignature stays
                // false.
                Logger.e(ex);
            }
        }
        // Returns true in every case, including results that were ignored.
        return true;
    }
}
