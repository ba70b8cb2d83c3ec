/*
 * Loads the drafts saved for questionnaire idq from the database and lists them, each as its
 * description above a formatted save time. Tapping an entry passes the matching draft to the
 * callback. If there are no drafts, a "no draft found" message is shown instead. Rows are built
 * from mDrafts in list order, so the tapped position is also the draft's index in mDrafts.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.dialog.OnDialogSingleChoice;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.QuestionnaireDraftsPickerDialogCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.QuestionnaireDraft;

import java.util.ArrayList;

public class QuestionnaireDraftsPickerDialog {

    private Context context = null;
	private ArrayList<QuestionnaireDraft> mDrafts = null;
    private QuestionnaireDraftsPickerDialogCallback listener = null;
    /**
     * Questionnaire id used to look up drafts; it is set only through the constructor.
     */
    private int idq = -1;
	
	
	public QuestionnaireDraftsPickerDialog(Context context, final int idq, QuestionnaireDraftsPickerDialogCallback listener) {
		super();
		this.context = context;
        this.idq = idq;
        this.listener = listener;
	}
	
	
	public void show() {
		try {
			CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(context);
            dialogBuilder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			dialogBuilder.setTitle(context.getString(R.string.lblTitleSelectDraftDialog));
			dialogBuilder.setCancelable(true);

            // The list is kept in mDrafts so the selection handler can map the tapped position
            // back to a draft.
            mDrafts = getDrafts();
            boolean isThereDrafts = ( mDrafts != null );
            isThereDrafts &= ( mDrafts.size() > 0 );
            if ( isThereDrafts )  {
                // Items are built in the same order as mDrafts, which is what makes the position
                // passed to onSelection a valid index into it.
                final CharSequence[] items = new CharSequence[mDrafts.size()];
                for (int i = 0, sizeList = mDrafts.size(); i < sizeList; i++) {
                    String datetime = getFormattedDateTimeFromTs(mDrafts.get(i).getDatetime());
                    items[i] = mDrafts.get(i).getDescrizione() + "\n" + datetime;
                }
                dialogBuilder.setItems(items, 0, new OnDialogSingleChoice() {
                    @Override
                    public void onSelection(CustomDialog dialog, int position, CharSequence itemValue) {
                        onBtnOkClick(position);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, null);
            } else {
                // With no drafts there is no list and no cancel button, only this message and OK.
                dialogBuilder.setContent(context.getResources().getString(R.string.msgNoDraftFound));
            }
			dialogBuilder.setPositiveButton(context.getString(R.string.ok), null);
            dialogBuilder.show();

		} catch (Exception e) {
			Logger.e(e);
		}
	}

    
    /**
     * On a DAO failure the error is logged and the empty list created first is returned, so the
     * caller shows the no-drafts message.
     */
    private ArrayList<QuestionnaireDraft> getDrafts() {
        ArrayList<QuestionnaireDraft> drafts = new ArrayList<QuestionnaireDraft>();
        try {
            drafts = (ArrayList<QuestionnaireDraft>) AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts()
                    .getDraftsOfQuestionnaire(idq);

        } catch(Exception ex) {
            Logger.e(ex);
        }
        return drafts;
    }

    /**
     * Reads fixed positions: characters 0-3 are the year, 4-5 the month, 6-7 the day, 8-9 the hour
     * and 10-11 the minute. Any characters after those, such as seconds, are ignored. Input
     * shorter than 14 characters gives an empty string.
     */
    private String getFormattedDateTimeFromTs(String ts) {
        String formattedDateTime = "";
        if ( ts.length() >= 14 ) {
            String year = ts.substring(0, 4);
            String month = ts.substring(4, 6);
            String day = ts.substring(6, 8);
            String hours = ts.substring(8, 10);
            String minutes = ts.substring(10, 12);
            formattedDateTime = day + "/" + month + "/" + year + " - "+ hours + ":" + minutes;
        }
        return formattedDateTime;
    }


	/**
	 * Without a listener the selection is ignored.
	 */
	private void onBtnOkClick(int position) {
		if ( listener != null ) {
            QuestionnaireDraft selectedDraft = mDrafts.get(position);
            listener.onDraftSelected(selectedDraft);
		}
    }
	
	
	
}
