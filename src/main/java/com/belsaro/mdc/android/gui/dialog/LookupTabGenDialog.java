/*
 * Shows a lookup dialog that lists records of one tabgen table as radio buttons or checkboxes,
 * with an optional search box and search while typing. The constructor inflates the view and
 * builds the dialog once. Each show call resets the parameters and runs a first search. search
 * posts a handler message that calls refreshData, which queries DAOTabGen and rebuilds the rows.
 * Each keystroke restarts a 250 ms delay thread, which then calls search on the UI thread. The
 * mIsSearching flag stops searches from overlapping. Tapping a row updates the checked state. 300
 * ms later mSelectedHandler closes the dialog and passes the chosen record, or a null pair after
 * an uncheck, to the callback.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.LookupTabGenDialogCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.store.dao.DAOTabGen;

import java.util.ArrayList;

public class LookupTabGenDialog implements AppConfig.ParamsKeys{

	private View mainView = null;
	private LayoutInflater inflater = null;
	private Context mContext = null;	
	private LookupTabGenDialogCallback mLookupTabGenDialogCallback;
	/**
	 * The button that is checked now; tapping it again unchecks it and reports no selection.
	 */
	private CompoundButton mLastChecked = null;
	/**
	 * The buttons of the rows on screen; refreshData clears and refills this list together with
	 * panelResult.
	 */
	private ArrayList<CompoundButton> mlistOfCb = new ArrayList<CompoundButton>();
	private CustomDialog mDialog = null;
	private TabGenDef mTgDef;
	private MHandler mSelectedHandler;
	/**
	 * Trimmed text of the last query that ran; null forces the next refreshData to query again
	 * even if the text is the same.
	 */
	private String mLastSearchText = null;
	/**
	 * Set by refreshData only when it queries, so an early return keeps the previous result for
	 * the not-found label.
	 */
	private boolean mLastSearchDataFound = false;
	private TypingSearchThread mTypingSearchThread = null;
	/**
	 * Set by search and cleared only in its handler after the refresh, so it covers the whole
	 * delay before the query runs.
	 */
	private boolean mIsSearching = false;

	// Parameters
	private String mLookupTableName;
	/**
	 * Kept only when it has a non-null key, because refreshData compares that key with each row's
	 * key.
	 */
	private TabGen mSelectedTg;
	private boolean mMultiSelect = false;
	/**
	 * refreshData calls length on this value, so it must not be null; an empty string selects the
	 * plain table search.
	 */
	private String mFindRef; // If set, it search on the segment. Not set search on tbl_tabgen
	/**
	 * Values above 0 show the search panel; 0 or less hide it.
	 */
	private int mSearchFieldIndex;
	private int mOrderFieldIndex;
	private DAOTabGen.SearchOrderType mOrderType;

	// GUI Components
	private LinearLayout panelSearch;
	private ScrollView scrollViewResult;
	private LinearLayout panelResult;
	private LinearLayout panelProgress;
	private TextView txtDataNotFound;
	private ImageButton btnSearch = null;
	private EditText txtSearch = null;


	public LookupTabGenDialog(Context baseContext){

		mContext = baseContext;		
		// Receives the delayed selection message. When no callback is set, the message is ignored
		// and the dialog stays open. An empty message has a null obj, which is reported as
		// onSelected(null, null).
		mSelectedHandler = new MHandler(){
			@Override
			public void handleMessage(Message msg) {
				if(mLookupTabGenDialogCallback != null){
					mDialog.dismiss();
					MessageObj data = (MessageObj)msg.obj;
					if(data != null)
						mLookupTabGenDialogCallback.onSelected(data.getTgDef(), data.getTg());
					else
						mLookupTabGenDialogCallback.onSelected(null, null);
				}
			}
		};

		// Init controls	
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.lookup_tabgen_dialog, null);
		panelSearch = (LinearLayout)mainView.findViewById(R.id.panelSearch);
		scrollViewResult = (ScrollView)mainView.findViewById(R.id.scrollViewResult);
		panelResult = (LinearLayout)mainView.findViewById(R.id.panelResult);
		panelProgress = (LinearLayout)mainView.findViewById(R.id.panelProgress);
		btnSearch = (ImageButton)mainView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the 100 ms delay; refreshData still skips the query if the trimmed text has
				// not changed.
				search(true);
			}
		});

		txtSearch = (EditText)mainView.findViewById(R.id.txtSearch);
		// The text watcher is installed only when the disableincrementalsearch setting is false.
		// Otherwise searching happens only through the button.
		if(AppConfig.getInstance().getBooleanValue("disableincrementalsearch") == false){
			txtSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					typingSearch();				
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {}
			});			
		}
		txtDataNotFound = (TextView)mainView.findViewById(R.id.txtDataNotFound);		

		try{

			// Create dialog
			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setView(mainView);
			builder.setCancelable(true);

			// Add default buttons
			builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), (dialog, which) -> dialog.dismiss());

			// The dialog is created but not shown, and each show call reuses it, so the inflated
			// views and their listeners persist between uses.
			mDialog = builder.create();			

		}catch(Exception ex){
			Logger.e("AboutDialog.show() error : "+ex.getMessage());
		}		
	}



	/**************************************
	 * 
	 *							PUBLIC METHOD
	 *
	 ****************************************/	

	public void show(String title, String lookupTableName, boolean multiSelect, TabGen selectedTg, String findRef, int searchFieldIndex, int orderFieldIndex, DAOTabGen.SearchOrderType orderType){

		mLookupTableName = lookupTableName;
		mMultiSelect = multiSelect;
		mFindRef = findRef;
		mSearchFieldIndex = searchFieldIndex;
		mOrderFieldIndex = orderFieldIndex;
		mOrderType = orderType;
		mLastSearchText = null;
		mSelectedTg = null;
		// txtSearch is not cleared here, so a reopened dialog searches with the text left in the
		// box; mLastSearchText is reset so that search still runs.
		if(selectedTg != null && selectedTg.getKey() != null) mSelectedTg = selectedTg;

		// Setup layout
		scrollViewResult.setVisibility(View.GONE);
		txtDataNotFound.setVisibility(View.GONE);
		panelProgress.setVisibility(View.VISIBLE);

		if(searchFieldIndex > 0)
			panelSearch.setVisibility(View.VISIBLE);
		else
			panelSearch.setVisibility(View.GONE);

		// Show dialog
		mDialog.setTitle(title);
		mDialog.show();
		// Keeps the soft keyboard hidden when the dialog opens, even though the search box is in
		// the layout.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);				

		// Runs the first query with the 100 ms delay, while the progress panel set visible above
		// is on screen.
		search(true);
	}


	public void setLookupTabGenDialogListener(LookupTabGenDialogCallback listener) {
		mLookupTabGenDialogCallback = listener;
	}



	/**************************************
	 * 
	 *							PRIVATE METHOD
	 *
	 ****************************************/	

	private void typingSearch(){
		// Each keystroke aborts the pending thread and starts a new one, so only a pause of 250 ms
		// triggers a search. For example, keys at 0, 100 and 200 ms lead to one search at about
		// 450 ms.
		if(mTypingSearchThread == null){
			mTypingSearchThread = new TypingSearchThread();
		}else{
			mTypingSearchThread.abort();
			mTypingSearchThread = new TypingSearchThread();
		}
		mTypingSearchThread.start();
	}


	private class TypingSearchThread extends Thread{

		/**
		 * Cleared by abort; run checks it after the sleep so that an aborted thread does not
		 * search.
		 */
		private boolean mIsAlive = false;

		@Override
		public void run() {
			mIsAlive = true;
			try{
				Thread.sleep(250);		
				if(mIsAlive){
					// Execute search
					((Activity)mContext).runOnUiThread(new Runnable(){
						public void run() {
							search(false);
						}
					});
				}
			}catch(Exception ex){}			
		}

		public void abort(){
			mIsAlive = false;
			// Interrupting the sleep raises an exception that run catches and ignores, which ends
			// the thread early.
			interrupt();
		}
	}





	/**
	 * Method that manage the search
	 * 
	 */
	private synchronized void search(boolean displayProgress){

		// Check if is'nt already searching
		if(mIsSearching == true) return;
		// synchronized keeps the check and the set together; a call that arrives while the flag is
		// set is dropped, not queued.
		mIsSearching = true;

		// Set control
		scrollViewResult.setVisibility(View.GONE);
		txtDataNotFound.setVisibility(View.GONE);

		// Run the search on the handler
		MHandler handler = new MHandler(){				
			// displayProgress changes only the delay, 100 ms or 0; search never makes
			// panelProgress visible itself, only show does.
			@Override
			public void handleMessage(Message msg){
				try{
					refreshData();					
					scrollViewResult.setVisibility(View.VISIBLE);
					panelProgress.setVisibility(View.GONE);					
					if(mLastSearchDataFound == false) txtDataNotFound.setVisibility(View.VISIBLE);					
					AppGuiCustomization.getInstance().applyAccentColor(mainView);
				}catch (Exception ex) {
					Logger.e(ex);
				}				
				// This is reached even when refreshData throws, so a failed query does not block
				// later searches.
				mIsSearching = false;
			}
		};
		handler.sendEmptyMessageDelayed(0, displayProgress ? 100 : 0);
	}



	private void refreshData() throws Exception{

		ArrayList<TabGen> listOfTg;
		String findValue = StringUtils.trim(txtSearch.getText().toString());
		// Example: the previous query was "ab" and the box now holds "ab "; after trimming the
		// texts match, so the current rows are kept and nothing is queried.
		if(mLastSearchText != null && findValue.equals(mLastSearchText)) return;
		mLastSearchText = findValue;
		
		panelResult.removeAllViews();
		mlistOfCb.clear();
		// The definition is loaded again on every refresh and may be null; the detail-button check
		// below handles that.
		mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(mLookupTableName);
		boolean dataFound = false;
		
		// A non-empty mFindRef searches within that segment; both branches cap results at
		// AppGlobalConstant.LIMIT_SEARCH_RECORD.
		if(mFindRef.length() > 0){
			// Get lookup list
			listOfTg = (ArrayList<TabGen>)AppDb.getInstance().getDAOFactory().getDAOTabGen().search(mLookupTableName, mFindRef, mSearchFieldIndex, findValue, mOrderFieldIndex, mOrderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, TabGenSegment.RecType.LIST,  0, 0);
		}else
			listOfTg = (ArrayList<TabGen>)AppDb.getInstance().getDAOFactory().getDAOTabGen().search(mLookupTableName, mSearchFieldIndex, findValue, mOrderFieldIndex, mOrderType, AppGlobalConstant.LIMIT_SEARCH_RECORD, TabGenSegment.RecType.LIST, 0, 0);

		// Create gui
		for(TabGen tg : listOfTg){	

			View v = null;
			// mMultiSelect only picks the checkbox layout; cbOnClick still keeps a single item
			// checked and reports after each tap.
			if(mMultiSelect){
				v = inflater.inflate(R.layout.row_dialog_lookup_tabgen_checkbox, null);
			}else{
				v = inflater.inflate(R.layout.row_dialog_lookup_tabgen_radiobutton, null);
			}
			final CompoundButton itemValue = (CompoundButton)v.findViewById(R.id.itemValue);
			// val01 is shown as HTML, not as plain text.
			itemValue.setText(Html.fromHtml(tg.getVal01()));
			itemValue.setTag(tg);		
			// Preselects the row whose key matches mSelectedTg and records it as mLastChecked, so
			// tapping it unchecks it.
			if(mSelectedTg != null && mSelectedTg.getKey().equals(tg.getKey())){			
				itemValue.setChecked(true);
				mLastChecked = itemValue;
			}
			itemValue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					cbOnClick((CompoundButton)view);
				}
			});			
			mlistOfCb.add(itemValue);

			final TabGen tg2 = tg;
			ImageButton b = (ImageButton)v.findViewById(R.id.itemButton);
			// The detail button appears only when the definition loaded and hasMoreOneFields
			// returns true; its taps go to onButtonDetailClick.
			if(mTgDef != null && mTgDef.hasMoreOneFields())				
				b.setVisibility(View.VISIBLE);
			else
				b.setVisibility(View.GONE);
			b.setOnClickListener(view -> {
				if(mLookupTabGenDialogCallback != null)
					mLookupTabGenDialogCallback.onButtonDetailClick(mTgDef, tg2);
			});
			panelResult.addView(v);
			dataFound = true;
		}
		mLastSearchDataFound = dataFound;
	}


	private void cbOnClick(CompoundButton cb){

		try{
			// Close keyboard
			btnSearch.setFocusable(true);
			btnSearch.requestFocus();
			InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromInputMethod(txtSearch.getWindowToken(),0);
		}catch(Exception ex){}

		if(cb != mLastChecked){			

			// Selected only one radiobutton

			// User checked a new CheckBox
			mLastChecked = cb;
			cb.setChecked(true);

			// This method leaves at most one button checked, so the loop can stop after it
			// unchecks the first other checked button.
			for(int i = 0, c = mlistOfCb.size(); i < c; i++){
				CompoundButton tmpCb = mlistOfCb.get(i);
				if(tmpCb != cb && tmpCb.isChecked()){
					tmpCb.setChecked(false);
					break;
				}
			}

			// The record and its definition are reported 300 ms later through mSelectedHandler,
			// which also closes the dialog.
			Message msg = mSelectedHandler.obtainMessage();
			msg.obj = new MessageObj(mTgDef, (TabGen)cb.getTag());
			mSelectedHandler.sendMessageDelayed(msg, 300);

		}else{

			// User unchecked the selected checkbox
			cb.setChecked(false);
			mLastChecked = null;

			// The empty message reaches the handler with a null obj, so the callback receives
			// onSelected(null, null).
			mSelectedHandler.sendEmptyMessageDelayed(0, 300);
		}		
	}

	
	
	/**
	 * Carries the definition and the chosen record together through Message.obj.
	 */
	private class MessageObj{

		private TabGenDef tgDef;
		private TabGen tg;
		
		public MessageObj(TabGenDef tgDef, TabGen tg){
			this.tgDef = tgDef;
			this.tg = tg;
		}

		public TabGenDef getTgDef() {
			return tgDef;
		}

		public TabGen getTg() {
			return tg;
		}		
	}
}
