/*
 * Shows an amount with a payment button and stores the result of an external payment activity as
 * the question's answer, without a lookup record of its own. onAddComponents takes the amount from
 * the lookup question given by getIddOfLookupForPayment, formats it and shows the to-do or done
 * text. The button calls makePayment, which launches the payment activity with request code 31244
 * and the stored totalAmount; setDataFromActivityResult passes the returned extras to smp,
 * refreshes the text and, on code 190, can move to the next question. getCurrentAnswerValue,
 * onValidate, the extras and the summary all depend on whether the answer value is 190.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.advancedfeatures.payment.setefipos.v2.MdcSetefiMPos;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PanelQuestionAnswerPayment extends PanelQuestion implements View.OnClickListener {
	
	private MdcSetefiMPos smp;
	private TextView txtItemValue;
	private ImageButton btnPayment;
	/**
	 * Stays 0 unless a lookup question is configured; zero or less makes the button show a dialog
	 * instead of paying.
	 */
	private double totalAmount = 0;
	private String sTotalAmount = "";
	
	public PanelQuestionAnswerPayment(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question question) {
		super(frmMdcApp, inflater, question);
		smp = new MdcSetefiMPos(frmMdcApp);
	}
	

	@Override
	public PanelQuestionComponent onAddComponents(){
	
		LinearLayout vg = (LinearLayout)mInflater.inflate(R.layout.panel_question_payment, null);
		
		txtItemValue = (TextView) vg.findViewById(R.id.itemValue);
		
		btnPayment = (ImageButton) vg.findViewById(R.id.btnPayment);
		
		btnPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (totalAmount > 0) {
					makePayment();
				} else {
					mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentMustBeGreaterThenZero),mFrmMdcApp.getString(R.string.ok));
				}
			}
		});
		
		
		
		int lookupIdd = mCurrentQuestion.getIddOfLookupForPayment();
		// Only a positive idd is looked up, using value kind 6 of that question.
		if (lookupIdd > 0) {
			totalAmount = AppDataCollection.getInstance().getComputeValueOfLookupQuestion(lookupIdd, 6);
		}
		
		// Setta il formattatore per la visualizzazione dell'importo
		DecimalFormat df = new DecimalFormat("##0.00");
		// Formatted with two decimals, e.g. 7 becomes "7.00"; the same text is used in the status
		// line and the summary.
		sTotalAmount = df.format(totalAmount);
		
		// On rebuild, the stored answer or smp's code decides whether the done or to-do text is
		// shown.
		if ( NumberUtils.convertStringToInteger(getCurrentAnswerValue(),0) == 190 ) {
			txtItemValue.setText(mFrmMdcApp.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount);
		} else {
			txtItemValue.setText(mFrmMdcApp.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount);
		}
		
		PanelQuestionComponent panelQuestionComponent = new PanelQuestionComponent(vg, false, false);
		panelQuestionComponent.setShowQuestionText(true);
		
		return panelQuestionComponent;
		
	}
	
	

	@Override
	public boolean setDataFromActivityResult(int request, int result, Intent data) {
		boolean isReopenQuestion = false;
		// Only the request code used by makePayment is handled; other requests return false.
		if (request == 31244) {
			// With null data smp is not updated, so the result code below stays as it was.
			if (data != null) {
				Bundle bundle = data.getExtras();
				smp.parseActivityResul(bundle);
			}
			
			String resultPayment;
			if ( smp.getPaymentResultCode() == 190 ) {
				resultPayment= mFrmMdcApp.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount;
			} else {
				resultPayment= mFrmMdcApp.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount;
			}
			txtItemValue.setText(resultPayment);
			
			if (smp.getPaymentResultCode()==190){
				isReopenQuestion = true;
				// When the question has autoNext set, the next step is started asynchronously
				// right after a successful payment.
				if (mCurrentQuestion.isAutoNext()) mFrmMdcApp.asyncNextUI();
			}else{
				mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentTransactionAborted), mFrmMdcApp.getString(R.string.ok));
			}
		}
		
		return isReopenQuestion;
	}
	
	
	
	// VALIDATE
	@Override
	public boolean onValidate() {
		boolean result = true;
		
		// Esegue un controllo sul pagamento effettuato.
		// Verifica che sia stata eseguire correttamente l'operazione. Nel caso non ha eseguito 
		// il pagamento allora riesce un messaggio di errore e restituisci un 'false' per permettere
		// di rimanere all'interno della domanda
		if ( mCurrentQuestion.isPaymentRequiredOk() && NumberUtils.convertStringToInteger(getCurrentAnswerValue())!=190 ){
			// This applies only when the question requires a successful payment, and it keeps the
			// user on the question.
			mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentOkRequired), mFrmMdcApp.getString(R.string.ok));
			result = false;
		}
		
		return result;
	}
	
	

	
	@Override
	public String getCurrentAnswerValue(){
		
		// Preleva prima il 'riferimento alla risposta
		String answer = "";
		if (mCurrentQuestion.getAnswer() != null){
			// A result code of 190 from smp overrides the stored answer, so a past payment is
			// still recognised after a rebuild.
			answer = mCurrentQuestion.getAnswer().getVal();
		}
		
		// Estraggo dall'oggetto di prelivo pagamento il codice di ritorno
		int result = smp.getPaymentResultCode();
		if (result == 190){
			answer = String.valueOf(smp.getPaymentResultCode());
		}
		
		return answer;
	}
	

	
	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String ref) {
		ArrayList<AnswerExt> listAnswerExt = new ArrayList<AnswerExt>();
		HashMap<String, String> listExtras = smp.getPaymentResultExtrasList();
		// Each extra becomes an AnswerExt with a 1-based index, an empty default value and no
		// record; the index order follows the HashMap's unspecified order.
		if ( listExtras!=null ){
			int i = 0; // Indice incrementale per identificare l'elemento
			for (String key : listExtras.keySet()) {
				i++;
				String value = listExtras.get(key);
				AnswerExt answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, i, "", key, value, "","","","","","","","");
				listAnswerExt.add(answerExt);
			}
		}
		
		return listAnswerExt;
	}
	
	
	
	// Questo metodo genera gli item per la produzione del 'Riepilogo'
	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue(){
		ArrayList<AppDataCollectionSummary.SummaryRow> rows = new ArrayList<AppDataCollectionSummary.SummaryRow>();
		// An exception anywhere in the build is logged, and the list returned is empty.
		try {
			
			// Recupero il generatore in base al tipo di domanda e la tipologia di riepilogo che e' stato richiesto
			// di produrre
			AppDataCollectionSummary.SummaryRowGenerator srg = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
			
			
			// DESCRIZIONE VALORE
			// Prima e seconda riga con la descrizione del pagamento
			if ( NumberUtils.convertStringToInteger(getCurrentAnswerValue(),0) == 190 ) {
				srg.setVal1(mFrmMdcApp.getString(R.string.msgPosPaymentTransactionDone));
				// The amount line is added only on success.
				srg.setVal2(mFrmMdcApp.getString(R.string.msgPosPaymentEuro) + " " + sTotalAmount);
			}else{
				srg.setVal1(mFrmMdcApp.getString(R.string.msgPosPaymentTransactionError));
			}
			srg.addRow();
			
			// GET RESULT
			rows.add(srg.getSummaryRow());
			
		} catch (Exception e) {
			Logger.e(e);
		}
		
		return rows;
	}
	
	
	
	
	//#################################################################
	
	
	
	
	private void makePayment() {
		
		// Refuses to pay again once the answer value is 190.
		if ( NumberUtils.convertStringToInteger(getCurrentAnswerValue(),0) == 190 ) {
			mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentAlreadyDone),mFrmMdcApp.getString(R.string.ok));
		} else {
			boolean existPaymentApp;
			// A fresh instance drops the previous result code and extras before the new launch.
			smp = new MdcSetefiMPos(mFrmMdcApp);
			try {
				existPaymentApp = smp.checkApp();
				if (existPaymentApp) {
					// Sends the amount computed in onAddComponents; the button already rejected
					// amounts of zero or less.
					Intent intent = smp.getIntent(totalAmount);
					mFrmMdcApp.startActivityForResult(intent, 31244);
				} else {
					mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgPosPaymentSetefiAppNotFound));
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		
	}
	
	
	//#################################################################
	// ::::: GENERICS METHOD :::::
	//#################################################################
	@Override
	public void onClick(View v) {
		// L'elementi onclick e' stato già settato all'interno del layout separatamente.
		// Qui non deve far nulla
	}
	
	
	
}
