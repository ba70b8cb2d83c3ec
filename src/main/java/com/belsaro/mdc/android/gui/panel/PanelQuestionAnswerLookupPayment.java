/*
 * Shows one record found in a lookup table, with a payment button, and records the result of an
 * external payment activity as the question's answer. onAddComponents searches the primary lookup
 * table and, if that finds nothing, the alternative table. When the table definition forbids
 * repeats, it drops records already used in other answers, keeps the first record in mTg with its
 * definition in mTgDef, and builds the row through addOneRecordList. The button calls makePayment,
 * which launches the payment activity with request code 31244; setDataFromActivityResult passes
 * the returned extras to smp and refreshes the row text. getCurrentAnswerValue, onValidate, the
 * extras and the summary all depend on whether the answer value is 190, taken either from smp's
 * result code or from the stored answer.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.mdc.android.advancedfeatures.payment.setefipos.v2.MdcSetefiMPos;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.callback.PanelLookupButtonCallback;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.store.dao.DAOTabGen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PanelQuestionAnswerLookupPayment extends PanelQuestion implements View.OnClickListener {
	
	/**
	 * Payment helper that holds the last result code and extras; makePayment replaces it with a
	 * new instance, so these values always come from the latest launch.
	 */
	private MdcSetefiMPos smp;
	private LinearLayout listLayoutResult;
	private TextView txtItemValue;
	private ImageButton btnPayment;
	/**
	 * Set from mTg.getAmount() in addOneRecordList and checked by the button, which refuses
	 * amounts of zero or less; the amount actually sent is recomputed in makePayment.
	 */
	private double totalAmount = 0;
	/**
	 * Two-decimal text of totalAmount, shown in the row and the summary; it stays empty when no
	 * record was found.
	 */
	private String sTotalAmount = "";

	/**
	 * The single record shown; it stays null when the search finds nothing or throws, and then the
	 * extras and summary methods return empty lists.
	 */
	private TabGen mTg;
	/**
	 * Definition of the table mTg came from; it switches to the alternative table's definition
	 * only when the alternative search returned records.
	 */
	private TabGenDef mTgDef;
	
	public PanelQuestionAnswerLookupPayment(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question question) {
		super(frmMdcApp, inflater, question);
		smp = new MdcSetefiMPos(frmMdcApp);
	}
	

	@Override
	public PanelQuestionComponent onAddComponents(){
		
		LinearLayout vg = (LinearLayout)mInflater.inflate(R.layout.panel_question_lookup_payment, null);
		listLayoutResult = (LinearLayout) vg.findViewById(R.id.listLayoutResult);
		listLayoutResult.setVisibility(View.VISIBLE);
		
		String lookupTableName = mCurrentQuestion.getLookupTableName();
		String lookupAlternativeTableName = mCurrentQuestion.getLookupAlternativeTableName();
		// When this reference value is non-empty, the searches below filter by it.
		String refer = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
		int searchFieldId = mCurrentQuestion.getLookupSearchFieldIndex();
		int orderFieldId = mCurrentQuestion.getLookupOrderFieldIndex();
		DAOTabGen.SearchOrderType orderType;
		if (mCurrentQuestion.getLookupOrderType() == Question.LookupOrderType.ASC){
			orderType=DAOTabGen.SearchOrderType.ASC;
		}else{
			orderType=DAOTabGen.SearchOrderType.DESC;
		}
		
		// Reset so that rebuilding the panel does not keep a record from an earlier build.
		mTgDef = null;
		mTg = null;
		
		try {
			
			mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);
			ArrayList<TabGen> listResult;
			// Each search returns at most 300 records of type LIST for this question.
			if (refer.length()>0){
				listResult = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, refer, searchFieldId, "", orderFieldId, orderType, 300, TabGenSegment.RecType.LIST, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
			}else{
				listResult = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldId, "", orderFieldId, orderType, 300, TabGenSegment.RecType.LIST, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
			}
			
			
			// Verifico se la ricerca non ha dato alcun risultato. È stata prevista una tabella alternativa?
			if (listResult.size()==0 && lookupAlternativeTableName.length()>0){
				// The alternative table is tried with refer first, then without it when refer is
				// empty or gave no match; for example, refer "A1" with no match falls back to the
				// unfiltered search.
				if (refer.length()>0){
					listResult = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, refer, searchFieldId, "", orderFieldId, orderType, 300, TabGenSegment.RecType.LIST, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
				}
				// Nell'eventualita' che refer sia stringa vuota o la listResult sia ancora vuota
				if (refer.length()==0 || listResult.size() == 0){
					listResult = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldId, "", orderFieldId, orderType, 300, TabGenSegment.RecType.LIST, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
				}
				
				// Prendo l'oggetto TableDef con la definizione della tabella alternativa
				if (listResult.size()>0) {
					// If both tables are empty, mTgDef keeps the primary table's definition.
					mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupAlternativeTableName);
				}				
			}
			
			// Parsing della stringa di risposta della domanda 
			ArrayList<String> vidKeys = new ArrayList<String>();
			// The stored answer is split on "|" only when no last reference value is recorded or
			// it equals refer ignoring case, and an answer exists.
			if (
					(mCurrentQuestion.getLastRefereceValueUsed()==null || refer.equalsIgnoreCase(mCurrentQuestion.getLastRefereceValueUsed())) 
					&& mCurrentQuestion.getAnswer()!=null
					&& mCurrentQuestion.getAnswer()!=null
				) {
				String s = mCurrentQuestion.getAnswer().getVal();
				StringTokenizerUtils stk = new StringTokenizerUtils(s,"|");
				while(stk.hasMoreElements()){ 
					String e = stk.nextString();
					vidKeys.add(e);
				}
			}
			
			if (mTgDef!=null && mTgDef.isNotAcceptMultiAnswerAtSameRecord()){
				// Alcuni dei record visualizzati sono gia' presenti nelle risposte
				// della domanda e per questo motivo li rimuovo dalla lista
				ArrayList<String> existingAnswerList = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(mCurrentQuestion);
				// Removing through the iterator is what allows deleting records while looping over
				// the list.
				for (Iterator<TabGen> iterator = listResult.listIterator(); iterator.hasNext();) {
				    TabGen tabGen = iterator.next();
				    if (existingAnswerList.contains(tabGen.getKey())) {
				    	iterator.remove();
				    }
				}
			}
			
			int resultSize = listResult.size();
			// Only index 0 is used, so the order type and order field decide which record is paid.
			if (resultSize>1){
				// Con piu' record viene utilizzato solo il primo
				mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgPosPaymentLookupOnlyFirstRecord));
			}
			
			if (resultSize>0){
				mTg = listResult.get(0);
				addOneRecordList(listLayoutResult);
			}
			
		} catch (Exception e) {
			// Any failure is logged, and the panel is still returned, possibly without a record
			// row.
			Logger.e(e);
		}
		
		return new PanelQuestionComponent(vg, false, false);
		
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
			mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentOkRequired), mFrmMdcApp.getString(R.string.ok));
			result = false;
		}
		
		return result;
	}
	

	@Override
	public boolean setDataFromActivityResult(int request, int result, Intent data) {
		boolean isReopenQuestion = false;
		// Only the request code used by makePayment is handled; any other request returns false
		// with nothing changed.
		if (request == 31244) {
			// With null data smp is not updated, and the code read below is whatever smp held
			// before.
			if (data != null) {
				Bundle bundle = data.getExtras();
				smp.parseActivityResul(bundle);
			}
			
			// Setta il testo del pagamento effetuato
			String textItemValue = mTg.getVal01();
			String resultPayment;
			if ( smp.getPaymentResultCode() == 190 ) {
				resultPayment= textItemValue + "<br/>" + mFrmMdcApp.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount;
			} else {
				resultPayment= textItemValue + "<br/>" + mFrmMdcApp.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount;
			}
			// Parsed as HTML so that the <br/> splits the record description from the payment
			// status line.
			txtItemValue.setText(Html.fromHtml(resultPayment));
			
			if (smp.getPaymentResultCode()==190){
				// true is returned only for result code 190; any other code shows the aborted
				// dialog and returns false.
				isReopenQuestion = true;
			}else{
				mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentTransactionAborted), mFrmMdcApp.getString(R.string.ok));
			}
		}
		
		return isReopenQuestion;
	}
	
	
	@Override
	public String getCurrentAnswerValue(){
		
		// Preleva prima il 'riferimento alla risposta
		String answer = "";
		// Stored answer first; a result code of 190 from smp overrides it. For example, a stored
		// "abc" with code 190 gives "190", while a stored "190" with another code still gives
		// "190".
		if (mCurrentQuestion.getAnswer() != null){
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
		
		// No record or no extras gives an empty list.
		if ( mTg!=null && listExtras!=null ){
			int i = 0; // Indice incrementale per identificare l'elemento
			// HashMap order is unspecified, so the 1-based index i assigned to each extra does not
			// follow any key order.
			for (String key : listExtras.keySet()) {
				i++;
				String value = listExtras.get(key);
				// For example, table name "PAY" and key "K1" give "|PAY|-|K1|".
				String defaultValue = "|"+mTg.getTabName()+"|"+"-"+"|"+mTg.getKey()+"|";
				AnswerExt answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, i, defaultValue, key, value, "", "", "", "", "", "", "", "", mTg);
				listAnswerExt.add(answerExt);
			}
		}
		
		return listAnswerExt;
	}
	
	
	
	// Questo metodo genera gli item per la produzione del 'Riepilogo'
	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue(){
		ArrayList<AppDataCollectionSummary.SummaryRow> rows = new ArrayList<AppDataCollectionSummary.SummaryRow>();

		// Without a record no summary row is produced.
		if (mTg!=null) {
			
			// Recupero il generatore in base al tipo di domanda e la tipologia di riepilogo che e' stato richiesto
			// di produrre
			AppDataCollectionSummary.SummaryRowGenerator srg = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
			
			// The table reference is attached only when the definition is known.
			if (mTgDef!=null) {
				// Popola il riferimento al record e alla definizione della tabella
				srg.setValTable(mTgDef, mTg);
			}
			
			// DESCRIZIONE VALORE
			// Prima e seconda riga con la descrizione del pagamento
			if ( NumberUtils.convertStringToInteger(getCurrentAnswerValue(),0) == 190 ) {
				// Success produces a status line plus the amount; failure produces only the error
				// line.
				srg.setVal1(mFrmMdcApp.getString(R.string.msgPosPaymentTransactionDone));
				srg.setVal2(mFrmMdcApp.getString(R.string.msgPosPaymentEuro) + " " + sTotalAmount);
			}else{
				srg.setVal1(mFrmMdcApp.getString(R.string.msgPosPaymentTransactionError));
			}
			srg.addRow();
			
			// GET RESULT
			rows.add(srg.getSummaryRow());
			
		}
		
		return rows;
	}
	
	
	//#################################################################
	
	
	
	// Aggiunge alla listLayoutResult la riga del record con il pulsante di pagamento
	private void addOneRecordList(LinearLayout layoutResult) {
		
		try {
			
			boolean isEditAnswer = false;
			// Any stored answer counts as editing an earlier answer.
			if (mCurrentQuestion.getAnswer() != null){
				isEditAnswer = true;
			}
			
			ArrayList<String> vidKeys = new ArrayList<String>();
			if (isEditAnswer) {
				String s = mCurrentQuestion.getAnswer().getVal();
				// The answer is converted to the util separator form before splitting on "|", and
				// each token is converted back to the lookup form.
				s = AppDataCollection.replaceLookupSeparatorWithUtilSeparator(s);
				StringTokenizerUtils stk = new StringTokenizerUtils(s, "|");
				while (stk.hasMoreElements()) {
					String e = stk.nextString();
					e = AppDataCollection.replaceUtilSeparatorWithLookupSeparator(e);
					vidKeys.add(e);
				}
			} 
			
			LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.row_question_payment, null);
			
			btnPayment = (ImageButton) linearLayout.findViewById(R.id.btnPayment);
			
			// totalAmount is read when the button is clicked, so the value assigned below is the
			// one checked even though the listener is installed first.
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
			
			// 
			// Recupero l'importo
			// 
			totalAmount = mTg.getAmount();
			
			// Setta il formattatore per la visualizzazione dell'importo
			DecimalFormat df = new DecimalFormat("##0.00");
			// "##0.00" always gives two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00";
			// DecimalFormat rounds HALF_EVEN and uses the default locale's separator.
			sTotalAmount = df.format(totalAmount);
			
			
			// 
			// Setto le descrizioni
			// 
			String textItemValue = mTg.getVal01();
			
			String resultPayment;
			// On rebuild, the status reflects the stored answer or smp's code through
			// getCurrentAnswerValue.
			if ( NumberUtils.convertStringToInteger(getCurrentAnswerValue(),0) == 190 ) {
				resultPayment= textItemValue + "<br/>" + mFrmMdcApp.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount;
			} else {
				resultPayment= textItemValue + "<br/>" + mFrmMdcApp.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount;
			}
			
			txtItemValue = (TextView)linearLayout.findViewById(R.id.itemValue);
			txtItemValue.setText(Html.fromHtml(resultPayment));
			
			
			// An empty callback is passed to setLookupRow.
			PanelLookupButtonCallback callback = new PanelLookupButtonCallback() {
				@Override
				public void onClick(TabGenDef tableDef, TabGen tableGen, int itemId) {
				}
			};
			// mTgDef may be the primary or the alternative table's definition, depending on which
			// search produced mTg.
			setLookupRow(linearLayout, mTgDef, mTg, callback);
			
			
			// Add view
			layoutResult.addView(linearLayout);
			
		} catch (Exception e) {
			Logger.e(e);
		}
		
	}
	

	private void makePayment(){
		
		// Stops a second payment once the answer value is already 190.
		if ( NumberUtils.convertStringToInteger(getCurrentAnswerValue(),0) == 190 ){
			mFrmMdcApp.showDialog(mFrmMdcApp.getString(R.string.msgPosPaymentAlreadyDone),mFrmMdcApp.getString(R.string.ok));
		}else{
			boolean existPaymentApp;
			// The new instance clears any earlier result before launching.
			smp = new MdcSetefiMPos(mFrmMdcApp);
			try {
				existPaymentApp = smp.checkApp();
				if (existPaymentApp) {
					
					// L'importo viene preso dall'ultimo campo con hyperlink di tipo 6
					double newTotalAmount = 0;
					// Scans fields 1 to 20, and the last field with hyperlink type 6 wins; for
					// example, fields 3 = "10" and 7 = "25" send 25. If no field matches, 0 is
					// sent.
					for (int i=1;i<=20;i++) {
						if (mTg.containsHiperlink(i, 6)) { //COSTANTE
							newTotalAmount = NumberUtils.convertStringToDouble(mTg.getVal(i));
						}
					}
					
					Intent intent = smp.getIntent(newTotalAmount);
					// The same request code is matched in setDataFromActivityResult.
					mFrmMdcApp.startActivityForResult(intent, 31244);
				} else {
					// When the payment app is not found, the user sees a toast and no activity
					// starts.
					mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgPosPaymentSetefiAppNotFound));
				}
			} catch (Exception e) {
				// Errors from the check or the launch are only logged.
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
