/*
 * Turns the shared acquisition answer panel into a lookup variant by switching lookup mode on as
 * soon as it is constructed.
 */
package com.belsaro.mdc.android.gui.panel;

import android.view.LayoutInflater;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.Question;

public class PanelQuestionAnswerLookupAcq extends APanelQuestionAnswerAcq {

	
	
	public PanelQuestionAnswerLookupAcq(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question question) {

		super(frmMdcApp, inflater, question);
		
		setLookup(true);
	}

	
	
	
}
