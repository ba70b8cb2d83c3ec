/*
 * Turns a Question into a script-side form record: the constructor copies scalar metadata and
 * wraps each nested collection (tab entries, answer items, the answer, and three kinds of extra
 * answers) in its JS* class. getScript does not read instance state; it emits two var objects,
 * FORM_TYPE and FORM_FLAGS, that give script code the numeric type and flag codes. FORM_FLAGS is
 * built from the static constants below, while the FORM_TYPE numbers are literals written only in
 * getScript.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.AnswerExtraMedia;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGenAcq;

import java.util.ArrayList;

public class JSForm extends AJSModel {	
	
	/**
	 * These codes reach scripts through FORM_FLAGS in getScript, so changing a value here changes
	 * the emitted number as well.
	 */
	public static final int FORM_FLAG_KDC_MANDATORY = 110;
	public static final int FORM_FLAG_KDC_OPTIONAL 	= 111;
	public static final int FORM_FLAG_USE_CAMERA_IF_KDC_UNAVAILABLE = 112;
	public static final int FORM_FLAG_BARCODE_CAMERA_MANDATORY = 120;
	public static final int FORM_FLAG_BARCODE_CAMERA_OPTIONAL = 121;
	public static final int FORM_FLAG_BARCODE_CAMERA_FRONT = 123;
	public static final int FORM_FLAG_BARCODE_INTERNAL_MANDATORY = 130;
	public static final int FORM_FLAG_LOAD_EXTERNAL_URL = 140;
	
	public int	idq 									= 0;				// IDQ della domanda
	public int	idd 									= 0;				// IDD della domanda
	public String	descr 								= "";				// Descrizione della domanda (metadata)
	public String defaultValue 							= "";				// Valore di default
	public int idri 									= 0;
	public int orderPosition 							= 0;				// Ordine della domanda in fase di visualizzazione
	public boolean isMandatory 							= false;			// Flag stabilisce se la domanda è obbligatoria
	public int type 									= 0;				// Tipo domanda
	public String lookupTableName 						= "";				// Se exist, sulle domande di tipo LOOKUP definisce il nome della tabella
	public String lookupTableNameAlternative 			= "";				// Se exist, sulle domande di tipo LOOKUP definisce il nome della tabella alternativa
	public boolean isReadOnly 							= false;			// Domanda di sola lettura
	/**
	 * isAutoNext, isStopBack and isStopNext are copied unchanged from the matching Question
	 * accessors.
	 */
	public boolean isAutoNext 							= false;
	public boolean isStopBack 							= false;
	public boolean isStopNext 							= false;
	public double minValue 								= 0;				// Valore minimo con cui è stata scritta la domanda (metadata)
	public double maxValue 								= 0;				// Valore massimo con cui è stata scritta la domanda (metadata)
	public int minChars 								= 0;				// Numero minimo di caratteri impostati sulla domanda
	public int maxChars									= 0;				// Numero massimo di caratteri impostati sulla domanda
	/**
	 * All list fields stay null after the no-arg constructor but are non-null, possibly empty,
	 * after JSForm(Question); code reading a default-built instance must allow for null.
	 */
	public ArrayList<JSTabGenAcq> listOfTabGenAcq 		= null;
	public ArrayList<JSItem> listOfItem 				= null;
	public JSFormValue value 							= null;				// Valore della domanda (valore e dttime)
	public ArrayList<JSFormValueExt> listofvaluesext 	= null;
	public ArrayList<JSFormValueExtra> listofvaluesextra 		= null;
	public ArrayList<JSFormValueExtraMedia> listofvaluesextramedia 	= null;
	
	/**
	 * Leaves every field at its default: zeros, false, empty strings and null collections.
	 */
	public JSForm() {
	
	}
	
	/**
	 * A null question throws NullPointerException on the first getter; string fields take whatever
	 * the Question returns, so they may be null despite the "" defaults.
	 */
	public JSForm(Question question) {
		this.idq 									= question.getIdq();
		this.idd 									= question.getIdd();
		this.descr 									= question.getDesc();
		this.defaultValue							= question.getValdef();
		this.idri									= question.getIdri();
		this.orderPosition							= question.getQorder();
		// Any positive required value counts as mandatory: 1 or 2 gives true, 0 or -1 gives false.
		this.isMandatory							= question.getRequired()>0?true:false;
		this.type									= question.getTipo();
		this.lookupTableName						= question.getLookupTableName();
		this.lookupTableNameAlternative				= question.getLookupAlternativeTableName();
		this.isReadOnly								= question.isReadOnly();
		this.isAutoNext								= question.isAutoNext();
		this.isStopBack								= question.isStopBack();
		this.isStopNext								= question.isStopNext();
		this.minValue								= question.getRangeMin();
		this.maxValue								= question.getRangeMax();
		this.minChars								= question.getMinChars();
		this.maxChars								= question.getMaxChars();

		// Each list is created before its null check, so a question without entries yields an
		// empty list rather than null; the same pattern repeats for items and the three
		// extra-answer lists.
		this.listOfTabGenAcq 						= new ArrayList<JSTabGenAcq>();
		if(question.getAvailableTabGenAcq() != null) {
			// The source order is kept, with one wrapper added per element.
			for (TabGenAcq tabgenacq : question.getAvailableTabGenAcq()) {
				JSTabGenAcq jstabgenacq = new JSTabGenAcq(tabgenacq);
				this.listOfTabGenAcq.add(jstabgenacq);
			}
		}
		this.listOfItem 							= new ArrayList<JSItem>();
		if(question.getAvailableAnswerItems() != null) {
			for (AnswerItem item : question.getAvailableAnswerItems()) {
				JSItem jsitem = new JSItem(item);
				this.listOfItem.add(jsitem);
			}
		}
		if(question.getAnswer() != null) {
			// The single answer is the only nested value wrapped conditionally, so value stays
			// null, not an empty JSFormValue, when the question has no answer.
			this.value								= new JSFormValue(question.getAnswer());
		}
		this.listofvaluesext 						= new ArrayList<JSFormValueExt>();
		if(question.getListOfAnswersExt() != null) {
			for (AnswerExt answerext : question.getListOfAnswersExt()) {
				JSFormValueExt jsanswerext = new JSFormValueExt(answerext);
				this.listofvaluesext.add(jsanswerext);
			}
		}
		this.listofvaluesextra 						= new ArrayList<JSFormValueExtra>();
		if(question.getListOfExtraValueAnswersExtra() != null) {
			for (AnswerExtra answerextra : question.getListOfExtraValueAnswersExtra()) {
				JSFormValueExtra jsanswerextra = new JSFormValueExtra(answerextra);
				this.listofvaluesextra.add(jsanswerextra);
			}
		}
		this.listofvaluesextramedia					= new ArrayList<JSFormValueExtraMedia>();
		if(question.getListOfExtraValueAnswersExtraMedia() != null) {
			for (AnswerExtraMedia answerextramedia : question.getListOfExtraValueAnswersExtraMedia()) {
				JSFormValueExtraMedia jsanswerextramedia = new JSFormValueExtraMedia(answerextramedia);
				this.listofvaluesextramedia.add(jsanswerextramedia);
			}
		}
	}
	
	/**
	 * Every JSForm produces the same text here. Using var, unlike the const declarations in
	 * JSConst, lets the script run again in the same scope and simply redeclare both objects.
	 */
	public String getScript() { 
		String result = "";
		
		String new_line = "";
		// FORM_TYPE
		new_line = "";
		// Keys are single-quoted and values are bare numbers; entries are not in numeric order,
		// for example MEMO is 30 between DATE_TIME 8 and GRIGLIA_TESTUALE 9.
		new_line = new_line + "      'TIPO_RISPOSTA_MULTIPLA' : 1,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_SINGOLA' : 2,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_TESTO' : 3,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_INTERA' : 4,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_DECIMALE' : 5,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_TIME' : 6,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_DATE' : 7,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_DATE_TIME' : 8,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_MEMO' : 30,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_GRIGLIA_TESTUALE' : 9,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_GRIGLIA_INTERA' : 10,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_GRIGLIA_DECIMALE' : 11,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_PAYMENT' : 63,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_HTML' : 19,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ' : 20,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA' : 12,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI' : 121,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI' : 125,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA' : 126,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE' : 127,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA' : 128,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE' : 129,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE' : 130,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE' : 131,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME' : 132,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO' : 133,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ESPLOSA_PAYMENT' : 134,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ' : 16,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM' : 161,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA' : 18,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_LOOKUP_HTML' : 190,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_SIGN' : 13,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_FREEDRAW' : 14,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_FOTO' : 15,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_FILE_UPLOAD' : 17,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_SUMMARY' : 48,\n";
		new_line = new_line + "      'TIPO_RISPOSTA_MESSAGGIO' : 49,\n";
		// The last entry has no comma after it, so appending an entry means adding a comma to this
		// line.
		new_line = new_line + "      'TIPO_RISPOSTA_FUNZIONE' : 50\n";
		result = result + "var FORM_TYPE = {\n" + new_line + "};\n\n";
		
		// FORM_FLAGS
		new_line = "";
		// Values are concatenated from the static constants, so the first line emits
		// 'FORM_FLAG_KDC_MANDATORY' : 110.
		new_line = new_line + "      'FORM_FLAG_KDC_MANDATORY' : " +FORM_FLAG_KDC_MANDATORY+ ",\n";
		new_line = new_line + "      'FORM_FLAG_KDC_OPTIONAL' : " +FORM_FLAG_KDC_OPTIONAL+ ",\n";
		new_line = new_line + "      'FORM_FLAG_USE_CAMERA_IF_KDC_UNAVAILABLE' : " +FORM_FLAG_USE_CAMERA_IF_KDC_UNAVAILABLE+ ",\n";
		new_line = new_line + "      'FORM_FLAG_BARCODE_CAMERA_MANDATORY' : " +FORM_FLAG_BARCODE_CAMERA_MANDATORY+ ",\n";
		new_line = new_line + "      'FORM_FLAG_BARCODE_CAMERA_OPTIONAL' : " +FORM_FLAG_BARCODE_CAMERA_OPTIONAL+ ",\n";
		new_line = new_line + "      'FORM_FLAG_BARCODE_CAMERA_FRONT' : " +FORM_FLAG_BARCODE_CAMERA_FRONT+ ",\n";
		new_line = new_line + "      'FORM_FLAG_BARCODE_INTERNAL_MANDATORY' : " +FORM_FLAG_BARCODE_INTERNAL_MANDATORY+ ",\n";
		new_line = new_line + "      'FORM_FLAG_LOAD_EXTERNAL_URL' : " +FORM_FLAG_LOAD_EXTERNAL_URL+ "\n";
		result = result + "var FORM_FLAGS = {\n" + new_line + "};\n\n";
		
		return result;
	}
}
