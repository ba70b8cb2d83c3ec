package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.helper.EditTextAsNumeric;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Grid question: one input row per available answer item, stored as a single string
 * "idri-idi{val}|idi{val}|..." where empty items keep only their "|" so positions stay aligned
 * with the item list.
 */
public class PanelQuestionAnswerGrid extends PanelQuestion implements TextWatcher {

	
	/**
	 * Tag stored on each EditText so the answer item can be recovered from the field when building
	 * the answer and summary.
	 */
	private class ViewTag {

		private AnswerItem answerItem;
		
		public ViewTag(AnswerItem answerItem) {
			this.answerItem = answerItem;
		}

		public AnswerItem getAnswerItem() {
			return answerItem;
		}
	}
	

	/**
	 * Separates the leading idri from the first item; only the first token carries it.
	 */
	private static final String GRID_IDRI_SEPARATOR = "-";
	
	private static final String GRID_ITEMVALUE_BEGIN = "{";
	private static final String GRID_ITEMVALUE_END = "}";
	
	
	private ArrayList<EditText> listOfTxt = null;

	private boolean calcAmountRequired = false;
	private int numberFieldWhidth = 0;
	private TextView txtSum = null;
	
	
	
    public PanelQuestionAnswerGrid(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question question) {
    	super(frmMdcApp, inflater, question);
    	
    	listOfTxt = new ArrayList<EditText>();
    	numberFieldWhidth = (int)frmMdcApp.getResources().getDimension(R.dimen.question_grid_number_txt_field_width);
    }

    
    

    
    @Override
    public PanelQuestionComponent onAddComponents() {
    	
		// Estraggo gli item associabili o che sono stati associati alla risposta per ogni item
		final ArrayList<AnswerItem> availableAnswerItems = mCurrentQuestion.getAvailableAnswerItems();
		
		// Creo un array di stringhe per contenere i valori delle risposte associate agli items della lista 
		// e li inizializzo in modo da non avere meno elementi dell'array degli items disponibili
    	ArrayList<String> listOfSavedItemsValue = new ArrayList<String>(availableAnswerItems.size());
		// Token position; it must match the item index, since saved values are applied by
		// position.
		int index = 0;
		
		// Se sono presenti delle risposte allora leggo le risposte associate agli items ed inserisco i rispettivi valori
		// ottenuti nella lista di stringhe che li contiene (-> listOfSavedItemsValue)
		if(mCurrentQuestion.getAnswer() != null) {
			final String AnswerValue = mCurrentQuestion.getAnswer().getVal();
			final StringTokenizerUtils tokenizer = new StringTokenizerUtils(AnswerValue, "|");
			while (tokenizer.hasMoreElements()) {
				String ansElement = tokenizer.nextString();
				
				// Solo al primo elemento
				if(index == 0) {
					// Only the first token has the "idri-" prefix; if "-" is absent, indexOf gives
					// -1 and substring(0) keeps the token whole.
					ansElement = ansElement.substring(ansElement.indexOf(GRID_IDRI_SEPARATOR)+1);
				}
				
				// Analizzo il valore del token per estrarre il valore associato che è del tipo {xxx}
				try { ansElement = ansElement.substring(ansElement.indexOf(GRID_ITEMVALUE_BEGIN)+1, ansElement.indexOf(GRID_ITEMVALUE_END)); } catch (Exception e) {}
				
				// Aggiungo il valore
				listOfSavedItemsValue.add(ansElement);
				// Empty tokens are added too, so a blank item still takes its slot and later
				// values do not shift up.
				index++;
			} 
		}
		
		// Parametri per controllare l'inserimento nelle TextView
		// Massimo numero di caratteri su un campo
		int maxChars = (mCurrentQuestion.getMaxChars() > 0) ? mCurrentQuestion.getMaxChars() : AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER;
		// Emoji filter applies to text grids only; the numeric grids below get just a 20-character
		// limit.
		InputFilter[] filterTextField = new InputFilter[] { UiUtils.getEmojiFilter(), new InputFilter.LengthFilter(maxChars) };
		// Filtro per campi numerici interi
		InputFilter[] filterEditTextIntegerField = new InputFilter[] {new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER) };
		// Filtro per campi numerici decimali
		InputFilter[] filterEditTextDecimalField = new InputFilter[] {new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER) };
		
		// -------------------------------
		// Lista elementi
		// -------------------------------
		// Gestisco la lista degli elementi disponibili
		final LinearLayout panelContent = (LinearLayout)mInflater.inflate(R.layout.panel_question_grid, null);
		final LinearLayout listLayoutResult = (LinearLayout)panelContent.findViewById(R.id.listLayoutResult);
		
		txtSum = (TextView)panelContent.findViewById(R.id.txtSum);
		

		// Ciclo sulla lista degli elementi andando a creare dei campi input testuali e ad associare ad ognuno la descrizione dell'elemento
		// stesso
		for (int i = 0, l = availableAnswerItems.size(); i < l; i++) {
			
			// Estraggo l'elemento corrente
			final AnswerItem answerItem = availableAnswerItems.get(i);
			
			// Leggo il layout dell'elemento della lista
			LinearLayout	componentContent = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext, null);
			final TextView 	itemSpacer =  (TextView)componentContent.findViewById(R.id.itemSpacer);
			final TextView 	itemDesc 	= (TextView)componentContent.findViewById(R.id.itemDesc);
			final EditText	txtTmp		= (EditText)componentContent.findViewById(R.id.itemValue);

			// Associo la descrizione
			itemDesc.setText(Html.fromHtml(answerItem.getDesc()));


			// Read-only questions show values but disable typing; the +/- buttons below follow the
			// same flag.
			txtTmp.setEnabled(!mCurrentQuestion.isReadOnly());

			
			// Se la questione richiede una stringa 
			if(mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_TESTUALE) {
				// Text rows hide the spacer and keep default gravity; numeric rows show it and
				// align right.
				itemSpacer.setVisibility(View.GONE);
			txtTmp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
				txtTmp.setFilters(filterTextField);
				txtTmp.setGravity(Gravity.NO_GRAVITY);
				
			}
			// Se la questione richiede un intero
			else if(mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_INTERA) {
				
				itemSpacer.setVisibility(View.VISIBLE);
				txtTmp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				txtTmp.setFilters(filterEditTextIntegerField);
				txtTmp.setGravity(Gravity.RIGHT);
				txtTmp.setHint("0");
				EditTextAsNumeric.watchText(txtTmp, false);
				
				
				// Add inc/dec buttons
				{
					ImageButton btnInc = (ImageButton) componentContent.findViewById(R.id.btnInc);
					btnInc.setVisibility(View.VISIBLE);
					btnInc.setEnabled(!mCurrentQuestion.isReadOnly());
					btnInc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						// Reads the current text, so an empty or "-" field goes through the
						// utility's conversion before the +1.
						int value = NumberUtils.convertStringToInteger(txtTmp.getText().toString());
						txtTmp.setText(String.valueOf(value + 1));
						txtTmp.setError(null);
						}
					});

					ImageButton btnDec = (ImageButton) componentContent.findViewById(R.id.btnDec);
					btnDec.setVisibility(View.VISIBLE);
					btnDec.setEnabled(!mCurrentQuestion.isReadOnly());
					btnDec.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						int value = NumberUtils.convertStringToInteger(txtTmp.getText().toString());
						txtTmp.setText(String.valueOf(value - 1));
						txtTmp.setError(null);
						}
					});
				}
				
				
			}
			
			// Se la questione richiede un double
			else if(mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_DECIMALE) {
				
				itemSpacer.setVisibility(View.VISIBLE);
				txtTmp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				txtTmp.setFilters(filterEditTextDecimalField);
				txtTmp.setGravity(Gravity.RIGHT);
				txtTmp.setHint("0"+DecimalFormatSymbols.getInstance().getDecimalSeparator()+"00");
				EditTextAsNumeric.watchText(txtTmp, true);
				
				// Add inc/dec buttons
				{
					ImageButton btnInc = (ImageButton) componentContent.findViewById(R.id.btnInc);
					btnInc.setVisibility(View.VISIBLE);
					btnInc.setEnabled(!mCurrentQuestion.isReadOnly());
					btnInc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						double value = NumberUtils.convertStringToDouble(txtTmp.getText().toString());
						// Formats with two decimals using the default locale, so the separator
						// matches the hint built from DecimalFormatSymbols, e.g. 2 becomes "3.00"
						// or "3,00".
						txtTmp.setText(String.valueOf(new DecimalFormat("0.00").format(value + 1.0)));
						txtTmp.setError(null);
						}
					});

					ImageButton btnDec = (ImageButton) componentContent.findViewById(R.id.btnDec);
					btnDec.setVisibility(View.VISIBLE);
					btnDec.setEnabled(!mCurrentQuestion.isReadOnly());
					btnDec.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						double value = NumberUtils.convertStringToDouble(txtTmp.getText().toString());
						txtTmp.setText(String.valueOf(new DecimalFormat("0.00").format(value - 1.0)));
						txtTmp.setError(null);
						}
					});
				}
				
			}
			

			// Associo un tag alla vista contenente l'elemento disponibile
			txtTmp.setTag(new ViewTag(answerItem));
			// Nel caso in cui ci siano cambiamenti nella textview allora la classe viene notificata
			txtTmp.addTextChangedListener(this);
			
			// Setto eventuali valori salvati
			try {
				// Listener is attached first, so this restore fires afterTextChanged; with no
				// saved value for this index, get throws and the field stays empty.
				txtTmp.setText(listOfSavedItemsValue.get(i));
			} catch (Exception e) {}

			// Aggiungo la textView a livello globale
			listOfTxt.add(txtTmp);
			

			
			
			// -------------------------
			// Parametri di layout
			// -------------------------
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	int topMargin = UiUtils.dipToPixel(mFrmMdcApp, 10.0F);
			// No top margin on the first card, 10dp between the following ones.
			lp.setMargins(0, (i == 0) ? 0 : topMargin , 0, 0);
			
			// Salvo i padding
			int paddOld_L = componentContent.getPaddingLeft();
			// Padding is read before setBackgroundResource because a drawable background can
			// replace the view's padding; it is put back afterwards.
			int paddOld_T = componentContent.getPaddingTop();
			int paddOld_R = componentContent.getPaddingRight();
			int paddOld_B = componentContent.getPaddingBottom();
			
			// Set background
			componentContent.setBackgroundResource(R.drawable.bg_card);
			
			// Set padding
			componentContent.setPadding(paddOld_L, paddOld_T, paddOld_R, paddOld_B);

			// Add component
			listLayoutResult.addView(componentContent, lp);
		}
		

		// Ho sempre focus sul primo elemento
		if(listOfTxt.size() > 0) {
			// Gives focus to the first row when the grid has at least one item.
			listOfTxt.get(0).requestFocus();
		}
		
		
		// SUMMARY AMOUNT
		// Set amount (se presente la lista deve riguardare SOLO elementi di tipo grid->number)
		if(mCurrentQuestion.isAmountFieldPresent() && (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_INTERA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_DECIMALE) ) {
			// Set only here, so earlier setText calls during building skipped the total; setAmount
			// is called once now to show the initial sum.
			calcAmountRequired = true;
			txtSum.setVisibility(View.VISIBLE);
			setAmount();
		}

		return new PanelQuestionComponent(panelContent, true, true);
    }

    
    
	@Override
	public boolean onValidate() {
		
			// Se sono presenti dei dati numerici che vanno validati
			if( (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_INTERA) || (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_DECIMALE) ) {
				
				// Message lists only the bounds that are set; the ±Double.MAX_VALUE bounds are
				// left out, e.g. "min: 0.0".
				String errMsg = "";
				
				// Genero messaggio errore se sono definiti i range di valori possibili
				if(mCurrentQuestion.getRangeMin() != -Double.MAX_VALUE ) {errMsg += "min: " + mCurrentQuestion.getRangeMin();	};
				if(mCurrentQuestion.getRangeMax() != Double.MAX_VALUE ) {errMsg += " max: " + mCurrentQuestion.getRangeMax();	};
				errMsg = errMsg.trim();
				
				// Eseguo controlli su tutti gli items del field grid
				for (final EditText txt : listOfTxt) {
					
					// Focus moves to each field in turn, so on failure the focus stays on the
					// field carrying the error.
					txt.requestFocus();
					final String insertedTxtValue = StringUtils.trimAndRemoveNewLine(txt.getText().toString());
					
					// Se presente dato in questo elemento
					if( !insertedTxtValue.isEmpty()) {
						
						// Converto dato ed effettuo controlli in base al tipo di dato
						double dataToCheck = NumberUtils.convertStringToDouble(insertedTxtValue);
						
						// Effettuo controllo sui range del valore
						if (dataToCheck < mCurrentQuestion.getRangeMin()) {txt.setError(errMsg);return false;}
						// Stops at the first field out of range; empty fields are never
						// range-checked.
						if (dataToCheck > mCurrentQuestion.getRangeMax()) {txt.setError(errMsg);return false;}
					}
				}
			}
						
		return true;
	}

	

	
	

	@Override
	public String getCurrentAnswerValue() {
		
		StringBuilder strAns = new StringBuilder();
		// Keeps the built text aligned with the fields so the reader can split it back by
		// position.
		strAns.setLength(0);
		
		boolean atLeastOneItemFilled = false;
		// Ciclo sulle textView utilizzate per ottenere gli item di una grid
		for (int i = 0, l = listOfTxt.size(); i < l; i++) {
			
			// Validating and Cleanup current txtEdit excluding newLine and invisible-chars
			EditText txtView = listOfTxt.get(i);
			ViewTag tag = (ViewTag) txtView.getTag();
			String insertedTxt = StringUtils.trimAndRemoveNewLine(txtView.getText().toString());
			
			// Cleanup number "-" inserted in field
			if( insertedTxt.equals("-") && ((mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_INTERA) || (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_DECIMALE)) ) {
				insertedTxt = "";
				// A lone minus sign counts as empty and is also cleared in the field itself.
				txtView.setText("");
			}
			
			// Almeno un item valorizzato
			if(insertedTxt.length() > 0 ) { 
				atLeastOneItemFilled = true; 
			}
			
			
			// Alla prima riga aggiungo l'id della risposta + "-"
			if (i==0) {
				// Written even when row 0 is empty, e.g. "5-|7{3}" for an empty first item and a
				// filled second one.
				strAns.append(tag.getAnswerItem().getIdri()+GRID_IDRI_SEPARATOR);
			}
			
			
			// Se presente un valore allora richiedo l'id dell'item e scrivo il testo digitato dall'utente tra {}.
			// Per gli item senza valore allora scrivo solo il separatore senza tutta la parte testuale
			if(insertedTxt.length() > 0) {
				strAns.append(tag.getAnswerItem().getIdi()+GRID_ITEMVALUE_BEGIN+insertedTxt.replace("|", "").replace(GRID_ITEMVALUE_END, "")+GRID_ITEMVALUE_END);
				strAns.append("|");
			}
			else {
				strAns.append("|");
			}
			
		} 
		
		// Always true when there are items, since each row appends "|"; trims only the trailing
		// one.
		if(strAns.length() > 0) {
			//Remove last token separator
			String tmpStr = strAns.substring(0, strAns.length()-1);
			strAns.setLength(0);
			strAns.append(tmpStr);
		}
		
		// Se nessun oggetto con valore allora ritorno una stringa vuota
		if(atLeastOneItemFilled == false) {
			// All-empty grids give "" instead of a string made only of separators.
			return "";
		}
		else {
			return strAns.toString();
		}
	}

	
	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String idqForHashcode) {
		
		// Grids produce no extended answer values.
		return new ArrayList<AnswerExt>();
	}
	
	
	
	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		
    	final ArrayList<AppDataCollectionSummary.SummaryRow> summaryRowList = new ArrayList<AppDataCollectionSummary.SummaryRow>();
		final AppDataCollectionSummary.SummaryRowGenerator rg = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
    	// One summary row holds all the filled items; it is added only if at least one item has a
    	// value.
    	boolean summaryGenerated = false;
    	
    	
		// Ciclo sulle textView utilizzate per ottenere gli item di una grid
		for (int i = 0, l = listOfTxt.size(); i < l; i++) {
			
			// Estraggo il campo corrente e il tag associato
			EditText txtView = listOfTxt.get(i);
			ViewTag tag = (ViewTag) txtView.getTag();
			
			// Validating and Cleanup current txtEdit excluding newLine and invisible-chars
			String insertedTxt = StringUtils.trimAndRemoveNewLine(txtView.getText().toString());
			
			// Cleanup number "-" inserted in field
			if(insertedTxt.equals("-") && ((mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_INTERA) || (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_DECIMALE))) {
				insertedTxt = "";
				txtView.setText("");
			}
			
			if( insertedTxt.length() > 0 ) {

				rg.setVal1(tag.getAnswerItem().getDesc());
				rg.setVal2(insertedTxt);
				rg.addRow();

				summaryGenerated = true;
			}
			
		} 

		// In base alla generazione del summary aggiungo la grid alla summary row
		if(summaryGenerated) {
			summaryRowList.add(rg.getSummaryRow());
		}
		
		return summaryRowList;
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		
		if(calcAmountRequired) {
			// Totals are recalculated on every edit of any field, once the amount field is turned
			// on.
			setAmount();
		}
		
	}
	
	private void setAmount() {
		
		try {
			DecimalFormat format = null;
			
				if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_GRIGLIA_DECIMALE) {
					// "#.00" drops the leading zero, e.g. 0.5 is shown as ".50"; integer grids
					// round to whole numbers.
					format = new DecimalFormat("#.00");
				} else {
					format = new DecimalFormat("#");
				}
			
			// Calcolo il totale
			double sum = 0;
			for (int i = 0, l = listOfTxt.size(); i < l; i++) {
				
				EditText txtView = listOfTxt.get(i);
				// Every field is added, empty or "-" ones included, as whatever value the utility
				// returns for them.
				double val = NumberUtils.convertStringToDouble(txtView.getText().toString());
				sum += val;
			}
			
			// Set sum in txt
			txtSum.setText("Totale: " + format.format(sum));
		} catch (Exception e) {
			// Errors are only logged; the previous total text is left as it was.
			Logger.e(e);
		}
	}
	

	
	
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) { return true; }
}
