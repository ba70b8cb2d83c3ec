/*
 * Models a generic table row: a key, a rectype string, a table name, an update count, a sync value
 * and ten string slots in vVals. getVal reads slots trimmed and fail-safe, while setters write
 * them by index. Several methods read val01 to val03 as display hints: an image name, a text color
 * given as JSON or as raw hex, a "|NS|" not-selectable marker and "|LDBT:" lookup buttons. RecType
 * converts to and from the rectype text, and the acquisition types can carry a specs suffix that
 * is stored on the enum constant.
 */
package com.belsaro.mdc.android.model;

import com.google.gson.Gson;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.model.specs.QLookupListButton;

import java.io.Serializable;
import java.util.ArrayList;

public class TabGenSegment extends JSONModel {

	private static final long serialVersionUID = -2289043902756561591L;

	// ---------------------------------------------------------------------------------------------
	// Costanti
	// ---------------------------------------------------------------------------------------------

	public static final String FIELD_VALUES_SEPARATOR_SPECS = ":";			// Separatore usato negli specs
	/**
	 * Ends a tagged payload inside val03, for example the lookup-button list that follows
	 * "|LDBT:".
	 */
	public static final String FIELD_VALUES_SEPARATOR = "|";		// Separatore usato per la lista di stringe generiche

	/**
	 * The no-arg constructor fills exactly this many slots, so setVal and setVal01 to setVal10
	 * work only for indexes 0 to 9 on such instances.
	 */
	public static final int MAX_FIELD_COUNT = 10;					// Valore che definisce il numero di campi massimi su cui è possibile definire un segment

	// Valori supportati dal campo "RecType"
	private static final String RECTYPE_LIST = "LIST";
	private static final String RECTYPE_DETAIL = "DETAIL";
	private static final String RECTYPE_ACQSPECS = "ACQSPECS";
	private static final String RECTYPE_ACQITEMSPECS = "ACQITEMSPECS";

	/**
	 * Each constant holds one mutable specs string that every user of that constant shares.
	 * getRecTypeFromString overwrites it when it parses an acquisition type with a ':' part, and
	 * otherwise leaves the earlier value in place.
	 */
	public static enum RecType {
		LIST, DETAIL, ACQSPECS, ACQITEMSPECS;
		private String mSpecs = "";
		public void setSpecs(String specs){
			mSpecs = specs;
		}
		public String getSpecs(){
			return mSpecs;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Dati Applicativi
	// ---------------------------------------------------------------------------------------------
	private String reckey;
	private String rectype;
	private String tabname;
	private int isupdated;
	/**
	 * Ten value slots with zero-based indexes; the field is final, so the copy constructor clones
	 * it instead of sharing the list.
	 */
	private final ArrayList<String> vVals;
	private int downloaSync;

	// ---------------------------------------------------------------------------------------------
	// Metodi di inizializzazione
	// ---------------------------------------------------------------------------------------------
	public TabGenSegment() {
		// Inizializzo l'array e riempio con tutti elementi vuoti
		vVals = new ArrayList<String>(MAX_FIELD_COUNT);
		for (int ii=0; ii<MAX_FIELD_COUNT; ii++) {
			vVals.add("");
		}
	}

	public TabGenSegment(TabGenSegment segment) {
		this.reckey = segment.reckey;
		this.tabname = segment.tabname;
		this.rectype = segment.rectype;
		this.isupdated = segment.isupdated;
		// The shallow clone gives the copy its own list, so setVal on one segment leaves the other
		// unchanged; the String elements are immutable anyway.
		this.vVals = (ArrayList<String>) segment.vVals.clone();
		this.downloaSync = segment.downloaSync;
	}

	public TabGenSegment(String reckey, String recType, String tabname, int isupdated,
			String val01, String val02, String val03, String val04, String val05,
			String val06, String val07, String val08, String val09, String val10,
			int downloaSync) {
		// this() creates and fills the ten slots first; the set calls below need that, since
		// ArrayList.set throws on an index that was never added.
		this();
		this.reckey = reckey;
		this.rectype = recType;
		this.tabname = tabname;
		this.isupdated = isupdated;
		vVals.set(0, val01);
		vVals.set(1, val02);
		vVals.set(2, val03);
		vVals.set(3, val04);
		vVals.set(4, val05);
		vVals.set(5, val06);
		vVals.set(6, val07);
		vVals.set(7, val08);
		vVals.set(8, val09);
		vVals.set(9, val10);
		this.downloaSync = downloaSync;
	}

	// ---------------------------------------------------------------------------------------------
	// Metodi di conversiona "RecType"
	// ---------------------------------------------------------------------------------------------

	/**
	 * Restituisce il valore "String", relativo ad alla tipologia di segmento, da utilizzare nel campo recType.
	 * 
	 * @param recType
	 * @return String
	 */
	public static String getRecTypeString(RecType recType) {
		String strRecType = "";
		// A null recType throws NullPointerException at the switch, and none of the current four
		// constants reaches the default branch.
		switch (recType) {
		case LIST:
			strRecType = RECTYPE_LIST;
			break;
		case DETAIL:
			strRecType = RECTYPE_DETAIL;
			break;
		case ACQSPECS:
			strRecType = RECTYPE_ACQSPECS;
			break;
		case ACQITEMSPECS:
			strRecType = RECTYPE_ACQITEMSPECS;
			break;
		default:
			strRecType = "";
			break;
		}
		return strRecType;
	}

	/**
	 * Restituisce la tipologia di segmento relativo ad un valore "String".
	 * 
	 * @param recType
	 * @return RecType
	 */
	public static RecType getRecTypeFromString(String recType) {
		// LIST and DETAIL match case-insensitively, but the acquisition types need an exact-case
		// prefix; a null argument throws NullPointerException. "ACQITEMSPECS" does not start with
		// "ACQSPECS", so the two prefix tests never overlap.
		if (recType.equalsIgnoreCase(RECTYPE_LIST)) {
			return RecType.LIST;
		} else if (recType.equalsIgnoreCase(RECTYPE_DETAIL)) {
			return RecType.DETAIL;
		} else if (recType.startsWith(RECTYPE_ACQSPECS)) {
			// Individuo la stringa contenente le specifiche
			RecType type = RecType.ACQSPECS;
			int posIndex = recType.indexOf(TabGenSegment.FIELD_VALUES_SEPARATOR_SPECS);
			if (posIndex>0) {
				// The stored specs keep the leading ':'; for example, "ACQSPECS:1:2" stores
				// ":1:2".
				String specs = recType.substring(posIndex);
				type.setSpecs(specs);
			}
			return type;
		} else if (recType.startsWith(RECTYPE_ACQITEMSPECS)) {
			// Individuo la stringa contenente le specifiche
			RecType type = RecType.ACQITEMSPECS;
			int posIndex = recType.indexOf(TabGenSegment.FIELD_VALUES_SEPARATOR_SPECS);
			if (posIndex>0) {
				String specs = recType.substring(posIndex);
				type.setSpecs(specs);
			}
			return type;
		} else {
			// Any other string, including an empty one, falls back to LIST.
			return RecType.LIST;
		}		
	}

	// ---------------------------------------------------------------------------------------------
	// Getter
	// ---------------------------------------------------------------------------------------------
	public String getVal(int index) {
		String retVal = "";
		// An index outside the list makes get throw; the exception is swallowed and "" is
		// returned, so getVal(10) gives "".
		try {
			retVal = StringUtils.trim(vVals.get(index));
		} catch (Exception e) {
			// Ignore
		}
		return retVal;
	}

	public String getReckey() {
		return reckey;
	}

	public String getRectype() {
		return rectype;
	}

	public String getTabname() {
		return tabname;
	}

	public int getIsUpdated() {
		return isupdated;
	}

	public String getVal01() {
		return getVal(0);
	}

	public String getVal02() {
		return getVal(1);
	}

	public String getVal03() {
		return getVal(2);
	}

	public String getVal04() {
		return getVal(3);
	}

	public String getVal05() {
		return getVal(4);
	}

	public String getVal06() {
		return getVal(5);
	}

	public String getVal07() {
		return getVal(6);
	}

	public String getVal08() {
		return getVal(7);
	}

	public String getVal09() {
		return getVal(8);
	}

	public String getVal10() {
		return getVal(9);
	}

	public int getDownloaSync() {
		return downloaSync;
	}

	// ---------------------------------------------------------------------------------------------
	// Setter
	// ---------------------------------------------------------------------------------------------
	public void setReckey(String name) {
		this.reckey = name;
	}

	public void setRectype(String name) {
		this.rectype = name;
	}

	public void setTabname(String name) {
		this.tabname = name;
	}

	public void setIsUpdated(int isUpdated) {
		this.isupdated = isUpdated;
	}

	public void setVal01(String name) {
		vVals.set(0, name);
	}

	public void setVal02(String name) {
		vVals.set(1, name);
	}

	public void setVal03(String name) {
		vVals.set(2, name);
	}

	public void setVal04(String name) {
		vVals.set(3, name);
	}

	public void setVal05(String name) {
		vVals.set(4, name);
	}

	public void setVal06(String name) {
		vVals.set(5, name);
	}

	public void setVal07(String name) {
		vVals.set(6, name);
	}

	public void setVal08(String name) {
		vVals.set(7, name);
	}

	public void setVal09(String name) {
		vVals.set(8, name);
	}

	public void setVal10(String name) {
		vVals.set(9, name);
	}

	/**
	 * Unlike getVal, this throws IndexOutOfBoundsException for an index outside the list.
	 */
	public void setVal(int index, String value) {
		vVals.set(index, value);
	}


	// ---------------------------------------------------------------------------------------------
	// Metodi della classe
	// ---------------------------------------------------------------------------------------------
	public boolean isUpdated(){
		// Any positive count means updated; zero and negative values do not.
		return getIsUpdated() > 0;
	}

	/**
	 * In questo caso restituisco val1 
	 * Indica nome dell'immagine da visualizzare nella lista
	 * @return
	 */
	public String getImageNameForList(){
		return getVal01();
	}

	/**
	 * In questo caso restituisco val1.
	 * Indica nome dell'immagine da visualizzare nella detail
	 * @return
	 */
	public String getImageNameForDetail(){
		return getVal01();
	}

	/**
	 * Reads val02 as JSON such as {"fg":"FF0000","bg":"000000"}. Text that is not a JSON object,
	 * for example "FF0000", makes Gson throw, and that text is then used as the foreground alone.
	 * An empty val02 gives both colors empty, which getFg and getBg report as -1.
	 */
	public TextColor getTextColorForList(){
		TextColor color = new TextColor();
		String colorText = getVal02();
		if ( !colorText.isEmpty()){
			Gson gson = new Gson();
			try {
				color = gson.fromJson(colorText, TextColor.class);
			} catch (Exception e2) {
				color = new TextColor(colorText);
			}
		}
		return color;
	}

	/**
	 * Indica che la riga non e' selezionabile nella lista
	 * @return
	 */
	public boolean isNotSelectable(){
		// Matches the marker anywhere in the trimmed val03, so "|NS|LDBT:3|" returns true, while
		// "NS" without both bars does not.
		return getVal03().indexOf("|NS|") >= 0 ? true : false;
	}

	public QLookupListButton[] getLookupListButtons(){
		// The tag is six characters long. When indexOf finds no tag it returns -1, so iPosB
		// becomes 5, the iPosB>=iTAG test fails and the method returns null.
		final String QuickLookupListVerticalButton = "|LDBT:";
		int iTAG = QuickLookupListVerticalButton.length();
		int iPosB = getVal03().indexOf(QuickLookupListVerticalButton) + iTAG;
		// The payload ends at the next '|' after the tag, so a JSON payload cannot contain '|'.
		// Example: in "|NS|LDBT:3|" the tag starts at 3, so iPosB is 9, iPosE is 10 and the
		// payload is "3".
		int iPosE = getVal03().indexOf(FIELD_VALUES_SEPARATOR, iPosB);
		QLookupListButton[] quickButtons = null;
		if (iPosB>=iTAG) {
			// If no '|' follows the payload, the payload runs to the end of val03.
			if (iPosE < 0) {
				iPosE = getVal03().length();
			}
			String strIcon = getVal03().substring(iPosB, iPosE);
			try {
				Gson gson = new Gson();
				// A JSON array such as [{...}] yields the buttons directly, and "[]" yields an
				// empty array that skips the numeric fallback. A bare number such as "3" is not an
				// array, so Gson throws and quickButtons stays null.
				quickButtons = gson.fromJson(strIcon, QLookupListButton[].class);
			} catch (Exception e) {
				// Ignore
			}	
			if (quickButtons == null) {
				// Valore numerico: icona predefinita associata al codice
				int iIcon = NumberUtils.convertStringToInteger(strIcon, 0);
				if (iIcon > 0) {
					String icon;
					switch (iIcon) {
					case 1:
						icon = "\ue105";
						break;
					case 2:
						icon = "\ue122";
						break;
					case 3:
						icon = "\ue108";
						break;
					case 4:
						icon = "\ue149";
						break;
					case 5:
						icon = "\ue722";
						break;
					case 6:
						icon = "\ue1a3";
						break;
					case 7:
						icon = "\ue107";
						break;
					case 8:
						icon = "\ue10c";
						break;
					case 9:
						icon = "\ue0e3";
						break;
					default:
						icon = "\ue946";
						break;
					}
					// The single button keeps the numeric code next to its glyph.
					QLookupListButton button2 = new QLookupListButton(icon, iIcon);
					quickButtons = new QLookupListButton[1];
					quickButtons[0] = button2;
				}				
			}
		}
		return quickButtons;
	}

/**
 * Colors are kept as hex text and parsed only when read; -1 means no color.
 */
public static class TextColor implements Serializable {
	private String fg;
	private String bg;

	public TextColor(){
		fg = "";
		bg = "";
	}
	public TextColor(String fg){
		this.fg = fg;
		this.bg = "";
	}
	public TextColor(String fg, String bg){
		this.fg = fg;
		this.bg = bg;
	}

	public int getFg(){
		if (fg.isEmpty()){
			return -1;
		} else {
			try {
				// Parses base-16 text, so "FF0000" gives 16711680. Values beyond
				// Integer.MAX_VALUE, such as "FF000000", fail to parse and also give -1.
				return Integer.parseInt(fg, 16);
			} catch (Exception e) {
				return -1;
			}
		}
	}

	public int getBg(){
		if (bg.isEmpty()){
			return -1;
		} else {
			try {
				return Integer.parseInt(bg, 16);
			} catch (Exception e) {
				return -1;
			}
		}
	}
}

@Override
public String toString() {
	// vVals prints in ArrayList's bracketed form, with empty slots shown as blanks between commas.
	return "TabGenSegment [reckey=" + reckey + ", rectype=" + rectype
			+ ", tabname=" + tabname + ", isupdated=" + isupdated + ", vVals="
			+ vVals + "]";
}

}
