/*
 * Shows the records of a lookup table as HTML cards in a web view, each card rendered through the
 * question's HTML template. refresh queries the lookup table, falls back to an alternative table
 * when nothing is found, stores the rows in mListOfData and then calls initWebView.
 * getMainStyleSheet supplies the card CSS, sized from Android dimensions, and getUserContent wraps
 * the template once per stored row, with that row's data bound to a tg variable. onAddComponents
 * hides the web view and runs refresh, and a completed drag sort runs refresh again, so the list
 * and the page are rebuilt together.
 */
package com.belsaro.mdc.android.gui.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.widget.WebViewExtended;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.specs.QUiTheme;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSTabGen;
import com.belsaro.mdc.android.store.dao.DAOTabGen;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

/**
 * panelContent, webViewContent and initWebView come from the HTML question panel; here only the
 * data source, the styling and the per-row markup are replaced.
 */
public class PanelQuestionAnswerLookupHtml extends PanelQuestionAnswerHtml implements View.OnClickListener {

	// Lista tabgen restituita dalla funzione di ricerca
    private ArrayList<TabGen> mListOfData = null;


    
    public PanelQuestionAnswerLookupHtml(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question question, JSMEventListener jsmEventListener) {

		super(frmMdcApp, inflater, question, jsmEventListener);
	}

	
    
    @Override
    public PanelQuestionComponent onAddComponents() {
    	
    	// Leggo il panel con la webview
    	panelContent = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_html, null);
        webViewContent = (WebViewExtended) panelContent.findViewById(R.id.webViewContent);

		// Nascondo il WebView
		webViewContent.setVisibility(View.INVISIBLE);
		
		// Execute refresh
		refresh();

    	
    	// The normal content slot is left null and the inflated panel is registered as fixed panel
    	// content instead.
    	PanelQuestionComponent panelQuestionComponent = new PanelQuestionComponent(null, false, false);
    	panelQuestionComponent.setFixedPanelConent(panelContent, false, true);
    	
    	return panelQuestionComponent;
    }
    
    
    
    @Override
	public void onSortButtonClick(final PanelQuestion.OnSortCallback callback) {
    	// The sort dialog works on the rows currently held; when it ends, refresh reruns the
    	// search and rebuilds the page before the caller's callback gets the sorted list and
    	// selected index.
    	showLookupDragSort(mListOfData, (listOfData, selectedIndex) -> {
			refresh();
			callback.onSort(listOfData, selectedIndex);
		});
    }
    

    /**
	 * Execute Lookup
	 */
    @Override
    public void refresh() {
    	    		    	
    	final String lookupTable1 = mCurrentQuestion.getLookupTableName();
    	final String lookupTable2 = mCurrentQuestion.getLookupAlternativeTableName();
    	// A non-empty reference value restricts the search to matching records, while an empty one
    	// lists the table up to the record limit.
    	final String searchByValue = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
    	final int fieldnoToSearch = mCurrentQuestion.getLookupSearchFieldIndex();
    	final int fieldnoToOrderBy = mCurrentQuestion.getLookupOrderFieldIndex();
    	// Any order type other than ASC maps to DESC.
    	final DAOTabGen.SearchOrderType orderType = mCurrentQuestion.getLookupOrderType() == Question.LookupOrderType.ASC ? DAOTabGen.SearchOrderType.ASC : DAOTabGen.SearchOrderType.DESC;
    	
		try {
			
    		// Recupero record di tipo lista per la visualizzazione
    		TabGenSegment.RecType recTypePreferred = TabGenSegment.RecType.LIST;
    		// Theme A asks for DETAIL records, and every other theme asks for LIST records.
    		if(mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) { recTypePreferred = TabGenSegment.RecType.DETAIL; }


	    	// Estraggo la lista dei dati tramite la ricerca (massimo 300 record) e uso la reference value se definita
    		if(searchByValue.length() > 0) {
	    		// The two search overloads share ordering, record limit and question ids, and
	    		// differ only in the search value argument.
	    		mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable1, searchByValue, fieldnoToSearch, "", fieldnoToOrderBy, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, recTypePreferred, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
	    	}
    		else {
	    		mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable1, fieldnoToSearch, "", fieldnoToOrderBy, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, recTypePreferred, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
    		}
    		
    		
	    	// Se non presenti risultati e definita una tabella alternativa
    		if(mListOfData.size() == 0 && lookupTable2.length() > 0) {
    			
				// Reperisco la lista dei dati con le stesse regole della lookup principale
    			if(searchByValue.length() > 0) {
    				// Example: with searchByValue "X" and no hits in the main table, the
    				// alternative table is first searched for "X"; if that also gives 0 rows, the
    				// next block lists it unfiltered.
    				mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable2, searchByValue, fieldnoToSearch, "", fieldnoToOrderBy, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, recTypePreferred, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
    	    	}
    			
    			// Se non ho stringa di ricerca oppure ho cercato con stringa e non ho trovato nulla allora riseguo la ricerca senza ricerca a stringa
    			if(searchByValue.length() == 0 || mListOfData.size() == 0) {
    				// Also reached when there is no search value, so in that case the alternative
    				// table is read unfiltered.
    				mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable2, fieldnoToSearch, "", fieldnoToOrderBy, orderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, recTypePreferred, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
    			}
    		}

    		
    		// Segnalo il raggiungimento del numero massimo di record caricabili
    	    int numOfResult = mListOfData.size();
    	    // A count exactly equal to the limit is taken to mean more rows may exist; any smaller
    	    // count shows no warning.
    	    if(numOfResult == AppGlobalConstant.LIMIT_SEARCH_RECORD) {
    	    	mFrmMdcApp.showToast(String.format(mFrmMdcApp.getString(R.string.msgFoundMoreThan), numOfResult));
    	    }
    	    
    	    // Visualizzo i risultati
    	    initWebView();
    		
		} catch (Exception e) {
			// On any failure the error is only logged, initWebView is skipped, and mListOfData
			// keeps whatever was last assigned to it.
			Logger.e(e);
		}
    }
    
    
    /**
     * Android pixel dimensions are divided by dp_reference to get CSS px for the web view.
     */
    @Override
	protected String getMainStyleSheet() {

    	// Ottengo il valore dei dp
    	float dpReference = mFrmMdcApp.getResources().getDimension(R.dimen.dp_reference);

    	// Ottengo il valori di colore
    	String cBg = ColorHelper.getHexColor(mFrmMdcApp.getResources().getColor(R.color.colorDefaultBackground));
    	String cBgCard = ColorHelper.getHexColor(mFrmMdcApp.getResources().getColor(R.color.cardBackground));
    	String cBorderCard = ColorHelper.getHexColor(mFrmMdcApp.getResources().getColor(R.color.cardBorder));
    	
    	// Ottengo il valore Dp delle variabili di spacing
    	String cards_spacing = (String.valueOf((int)mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing)/dpReference) + "px");
    	// Worked numbers with dpReference 2.0: a 15 px cards_spacing gives 15/2.0 = "7.5px",
    	// because its int cast applies before the division, and the border gives 1.0/2.0 =
    	// "0.5px".
    	String cards_borderWidth = String.valueOf(1.0/dpReference) + "px";
    	// Pixel dimensions are divided by dp_reference to get CSS px for the WebView, cast to int
    	// after the division.
    	String user_padding = String.valueOf((int)(mFrmMdcApp.getResources().getDimension(R.dimen.panel_html_question_padding) / dpReference) ) + "px";
    	
    	// Convert height
		int std_row_height = mCurrentQuestion.getLookupHtmlRowHeight();
    	
		
    	// Salvo il css
		String cssContent = "";
		
		cssContent += "        html {\n";
		cssContent += "            margin: 1px 0 0 0 !important;\n";
		cssContent += "            height: 100% !important;\n";
		cssContent += "            width: 100% !important;\n";
		cssContent += "        }\n";

		cssContent += "\n";
		cssContent += "        .MDC_template_body {\n";
		cssContent += "            margin: 0 !important;\n";
		cssContent += "            padding: 0 !important;\n";
		cssContent += "            background-color: "+cBg+" !important;\n";
		cssContent += "            height: 100% !important;\n";
		cssContent += "            width: 100% !important;\n";
		cssContent += "        }\n";

		cssContent += "\n";
		cssContent += "        .MDC_template_main_content {\n";
		cssContent += "            height: 100% !important;\n";
		cssContent += "            width: 100% !important;\n";
		cssContent += "        }\n";
		
		cssContent += "\n";
		cssContent += "        .MDC_template_row_layout {\n";
		cssContent += "            margin: 0 !important;\n";
		cssContent += "            padding: 0 !important;\n";
		cssContent += "            margin-bottom: "+cards_spacing+" !important;\n";
		// A positive configured row height fixes every card to that height with overflow hidden,
		// while 0 or less lets cards size to their content.
		cssContent += "            height: " + ((std_row_height > 0 ) ? std_row_height+"px !important" : "auto") + ";\n";
		cssContent += "            background-color: "+cBgCard+" !important;\n";
		// Two shadows, offset down and up by the border width, draw the card's bottom and top
		// lines without changing its box size.
		cssContent += "            box-shadow: 0 "+cards_borderWidth+" 0 "+cBorderCard+", 0 -"+cards_borderWidth+" 0 "+cBorderCard+";\n";
		cssContent += "            overflow: hidden !important;\n";
		cssContent += "        }\n";
		
		cssContent += "\n";
		cssContent += "        .MDC_template_row_user {\n";
		cssContent += "            margin: 0px !important;\n";
		cssContent += "            padding: "+ user_padding +" !important;\n";
		cssContent += "            overflow: hidden !important;\n";
		cssContent += "        }\n";
		cssContent += "\n";
    	
		cssContent += "        @font-face {\n";
		cssContent += "            font-family: SegoeMDL2Assets;\n";
		// The font is loaded from the assets bundled with the app, through the web view's asset
		// URL path.
		cssContent += "            src: url('/android_asset/fonts/segmdl2.ttf');\n";
		cssContent += "        }\n";
		cssContent += "\n";
		
    	return cssContent;
    }
    

    @Override
    protected String getUserContent(String baseHtml) {
    	
        final StringBuilder userContent = new StringBuilder();
        
    	final Gson gson = new GsonBuilder().create();

        // One card per row of mListOfData, so an empty result produces an empty string.
        for(final TabGen tg: mListOfData) {
	    	userContent.append("<div class=\"MDC_template_row_layout\">\n");
	    	userContent.append("    <div class=\"MDC_template_row_content\">\n");
	    	// The row key goes into the element id, so each card can be addressed as TG_KEY_
	    	// followed by the key.
	    	userContent.append("        <div id=\"TG_KEY_"+tg.getKey()+"\" class=\"MDC_template_row_user\">\n");
	    	userContent.append("\n");
	    	// Gson's JSON for the row is JSON-escaped so its quotes and backslashes stay intact
	    	// inside the literal that JSON.parse reads back; it sits ahead of baseHtml so the
	    	// template code can use tg.
	    	userContent.append("            <% var tg = JSON.parse('"+ StringEscapeUtils.escapeJson(gson.toJson(new JSTabGen(tg, true))) +"'); %>\n");
			userContent.append(indent(baseHtml, 12));	    			
	    	userContent.append("\n");
	    	userContent.append("        </div>\n");
	    	userContent.append("    </div>\n");
	    	userContent.append("</div>\n");
	    	userContent.append("\n");
        }
    	
    	return userContent.toString();
    }
    
    /**
     * Left empty, so a rotation triggers no rebuild or refresh of this panel.
     */
    @Override
    public void onActivityScreenRotation(int a_currentOrientation) {
    	// NOTE: QUESTO PANNELLO SEMPRE ROTATIONABILE
    }
    
}
