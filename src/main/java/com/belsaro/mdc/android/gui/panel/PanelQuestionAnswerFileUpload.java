/*
 * Lets the user pick a file from a chooser dialog and stores its absolute path as the answer.
 * onAddComponents first resets the state, then restores a stored answer only if that file still
 * exists. It wires the choose button to a FileChooserDialog and the cancel icon to a reset. The
 * fields fileDone and selectedFileName, written by resetSelectedFile and setSelectedFile, decide
 * what the value, ext and summary getters return; while fileDone is false all three return empty
 * results.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.FileChooserDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileChooserDialogCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.File;
import java.util.ArrayList;

public class PanelQuestionAnswerFileUpload extends PanelQuestion {

    private static final String PHOTO_SUB_FOLDER_NAME = "camera";

    private ImageButton btnChooseFile = null;
    private ImageView imgCancel = null;
    private TextView txtChoseFile = null;

    /**
     * Absolute path of the chosen or restored file; it is meaningful only while fileDone is true.
     */
    private String selectedFileName = "";
    private boolean fileDone = false;

    /**
     * Class constructor
     * @param frmMdcApp Form
     * @param layoutInflater Inflater
     * @param question Question
     */
    public PanelQuestionAnswerFileUpload(FrmMdcApp frmMdcApp, LayoutInflater layoutInflater, Question question) {
        super(frmMdcApp, layoutInflater, question);
    }

    /** {@inheritDoc} */
    @Override
    public PanelQuestionComponent onAddComponents() {

        // Reset selected file properties
        resetSelectedFile();

        // Check if answer exist
        if (mCurrentQuestion.getAnswer() != null) {

            // Question with answer
            // Check the answer is an existing file
            final String val = mCurrentQuestion.getAnswer().getVal();
            // An empty value, or a path whose file no longer exists, leaves nothing selected, so
            // getCurrentAnswerValue then returns "".
            if (val.length() > 0) {
                File file = new File(val);
                if (file.exists()) {
                    selectedFileName = val;
                    fileDone = true;
                }
            }
        }

        // Load the panel from the current layout
        LinearLayout layoutPanel = (LinearLayout) mInflater.inflate (R.layout.panel_question_fileupload, null);

        // Get all view from the layout
        btnChooseFile = (ImageButton) layoutPanel.findViewById(R.id.btnChooseFile);
        // The view fields are filled only here; resetSelectedFile checks txtChoseFile for null
        // because it runs before this lookup.
        imgCancel = (ImageView) layoutPanel.findViewById(R.id.imgCancel);
        txtChoseFile = (TextView) layoutPanel.findViewById(R.id.txtChooseFile);

        // Add the action events to the views
        btnChooseFile.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFileClick();

            }
        });

        imgCancel.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears both the state and the label, so the getters return empty
                // results afterwards.
                resetSelectedFile();
            }
        });

        // A restored file shows only its raw path, while a newly chosen file gets the bold label
        // from setSelectedFile.
        if (fileDone)
            txtChoseFile.setText(selectedFileName);

        // Return the component panel
        return new PanelQuestionComponent(layoutPanel, false, false);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onValidate() {
        // Return always true
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getCurrentAnswerValue() {
        if(fileDone)
            return selectedFileName;
        else
            return "";
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<AnswerExt> getCurrentAnswerExtValue(String xmlResponse) {
        ArrayList<AnswerExt> list = new ArrayList<>();
        if (fileDone)
            list.add(new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, 1, "", selectedFileName, "", "", "", "", "", "", "", "", ""));
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
        ArrayList<AppDataCollectionSummary.SummaryRow> list = new ArrayList<>();
        if (fileDone) {
            String val = selectedFileName;

            // Defensive length check; setSelectedFile and the restore step only set fileDone
            // together with a non-empty path.
            if (val.length() > 0) {
                AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
                summaryRowGenerator.setVal1(val);
                summaryRowGenerator.addRow();
                list.add(summaryRowGenerator.getSummaryRow());
            }
        }
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Return always true
        return true;
    }

    /**
     * Only the single-file callback changes the panel; a multi-file selection is ignored.
     */
    private void chooseFileClick() {
        // Create a new instance of the dialog and set the listener
        final FileChooserDialog dialog = new FileChooserDialog(mFrmMdcApp);
        dialog.setFileChooserListener(new FileChooserDialogCallback() {

            @Override
            public void onFileSelected(File file) {
                // Set to the panel the selected file
                PanelQuestionAnswerFileUpload.this.setSelectedFile(file.getAbsolutePath());
            }

            @Override
            public void onFilesSelected(ArrayList<File> list) {
                // DO NOTHING
            }
        });
        dialog.show();
    }

    /**
     * Reset the selected file properties
     */
    private void resetSelectedFile() {
        // Clears the selection, so the value, ext and summary getters return empty results until a
        // new file is chosen.
        fileDone = false;
        selectedFileName = "";
        if (txtChoseFile != null)
            txtChoseFile.setText("");
    }

    /**
     * Set the selected file to the panel's view
     * @param fileName File name
     */
    private void setSelectedFile(final String fileName) {
        fileDone = true;
        selectedFileName = fileName;
        // The label shows R.string.lblSelectedFile in bold, a line break, then the path.
        // txtChoseFile is always set by then, because the dialog can only be opened from the
        // button wired up in onAddComponents.
        txtChoseFile.setText(Html.fromHtml("<b>" + mFrmMdcApp.getResources().getString(R.string.lblSelectedFile) + ":</b><br/>" + fileName));
    }
}
