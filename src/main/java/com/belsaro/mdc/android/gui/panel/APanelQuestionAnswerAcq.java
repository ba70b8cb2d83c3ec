/*
 * Builds the acquisition panel of a question: one row per TabGen record, each holding widgets for
 * the question's acquisition fields (text, number, date, time, lookup, photo, file) and its answer
 * items (radio buttons or checkboxes). refresh loads the records, either one synthetic record or a
 * search in the lookup table with a fallback table, then builds a row and a panel for each. Each
 * record's widgets are registered in mAcqStructure under the record key. onValidate, the
 * answer-value builder, the AnswerExt builder and the summary builder all walk mListOfData and
 * read those widgets. A field change stores the answer, runs the script hook and then pushes the
 * stored answer back into the record's widgets; photo capture goes out through takePhoto and
 * returns through onPhoto.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.mdc.android.app.AppDateTimeFormat;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.FileChooserDialog;
import com.belsaro.mdc.android.gui.dialog.LoockupAcqPhotoDialog;
import com.belsaro.mdc.android.gui.dialog.LookupTabGenDialog;
import com.belsaro.mdc.android.gui.dialog.callback.FileChooserDialogCallback;
import com.belsaro.mdc.android.gui.dialog.callback.LoockupAcqPhotoDialogCallback;
import com.belsaro.mdc.android.gui.dialog.callback.LookupTabGenDialogCallback;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelTakeOrPickPhotoCallback;
import com.belsaro.mdc.android.gui.helper.EditTextAsDateTime;
import com.belsaro.mdc.android.gui.helper.EditTextAsNumeric;
import com.belsaro.mdc.android.gui.helper.EditTextValueWatcher;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.callback.PanelLookupButtonCallback;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.gui.widget.LookupEditText;
import com.belsaro.mdc.android.gui.widget.LookupEditText.LookupItem;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.TabGenSegmentAcqItemSpec;
import com.belsaro.mdc.android.model.TabGenSegmentAcqSpec;
import com.belsaro.mdc.android.model.specs.QUiTheme;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.util.JSUtils;
import com.belsaro.mdc.android.store.dao.DAOTabGen;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Subclasses choose the mode through setLookup(boolean) before the panel is built; the
 * FrmModelTakeOrPickPhotoCallback side is what lets onPhoto receive camera or gallery bitmaps.
 */
public abstract class APanelQuestionAnswerAcq extends PanelQuestion implements AppConfig.ParamsKeys, FrmModelTakeOrPickPhotoCallback {

	private final static String TAG =  APanelQuestionAnswerAcq.class.getSimpleName();

	// CONSTANT
	private static final String PHOTO_FILE_SEP_VALUE = ";";

	// ARRAY LISTS
	private ArrayList<LinearLayout> mListOfMainTgRowPanel = null;
	/**
	 * These lists hold one view per row, and each view carries a ViewTag with its TabGen. The
	 * getBtnUp/getRowPanel style helpers therefore find a record's view by comparing keys in a
	 * linear scan. refresh clears every list before rebuilding, and removeDataAndUIElements
	 * removes a single record's entries.
	 */
	private ArrayList<LinearLayout> mListOfRowPanel = null;
	private ArrayList<ImageButton> mListOfBtnUp = null;
	private ArrayList<ImageButton> mListOfBtnDown = null;
	private ArrayList<ImageView> mListOfImgStarred = null;
	/**
	 * Records shown by the panel, in row order. Validation, answer value, AnswerExt and summary
	 * generation all iterate this list, so a record removed from it is no longer validated and its
	 * current widgets are no longer read.
	 */
	private ArrayList<TabGen> mListOfData = null;

	// OTHER VARIABLES
	private RadioButton mLastChecked = null;

	// INPUT FILTERS
	private final InputFilter[] mFilterArrayText;
	/**
	 * Numeric fields only get a 20-character cap, while text fields (mFilterArrayText) also get
	 * the emoji filter and a 250-character cap; the arrays are shared by every field of the same
	 * type.
	 */
	private final InputFilter[] mFilterArrayInteger;
	private final InputFilter[] mFilterArrayDecimal;

	/**
	 * Root container inflated by onAddComponents; refresh empties and refills it, so refresh
	 * depends on onAddComponents having run first.
	 */
	private LinearLayout mPanelContent = null;
	private TabGenDef mTgDef = null;													// OPTIONAL: definition of the lookup table, if found

	// VIEW STRUCTURE
	private ViewAcqStructure mAcqStructure = null;

	// VIEW VALUE (initially instantiated from the previous AnswerValue: could be filled or empty)
	private ViewAcqAnswer mPrevAcqAnswer = null;

	// VIEW VALUE (initially instantiated from Default values kept in TabGenExt)
	private ViewAcqDefaultValue mAcqDefaultValue = null;

	// VIEW EXT: values read on refresh (extended: all value for all lookup/acq)
	private ArrayList<AnswerExt> mListOfAcqPrevAnswerExt = null;

	// VIEW SUMMARY: values read on refresh (summary)
	private ArrayList<SummaryRow> mListOfPrevSummaryRow = null;

	/**
	 * Default text colour of a RadioButton, captured in the constructor so the touch listeners set
	 * by markErrorView can restore it after an invalid radio or checkbox was painted red.
	 */
	private int mDefaultCompoundButtonTextColor = 0;

	// ==============
	// Photo Handling
	// ==============
	private PhotoAction mLastPhotoAction;
	/**
	 * Says whether the pending camera or gallery result replaces the selected thumbnail (EDIT) or
	 * is appended to the selected container (ADD); takePhoto sets it and onPhoto reads it.
	 */
	private enum PhotoAction {ADD, EDIT};
	// ==============

	private LinearLayout mLastSelectedLlThumbContainer = null;
	/**
	 * Thumbnail and container chosen by clickThumb or clickAddPhoto; onPhoto uses them when the
	 * bitmap arrives, so they must stay set between the request and the callback.
	 */
	private ImageView mLastSelectedImgThumb = null;
	/**
	 * False builds one synthetic record from the question ids and hides the main row; true
	 * searches the lookup table and shows the main row of each record found.
	 */
	private boolean mImLookup = false;
	/**
	 * Round accent-coloured marker built once and set on every row's star image; the star is shown
	 * when that record currently has a value.
	 */
	private Drawable mStarredDrawable = null;

	/**
	 * Extra data returned by the maps address activity; it rides along with the next script call
	 * in fireOnFieldChangedEvent and is reset to empty by both the success and error callbacks.
	 */
	private String mOnFieldDataChangeExtraData = "";

	/**
	 * Kind of value a registered widget yields; updateTgRowValueOnFieldDataChange relies on
	 * BOOLEAN to pick out the answer-item buttons.
	 */
	private enum ValueType {TEXT, DATE, TIME, BOOLEAN, LOOKUP, PHOTO, FILE_UPLOAD}

	/**
	 * Only prepares empty view lists, input filters, the default text colour and the star
	 * drawable; no view of the panel exists until onAddComponents.
	 */
	public APanelQuestionAnswerAcq(FrmMdcApp frmMdcApp, LayoutInflater layoutInflater, Question currentQuestion) {
		super(frmMdcApp, layoutInflater, currentQuestion);

		// ARRAY LISTS
		mListOfMainTgRowPanel = new ArrayList<LinearLayout>();
		mListOfRowPanel = new ArrayList<LinearLayout>();
		mListOfBtnUp = new ArrayList<ImageButton>();
		mListOfBtnDown = new ArrayList<ImageButton>();
		mListOfImgStarred = new ArrayList<ImageView>();

		// INPUT FILTERS
		mFilterArrayText = new InputFilter[2];
		mFilterArrayText[0] = UiUtils.getEmojiFilter();
		mFilterArrayText[1] = new InputFilter.LengthFilter(250);

		mFilterArrayInteger = new InputFilter[1];
		mFilterArrayInteger[0] = new InputFilter.LengthFilter(20);

		mFilterArrayDecimal = new InputFilter[1];
		mFilterArrayDecimal[0] = new InputFilter.LengthFilter(20);

		RadioButton btnTemp = new RadioButton(frmMdcApp);
		// A throwaway RadioButton yields the platform's default text colour without depending on
		// any view of the panel.
		mDefaultCompoundButtonTextColor = btnTemp.getCurrentTextColor();

		TextDrawable.IConfigBuilder cb = TextDrawable.builder().beginConfig();
		cb.width((int)frmMdcApp.getResources().getDimension(R.dimen.lookup_acq_form_filled_marker));
		cb.height((int)frmMdcApp.getResources().getDimension(R.dimen.lookup_acq_form_filled_marker));
		// A blank label on buildRound gives a plain filled circle, sized by the
		// lookup_acq_form_filled_marker dimension on both axes.
		mStarredDrawable = cb.endConfig().buildRound(" ", AppGuiCustomization.getInstance().getAccentColor());
	}

	/**
	 * Must be called before onAddComponents, since refresh reads mImLookup to choose the data
	 * source and the main-row visibility.
	 */
	protected void setLookup(boolean isLookup) {
		mImLookup = isLookup;
	}

	/**
	 * Inflates the root container with no parent, fills it through refresh and hands it to the
	 * caller wrapped in a PanelQuestionComponent.
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {
		this.mPanelContent = (LinearLayout)mInflater.inflate(R.layout.panel_question_lookup_acq, null);
		refresh();
		return new PanelQuestionComponent(mPanelContent, true, true);
	}

	/**
	 * Rebuilds everything from scratch each time: view lists and container are emptied, the
	 * previous answer, AnswerExt list, summary and default cache are reloaded, the records are
	 * fetched and one row is built per record. Widgets created earlier are discarded, so anything
	 * typed but not yet stored is lost.
	 */
	@Override
	public void refresh() {
		// Clear the ArrayLists
		mListOfMainTgRowPanel.clear();
		mListOfRowPanel.clear();
		mListOfBtnUp.clear();
		mListOfBtnDown.clear();
		mListOfImgStarred.clear();

		// Clear the panel
		mPanelContent.removeAllViews();

		// Get parameters for query
		String qTableName = mCurrentQuestion.getLookupTableName();
		// The reference value of the lookup comes from the data collection; an empty value
		// switches every search below to its unfiltered form.
		String qTableNameAlt = mCurrentQuestion.getLookupAlternativeTableName();
		String qSearchValue = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
		int qSearchFieldNr = mCurrentQuestion.getLookupSearchFieldIndex();
		int qOrderByFieldNr = mCurrentQuestion.getLookupOrderFieldIndex();
		// Any order type other than ASC is searched descending.
		DAOTabGen.SearchOrderType qOrderBy = (mCurrentQuestion.getLookupOrderType() == Question.LookupOrderType.ASC) ? DAOTabGen.SearchOrderType.ASC : DAOTabGen.SearchOrderType.DESC;

		// Init view value (initially instantiated from the AnswerValue: could be filled or empty)
		String answerValue = mCurrentQuestion.getAnswer() != null ? mCurrentQuestion.getAnswer().getVal() : "";

		// Get previous AnswerExt values, if exist (all values stored on each ANSWEREXT record)
		mListOfAcqPrevAnswerExt = mCurrentQuestion.getListOfAnswersExt();
		// An empty list instead of null lets getCurrentAnswerExtValue and removeAnswerExt use it
		// without null checks.
		if (mListOfAcqPrevAnswerExt == null) {
			mListOfAcqPrevAnswerExt = new ArrayList<AnswerExt>();
		}

		// Get previous summary, if exists (all values have already been formatted into a Summary Row by this class)
		mListOfPrevSummaryRow = mCurrentQuestion.getSummaryRow();

		// Init view structures
		mAcqStructure = new ViewAcqStructure();
		// answerValue is parsed into a map from record key to that record's "|"-joined field
		// values; a missing Answer gives an empty map. Widgets built later read mPrevAcqAnswer
		// first and use mAcqDefaultValue only when the record has no stored value at all.
		mPrevAcqAnswer = new ViewAcqAnswer(answerValue);
		mAcqDefaultValue = new ViewAcqDefaultValue(mCurrentQuestion.getIdd());
		try {

			// Outside lookup mode the panel has a single record built in memory with key
			// "<idq>-<idd>", e.g. idq 12 and idd 3 give "12-3", plus a LIST and a DETAIL segment
			// with the same key.
			if(!mImLookup) {
				String idQ_tabGenKey = mCurrentQuestion.getIdq() + "-" + mCurrentQuestion.getIdd();

				//Costruzione Tabgensegment primo livello
				TabGenSegment ts1 = new TabGenSegment();
				ts1.setReckey(idQ_tabGenKey);
				ts1.setRectype(TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));

				//Costruzione Tabgensegment secondo livello
				TabGenSegment ts2 = new TabGenSegment();
				ts2.setReckey(idQ_tabGenKey);
				ts2.setRectype(TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));

				// The empty table name ends up in the AnswerExt keys, e.g. "||-|12-3|-|a|-|..."
				// for the record above, and in the segment lookups of setAcqRowPanelComponet.
				TabGen tg = new TabGen();
				tg.setTabName("");
				tg.setKey(idQ_tabGenKey);
				tg.setTabGenFirstSegment(ts1);
				tg.setTabGenSecondSegment(ts2);

				mListOfData = new ArrayList<TabGen>();
				mListOfData.add(tg);

			} else {

				// Try to load Tab Def (return NULL if not found/cached)
				mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(qTableName);

				// Theme A reads the DETAIL segment as the row's data and every other theme the
				// LIST segment; btnLookupClicked and fireOnFieldChangedEvent make the same choice
				// when they reload a record.
				TabGenSegment.RecType mainTgRecType = TabGenSegment.RecType.LIST;
				if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) {
					mainTgRecType = TabGenSegment.RecType.DETAIL;
				}

				// Get record(s) (admit more than one record in the same table that fulfill the search condition and return them as arraylist)
				if (qSearchValue.length() > 0) {
					// With a reference value the search filters on field qSearchFieldNr, without
					// one it reads the whole table; both are ordered by qOrderByFieldNr and capped
					// at LIMIT_SEARCH_RECORD.
					mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(qTableName, qSearchValue, qSearchFieldNr, "", qOrderByFieldNr, qOrderBy, AppGlobalConstant.LIMIT_SEARCH_RECORD, mainTgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
				} else {
					mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(qTableName, qSearchFieldNr, "", qOrderByFieldNr, qOrderBy, AppGlobalConstant.LIMIT_SEARCH_RECORD, mainTgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
				}

				// Try (only if TableName has no result and AlternativeTableName has a value) to read a record
				if (mListOfData.size() == 0 && qTableNameAlt.length() > 0) {

					// Get record(s) (admit more than one record in the same table that fulfill the search condition) alternative
					if (qSearchValue.length() > 0) {
						// The alternative table is tried only when the main table gave nothing:
						// first a filtered search if there is a reference value, then an
						// unfiltered one when there is no reference value or the filtered search
						// was also empty. Its definition replaces mTgDef only if records were
						// found.
						mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(qTableNameAlt, qSearchValue, qSearchFieldNr, "", qOrderByFieldNr, qOrderBy, AppGlobalConstant.LIMIT_SEARCH_RECORD, mainTgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
					}

					// Try to get record(s) only if the search fails (admit more than one record in the same table that fulfill the empty search condition)
					if (qSearchValue.length() == 0 || mListOfData.size() == 0) {
						mListOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(qTableNameAlt, qSearchFieldNr, "", qOrderByFieldNr, qOrderBy, AppGlobalConstant.LIMIT_SEARCH_RECORD, mainTgRecType, mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
					}

					// If records was found, read also alternative Table Def (return NULL if not found/cached)
					if (mListOfData.size() > 0)
						mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(qTableNameAlt);
				}

				// Delete from mListOfData the records already acquired (if option is set)
				if (mTgDef != null && mTgDef.isNotAcceptMultiAnswerAtSameRecord()) {
					// With the "not accept multi answer at same record" option, records whose keys
					// already appear in this question's answers are removed through the iterator,
					// so they get no row.
					ArrayList<String> alreadyAcquiredKey = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(mCurrentQuestion);
					Iterator<TabGen> itr = mListOfData.listIterator();
					while (itr.hasNext())
						if (alreadyAcquiredKey.contains(itr.next().getKey()))
							itr.remove();
				}
			}

			// Check if the record has been found (and save it!)
			int size = mListOfData.size();

			// Warning if more than 300 records
			if (size == AppGlobalConstant.LIMIT_SEARCH_RECORD)
				mFrmMdcApp.showToast(String.format(mFrmMdcApp.getString(R.string.msgFoundMoreThan), size));

			// With zero records the container stays empty and no widgets are registered for any
			// record.
			if (size > 0) {

				// One callback serves every row; a click reloads that row's record from the
				// database through btnLookupClicked.
				PanelLookupButtonCallback callback = new PanelLookupButtonCallback() {
					@Override
					public void onClick(TabGenDef tgDef, TabGen tg, int pos) {
						btnLookupClicked(tg);
					}
				};

				LinearLayout rowPanel = null;
				LinearLayout mainTgRow = null;
				TabGen tg = null;
				boolean firstElement = true;

				// Create an item for each record founded
				for (Iterator<TabGen> iterator = mListOfData.iterator(); iterator.hasNext();) {
					tg = iterator.next();

					rowPanel = null;
					// The question's theme chooses the row layout, STANDARD and A each having
					// their own.
					if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD) {
						rowPanel = (LinearLayout) mInflater.inflate(R.layout.row_panel_question_lookup_acq, null);
					} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) {
						rowPanel = (LinearLayout) mInflater.inflate(R.layout.row_panel_question_lookup_acq_theme_a, null);
					}

					// The MAIN_TG_ROW tag lets getMainTgRowPanel find this row by record key.
					rowPanel.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_MAIN_TG_ROW));

					mainTgRow = (LinearLayout) rowPanel.findViewById(R.id.layoutRecordAcq);
					// The main record row is visible only in lookup mode.
					mainTgRow.setVisibility(mImLookup ? View.VISIBLE : View.GONE);

					// Set the Star Image
					ImageView imgStarred = (ImageView) rowPanel.findViewById(R.id.imgMarkAsStarred);
					imgStarred.setImageDrawable(mStarredDrawable);
					imgStarred.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_IMG_STARRED));
					mListOfImgStarred.add(imgStarred);

					// Set the main panel Row
					setLookupRow(rowPanel, mTgDef, tg, callback);

					// The inner acquisition panel gets a PANEL_ACQ tag whose state
					// setAcqRowPanelComponet uses to build the panel once, and is registered in
					// mListOfRowPanel for getRowPanel and the show/hide logic.
					LinearLayout panelAcq = (LinearLayout) rowPanel.findViewById(R.id.layoutPanelAcq);
					panelAcq.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_PANEL_ACQ));
					mListOfRowPanel.add(panelAcq);

					// Question types 16 and 20 always show the acquisition panel, type 161 opens and closes it with the up/down buttons
					if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ||
						mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ ) {

						// Panel always opened
						setAcqRowPanelComponet(tg, panelAcq);
						// For these two types every record's panel is built and shown at once, so
						// all widgets exist and onValidate covers every record.
						panelAcq.setVisibility(View.VISIBLE);

					} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM) {

						// Slide up & slide down of the panel

						// Get instance of Views
						TextView txtItemValue = (TextView) rowPanel.findViewById(R.id.itemValue);
						// For the _FRM type the title toggles the panel, the down button opens it
						// and the up button closes it; the panel is still built here so the star
						// below can reflect the record's current values.
						ImageButton btnUp = (ImageButton) rowPanel.findViewById(R.id.itemButtonUp);
						ImageButton btnDown = (ImageButton) rowPanel.findViewById(R.id.itemButtonDown);

						// Set tag info
						txtItemValue.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_LABEL_ITEMDESC));
						btnUp.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_BUTTON_UP));
						btnDown.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_BUTTON_DOWN));

						// Assign events
						txtItemValue.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								acqRowFrmTextViewTitleOnClick((TextView) v);
							}
						});
						txtItemValue.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								// Bold while pressed and normal again on release or cancel;
								// returning false leaves the event to the click listener so the
								// toggle still runs.
								switch (motionEvent.getAction()) {
									case MotionEvent.ACTION_DOWN:
										((TextView) view).setTypeface(null, Typeface.BOLD);
										break;
									case MotionEvent.ACTION_UP:
									case MotionEvent.ACTION_CANCEL:
										((TextView) view).setTypeface(null, Typeface.NORMAL);
										break;
								}
								return false;
							}
						});

						btnUp.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								acqRowFrmImageButtonOnClick((ImageButton) v);
							}
						});
						// The up button carries the "close" drawable and the down button the
						// "open" one, both tinted with the accent colour; showAcqPanel and
						// hideAcqPanel swap their visibility, and closeAll treats a visible up
						// button as an open panel.
						btnUp.setImageDrawable(UiUtils.getColorizedDrawable(mFrmMdcApp, R.drawable.panel_btn_acq_close, AppGuiCustomization.getInstance().getAccentColor()));
						mListOfBtnUp.add(btnUp);

						btnDown.setVisibility(View.VISIBLE);
						btnDown.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								acqRowFrmImageButtonOnClick((ImageButton) v);
							}
						});
						btnDown.setImageDrawable(UiUtils.getColorizedDrawable(mFrmMdcApp, R.drawable.panel_btn_acq_open, AppGuiCustomization.getInstance().getAccentColor()));
						mListOfBtnDown.add(btnDown);

						// pre-set row availability
						setAcqRowPanelComponet(tg, panelAcq);

						// set the Star according pre-set panel
						ViewAcqAnswer answerInPanel = new ViewAcqAnswer(getCurrentAnswerValue(tg));
						// The star is shown when the value rebuilt from this record's widgets
						// alone is non-blank for its key; hideAcqPanel repeats the same check
						// after each close.
						if (answerInPanel.hasValorized(tg.getKey()))
							imgStarred.setVisibility(View.VISIBLE);
						else
							imgStarred.setVisibility(View.GONE);
					}

					// Add instances into ArrayList's
					mListOfMainTgRowPanel.add(rowPanel);

					// the first row has no top margin, the others a margin of 10dp
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// 10dp is converted to pixels for the current screen density before being used
					// as the top margin.
					params.setMargins(0, firstElement ? 0 : UiUtils.dipToPixel(mFrmMdcApp, 10), 0, 0);

					// add view
					mPanelContent.addView(rowPanel, params);

					firstElement = false;
				}
			}

		} catch (Exception e) {
			// A failure anywhere in loading or building is only logged; rows added before it stay
			// on screen and later records get none.
			Logger.e(e);
		}
	}

	/**
	 * Nothing is done before moving forward; all checks live in onValidate.
	 */
	@Override
	public void beforeNext() {
		// Not needed
	}

	/**
	 * Walks the records in order and stops at the first record with an error, opening its panel
	 * and marking the failing view. Required flags come from the field unless the record's spec
	 * overrides them; ranges and lengths are checked only on non-empty values; at least one
	 * visible item may be demanded per record. Even when every check passes, the call fails once
	 * if a panel of the _FRM type is still open, closing it.
	 */
	@Override
	public boolean onValidate() {

		boolean validate = true;

		for (Iterator<TabGen> iterator = mListOfData.iterator(); iterator.hasNext();) {
			TabGen tabGen = iterator.next();
			// mAcqStructure.get never returns null: a record whose panel was never built gives a
			// wrapper with a null list, so its fields are skipped rather than reported.
			ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tabGen.getKey());
			// The first radio and first checkbox of the record are kept so the "at least one item"
			// error has a view to focus; condAddedOk turns true as soon as any item is checked.
			RadioButton radioButtonToSwitch = null;
			CheckBox checkBoxToSwitch = null;
			boolean condAddedOk = false;

			// One flag per item button, false when the item's spec hides it; the loop after the
			// widgets uses it to decide whether any item is visible at all.
			ArrayList<Boolean> visibilityFlagList = new ArrayList<Boolean>();

			ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue;
			if (acqPanelWidgets != null && (listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue()) != null) {

				for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {

					ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
					View view = acqPanelWidget.getView();

					// Branch order matters: EditText, RadioButton and CheckBox are all TextView
					// subclasses, so the final TextView branch catches only plain TextViews such
					// as the file-upload name.
					if (view instanceof LookupEditText) {

						// Check if mandatory
						LookupEditText controlObject = ((LookupEditText) view);
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						TabGenAcq tga = viewTag.getTga();
						TabGenSegmentAcqSpec tgS1AcqSpec = viewTag.getTgS1AcqSpec();

						// When the record has a spec, its required flag replaces the field's own
						// flag in both directions, so a spec can also make a required field
						// optional.
						boolean required = tga.isRequired();
						if (tgS1AcqSpec != null)
							required = tgS1AcqSpec.isRequired();

						if (required) {

							// Verifico se valore corretto (ossia se oggetto non nullo)
							boolean valorized = true;
							try {
								LookupItem lookupItem = controlObject.getItem();
								// A lookup counts as filled only when a selected item with a
								// record whose key is non-empty exists; any exception while
								// reading it counts as empty.
								valorized = (lookupItem != null && (lookupItem.getTg()) != null && (lookupItem.getTg().getKey() != null && !lookupItem.getTg().getKey().isEmpty()));
							} catch (Exception e) {
								valorized = false;
							}

							if (!valorized) {
								showAcqPanel(viewTag);
								markErrorView(controlObject, tga.getDescrizione() + ", " + mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
								validate = false;
							}
						}

						// Stops scanning this record's widgets at the first error; the check after
						// the loop then also ends the record loop.
						if (!validate)
							break;

					} else if (view instanceof EditText) {

						EditText controlObject = ((EditText) view);
						// The text is trimmed, so a value of spaces only counts as empty for both
						// the required and the length checks.
						String value = StringUtils.trim(controlObject.getText().toString());
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						TabGenAcq tga = viewTag.getTga();
						TabGenSegmentAcqSpec tgS1AcqSpec = viewTag.getTgS1AcqSpec();

						boolean required = tga.isRequired();
						if (tgS1AcqSpec != null)
							required = tgS1AcqSpec.isRequired();

						if (required) {

							// text field
							if (tga.getMacroTipo() == TabGenAcq.TGA_MACRO_TYPE_TEXT) {

								// Verifico se valore corretto
								if (value.length() <= 0) {
									showAcqPanel(viewTag);
									markErrorView(controlObject, tga.getDescrizione() + ", " + mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
									validate = false;
								}

							// date or time field
							} else if (tga.getMacroTipo() == TabGenAcq.TGA_MACRO_TYPE_DATE || tga.getMacroTipo() == TabGenAcq.TGA_MACRO_TYPE_TIME) {

								// Verifico che sia stato abilitato
								if (!controlObject.isEnabled()) {
									// Required date and time fields are judged by their enabled
									// state: a disabled field counts as missing, whatever text it
									// shows.
									showAcqPanel(viewTag);
									markErrorView(controlObject, tga.getDescrizione() + ", " + mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
									validate = false;
								}
							}
						}

						// Range and length checks run only when the required checks passed and the
						// field has text, so an empty optional field is accepted without them.
						if (validate) {

							// Se obbligatorio e/o contenuto impostato, verifico se corretto (se invece mi è arrivato vuoto, ma non obbligatorio,
							// non faccio altri controlli)
							if (value.length() > 0) {
								switch (tga.getTipo()) {
									case TabGenAcq.TGA_TYPE_INTEGER: {
										// integer: limits from the question, overridden by the specs of the record
										int myMin = tga.getMinIntegerValueLimit();
										// The spec's min and max are doubles cast to int, which
										// truncates; e.g. spec min 1.9 and max 10.5 give the range
										// 1..10, so "11" fails and "1" passes.
										int myMax = tga.getMaxIntegerValueLimit();
										if (tgS1AcqSpec != null) {
											myMin = (int) tgS1AcqSpec.getMin();
											myMax = (int) tgS1AcqSpec.getMax();
										}

										int intValue = NumberUtils.convertStringToInteger(value, 0);
										if (intValue < myMin || intValue > myMax) {
											showAcqPanel(viewTag);
											markErrorView(controlObject, mFrmMdcApp.getString(R.string.msgFrmQuestionAnswerInvalidValue) +
													"\n min: " + myMin +
													" max: " + myMax);
											validate = false;
										}
										break;
									}
									case TabGenAcq.TGA_TYPE_DECIMAL: {

										// decimal: limits from the question, overridden by the specs of the record
										double myMin = tga.getMinDoubleValueLimit();
										double myMax = tga.getMaxDoubleValueLimit();
										if (tgS1AcqSpec != null) {
											myMin = tgS1AcqSpec.getMin();
											myMax = tgS1AcqSpec.getMax();
										}

										double doubleValue = NumberUtils.convertStringToDouble(value, 0);

										if (doubleValue < myMin || doubleValue > myMax) {
											showAcqPanel(viewTag);
											markErrorView(controlObject, mFrmMdcApp.getString(R.string.msgFrmQuestionAnswerInvalidValue) +
													"\n min: " + myMin +
													" max: " + myMax);
											validate = false;
										}
										break;
									}
									case TabGenAcq.TGA_TYPE_TEXT: {

										// alphanumeric: length limits
										int minLenght = tga.getMinCharsLenght();
										int maxLenght = tga.getMaxCharsLenght();
										if (tgS1AcqSpec != null) {
											minLenght = (int) tgS1AcqSpec.getMin();
											maxLenght = (int) tgS1AcqSpec.getMax();
										}

										// && binds tighter than ||, so this reads (max > 0 and too
										// long) or (min > 0 and too short), and a limit of 0
										// switches that side off; e.g. min 3 and max 0 reject "ab"
										// but accept a 500-character value.
										if (maxLenght > 0 && value.length() > maxLenght || minLenght > 0 && value.length() < minLenght) {
											showAcqPanel(viewTag);
											markErrorView(controlObject, mFrmMdcApp.getString(R.string.msgFrmQuestionAnswerInvalidValue) +
													"\n min: " + minLenght +
													" max: " + maxLenght);
											validate = false;
										}
										break;
									}
									default:
										// nothing to do
										break;
								}
							}
						}

						if (!validate)
							break;

					} else if (view instanceof RadioButton) {

						// Each radio or checkbox adds one visibility flag and its checked state to
						// condAddedOk; only the first button of the record is kept for the group
						// error.
						RadioButton radioButton = (RadioButton) view;
						ViewTag viewTag = (ViewTag) radioButton.getTag();
						TabGenSegmentAcqItemSpec tgS1AcqItemSpec = viewTag.getTgS1AcqItemSpec();

						if (radioButtonToSwitch == null)
							radioButtonToSwitch = radioButton;

						condAddedOk |= radioButton.isChecked();
						visibilityFlagList.add(true);

						if (tgS1AcqItemSpec != null) {
							if (!tgS1AcqItemSpec.isVisible()) {
								visibilityFlagList.set(visibilityFlagList.size() - 1, false);
							}
							// An item spec can require one specific item to be checked, but only
							// while that item is visible.
							if (tgS1AcqItemSpec.isRequired() && tgS1AcqItemSpec.isVisible() && !radioButton.isChecked()) {
								showAcqPanel(viewTag);
								radioButton.requestFocus();

								markErrorView(radioButton, mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
								validate = false;
							}
						}

					} else if (view instanceof CheckBox) {

						CheckBox checkBox = (CheckBox) view;
						ViewTag viewTag = (ViewTag) checkBox.getTag();
						TabGenSegmentAcqItemSpec tgS1AcqItemSpec = viewTag.getTgS1AcqItemSpec();

						if (checkBoxToSwitch == null)
							checkBoxToSwitch = checkBox;

						condAddedOk |= checkBox.isChecked();
						visibilityFlagList.add(true);

						if (tgS1AcqItemSpec != null) {
							if (!tgS1AcqItemSpec.isVisible()) {
								visibilityFlagList.set(visibilityFlagList.size() - 1, false);
							}
							if (tgS1AcqItemSpec.isRequired() && tgS1AcqItemSpec.isVisible() && !checkBox.isChecked()) {
								showAcqPanel(viewTag);
								checkBox.requestFocus();

								markErrorView(checkBox, mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
								validate = false;
							}
						}

					} else if (view instanceof LinearLayout) {

						// Photo container
						LinearLayout controlObject = ((LinearLayout) view);
						// Photo fields are LinearLayout containers; the thumbnail list lives in
						// the ViewTag extras and may be absent until the first photo, and the
						// error goes on the add-photo TextView from the extras because the
						// container cannot show one.
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						TabGenAcq tga = viewTag.getTga();
						TabGenSegmentAcqSpec tgS1AcqSpec = viewTag.getTgS1AcqSpec();

						boolean required = tga.isRequired();
						if (tgS1AcqSpec != null)
							required = tgS1AcqSpec.isRequired();

						if (required) {

							// Verifico se obbligatorio
							ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);
							int numberOfThumb = listOfImgThumb != null ? listOfImgThumb.size() : 0;
							if (numberOfThumb == 0) {
								showAcqPanel(viewTag);
								TextView txtNoPictures = (TextView) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_ADD_IMAGEBUTTON_TEXT_ERROR);
								String descr = tga.getDescrizione();
								markErrorView(txtNoPictures, descr + ", " + mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
								validate = false;
							}
							if (!validate)
								break;
						}

					} else if (view instanceof TextView) {

						// The plain TextView is the file-upload name; an empty name fails a
						// required field.
						TextView textView = (TextView) view;
						ViewTag viewTag = (ViewTag) textView.getTag();
						TabGenAcq tga = viewTag.getTga();
						TabGenSegmentAcqSpec tgS1AcqSpec = viewTag.getTgS1AcqSpec();

						boolean required = tga.isRequired();
						if (tgS1AcqSpec != null)
							required = tgS1AcqSpec.isRequired();

						if (required) {
							if (textView.getText().toString().isEmpty()) {
								showAcqPanel(viewTag);
								markErrorView(textView, mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
								validate = false;
							}
							if (!validate)
								break;
						}
					}
				}

				// Verifico che almeno un answer item visibile sia selezionato, se richiesto
				boolean atLeastOnePanelItemIsVisible = false;
				// The group check applies only when some item is visible; e.g. three items all
				// hidden by specs give flags false, false, false, so no checked item is demanded.
				for (Iterator<Boolean> iterator1 = visibilityFlagList.iterator(); iterator1.hasNext();) {
					Boolean panelItemVisibility = iterator1.next();
					if (panelItemVisibility) {
						atLeastOnePanelItemIsVisible = true;
						break;
					}
				}

				// This question flag demands at least one checked item in every record shown.
				boolean atLeastOnePanelObligatory = mCurrentQuestion.isAnswerItemsRequiredInMultiAcq();

				// Runs only when the field checks passed; the error goes on the first radio button
				// of the record, or on its first checkbox when there are no radios.
				if (validate &&
						atLeastOnePanelObligatory &&
						atLeastOnePanelItemIsVisible &&
						!condAddedOk) {

					// Show question panel
					if (radioButtonToSwitch != null) {
						ViewTag viewTag = (ViewTag) radioButtonToSwitch.getTag();
						showAcqPanel(viewTag);
						radioButtonToSwitch.requestFocus();
						markErrorView(radioButtonToSwitch, mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
					} else if (checkBoxToSwitch != null) {
						ViewTag viewTag = (ViewTag) checkBoxToSwitch.getTag();
						showAcqPanel(viewTag);
						checkBoxToSwitch.requestFocus();
						markErrorView(checkBoxToSwitch, mFrmMdcApp.getString(R.string.msgPanelQuestionValueRequired));
					}
					validate = false;
				}

				// Stopping at the first failing record keeps a single panel opened and marked.
				if (!validate)
					break;
			}
		}

		// a valid question is not left while a panel had still to be closed
		if (validate) {
			// closeAll returns true after closing one open panel, which fails this call; with no
			// panel open the next call can pass.
			validate = !closeAll();
		}

		return validate;
	}

	/*
	 * Gestione uscita dalla domanda in fase di "back" dalla domanda corrente
	 */
	@Override
	public void beforeBack() {
		// Closes the first open panel so its star is refreshed; the result of closeAll is not
		// needed here.
		closeAll();
	}

	@Override
	public void onSortButtonClick(final PanelQuestion.OnSortCallback onSortCallback) {
		// When the drag-sort dialog reports back, the panel is rebuilt before the caller's
		// callback receives the list and its order.
		showLookupDragSort(mListOfData, (listOfData, questionOrder) -> {
			refresh();
			onSortCallback.onSort(listOfData, questionOrder);
		});
	}

	/**************************
	 * MANAGING OF COMPONENTS *
	 **************************/

	/*
	 * Closes the first opened panel; returns true if one was closed
	 */
	private boolean closeAll() {
		// Only the _FRM type has up/down buttons; a visible up button marks an open panel, and
		// clicking it runs hideAcqPanel for that record. Other types have nothing to close and
		// return false.
		if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM) {
			for (Iterator<ImageButton> iterator = mListOfBtnUp.iterator(); iterator.hasNext();) {
				ImageButton btnUp = iterator.next();
				if (btnUp.getVisibility() == View.VISIBLE) {
					btnUp.callOnClick();
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * The message may contain HTML, so it is reduced to plain text before being set as an error;
	 * every kind of view gets the error and focus, and radios and checkboxes are also painted red
	 * until the next touch release.
	 */
	private void markErrorView(final View view, String htmlMessageError) {

		Spanned spannedText = Html.fromHtml(htmlMessageError);
		String alfanumericTextMessage = spannedText.toString();
		if (view instanceof LookupEditText) {
			LookupEditText controlObject = ((LookupEditText) view);
			controlObject.requestFocus();
			controlObject.requestFocusFromTouch();
			controlObject.setError(alfanumericTextMessage);

		} else if (view instanceof EditText) {
			EditText editText = ((EditText) view);
			editText.setError(alfanumericTextMessage);
			editText.requestFocus();

		} else if (view instanceof RadioButton) {

			final RadioButton button = ((RadioButton) view);
			// Making the radio focusable in touch mode lets requestFocus reach it so the error
			// shows; the touch listener undoes colour, error and focusability on the next
			// ACTION_UP and returns false so the tap still reaches the button. It replaces any
			// touch listener the button had.
			button.setFocusableInTouchMode(true);
			button.requestFocus();
			button.setError(alfanumericTextMessage);
			button.setTextColor(Color.RED);
			button.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						try {
							button.setTextColor(mDefaultCompoundButtonTextColor);
							button.setError(null);
							button.setFocusableInTouchMode(false);
							button.clearFocus();
						} catch (Exception exp) {
							exp.printStackTrace();
						}
					}
					return false;
				}
			});

		} else if (view instanceof CompoundButton) {

			// Any other CompoundButton, here the item checkboxes, gets the same red marking and
			// the same reset on the next touch release.
			final CompoundButton checkbox = ((CompoundButton) view);
			checkbox.setFocusableInTouchMode(true);
			checkbox.requestFocus();
			checkbox.setError(alfanumericTextMessage);
			checkbox.setTextColor(Color.RED);
			checkbox.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						try {
							checkbox.setTextColor(mDefaultCompoundButtonTextColor);
							checkbox.setError(null);
							checkbox.setFocusableInTouchMode(false);
							checkbox.clearFocus();
						} catch (Exception exp) {
							exp.printStackTrace();
						}
					}
					return false;
				}
			});

		} else if (view instanceof TextView) {
			TextView textview = ((TextView) view);
			textview.setError(alfanumericTextMessage);
			textview.requestFocus();

		}
	}

	/**
	 * For the maps address request, when the result carries data, the trimmed
	 * "mapsaddressfieldsvalues" extra is kept for the next field-change script call;
	 * requireNonNull throws if the result has no extras. The call reports true for every request.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {

		// maps address choice result
		if(requestCode == 14362 && data != null) {
			mOnFieldDataChangeExtraData = StringUtils.trim(Objects.requireNonNull(data.getExtras()).getString("mapsaddressfieldsvalues"));
		}

		return true;
	}

	/**
	 * Full answer: every shown record's current widgets, plus the stored values of records not in
	 * mListOfData, kept from mPrevAcqAnswer.
	 */
	@Override
	public String getCurrentAnswerValue() {
		String value = getCurrentAnswerValue(null, mPrevAcqAnswer);
		Logger.d(TAG, "getCurrentAnswerValue of Idd(" + mCurrentQuestion.getIdd() + "): " + value);
		return value;
	}

	/**
	 * Answer containing only this record's current values, nothing inherited; used for the star
	 * check and as the value passed to the script hook.
	 */
	private String getCurrentAnswerValue(TabGen tgDone) {
		return getCurrentAnswerValue(tgDone, null);
	}

	/*
	 * Generates the answer value of the given record (or of all records), keeping the inherited values of the others
	 */
	private String getCurrentAnswerValue(TabGen tgDone, ViewAcqAnswer answerToInherit) {

		// For each record, every registered widget appends its value and "|" in registration
		// order, matching the position read back by getStkVals(...).getString(i + 1). E.g. text
		// "abc", an unchecked checkbox and a checked checkbox with idi 7 give "abc||7|". A record
		// whose widgets all give empty values is left out of the result.
		ArrayList<TabGen> listOfDataToParse;

		if (tgDone != null) {
			listOfDataToParse = new ArrayList<TabGen>();
			listOfDataToParse.add(tgDone);
		} else {
			listOfDataToParse = mListOfData;
		}

		// Entro nel ciclo di generazione del nuovo valore
		ViewAcqAnswer newAnswer = new ViewAcqAnswer("");

		TabGen tg;
		for (int i = 0, size = listOfDataToParse.size(); i < size; i++) {

			String appliedVal = "";
			StringBuilder appliedValEval = new StringBuilder();
			appliedValEval.setLength(0);

			tg = listOfDataToParse.get(i);
			ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tg.getKey());
			// A record without registered widgets contributes no value, yet its stored value is
			// still dropped from the inherited answer below.
			ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue();
			if (listOfWidgetAndValue != null) {
				for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {

					ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
					View view = acqPanelWidget.getView();
					if (view instanceof LookupEditText) {

						LookupEditText controlObject = ((LookupEditText) view);
						LookupItem lookupItem = controlObject.getItem();

						String value = "";
						if (lookupItem != null) {
							TabGen myTg = lookupItem.getTg();
							// A lookup value is "<table>:<key>" with the key's lookup separator
							// replaced by the util separator, which
							// replaceUtilSeparatorWithLookupSeparator reverses when restoring; a
							// selected record with an empty table name gives an empty value.
							if (myTg != null && myTg.getTabName() != null && !myTg.getTabName().isEmpty()) {

								// Concatenation for AnswerValue
								value =  myTg.getTabName() + ":" + AppDataCollection.replaceLookupSeparatorWithUtilSeparator(myTg.getKey());
							}

						}

						// Add to AnswerValue
						appliedVal += value;

						// Concatenation for appliedValEval
						appliedValEval.append(value + "|");

					} else if (view instanceof EditText) {

						// Date and time fields give a value only while enabled, so an unticked
						// enable box means no value, and the value is stored in the internal
						// format; other text fields count only when isTxtFieldReturnValue accepts
						// them.
						EditText controlObject = (EditText) view;
						ViewTag viewTag = ((ViewTag) controlObject.getTag());
						int tipo = viewTag.getTga().getTipo();
						String value = "";

						// date (4) or time (5)
						if (tipo == TabGenAcq.TGA_TYPE_DATE || tipo == TabGenAcq.TGA_TYPE_TIME) {

							// Check if view is enabled
							if (controlObject.isEnabled()) {

								// normalize date or time into the internal format
								value = AppDateTimeFormat.internalFormat(tipo == TabGenAcq.TGA_TYPE_DATE ? AppDateTimeFormat.Type.DATE : AppDateTimeFormat.Type.TIME, controlObject.getText().toString());
							}

						} else {
							// Verifico se il componente è abilitato in modo tale da immettere
							// valore in lista visto che non è detto che sia stato modificato
							if (isTxtFieldReturnValue(controlObject)) {
								value = StringUtils.trim(controlObject.getText().toString());
							}
						}

						// Add to AnswerValue
						appliedVal += value;

						// Concatenation for appliedValEval
						appliedValEval.append(value + "|");

					} else if (view instanceof CompoundButton) {

						// A checked item gives its idi, an unchecked one an empty slot, so the
						// item positions after the fields stay fixed.
						CompoundButton controlObject = (CompoundButton) view;
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						String value = "";
						if (controlObject.isChecked()) {
							value = String.valueOf(viewTag.getAi().getIdi());
						}

						// Add to AnswerValue
						appliedVal += value;

						// Concatenation for appliedValEval
						appliedValEval.append(value + "|");

					} else if (view instanceof LinearLayout) {

						// All thumbnail paths of the field are joined with ";", e.g.
						// "/a.jpg;/b.jpg", which the photo builder splits again when restoring.
						LinearLayout controlObject = (LinearLayout) view;
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);

						String value = "";
						if (listOfImgThumb != null) {
							for (Iterator<ImageView> iteratorThumbs = listOfImgThumb.iterator(); iteratorThumbs.hasNext();) {
								ImageView imgThumb = iteratorThumbs.next();
								ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
								String photoValue = imgThumbViewTag.getPhotoFile().getAbsolutePath();
								value += (value.isEmpty() ? photoValue : PHOTO_FILE_SEP_VALUE + photoValue);
							}
						}

						// Add to AnswerValue
						appliedVal += value;

						// Concatenation for appliedValEval
						appliedValEval.append(value + "|");

					} else if (view instanceof TextView) {
						// The file-upload TextView gives its trimmed text, i.e. the chosen path.
						TextView controlObject = (TextView) view;
						String value = StringUtils.trim(controlObject.getText().toString());
						ViewTag viewTag = (ViewTag) controlObject.getTag();

						// Add to AnswerValue
						appliedVal += value;

						// Concatenation for appliedValEval
						appliedValEval.append(value + "|");
					}
				}
			}

			// Remove the Answer Value (must be removed or not the value will not be overwritten)
			if (answerToInherit != null)
				answerToInherit.removeAnswerValue(tg.getKey());

			// The stored value is removed before the new one is added, so a record that is now
			// empty disappears instead of keeping its old value; records not processed keep their
			// stored values and are copied after the loop.
			if (appliedVal.length() > 0) {

				// Add the newAnswer
				newAnswer.addAnswerValue(tg.getKey(), appliedValEval.toString());
			}
		}

		// Recall the current values (if any)
		if (answerToInherit != null) {
			// getAnswerValue returns a copy, and keys of processed records were already removed
			// from it, so values just built from widgets are not overwritten.
			HashMap<String, String> hsAcqAnswer = answerToInherit.getAnswerValue();
			for (Iterator<String> iterator = hsAcqAnswer.keySet().iterator(); iterator.hasNext();) {
				String key = iterator.next();
				newAnswer.addAnswerValue(key, hsAcqAnswer.get(key));
			}
		}

		// return formatted value
		return newAnswer.getFormattedAnswerValue();
	}

	/*
	 * Qui vado a determinare se il widget va registrato oppure no
	 */
	private boolean isTxtFieldReturnValue(EditText txtField) {
		// Hidden fields never yield a value and disabled date or time fields do not either; other
		// disabled fields, such as barcode-only text, still do.
		ViewTag viewTag = ((ViewTag) txtField.getTag());
		if (viewTag != null) {
			if (txtField.getVisibility() != View.VISIBLE)
				return false;
			// disabled date (20) or time (30) field
			if (!txtField.isEnabled() && viewTag.getTga() != null && (viewTag.getTga().getMacroTipo() == TabGenAcq.TGA_MACRO_TYPE_DATE || viewTag.getTga().getMacroTipo() == TabGenAcq.TGA_MACRO_TYPE_TIME))
				return false;
		} else {
			if (txtField.getVisibility() != View.VISIBLE)
				return false;
		}
		return true;
	}

	/*
	 * Generates the extended answer records: the previous ones of other records followed by the current values
	 */
	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String valWhereClausePattern) {

		// Previous AnswerExt records of the shown records are removed from mListOfAcqPrevAnswerExt
		// itself, not from a copy; the rest are kept and renumbered from 1. Then each filled field
		// and checked item of each shown record adds a record keyed
		// "|<table>|-|<key>|-|a|-|<idgracq>|-|<idacq>|" for fields or "...|-|i|-|<idri>|-|<idi>|"
		// for items; keyList lets only the first record per key through.
		ArrayList<AnswerExt> objectToReturn = new ArrayList<AnswerExt>();						// object to populate and return
		ArrayList<String> keyList = new ArrayList<String>();									// handle unique value

		// Clear all needed by the parent TG
		for (Iterator<TabGen> iterator = mListOfData.iterator(); iterator.hasNext();) {
			TabGen tg = iterator.next();
			removeAnswerExt(tg);
		}

		// copio il current answer exist
		int counterRiga = 0;
		// Kept records are renumbered in list order and new ones continue with ++counterRiga; e.g.
		// two kept records get 1 and 2 and the first new one gets 3. setProgressivo changes the
		// kept objects themselves.
		for (int i = 0, size = mListOfAcqPrevAnswerExt.size(); i < size; i++) {
			AnswerExt answerExt = mListOfAcqPrevAnswerExt.get(i);
			counterRiga += 1;
			answerExt.setProgressivo(counterRiga);
			objectToReturn.add(answerExt);
		}

		AnswerExt answerExt;
		for (Iterator<TabGen> iterator = mListOfData.iterator(); iterator.hasNext();) {
			TabGen tg = iterator.next();
			ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tg.getKey());
			ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue;
			if ((listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue()) != null) {

				for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {

					ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
					View view = acqPanelWidget.getView();
					if (view instanceof LookupEditText) {

						LookupEditText controlObject = ((LookupEditText) view);
						LookupItem lookupItem = controlObject.getItem();

						if (lookupItem != null) {

							TabGen tgLookup = lookupItem.getTg();
							if (tgLookup != null) {

								ViewTag viewTag = (ViewTag) controlObject.getTag();
								TabGenAcq tga = viewTag.getTga();

								// Create the record for AnswerExt
								String description = tgLookup.getTabName();
								// For a lookup the description is the selected record's table name
								// and the selected key follows it; e.g. table "T", record "K1",
								// idgracq 4 and idacq 9 give the key "|T|-|K1|-|a|-|4|-|9|".
								String keyval = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|a|-|" + tga.getIdgracq() + "|-|" + tga.getIdacq() + "|";

								if (!keyList.contains(keyval)) {

									// add the unique key
									keyList.add(keyval);

									// create
									answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, ++counterRiga, keyval, description, tgLookup.getKey(), "", "", "", "", "", "", "", "", tg);
									objectToReturn.add(answerExt);
								}
							}
						}

					} else if (view instanceof EditText) {

						EditText controlObject = ((EditText) view);
						// Only accepted, non-blank text fields produce a record; dates and times
						// are written in the internal format, other types as trimmed text.
						if (isTxtFieldReturnValue(controlObject)) {

							// get id for gracq / gracq
							ViewTag viewTag = ((ViewTag) controlObject.getTag());
							String value = StringUtils.trim(controlObject.getText().toString());
							if (value.length() > 0) {
								TabGenAcq tga = viewTag.getTga();
								int tipo = tga.getTipo();

								// Create the record for AnswerExt
								String description = "";
								String keyval = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|a|-|" + tga.getIdgracq() + "|-|" + tga.getIdacq() + "|";

								if (!keyList.contains(keyval)) {

									// handling of date (4) / time (5)
									if (tipo == TabGenAcq.TGA_TYPE_DATE) {
										description = AppDateTimeFormat.internalFormat(AppDateTimeFormat.Type.DATE, controlObject.getText().toString());
									} else if (tipo == TabGenAcq.TGA_TYPE_TIME) {
										description = AppDateTimeFormat.internalFormat(AppDateTimeFormat.Type.TIME, controlObject.getText().toString());
									} else {
										description = value;
									}

									// add the unique key
									keyList.add(keyval);

									// create
									answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, ++counterRiga, keyval, description, "", "", "", "", "", "", "", "", "", tg, tga);
									objectToReturn.add(answerExt);
								}
							}
						}

					} else if (view instanceof CompoundButton) {

						CompoundButton controlObject = (CompoundButton) view;
						ViewTag viewTag = (ViewTag) controlObject.getTag();

						// Only checked items produce a record, with an empty description, since
						// the key already names the item.
						if (controlObject.isChecked()) {

							// Create the record for AnswerExt
							String keyval = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|i|-|" + viewTag.getAi().getIdri() + "|-|" + viewTag.getAi().getIdi() + "|";

							if (!keyList.contains(keyval)) {

								// add the unique key
								keyList.add(keyval);

								// create
								answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, ++counterRiga, keyval, "", "", "", "", "", "", "", "", "", "", tg);
								objectToReturn.add(answerExt);
							}
						}

					} else if (view instanceof LinearLayout) {

						LinearLayout controlObject = (LinearLayout) view;
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);

						// Create the record for AnswerExt
						if (listOfImgThumb != null) {
							// A photo field writes one record per thumbnail, all with the same
							// key, because the key is registered once before the loop; e.g. two
							// photos give two records with consecutive numbers and the same key.
							TabGenAcq tga = viewTag.getTga();
							String keyval = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|a|-|" + tga.getIdgracq() + "|-|" + tga.getIdacq() + "|";

							if (!keyList.contains(keyval)) {

								// add the unique key
								keyList.add(keyval);

								for (Iterator<ImageView> iteratorThumbs = listOfImgThumb.iterator(); iteratorThumbs.hasNext();) {
									ImageView imgThumb = iteratorThumbs.next();
									ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
									String description = imgThumbViewTag.getPhotoFile().getAbsolutePath();

									// create
									answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, ++counterRiga, keyval, description, "", "", "", "", "", "", "", "", "", tg);
									objectToReturn.add(answerExt);

								}
							}
						}

					} else if (view instanceof TextView) {

						// The file-upload name gives one record holding the trimmed path.
						TextView controlObject = (TextView) view;
						ViewTag viewTag = ((ViewTag) controlObject.getTag());
						String value = StringUtils.trim(controlObject.getText().toString());
						if (value.length() > 0) {

							TabGenAcq tga = viewTag.getTga();

							// Create the record for AnswerExt
							String keyval = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|a|-|" + tga.getIdgracq() + "|-|" + tga.getIdacq() + "|";
							if (!keyList.contains(keyval)) {

								// add the unique key
								keyList.add(keyval);

								// create
								answerExt = new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0, ++counterRiga, keyval, value, "", "", "", "", "", "", "", "", "", tg, tga);
								objectToReturn.add(answerExt);
							}
						}
					}

				}
			}
		}

		Logger.d(TAG, "\n\ngetCurrentAnswerExtValue ************************** " + mCurrentQuestion.getIdd());
		for (Iterator<AnswerExt> iterator = objectToReturn.iterator(); iterator.hasNext();) {
			answerExt = iterator.next();
			Logger.d(TAG, "\ngetCurrentAnswerExtValue: " + answerExt.toString());
		}
		Logger.d(TAG, "******");

		return objectToReturn;
	}

	/**
	 * Removes in place every previous record whose key contains "|<table>|-|<key>|-|", e.g.
	 * "|T|-|K1|-|"; i and size step back after each removal so the element shifted into slot i is
	 * examined too.
	 */
	private void removeAnswerExt(TabGen tg) {
		String sToBeRemoved = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|";

		int size = mListOfAcqPrevAnswerExt.size();
		for (int i = 0; i < size; i++) {
			AnswerExt answerExt = mListOfAcqPrevAnswerExt.get(i);
			if (answerExt.getKeyval().contains(sToBeRemoved)) {
				mListOfAcqPrevAnswerExt.remove(i);
				i--;
				size--;
			}
		}
	}

	/**
	 * Builds one SummaryRow per record that has at least one filled entry: first the record's
	 * val01 (plus the table values when mTgDef is known), then one description/value line per
	 * entry, tagged with the record key. Previous rows are listed first, except those whose tag is
	 * being regenerated.
	 */
	@Override
	public ArrayList<SummaryRow> getCurrentAnswerSummaryValue() {

		ArrayList<SummaryRow> listOfSummaryRow = new ArrayList<SummaryRow>();			//  object to populate and return

		String val1;
		String val2;
		ArrayList<String> listOfDesc;
		ArrayList<String> listOfVal;
		// A LinkedHashMap keeps the regenerated rows in mListOfData order.
		LinkedHashMap<String, SummaryTag> hsSummaryTag = new LinkedHashMap<String, SummaryTag>();

		TabGen tg;
		for (Iterator<TabGen> iterator = mListOfData.iterator(); iterator.hasNext();) {
			tg = iterator.next();
			listOfDesc = new ArrayList<String>();
			listOfVal = new ArrayList<String>();
			ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tg.getKey());
			ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue;
			if ((listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue()) != null) {

				for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {

					ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
					View view = acqPanelWidget.getView();
					if (view instanceof LookupEditText) {

						LookupEditText controlObject = ((LookupEditText) view);
						ViewTag viewTag = (ViewTag) controlObject.getTag();

						val1 = "";
						val2 = "";
						LookupItem lookupItem = controlObject.getItem();
						if (lookupItem != null) {
							TabGen myTg = lookupItem.getTg();
							if (myTg != null) {
								// A lookup adds the selected record's val01 under the field
								// description; an empty val01 adds nothing.
								val1 = myTg.getVal01();
								if (!val1.isEmpty()) {
									listOfDesc.add(viewTag.getTga().getDescrizione());
									listOfVal.add(val1);
								}
							}
						}

					} else if (view instanceof EditText) {

						EditText controlObject = ((EditText) view);
						ViewTag viewTag = ((ViewTag) controlObject.getTag());
						if (isTxtFieldReturnValue(controlObject)) {

							// a lone "-" in a numeric field (decimal 2, integer 1) is no value
							String value = StringUtils.trim(controlObject.getText().toString());
							if (value.equals("-") && (viewTag.getTga().getTipo() == TabGenAcq.TGA_TYPE_DECIMAL || viewTag.getTga().getTipo() == TabGenAcq.TGA_TYPE_INTEGER))
								value = "";

							if (value.length() > 0) {
								// get id for gracq / gracq
								viewTag = ((ViewTag) controlObject.getTag());
								listOfDesc.add(viewTag.getTga().getDescrizione());
								listOfVal.add(value);
							}
						}

					} else if (view instanceof CompoundButton) {

						CompoundButton controlObject = (CompoundButton) view;
						ViewTag txtViewTag = (ViewTag) controlObject.getTag();

						// A checked item adds its description with an empty value.
						if (controlObject.isChecked()) {
							listOfDesc.add(txtViewTag.getAi().getDesc());
							listOfVal.add("");
						}

					} else if (view instanceof LinearLayout) {

						LinearLayout controlObject = (LinearLayout) view;
						ViewTag viewTag = (ViewTag) controlObject.getTag();
						ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);

						// Get the images
						if (listOfImgThumb != null) {

							// The field description appears only beside the first photo; e.g. a
							// field "Pics" with two photos gives ("Pics", first path) then ("",
							// second path).
							boolean onePic = true;

							for (Iterator<ImageView> iteratorThumbs = listOfImgThumb.iterator(); iteratorThumbs.hasNext();) {

								val1 = onePic ? viewTag.getTga().getDescrizione() : "";
								ImageView imgThumb = iteratorThumbs.next();
								ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
								val2 = imgThumbViewTag.getPhotoFile().getAbsolutePath();
								listOfDesc.add(val1);
								listOfVal.add(val2);

								onePic = false;
							}

						}

					} else if (view instanceof TextView) {

						TextView controlObject = (TextView) view;
						ViewTag viewTag = ((ViewTag) controlObject.getTag());

						String value = StringUtils.trim(controlObject.getText().toString());
						if (value.length() > 0) {
							// get id for gracq / gracq
							listOfDesc.add(viewTag.getTga().getDescrizione());
							// Only the part from the last "/" on is kept, slash included; e.g.
							// "/sdcard/doc.pdf" becomes "/doc.pdf".
							int i = value.lastIndexOf("/");
							if (i >= 0) value = value.substring(i);

							listOfVal.add(value);
						}

					}
				}

				// Put the tg into hashmap if recognized
				if (listOfDesc.size() > 0) {

					// Create the HashMap with the data required
					hsSummaryTag.put(tg.getKey(), new SummaryTag(tg, listOfDesc, listOfVal));

				} else {
					hsSummaryTag.remove(tg.getKey());
				}
			}
		}

		// Copio list preventiva (removing existing value regenerated with current data)
		if (mListOfPrevSummaryRow != null) {
			for (Iterator<SummaryRow> iterator = mListOfPrevSummaryRow.iterator(); iterator.hasNext();) {
				SummaryRow summaryRow = iterator.next();
				// Previous rows survive unless their tag is a regenerated record key, so a record
				// whose fields are all empty now keeps the row it had before.
				if (!hsSummaryTag.containsKey(summaryRow.getTag())) {
					listOfSummaryRow.add(summaryRow);
				}
			}
		}

		// If nothing in the hashmap, return the summary row generated previously
		if (!hsSummaryTag.isEmpty()) {

			// Regenerate a new SummaryRow with the current value
			int counter = 0;
			for (Iterator<String> iterator = hsSummaryTag.keySet().iterator(); iterator.hasNext();) {

				counter++;
				// From the second row on the generator is asked for a row without header, and for
				// the first too when the question omits the header in the summary.
				SummaryRowGenerator srg = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, counter > 1 || mCurrentQuestion.isHeaderOmittedInSummary());
				String sTag = iterator.next();
				SummaryTag summaryTag = hsSummaryTag.get(sTag);

				if (mTgDef != null) {
					srg.setValTable(mTgDef, summaryTag.getTabGen());
				}
				// The record's own val01 opens the row, followed by one line per collected
				// description and value at the same index.
				srg.setVal1(summaryTag.getTabGen().getVal01());
				srg.addRow();

				// Add the summaryRows of a record
				for (int i = 0, size = summaryTag.getListOfDesc().size(); i < size; i++) {
					srg.setVal1(summaryTag.getListOfDesc().get(i));
					srg.setVal2(summaryTag.getListOfVal().get(i));
					srg.addRow();
				}

				// Add the Row
				SummaryRow summaryRow = srg.getSummaryRow();
				summaryRow.setTag(sTag);

				listOfSummaryRow.add(summaryRow);
			}

		}

		return listOfSummaryRow;
	}

	/**
	 * Removes in place every previous summary row tagged with the record key, stepping i and size
	 * back so no element is skipped; nothing to do when there is no previous summary.
	 */
	private void removeSummaryRow(String sTag) {

		// no previous summary to clean
		if (mListOfPrevSummaryRow == null)
			return;

		int size = mListOfPrevSummaryRow.size();
		for (int i = 0; i < size; i++) {
			SummaryRow summaryRow = mListOfPrevSummaryRow.get(i);
			if (summaryRow.getTag().equals(sTag)) {
				mListOfPrevSummaryRow.remove(i);
				i--;
				size--;
			}
		}

	}

	/* ***********************************************************************
	 * MEDIA MANAGING (method for Google Maps, Barcode and Photo Capture) *
	 * **********************************************************************
	 */

	private String getPhotoFileNameExtension() {
		return ".jpg";
	}

	/**
	 * Name is "<idq>-<idd>-<current idgr>_<date>-<time>", with ".jpg" when requested; e.g. idq 12,
	 * idd 3 and idgr 5 give "12-3-5_<date>-<time>.jpg", the date and time coming from DateTimeUtil
	 * format codes.
	 */
	private String getPhotoFileName(boolean withFileExtension) {

		String photoFileName = "";
		Date currentDate = new Date();
		String prefixFileName = mCurrentQuestion.getIdq() + "-" + mCurrentQuestion.getIdd() + "-" + AppDataCollection.getInstance().getCurrentIdgr();
		String suffixFileName = DateTimeUtil.convertDateToString(currentDate, 7) + "-" + DateTimeUtil.convertTimeToString(currentDate, 22);

		photoFileName = prefixFileName;
		photoFileName += "_" + (withFileExtension ? (suffixFileName + getPhotoFileNameExtension()) : suffixFileName);

		return photoFileName;

	}

	/**
	 * Stores the pending action for onPhoto, then opens either the camera-or-gallery chooser or
	 * the camera, as the question asks.
	 */
	private void takePhoto(PhotoAction photoAction) {
		mLastPhotoAction = photoAction;
		if(mCurrentQuestion.isPhotoPickFromGallery()) mFrmMdcApp.takeOrPickPhoto(false, this);
		else mFrmMdcApp.takePhoto(this);
	}

	/**
	 * Resizes the bitmap by the "mediacaptureurispecs" setting with the default capture size,
	 * writes it as JPEG at quality 80 into the app files folder, then replaces the selected
	 * thumbnail (EDIT) or appends to the selected container (ADD). A null bitmap or a failed write
	 * only skips the photo; the failure is logged.
	 */
	@Override
	public void onPhoto(Bitmap photo) {
		boolean photoResultOk = true;
		String filename = getPhotoFileName(true);
		File photoFile = new File(mFrmMdcApp.getFilesDir(), filename);
		if (photo != null) {
			try {
				photo = AppImage.resize(photo, AppConfig.getInstance().getStringValue("mediacaptureurispecs"), AppGlobalConstant.DEF_CAPTURE_PHOTO_WIDTH, AppGlobalConstant.DEF_CAPTURE_PHOTO_HEIGHT);
				FileOutputStream out = new FileOutputStream(photoFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			} catch (Throwable t) {
				Logger.e(t);
				photoResultOk = false;
			}
		} else {
			photoResultOk = false;
		}
		if (photoResultOk) {
			if(mLastPhotoAction == PhotoAction.EDIT) {
				editPhoto(photoFile, mLastSelectedImgThumb);
			} else if(mLastPhotoAction == PhotoAction.ADD) {
				addPhoto(photoFile, mLastSelectedLlThumbContainer, false);
			}
		}

	}

	/**
	 * Empties the container and re-adds one thumbnail per file; addPhoto also appends each to the
	 * tag's thumbnail list, so that list must be empty beforehand or entries would be doubled.
	 */
	private void setLlThumbContainer(LinearLayout llThumbContainer, ArrayList<File> listOfPhotoFile, boolean readonly) {
		llThumbContainer.removeAllViews();
		for(File photoFile : listOfPhotoFile) {
			addPhoto(photoFile, llThumbContainer, readonly);
		}
	}

	/**
	 * Collects the current files, clears the thumbnail list and rebuilds every thumbnail as
	 * writable.
	 */
	private void refreshLlThumbContainer(LinearLayout llThumbContainer) {
		ArrayList<File> listOfPhotoFile = new ArrayList<File>();
		ViewTag viewTag = (ViewTag) llThumbContainer.getTag();
		ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);
		if(listOfImgThumb != null) {
			for (ImageView imgThumb : listOfImgThumb) {
				ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
				listOfPhotoFile.add(imgThumbViewTag.getPhotoFile());
			}
			listOfImgThumb.clear();
		}
		setLlThumbContainer(llThumbContainer, listOfPhotoFile, false);
	}

	/**
	 * Every thumbnail of the container turns black and the chosen one takes the primary colour;
	 * with the padding set in addPhoto this background shows as a border.
	 */
	private void selectThumb(ImageView imgThumb) {
		ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
		ViewTag viewTag = (ViewTag) imgThumbViewTag.getLlThumbContainer().getTag();
		ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);
		for(ImageView item : listOfImgThumb) {
			item.setBackgroundColor(Color.BLACK);
		}
		imgThumb.setBackgroundColor(AppGuiCustomization.getInstance().getPrimaryColor());
	}

	/**
	 * Remembers the thumbnail and its container for onPhoto and opens the photo dialog: Edit
	 * starts a capture that replaces this file, Delete removes it.
	 */
	private void clickThumb(final ImageView imgThumb) {
		final ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
		selectThumb(imgThumb);
		mLastSelectedImgThumb = imgThumb;
		mLastSelectedLlThumbContainer = imgThumbViewTag.getLlThumbContainer();
		LoockupAcqPhotoDialog loockupAcqPhotoDialog = new LoockupAcqPhotoDialog(mFrmMdcApp);
		loockupAcqPhotoDialog.show(imgThumbViewTag.getPhotoFile());
		loockupAcqPhotoDialog.setOnLoockupAcqPhotoDialogListener(new LoockupAcqPhotoDialogCallback() {
			@Override
			public void onEdit() {
				takePhoto(PhotoAction.EDIT);
			}
			@Override
			public void onDelete() {
				deletePhoto(imgThumb, mLastSelectedLlThumbContainer);
			}
		});

	}

	/**
	 * The limit is the field's max photo count, replaced by the spec's max (truncated to int); 0
	 * means unlimited. E.g. a limit of 3 with 3 thumbnails shows the toast, while 0 with 50
	 * thumbnails still allows another photo.
	 */
	private void clickAddPhoto(LinearLayout llThumbContainer) {
		mLastSelectedLlThumbContainer = llThumbContainer;
		ViewTag viewTag = (ViewTag) llThumbContainer.getTag();
		ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);
		int numberOfThumb = listOfImgThumb != null ? listOfImgThumb.size() : 0;
		int photoCount = viewTag.getTga().getMaxPhotoCount();
		if(viewTag.getTgS1AcqSpec() != null) {
			photoCount = (int) viewTag.getTgS1AcqSpec().getMax();
		}
		if(numberOfThumb < (photoCount == 0 ? Integer.MAX_VALUE : photoCount)) {
			takePhoto(PhotoAction.ADD);
		} else {
			mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgMaxPhotoCount));
		}
	}

	/**
	 * Builds a square thumbnail with a black padded background, adds it to the container and to
	 * the tag's thumbnail list, creating that list in the extras on first use, and selects it;
	 * taps on read-only thumbnails are ignored.
	 */
	private void addPhoto(File photoFile, LinearLayout llThumbContainer, boolean readonly) {

		final ImageView imgThumb = new ImageView(mFrmMdcApp);
		imgThumb.setTag(new ImgThumbViewTag(llThumbContainer, photoFile));
		imgThumb.setImageURI(Uri.fromFile(photoFile));
		imgThumb.setScaleType(ScaleType.FIT_XY);
		final int sizePx = (int)mFrmMdcApp.getResources().getDimension(R.dimen.gallery_thumb_size);
		int paddingPx = (int)mFrmMdcApp.getResources().getDimension(R.dimen.gallery_thumb_border_size);
		int marginPx = (int)mFrmMdcApp.getResources().getDimension(R.dimen.gallery_thumb_margin_size);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizePx, sizePx);
		lp.setMargins(0, 0, marginPx, 0);
		imgThumb.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		imgThumb.setLayoutParams(lp);
		imgThumb.setBackgroundColor(Color.BLACK);
		imgThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assign the thumb event only if unit is writable
				if(!readonly) {
					clickThumb((ImageView)v);
				}
			}
		});
		llThumbContainer.addView(imgThumb);
		ViewTag viewTag = (ViewTag) llThumbContainer.getTag();
		ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);
		if(listOfImgThumb == null) {
			listOfImgThumb = new ArrayList<ImageView>();
			viewTag.getExtra().put(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS, listOfImgThumb);
		}
		listOfImgThumb.add(imgThumb);
		selectThumb(imgThumb);
	}

	/**
	 * Deletes the old file, points the tag at the new one and reloads the image; the scale type
	 * becomes CENTER_CROP while addPhoto uses FIT_XY, until the container is rebuilt.
	 */
	private void editPhoto(File photoFile, final ImageView imgThumb) {
		ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
		File oldPhotoFile = imgThumbViewTag.getPhotoFile();
		try {
			oldPhotoFile.delete();
		} catch (Exception exp) {
			// nothing here
		}
		imgThumbViewTag.setPhotoFile(photoFile);
		imgThumb.setImageURI(Uri.fromFile(photoFile));
		imgThumb.setScaleType(ScaleType.CENTER_CROP);
		imgThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickThumb(imgThumb);
			}
		});
		selectThumb(imgThumb);
	}

	/**
	 * Deletes the file, removes the thumbnail whose path matches from the tag list, then rebuilds
	 * the container from the remaining files.
	 */
	private void deletePhoto(ImageView imgThumb, LinearLayout llThumbContainer) {
		ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) imgThumb.getTag();
		File photoFile = imgThumbViewTag.getPhotoFile();
		try {
			photoFile.delete();
		} catch (Exception exp) {
			// nothing here
		}
		ViewTag viewTag = (ViewTag) llThumbContainer.getTag();
		ArrayList<ImageView> listOfImgThumb = (ArrayList<ImageView>) viewTag.getExtra().get(ViewTag.KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS);
		if(listOfImgThumb != null) {
			for (ImageView item : listOfImgThumb) {
				ImgThumbViewTag itemViewTag = (ImgThumbViewTag) item.getTag();
				if(itemViewTag.getPhotoFile().getAbsolutePath().equals(imgThumbViewTag.getPhotoFile().getAbsolutePath())) {
					// Breaking right after the removal ends the for-each before it advances, which
					// avoids a ConcurrentModificationException.
					listOfImgThumb.remove(item);
					break;
				}
			}
		}
		refreshLlThumbContainer(llThumbContainer);
	}

	/**
	 * <h1>Upload file handling methods</h1>
	 */
	private void clickAddFile(final TabGenAcq tga, final TextView txtFileName, final ImageButton btnAddFile, final ImageButton btnRemoveFile) {
		// The chooser is limited to the field's accepted extensions; picking one file writes its
		// absolute path into the name view and swaps the add button for the remove button, while
		// multi-selection is ignored.
		FileChooserDialog fileChooserDialog = new FileChooserDialog(mFrmMdcApp);
		fileChooserDialog.setAvailableMimeTypes(tga.getFileUploadAcceptedExt());
		fileChooserDialog.setFileChooserListener(new FileChooserDialogCallback() {
			@Override
			public void onFileSelected(File file) {
				txtFileName.setText(file.getAbsolutePath());
				btnAddFile.setVisibility(View.GONE);
				btnRemoveFile.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFilesSelected(ArrayList<File> files) {}
		});
		fileChooserDialog.show();
	}
	/**
	 * An empty name makes the field count as missing for validation and as empty in every answer
	 * builder.
	 */
	private void clickRemoveFile(TextView txtFileName, ImageButton btnAddFile, ImageButton btnRemoveFile) {
		txtFileName.setText("");
		btnAddFile.setVisibility(View.VISIBLE);
		btnRemoveFile.setVisibility(View.GONE);
	}

	/**
	 * Steps the value by 1 within the limits, spec limits replacing field limits; the step is
	 * skipped when the value already reached the max (or min). E.g. integer max 10 with value 10
	 * stays 10, and decimal value 2 with max 5 becomes "3.00".
	 */
	private void incDecTgaVal(EditText txtVal, TabGenAcq tga, TabGenSegmentAcqSpec tgS1AcqSpec, boolean isDecimal, boolean incDec) {
		int myMin;
		int myMax;

		if (isDecimal) {
			double minValue = tga.getMinDoubleValueLimit();
			double maxValue = tga.getMaxDoubleValueLimit();
			if(tgS1AcqSpec != null) {
				minValue = tgS1AcqSpec.getMin();
				maxValue = tgS1AcqSpec.getMax();
			}
			double value = NumberUtils.convertStringToDouble(txtVal.getText().toString(), 0);
			if(incDec) {
				if(value < maxValue) {
					// DecimalFormat uses the default locale's symbols, so the two decimals may be
					// written with a comma in some locales.
					DecimalFormat df = new DecimalFormat("0.00");
					txtVal.setText(String.valueOf(df.format(value + 1)));
				}
			} else {
				if(value > minValue) {
					DecimalFormat df = new DecimalFormat("0.00");
					txtVal.setText(String.valueOf(df.format(value - 1)));
				}
			}
		} else {
			myMin = tga.getMinIntegerValueLimit();
			myMax = tga.getMaxIntegerValueLimit();
			if(tgS1AcqSpec != null) {
				myMin = (int) tgS1AcqSpec.getMin();
				myMax = (int) tgS1AcqSpec.getMax();
			}
			int value = NumberUtils.convertStringToInteger(txtVal.getText().toString(), 0);
			if(incDec) {
				if(value < myMax) txtVal.setText(String.valueOf(value + 1));
			} else {
				if(value > myMin) txtVal.setText(String.valueOf(value - 1));
			}
		}
	}

	/*
	 * Ceazione del pannello per l'acquisizione del Domain
	 */
	private ArrayList<ViewAcqPanelWidget> createAcqRowPanelEditTextComponent(final TabGen tg, HashMap<Integer, TabGenSegmentAcqSpec> hsAcqSpec, LinearLayout rowPanel) {

		// Builds one labelled row per acquisition field, in the question's order, registering one
		// widget for each macro type the switch handles; field i is read back from stored position
		// i + 1, which the items builder and updateTgRowValueOnFieldDataChange also assume.
		ArrayList<TabGenAcq> availableTabGenAcq = mCurrentQuestion.getAvailableTabGenAcq();
		ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue = new ArrayList<ViewAcqPanelWidget>();

		if (availableTabGenAcq != null) {
			for (int i = 0, size = availableTabGenAcq.size(); i < size; i++) {
				final TabGenAcq tgaAcq = availableTabGenAcq.get(i);
				// The record's spec for this field, looked up by idacq; null means the field's own
				// flags apply.
				final TabGenSegmentAcqSpec tgS1AcqSpec = hsAcqSpec.get(tgaAcq.getIdacq());

				LinearLayout acqItemRow = new LinearLayout(mFrmMdcApp);
				LinearLayout.LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				acqItemRow.setLayoutParams(llParams);
				acqItemRow.setOrientation(LinearLayout.VERTICAL);
				// A spec can hide the whole field row, label included.
				if (tgS1AcqSpec != null) {
					acqItemRow.setVisibility(tgS1AcqSpec.isVisible() ? View.VISIBLE : View.GONE);
				}

				TextView txtItem = new TextView(mFrmMdcApp, null, R.style.Theme_Mdc);
				txtItem.setText(Html.fromHtml(tgaAcq.getDescrizione()));
				// A non-empty spec description replaces the field label; both are rendered as
				// HTML.
				if (tgS1AcqSpec != null && !tgS1AcqSpec.getDescrizione().isEmpty()) {
					txtItem.setText(Html.fromHtml(tgS1AcqSpec.getDescrizione()));
				}
				acqItemRow.addView(txtItem);

				switch (tgaAcq.getMacroTipo()) {
					case TabGenAcq.TGA_MACRO_TYPE_TIME: {

						// Init and layout the time related parameters acquisition
						LinearLayout acqTimeLayout = (LinearLayout) mInflater.inflate(R.layout.row_tga_datetime, null);
						final CheckBox chkTime = (CheckBox) acqTimeLayout.findViewById(R.id.chkEnableDtTm);
						final EditText txtTime = (EditText) acqTimeLayout.findViewById(R.id.txtDtTm);
						// The time field starts disabled; it becomes enabled when required, when
						// its enable box is ticked, or when a stored or default value is loaded
						// for a field that is not read-only.
						txtTime.setEnabled(false);
						txtTime.setTag(new ViewTag(tg, tgaAcq, tgS1AcqSpec, ViewTag.VIEWTAG_TYPE_EDITTIME_ACQ));

						// Set tga info
						final EditTextAsDateTime editTextTime = new EditTextAsDateTime(txtTime, EditTextAsDateTime.FieldType.TIME,
								(changedView, newValue) -> fireOnFieldChangedEvent(changedView, tg, tgaAcq));

						// Check if the view must be disabled o not
						boolean disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly();
						// When a spec exists its read-only flag replaces the combined read-only of
						// question and field.
						if (tgS1AcqSpec != null)
							disableInput = tgS1AcqSpec.isReadonly();
						boolean required = tgaAcq.isRequired();
						if (tgS1AcqSpec != null)
							required = tgS1AcqSpec.isRequired();
						// A required field loses the enable box and stays enabled, so validation's
						// enabled check passes; an optional one shows the box only when writable
						// and the box toggles the field.
						if (required) {
							// checkbox hidden in any case and edit text always enabled
							chkTime.setVisibility(View.GONE);
							txtTime.setEnabled(true);
						} else {
							// checkbox hidden if readonly, visible if not readonly
							chkTime.setVisibility(disableInput ? View.GONE : View.VISIBLE);
						}

						// Check isEnabled change
						chkTime.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								txtTime.setEnabled(((CheckBox) v).isChecked());
							}
						});

						// Element already set
						if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
							// The stored value at this field's position is parsed and shown;
							// ticking the box and enabling the field depend only on the field's
							// own read-only flag.
							String prevAcqVal = mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1);
							if (prevAcqVal != null && prevAcqVal.length() > 0) {
								Calendar c = Calendar.getInstance();
								c.setTime(DateTimeUtil.convertStringToTime(prevAcqVal, 21));
								editTextTime.setDateTime(c.getTime());
								chkTime.setChecked(tgaAcq.isReadOnly() ? false : true);
								txtTime.setEnabled(tgaAcq.isReadOnly() ? false : true);
							}
						} else if (mAcqDefaultValue.hasDefaulted(tg)) {
							// Defaults are used only when the record has no stored value; the
							// field's default is found by idgracq and idacq in the record's
							// default string.
							String defAcqVal = mAcqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tgaAcq.getIdgracq(), tgaAcq.getIdacq());
							if (defAcqVal.length() > 0) {
								Calendar c = Calendar.getInstance();
								c.setTime(DateTimeUtil.convertStringToTime(defAcqVal, 21));
								editTextTime.setDateTime(c.getTime());
								chkTime.setChecked(tgaAcq.isReadOnly() ? false : true);
								txtTime.setEnabled(tgaAcq.isReadOnly() ? false : true);
							}
						}

						// Adding view to the row
						acqItemRow.addView(acqTimeLayout);
						listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.TIME, txtTime));

						break;
					}
					case TabGenAcq.TGA_MACRO_TYPE_DATE: {

						// Init and layout the date related parameters acquisition
						LinearLayout acqDateLayout = (LinearLayout) mInflater.inflate(R.layout.row_tga_datetime, null);
						// Same scheme as the time field, with a DATE field type, the date tag type
						// and date parsing of stored and default values.
						final CheckBox chkDate = (CheckBox) acqDateLayout.findViewById(R.id.chkEnableDtTm);
						final EditText txtDate = (EditText) acqDateLayout.findViewById(R.id.txtDtTm);
						txtDate.setEnabled(false);
						txtDate.setTag(new ViewTag(tg, tgaAcq, tgS1AcqSpec, ViewTag.VIEWTAG_TYPE_EDITDATE_ACQ));

						// Set tga info
						final EditTextAsDateTime editTextDate = new EditTextAsDateTime(txtDate, EditTextAsDateTime.FieldType.DATE,
								(changedView, newValue) -> fireOnFieldChangedEvent(changedView, tg, tgaAcq));

						// Check if the view must be disabled o not
						boolean disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly();
						if (tgS1AcqSpec != null)
							disableInput = tgS1AcqSpec.isReadonly();
						boolean required = tgaAcq.isRequired();
						if (tgS1AcqSpec != null)
							required = tgS1AcqSpec.isRequired();
						if (required) {
							// checkbox hidden in any case and edit text always enabled
							chkDate.setVisibility(View.GONE);
							txtDate.setEnabled(true);
						} else {
							// checkbox hidden if readonly, visible if not readonly
							chkDate.setVisibility(disableInput ? View.GONE : View.VISIBLE);
						}

						// Check isEnabled change
						chkDate.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								txtDate.setEnabled(chkDate.isChecked());
							}
						});

						// Element already set
						if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
							String prevAcqVal = mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1);
							if (prevAcqVal != null && prevAcqVal.length() > 0) {
								Calendar c = Calendar.getInstance();
								c.setTime(DateTimeUtil.convertStringToDate(prevAcqVal, 2));
								editTextDate.setDateTime(c.getTime());
								txtDate.setEnabled(tgaAcq.isReadOnly() ? false : true);
								chkDate.setChecked(tgaAcq.isReadOnly() ? false : true);
							}
						} else if (mAcqDefaultValue.hasDefaulted(tg)) {
							String defAcqVal = mAcqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tgaAcq.getIdgracq(), tgaAcq.getIdacq());
							if (defAcqVal.length() > 0) {
								Calendar c = Calendar.getInstance();
								c.setTime(DateTimeUtil.convertStringToDate(defAcqVal, 2));
								editTextDate.setDateTime(c.getTime());
								txtDate.setEnabled(tgaAcq.isReadOnly() ? false : true);
								chkDate.setChecked(tgaAcq.isReadOnly() ? false : true);
							}
						}

						// Adding view to the row
						acqItemRow.addView(acqDateLayout);
						listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.DATE, txtDate));

						break;
					}
					case TabGenAcq.TGA_MACRO_TYPE_TEXT: {

						// Init and layout the edit text
						LinearLayout acqTxtLayout = (LinearLayout) mInflater.inflate(R.layout.row_tga_text, null);

						final EditText txtAcqVal = (EditText) acqTxtLayout.findViewById(R.id.acqTxt);
						final ImageButton btnIncAcqVal = (ImageButton) acqTxtLayout.findViewById(R.id.btnInc);
						final ImageButton btnDecAcqVal = (ImageButton) acqTxtLayout.findViewById(R.id.btnDec);
						TextView itemSpacer = (TextView) acqTxtLayout.findViewById(R.id.itemSpacer);

						// init view enability
						boolean disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly() || tgaAcq.isBarcodeAcquireMandatory() || tgaAcq.isKdcComponentBarcodeAcquireMandatory() || tgaAcq.isMapsAddressAcquireMandatory();
						if (tgS1AcqSpec != null) {
							disableInput = tgS1AcqSpec.isReadonly();
						}
						// Typing is off also when barcode, KDC or maps acquisition is mandatory,
						// so those fields are filled through their button; a spec's read-only flag
						// replaces all of these conditions.
						txtAcqVal.setEnabled(!disableInput);
						txtAcqVal.setFocusable(!disableInput);
						// This flag ignores the mandatory-acquisition settings, so the +/- buttons
						// follow only the read-only flags.
						boolean readOnlyInput = tgS1AcqSpec != null ? tgS1AcqSpec.isReadonly() : (mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly());

						// init tag info
						txtAcqVal.setVisibility(View.VISIBLE);
						txtAcqVal.setTag(new ViewTag(tg, tgaAcq, tgS1AcqSpec, ViewTag.VIEWTAG_TYPE_EDITTEXT_ACQ));

						// set specific configurations for view
						switch (tgaAcq.getTipo()) {
							case TabGenAcq.TGA_TYPE_INTEGER: {

								// Init number field
								txtAcqVal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
								txtAcqVal.setFilters(mFilterArrayInteger);
								EditTextAsNumeric.watchText(txtAcqVal, false);

								//Init plus/minus buttons
								if(tgaAcq.isShowPlusMinusButtons()) {
									txtAcqVal.setWidth((int)mFrmMdcApp.getResources().getDimension(R.dimen.lookup_grid_number_field_width));
									itemSpacer.setVisibility(View.VISIBLE);
									btnIncAcqVal.setVisibility(View.VISIBLE);
									btnIncAcqVal.setEnabled(!readOnlyInput);
									btnIncAcqVal.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											txtAcqVal.requestFocus();
											incDecTgaVal(txtAcqVal, tgaAcq, tgS1AcqSpec, false, true);
										}
									});
									btnDecAcqVal.setVisibility(View.VISIBLE);
									btnDecAcqVal.setEnabled(!readOnlyInput);
									btnDecAcqVal.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											txtAcqVal.requestFocus();
											incDecTgaVal(txtAcqVal, tgaAcq, tgS1AcqSpec, false, false);
										}
									});
								}
								break;
							}
							case TabGenAcq.TGA_TYPE_DECIMAL: {

								// Init decimal field
								txtAcqVal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
								txtAcqVal.setFilters(mFilterArrayDecimal);
								EditTextAsNumeric.watchText(txtAcqVal, true);

								//Init plus/minus buttons
								if(tgaAcq.isShowPlusMinusButtons()) {
									txtAcqVal.setWidth((int)mFrmMdcApp.getResources().getDimension(R.dimen.lookup_grid_number_field_width));
									itemSpacer.setVisibility(View.VISIBLE);
									btnIncAcqVal.setVisibility(View.VISIBLE);
									btnIncAcqVal.setEnabled(!readOnlyInput);
									btnIncAcqVal.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											txtAcqVal.requestFocus();
											incDecTgaVal(txtAcqVal, tgaAcq, tgS1AcqSpec, true, true);
										}
									});
									btnDecAcqVal.setVisibility(View.VISIBLE);
									btnDecAcqVal.setEnabled(!readOnlyInput);
									btnDecAcqVal.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											txtAcqVal.requestFocus();
											incDecTgaVal(txtAcqVal, tgaAcq, tgS1AcqSpec, true, false);
										}
									});
								}
								break;
							}
							case TabGenAcq.TGA_TYPE_TEXT: {

								// Init string field
								txtAcqVal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
								txtAcqVal.setFilters(mFilterArrayText);
								break;
							}
						}

						// maps / barcode / kdc acquisition init
						final ImageButton btnBarcode = (ImageButton) acqTxtLayout.findViewById(R.id.acqBtn);
						btnBarcode.setVisibility(View.GONE);
						// The capture button's enabled state also follows only the read-only
						// flags; maps takes precedence over barcode, and barcode over KDC.
						disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly();
						if (tgS1AcqSpec != null) {
							disableInput = tgS1AcqSpec.isReadonly();
						}
						btnBarcode.setEnabled(!disableInput);
						if (tgaAcq.isMapsAddressAcquireMandatory() || tgaAcq.isMapsAddressAcquireOptional()) {
							btnBarcode.setImageDrawable(mFrmMdcApp.getResources().getDrawable(R.drawable.ic_google_maps_grey));
							btnBarcode.setVisibility(View.VISIBLE);
							// Removing the key listener stops keyboard entry, so a mandatory
							// capture is the only way to fill the field.
							if (tgaAcq.isMapsAddressAcquireMandatory())
								txtAcqVal.setKeyListener(null);
							btnBarcode.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!PreventDblClick.canClick("PanelQuestionAnswerLookupAcq.createAcqRowPanelEditTextComponent.onClick maps"))
										return;
									txtAcqVal.requestFocus();
									mFrmMdcApp.showMapsAddressChoice(txtAcqVal);
								}
							});
						} else if (tgaAcq.isBarcodeAcquireMandatory() || tgaAcq.isBarcodeAcquireOptional()) {
							btnBarcode.setImageDrawable(mFrmMdcApp.getResources().getDrawable(R.drawable.ic_barcode_scan_grey));
							btnBarcode.setVisibility(View.VISIBLE);
							if (tgaAcq.isBarcodeAcquireMandatory())
								txtAcqVal.setKeyListener(null);
							btnBarcode.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!PreventDblClick.canClick("PanelQuestionAnswerLookupAcq.createAcqRowPanelEditTextComponent.onClick barcode"))
										return;
									txtAcqVal.requestFocus();
									mFrmMdcApp.showBarcodeCaptureForm(txtAcqVal);
								}
							});
						} else if (tgaAcq.isKdcComponentBarcodeAcquireMandatory() || tgaAcq.isKdcComponentBarcodeAcquireOptional()) {
							// The KDC button appears only when the software is enabled and
							// activated; at click time activation and connection are checked
							// again, each failure showing its own toast.
							if (BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
								btnBarcode.setImageDrawable(mFrmMdcApp.getResources().getDrawable(R.drawable.ic_kdc_grey));
								btnBarcode.setVisibility(View.VISIBLE);
								if (tgaAcq.isKdcComponentBarcodeAcquireMandatory())
									txtAcqVal.setKeyListener(null);
								btnBarcode.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!PreventDblClick.canClick("PanelQuestionAnswerLookupAcq.createAcqRowPanelEditTextComponent.onClick kdc"))
											return;
										txtAcqVal.requestFocus();
										if (BarcodeManager.isKdcBarcodeSwActivated()) {
											if (KdcBarcodeManager.INSTANCE.isConnected()) {
												mFrmMdcApp.showKdcSwComponentDecoderForm(txtAcqVal, 0);
											} else {
												Toast.makeText(mFrmMdcApp, mFrmMdcApp.getString(R.string.msgKdcSwComponentNotConnected), Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(mFrmMdcApp, mFrmMdcApp.getString(R.string.msgKdcSwComponentNotActivatedError), Toast.LENGTH_LONG).show();
										}
									}
								});

							}
						}

						// Retrive value, if present
						if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
							// The stored value at this field's position is restored; otherwise the
							// record's default, if any.
							String prevAcqVal = mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1);
							if (prevAcqVal != null && prevAcqVal.length() > 0) {
								txtAcqVal.setText(prevAcqVal);
							}
						} else if (mAcqDefaultValue.hasDefaulted(tg)) {
							String defAcqVal = mAcqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tgaAcq.getIdgracq(), tgaAcq.getIdacq());
							if (defAcqVal.length() > 0) {
								txtAcqVal.setText(defAcqVal);
							}
						}

						// Adding text changed events
						@SuppressWarnings("unused")
						EditTextValueWatcher watcher = new EditTextValueWatcher(txtAcqVal,
								(changedView, newValue) -> fireOnFieldChangedEvent(txtAcqVal, tg, tgaAcq));

						// Adding view to the row
						acqItemRow.addView(acqTxtLayout);
						listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.TEXT, txtAcqVal));
						break;
					}
					case TabGenAcq.TGA_MACRO_TYPE_LOOKUP: {

						// Init and layout the spinner search box
						LinearLayout acqSpinnLayout = (LinearLayout) mInflater.inflate(R.layout.row_tga_lookup, null);
						final LookupEditText acqSpinn = (LookupEditText) acqSpinnLayout.findViewById(R.id.acqSpinn);
						final ImageButton acqBtnSpinn = (ImageButton) acqSpinnLayout.findViewById(R.id.acqBtnSpinn);

						// Check if can be disabled
						boolean disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly();
						if (tgS1AcqSpec != null)
							disableInput = tgS1AcqSpec.isReadonly();
						acqSpinn.setEnabled(!disableInput);
						acqBtnSpinn.setEnabled(!disableInput);
						// Without touch focusability a tap goes straight to the click listener,
						// which opens the lookup dialog.
						acqSpinn.setFocusableInTouchMode(false);
						acqSpinn.clearFocus();

						// Init view
						acqSpinn.setVisibility(View.VISIBLE);
						acqSpinn.setTag(new ViewTag(tg, tgaAcq, tgS1AcqSpec, ViewTag.VIEWTAG_TYPE_LOOKUP_ACQ));
						// The lookup starts empty and is then filled from the stored or default
						// value below.
						emptyLookup(acqSpinn);

						acqSpinn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								acqSpinn.requestFocusFromTouch();
								showTabGenLookupDialog(acqSpinn, false);
							}
						});
						acqBtnSpinn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								acqSpinn.requestFocusFromTouch();
								showTabGenLookupDialog(acqSpinn, false);
							}
						});

						// Element already set
						if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
							// The stored "<table>:<key>" is split at the first ":" after the
							// separator is restored; e.g. "T:K1" gives table "T" and key "K1", and
							// setLookup loads that record or leaves the field empty when it is
							// gone.
							String prevAcqVal = AppDataCollection.replaceUtilSeparatorWithLookupSeparator(mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1));
							if (prevAcqVal != null && prevAcqVal.length() > 0) {
								String tableNamePrevVal = prevAcqVal.substring(0, prevAcqVal.indexOf(":"));
								String keyPrevVal = prevAcqVal.substring(prevAcqVal.indexOf(":") + 1);
								setLookup(acqSpinn, tableNamePrevVal, keyPrevVal);
							}

						} else if (mAcqDefaultValue.hasDefaulted(tg)) {
							String defAcqVal = mAcqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tgaAcq.getIdgracq(), tgaAcq.getIdacq());
							if (defAcqVal.length() > 0) {

								String tableNamePrevVal = defAcqVal.substring(0, defAcqVal.indexOf(":"));
								String keyPrevVal = defAcqVal.substring(defAcqVal.indexOf(":") + 1);
								setLookup(acqSpinn, tableNamePrevVal, keyPrevVal);

							}
						}

						// Adding view to the row
						acqItemRow.addView(acqSpinnLayout);
						listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.LOOKUP, acqSpinn));

						break;
					}
					case TabGenAcq.TGA_MACRO_TYPE_PHOTO: {

						// Init and layout the photo acquisition
						LinearLayout acqImgLayout = (LinearLayout) mInflater.inflate(R.layout.row_tga_photo, null);
						final ImageButton btnAddPhoto = (ImageButton) acqImgLayout.findViewById(R.id.btnAddPhoto);
						final TextView txtAddPhotoError = (TextView) acqImgLayout.findViewById(R.id.txtAddPhotoError);
						final LinearLayout llThumbContainer = (LinearLayout) acqImgLayout.findViewById(R.id.llThumbContainer);

						// Init view
						ViewTag viewTag = new ViewTag(tg, tgaAcq, tgS1AcqSpec, ViewTag.VIEWTAG_TYPE_LL_PHOTO);
						// The container's ViewTag extras carry the add button and the error
						// TextView; addPhoto later adds the thumbnail list there, which validation
						// and the answer builders read.
						viewTag.getExtra().put(ViewTag.KEY_EXTRA_PHOTO_ADD_IMAGEBUTTON, btnAddPhoto);
						viewTag.getExtra().put(ViewTag.KEY_EXTRA_PHOTO_ADD_IMAGEBUTTON_TEXT_ERROR, txtAddPhotoError);	// used by error view for mandatory
						llThumbContainer.setTag(viewTag);

						// Set the views Enability
						boolean disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly();
						if (tgS1AcqSpec != null)
							disableInput = tgS1AcqSpec.isReadonly();
						btnAddPhoto.setEnabled(!disableInput);

						btnAddPhoto.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								txtAddPhotoError.setError(null);
								clickAddPhoto(llThumbContainer);
							}
						});

						// Element already set
						if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
							// Stored paths are split on ";"; no default is applied to photo
							// fields.
							String prevAcqVal = mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1);
							if (prevAcqVal != null && prevAcqVal.length() > 0) {

								ArrayList<File> listOfPhotoFile = new ArrayList<File>();

								StringTokenizerUtils stk = new StringTokenizerUtils(prevAcqVal, PHOTO_FILE_SEP_VALUE);
								while(stk.hasMoreElements()) {
									// A path that no longer exists is looked up by file name in
									// the download folder, and files still missing are dropped, so
									// the next answer built omits them.
									File photoFile = new File(stk.nextString());
									if (!photoFile.exists()) {
										// not found: look for a file with the same name in the download folder
										photoFile = new File(AppResources.getDownloadFolder(), photoFile.getName());
									}
									if(photoFile.exists()) {
										listOfPhotoFile.add(photoFile);
									}
								}

								setLlThumbContainer(llThumbContainer, listOfPhotoFile, disableInput);

							}
						}

						// Adding view to the row
						acqItemRow.addView(acqImgLayout);
						listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.PHOTO, llThumbContainer));

						break;
					}
					case TabGenAcq.TGA_MACRO_TYPE_FILE_UPLOAD: {

						// Init and layout the file upload
						LinearLayout acqFileUploadLayout = (LinearLayout) mInflater.inflate(R.layout.row_tga_file_upload, null);
						// The name TextView is the registered widget; its text is the chosen path.
						final TextView txtFileName = (TextView) acqFileUploadLayout.findViewById(R.id.txtChooseFile);
						final ImageButton btnAddFile = (ImageButton) acqFileUploadLayout.findViewById(R.id.btnAddFile);
						final ImageButton btnRemoveFile = (ImageButton) acqFileUploadLayout.findViewById(R.id.btnRemoveFile);

						// Init view
						ViewTag viewTag = new ViewTag(tg, tgaAcq, tgS1AcqSpec, ViewTag.VIEWTAG_TYPE_FILEUPLOAD_ACQ);
						txtFileName.setTag(viewTag);

						// Check if view must be disabled
						boolean disableInput = mCurrentQuestion.isReadOnly() || tgaAcq.isReadOnly();
						if (tgS1AcqSpec != null) {
							disableInput = tgS1AcqSpec.isReadonly();
						}
						btnAddFile.setEnabled(!disableInput);
						btnRemoveFile.setEnabled(!disableInput);

						// Listeners
						btnAddFile.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								txtFileName.setError(null);
								clickAddFile(tgaAcq, txtFileName, btnAddFile, btnRemoveFile);
							}
						});
						btnRemoveFile.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								txtFileName.setError(null);
								clickRemoveFile(txtFileName, btnAddFile, btnRemoveFile);
							}
						});

						// Set initial view state
						btnAddFile.setVisibility(View.VISIBLE);
						btnRemoveFile.setVisibility(View.GONE);

						// Element already set
						if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
							// Only a stored value is restored; file fields take no default.
							String prevAcqVal = mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1);
							if (prevAcqVal != null && prevAcqVal.length() > 0) {
								txtFileName.setText(prevAcqVal);
								btnAddFile.setVisibility(View.GONE);
								btnRemoveFile.setVisibility(View.VISIBLE);
							}
						}

						// Adding view to the row
						acqItemRow.addView(acqFileUploadLayout);
						listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.FILE_UPLOAD, txtFileName));
						break;
					}
				}

				rowPanel.addView(acqItemRow);
			}
		}

		return listOfWidgetAndValue;
	}

	/**
	 * Adds one radio button (single select) or checkbox per answer item and registers each as
	 * BOOLEAN. Item values follow the field values, so item i reads stored position i + 1 + number
	 * of fields; e.g. with 2 fields and 3 items, the items read positions 3, 4 and 5.
	 */
	private ArrayList<ViewAcqPanelWidget> createAcqRowPanelItemsComponent(final TabGen tg, HashMap<Integer, TabGenSegmentAcqItemSpec> hsAcqItemSpec, LinearLayout rowPanel) {

		AnswerItem answerItem = null;
		TabGenSegmentAcqItemSpec tgS1AcqItemSpec;

		// get the lists
		ArrayList<AnswerItem> availableAnswerItems = mCurrentQuestion.getAvailableAnswerItems();
		ArrayList<TabGenAcq> availableTabGenAcq = mCurrentQuestion.getAvailableTabGenAcq();
		ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue = new ArrayList<ViewAcqPanelWidget>();

		// the values of the items follow the values of the acquisition fields
		int sizePreviousAnswerExt = (availableTabGenAcq != null && availableTabGenAcq.size() > 0) ? availableTabGenAcq.size() : 0;

		// Items are built only when the question has an answer-item set (idri > 0) with available
		// items.
		if (mCurrentQuestion.getIdri() > 0 && availableAnswerItems != null && availableAnswerItems.size() > 0) {

			// Create the answer item element set
			LinearLayout acqItemRow;
			for (int i = 0, size = availableAnswerItems.size(); i < size; i++) {

				answerItem = availableAnswerItems.get(i);
				tgS1AcqItemSpec = hsAcqItemSpec.get(answerItem.getIdi());

				CompoundButton currentButton = null;
				if (mCurrentQuestion.isTgaAnswerItemsSingleSelect()) {

					acqItemRow = (LinearLayout) mInflater.inflate(R.layout.row_tga_radiobutton, null);
					final RadioButton rbAcqItem = (RadioButton) acqItemRow.findViewById(R.id.itemValueRbAcq);
					// Enabled unless the question is read-only; a spec's read-only flag replaces
					// this, and a spec can hide the item together with its row.
					rbAcqItem.setEnabled(!mCurrentQuestion.isReadOnly());
					rbAcqItem.setTag(new ViewTag(tg, answerItem, tgS1AcqItemSpec, ViewTag.VIEWTAG_TYPE_RB_ACQ));
					rbAcqItem.setText(Html.fromHtml(answerItem.getDesc()));
					rbAcqItem.setFocusable(true);
					// Each radio sits in its own inflated row, not in a shared RadioGroup, so
					// acqItemsRadioButtonOnClick enforces the single choice itself.
					rbAcqItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							acqItemsRadioButtonOnClick((RadioButton) v, tg);
						}
					});
					if (tgS1AcqItemSpec != null) {
						rbAcqItem.setEnabled(!tgS1AcqItemSpec.isReadonly());
						rbAcqItem.setVisibility(tgS1AcqItemSpec.isVisible() ? View.VISIBLE : View.GONE);
						acqItemRow.setVisibility(tgS1AcqItemSpec.isVisible() ? View.VISIBLE : View.GONE);
						if (!tgS1AcqItemSpec.getDescrizione().isEmpty()) {
							rbAcqItem.setText(Html.fromHtml(tgS1AcqItemSpec.getDescrizione()));
						}
					}
					currentButton = rbAcqItem;
				} else {

					acqItemRow = (LinearLayout) mInflater.inflate(R.layout.row_tga_checkbox, null);
					final CheckBox chkAcqItem = (CheckBox) acqItemRow.findViewById(R.id.itemValueChkAcq);
					chkAcqItem.setEnabled(!mCurrentQuestion.isReadOnly());
					chkAcqItem.setTag(new ViewTag(tg, answerItem, tgS1AcqItemSpec, ViewTag.VIEWTAG_TYPE_CHK_ACQ));
					chkAcqItem.setText(Html.fromHtml(answerItem.getDesc()));
					chkAcqItem.setFocusable(true);
					chkAcqItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							acqItemsCheckBoxOnClick((CheckBox) v, tg);
						}
					});
					if (tgS1AcqItemSpec != null) {
						chkAcqItem.setEnabled(!tgS1AcqItemSpec.isReadonly());
						chkAcqItem.setVisibility(tgS1AcqItemSpec.isVisible() ? View.VISIBLE : View.GONE);
						acqItemRow.setVisibility(tgS1AcqItemSpec.isVisible() ? View.VISIBLE : View.GONE);
						if (!tgS1AcqItemSpec.getDescrizione().isEmpty()) {
							chkAcqItem.setText(Html.fromHtml(tgS1AcqItemSpec.getDescrizione()));
						}
					}
					currentButton = chkAcqItem;
				}

				// Any non-empty stored value at the item's position checks it, an empty one
				// unchecks it; without a stored value, a default containing "|i|-|<idri>|-|<idi>|"
				// checks it.
				if (mPrevAcqAnswer.hasValorized(tg.getKey())) {
					String prevAcqVal = mPrevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1 + sizePreviousAnswerExt);
					if (prevAcqVal != null && prevAcqVal.length() > 0) {
						currentButton.setChecked(true);
					} else {
						currentButton.setChecked(false);
					}
				} else if (mAcqDefaultValue.hasDefaulted(tg) && mAcqDefaultValue.getDefaultValueForTabGenAcqCheckField(tg, answerItem.getIdri(), answerItem.getIdi())) {
					currentButton.setChecked(true);
				}

				// Adding view to the row
				listOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.BOOLEAN, currentButton));
				rowPanel.addView(acqItemRow);
			}
		}

		return listOfWidgetAndValue;
	}

	/*
	 * Builds the acquisition panel of a record once, reading the field and item specs of the record
	 */
	private void setAcqRowPanelComponet(TabGen tg, LinearLayout rowPanel) {

		// Filtro di ingresso
		ViewTag viewTag = (ViewTag) rowPanel.getTag();
		// The panel's ViewTag state makes building one-shot, so refresh and showAcqPanel can call
		// this freely.
		if (viewTag.getState() == ViewTag.VIEWTAG_STATE_INITIALIZED)
			return;

		// Read TS1
		HashMap<Integer, TabGenSegmentAcqSpec> hsTgS1AcqSpec = new HashMap<Integer, TabGenSegmentAcqSpec>();
		try {

			// Field specs live in the record's ACQSPECS segment suffixed with ":" and the
			// question's idgrAcq; val01 holds a JSON array that Gson turns into specs indexed by
			// idAcq. Any failure is logged and leaves no field specs.
			TabGenSegment tgS1 = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment().getRecord(tg.getTabName(), tg.getKey(), TabGenSegment.getRecTypeString(TabGenSegment.RecType.ACQSPECS) + ":" + mCurrentQuestion.getIdgrAcq());
			if (tgS1 != null) {

				// Check condition for manage the record
				String val01 = tgS1.getVal01();
				if (val01 != null && !val01.isEmpty()) {

					// Parse as Gson the json value stored into val01
					Gson gson = new Gson();
					TabGenSegmentAcqSpec[] arrayTgS1AcqSpec = gson.fromJson(val01, TabGenSegmentAcqSpec[].class);
					for (TabGenSegmentAcqSpec tgS1AcqSpec : arrayTgS1AcqSpec) {
						hsTgS1AcqSpec.put(tgS1AcqSpec.getIdAcq(), tgS1AcqSpec);
					}
				}
			}
		} catch (Exception exp) {
			Logger.e(exp);
		}

		// Read the item specs if the question has answer items
		HashMap<Integer, TabGenSegmentAcqItemSpec> hsTgS1AcqItemSpec = new HashMap<Integer, TabGenSegmentAcqItemSpec>();
		if (mCurrentQuestion.getIdri() > 0) {
			try {

				// Item specs come from the ACQITEMSPECS segment suffixed with ":" and idri,
				// indexed by idi, with the same failure handling.
				TabGenSegment tgS1 = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment().getRecord(tg.getTabName(), tg.getKey(), TabGenSegment.getRecTypeString(TabGenSegment.RecType.ACQITEMSPECS) + ":" + mCurrentQuestion.getIdri());
				if (tgS1 != null) {

					// Check condition for manage the record
					String val01 = tgS1.getVal01();
					if (val01 != null && !val01.isEmpty()) {

						// Parse as Gson the json value stored into val01
						Gson gson = new Gson();
						TabGenSegmentAcqItemSpec[] arrayTgS1AcqItemSpec = gson.fromJson(val01, TabGenSegmentAcqItemSpec[].class);
						for (TabGenSegmentAcqItemSpec tgS1AcqItemSpec : arrayTgS1AcqItemSpec) {
							hsTgS1AcqItemSpec.put(tgS1AcqItemSpec.getIdi(), tgS1AcqItemSpec);
						}
					}
				}
			} catch (Exception exp) {
				Logger.e(exp);
			}
		}

		// The state is set before the widgets are built, so a failure while building still
		// prevents a second build.
		viewTag.setState(ViewTag.VIEWTAG_STATE_INITIALIZED);

		// handling of items
		ArrayList<ViewAcqPanelWidget> listOfItemsWidgetAndValue;
		ArrayList<ViewAcqPanelWidget> listOfLookupWidgetAndValue;

		// Populate from UPPER OR DOWN
		if (mCurrentQuestion.isAnswerItemsTopInMultiAcq()) {
			// The flag changes only the on-screen order; the registered list always puts fields
			// first and items after, matching the stored positions.
			listOfItemsWidgetAndValue = createAcqRowPanelItemsComponent(tg, hsTgS1AcqItemSpec, rowPanel);
			listOfLookupWidgetAndValue = createAcqRowPanelEditTextComponent(tg, hsTgS1AcqSpec, rowPanel);
		} else {
			listOfLookupWidgetAndValue = createAcqRowPanelEditTextComponent(tg, hsTgS1AcqSpec, rowPanel);
			listOfItemsWidgetAndValue = createAcqRowPanelItemsComponent(tg, hsTgS1AcqItemSpec, rowPanel);
		}

		// Retrive view value
		@SuppressWarnings("unchecked")
		ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue = (ArrayList<ViewAcqPanelWidget>) listOfLookupWidgetAndValue.clone();
		listOfWidgetAndValue.addAll(listOfItemsWidgetAndValue);
		ViewAcqPanelWidgets viewAcqPanelWidgets = new ViewAcqPanelWidgets(listOfWidgetAndValue);
		// Registers the widgets under the record key, replacing any earlier entry for that key.
		mAcqStructure.add(tg.getKey(), viewAcqPanelWidgets);

	}

	/*
	 * #############################################################################
	 * Structure for Lookup
	 * #############################################################################
	 */
	private void emptyLookup(LookupEditText spinnSearchTabGen) {
		spinnSearchTabGen.setItem(null);
	}

	/**
	 * Loads the record by table and key; a missing record empties the field, and an exception is
	 * logged and leaves the field as it was.
	 */
	private void setLookup(LookupEditText spinnSearchTabGen, String tableNamePrevVal, String keyPrevVal) {
		try {

			TabGen tgLk = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tableNamePrevVal, keyPrevVal);
			if (tgLk != null) {
				spinnSearchTabGen.setItem(new LookupItem(tgLk));
			} else {
				spinnSearchTabGen.setItem(null);
			}
		} catch (Exception exp) {
			Logger.e(exp);
		}
	}

	/**
	 * Empties every lookup of the same record whose specs reference this field's idacq, then
	 * recurses from each one, so chains are cleared: e.g. C referencing B referencing A, changing
	 * A empties B and then C.
	 */
	private void clearReferencedLookup(LookupEditText spinnSearchTabGen) {

		try {
			ViewTag viewTag = (ViewTag) spinnSearchTabGen.getTag();
			TabGen tg = viewTag.getTg();
			TabGenAcq tga = viewTag.getTga();
			ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tg.getKey());
			ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue;
			if ((listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue()) != null) {

				View view;
				for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {
					ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
					view = acqPanelWidget.getView();
					viewTag = (ViewTag) view.getTag();
					if (view instanceof LookupEditText) {
						LookupEditText spinnToBeClearedSearchTabGen = (LookupEditText) view;
						if (viewTag.getTga().getLookupSpecs() != null) {
							// Fields are matched by idacq only; a field with no lookup specs is
							// skipped.
							if (viewTag.getTga().getLookupSpecs().getRefIdacq() == tga.getIdacq()) {
								emptyLookup(spinnToBeClearedSearchTabGen);
								clearReferencedLookup(spinnToBeClearedSearchTabGen);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Opens the lookup dialog for a field with lookup specs, ascending and with the current
	 * selection preselected, filtered by a search value built from the record or from another
	 * lookup of the same record.
	 */
	private void showTabGenLookupDialog(LookupEditText spinnSearchTabGen, final boolean enableBtnAdd) {

		// Get the tag information
		ViewTag viewTag = (ViewTag) spinnSearchTabGen.getTag();
		TabGen tg = viewTag.getTg();
		TabGenAcq tga = viewTag.getTga();
		if (tga.getLookupSpecs() != null) {

			TabGen tgPrev = null;
			try {
				tgPrev = spinnSearchTabGen.getItem().getTg();
			} catch (Exception e) {
				tgPrev = null;
			}

			String qSearchValue = "";
			// A record reference of 0 searches by the record key and a positive one by the
			// record's value at that index, both followed by "||"; e.g. key "K1" gives "K1||".
			if (tga.getLookupSpecs().getRecordRefFi() >= 0) {
				qSearchValue = (tga.getLookupSpecs().getRecordRefFi() == 0 ? tg.getKey() : (tg.getVal(tga.getLookupSpecs().getRecordRefFi()))) + "||";
			} else {
				// With a field reference the search uses the key selected in the referenced
				// lookup; "||" is appended even when nothing is selected there, giving just "||".
				if (tga.getLookupSpecs().getRefIdacq() > 0) {

					ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue;
					ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tg.getKey());
					if ((listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue()) != null) {
						View view;
						for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {
							ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
							view = acqPanelWidget.getView();
							viewTag = (ViewTag) view.getTag();
							if (view instanceof LookupEditText) {
								LookupEditText spinnNextSearchTabGen = (LookupEditText) view;
								if (viewTag.getTga().getIdacq() == tga.getLookupSpecs().getRefIdacq()) {
									LookupItem item = spinnNextSearchTabGen.getItem();
									if (item != null) {
										qSearchValue = item.getTg().getKey();
										break;
									}
								}
							}
						}
					}
					qSearchValue += "||";
				}
			}

			FrmModel frmModel = FrmModel.getLastShowedForm();
			LookupTabGenDialog loockupDialog = new LookupTabGenDialog(frmModel);
			// The dialog is attached to the last shown form and receives the field label, the
			// lookup table, the previous record and the lfi/lfo settings.
			loockupDialog.show(tga.getDescrizione(), tga.getLookupSpecs().getTableName(), enableBtnAdd, tgPrev, qSearchValue, tga.getLookupSpecs().getLfi(), tga.getLookupSpecs().getLfo(), DAOTabGen.SearchOrderType.ASC);
			loockupDialog.setLookupTabGenDialogListener(new LookupTabGenDialogCallback() {
				// The new item is set before dependants are cleared and before the change event,
				// so the stored answer already holds the new key and the emptied dependants.
				@Override
				public void onSelected(TabGenDef tgDef, TabGen tgSelected) {

					// Set item
					spinnSearchTabGen.setItem(new LookupItem(tgSelected));

					// Empty fields with
					clearReferencedLookup(spinnSearchTabGen);

					// fire event to refresh current value (in form and in db)
					fireOnFieldChangedEvent(spinnSearchTabGen, tg, tga);
				}

				@Override
				public void onButtonDetailClick(TabGenDef tgDef, TabGen tg) {
					tgDialogBtnDetailClick(tgDef, tg);
				}

				@Override
				public void onCancel() {
					// NOT NEEDED
				}
			});
		}

	}

	/*
	 * #############################################################################
	 * Structure for the listener of Acq components
	 * #############################################################################
	 */
	private void acqItemsCheckBoxOnClick(CheckBox chkBox, TabGen tg) {
		chkBox.requestFocus();
		fireOnFieldChangedEvent(chkBox, tg, null);
	}

	/**
	 * Makes the radios of a record act as one group that can be unset: a newly clicked radio
	 * unchecks the first other checked radio of the record; clicking the same radio again unchecks
	 * it. E.g. tap A (checked, last = A), tap A again (unchecked, last = null), tap A once more
	 * (checked). mLastChecked is shared by every record.
	 */
	private void acqItemsRadioButtonOnClick(RadioButton rbAcqItem, TabGen tg) {

		boolean requestFocusToFieldInView = true;
		ViewTag viewTag = (ViewTag) rbAcqItem.getTag();
		// Ma gli altri radio nello stesso view
		ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(viewTag.getTg().getKey());
		View view;
		ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue;
		if ((listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue()) != null) {

			EditText firstEdittextField = null;
			// When the selection moves, focus goes to the first text field seen before the scan
			// stops, unless one of the fields seen already has focus.
			if (rbAcqItem != mLastChecked) {

				// If radio button different than last, set last checked as current
				mLastChecked = rbAcqItem;

				// resetto gli altri
				for (Iterator<ViewAcqPanelWidget> iteratorWidget = listOfWidgetAndValue.iterator(); iteratorWidget.hasNext();) {
					ViewAcqPanelWidget acqPanelWidget = iteratorWidget.next();
					view = acqPanelWidget.getView();
					{
						if (view instanceof RadioButton) {
							RadioButton radioButton = (RadioButton) view;
							if (radioButton != rbAcqItem && radioButton.isChecked()) {
								radioButton.setChecked(false);
								break;
							}
						} else if (view instanceof EditText) {
							EditText editText = (EditText) view;
							// if first then save it
							if (firstEdittextField == null)
								firstEdittextField = editText;
							// if has focus, then not request focus
							if (editText.isFocused())
								requestFocusToFieldInView = false;
						}
					}
				}
			} else {
				// Android keeps a radio checked on a repeated click, so the second click unchecks
				// it here.
				rbAcqItem.setChecked(false);
				mLastChecked = null;
			}

			// Request focus to first field with ediitext for input
			if (requestFocusToFieldInView && firstEdittextField != null) {
				firstEdittextField.requestFocus();
			}
		}

		fireOnFieldChangedEvent(rbAcqItem, tg, null);
	}

	/**
	 * The title opens a closed panel and closes an open one, judged by the panel's current
	 * visibility.
	 */
	private void acqRowFrmTextViewTitleOnClick(TextView btnOpenPanelAcq) {

		ViewTag viewTag = ((ViewTag) btnOpenPanelAcq.getTag());
		LinearLayout rowPanel = getRowPanel(viewTag.getTg());

		// Show or hide the row panel
		if (rowPanel.getVisibility() == View.VISIBLE) {
			hideAcqPanel(viewTag);
		} else {
			showAcqPanel(viewTag);
		}
	}

	/**
	 * Click on a type 161 row's title or its up/down button (AcqRowEditClickListener): the buttons open or close
	 * the row's acquisition panel as their tag says, the title toggles it.
	 */
	void onAcqRowEditClick(TextView txtItemValue, TabGenAcq tg, ImageButton btnUp, ImageButton btnDown, View view) {
		if (view instanceof ImageButton) acqRowFrmImageButtonOnClick((ImageButton) view); else acqRowFrmTextViewTitleOnClick(txtItemValue);
	}

	/**
	 * The tag type, not the list the button is in, decides between opening and closing.
	 */
	private void acqRowFrmImageButtonOnClick(ImageButton btnOpenPanelAcq) {

		ViewTag viewTag = ((ViewTag) btnOpenPanelAcq.getTag());
		if (viewTag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_DOWN) {
			showAcqPanel(viewTag);
		} else if (viewTag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_UP) {
			hideAcqPanel(viewTag);
		}
	}

	/**
	 * A view without a parent raises an exception that is ignored, so removing an already detached
	 * view is harmless.
	 */
	private void selfRemoveView(View view) {
		try {
			ViewGroup viewParent = (ViewGroup) view.getParent();
			viewParent.removeView(view);
		} catch (Exception exp) {
			// Nothing to do here
		}
	}

	/*
	 * ########################################## Routine Generiche ##########################################
	 */
	private void removeDataAndUIElements(TabGen tg) {

		// Drops the record everywhere so later answers, summaries and AnswerExt records no longer
		// contain it: data list, stored answer, previous summary, previous AnswerExt records, its
		// buttons, star, panel, row and registered widgets. Errors are logged and stop the removal
		// at that point.
		try {

			// rimuovo il dato per mantenere coerenza
			mListOfData.remove(tg);
			mPrevAcqAnswer.removeAnswerValue(tg.getKey());
			removeSummaryRow(tg.getKey());
			removeAnswerExt(tg);

			ImageButton btnManagePanelUp;
			if ((btnManagePanelUp = getBtnUp(tg)) != null) {
				selfRemoveView(btnManagePanelUp);
				mListOfBtnUp.remove(btnManagePanelUp);
			}

			ImageButton btnManagePanelDown;
			if ((btnManagePanelDown = getBtnDown(tg)) != null) {
				selfRemoveView(btnManagePanelDown);
				mListOfBtnDown.remove(btnManagePanelDown);
			}

			ImageView imgStarred;
			if ((imgStarred = getImgStarred(tg)) != null) {
				selfRemoveView(imgStarred);
				mListOfImgStarred.remove(imgStarred);
			}

			LinearLayout rowPanel;
			if ((rowPanel = getRowPanel(tg)) != null) {
				selfRemoveView(rowPanel);
				mListOfRowPanel.remove(rowPanel);
			}

			LinearLayout mainTgRow;
			if ((mainTgRow = getMainTgRowPanel(tg)) != null) {
				selfRemoveView(mainTgRow);
				mListOfMainTgRowPanel.remove(mainTgRow);
			}

			// elimino tutto
			mAcqStructure.remove(tg.getKey());

		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Forwards the detail click from the lookup dialog to the app form with fixed arguments.
	 */
	private void tgDialogBtnDetailClick(TabGenDef tgDef, TabGen tg) {
		final int IDD_SUBFORM = 0;
		final int NR_GR_FRM = -1;
		final int MAX_RECORD_GRID = 0;
		mFrmMdcApp.onLoockupRecordClick(tgDef, tg, IDD_SUBFORM, NR_GR_FRM, MAX_RECORD_GRID, null);
	}

	/**
	 * Refills the main row from a freshly read record, with a new callback that reloads on click;
	 * errors are logged.
	 */
	private void setMainTgRow(LinearLayout mainTgRow, TabGen tg) {
		try {
			setLookupRow(mainTgRow, mTgDef, tg, new PanelLookupButtonCallback() {
				@Override
				public void onClick(TabGenDef tgDef, TabGen tg, int pos) {
					btnLookupClicked(tg);
				}
			});
		} catch (Exception exp) {
			Logger.e(exp);
		}
	}

	/**
	 * Reloads the record from the database using the same segment choice as refresh; if it no
	 * longer exists, the record and all its views are removed.
	 */
	private void btnLookupClicked(TabGen tg) {

		try {
			TabGenSegment.RecType mainTgRecType = TabGenSegment.RecType.LIST;
			if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) {
				mainTgRecType = TabGenSegment.RecType.DETAIL;
			}

			LinearLayout mainTgRow = getMainTgRowPanel(tg);
			TabGen tgToReset = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tg.getTabName(), tg.getKey(), mainTgRecType);
			if (tgToReset != null) {
				setMainTgRow(mainTgRow, tgToReset);
			} else {
				// the record no longer exists
				removeDataAndUIElements(tg);
			}
		} catch (Exception e) {
			Logger.e(e);
		}

	}

	/**
	 * These getters scan their list linearly for a view tagged with the same record key and return
	 * null when none matches.
	 */
	private ImageButton getBtnUp(TabGen tg) {
		ViewTag viewTag;
		for (ImageButton btnOpenPanelAcq : mListOfBtnUp) {
			viewTag = (ViewTag) btnOpenPanelAcq.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				return btnOpenPanelAcq;
			}
		}
		return null;
	}

	private ImageButton getBtnDown(TabGen tg) {
		ViewTag viewTag;
		for (ImageButton btnOpenPanelAcq : mListOfBtnDown) {
			viewTag = (ViewTag) btnOpenPanelAcq.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				return btnOpenPanelAcq;
			}
		}
		return null;
	}

	private ImageView getImgStarred(TabGen tg) {
		ViewTag viewTag;
		for (ImageView imgStarred : mListOfImgStarred) {
			viewTag = (ViewTag) imgStarred.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				return imgStarred;
			}
		}
		return null;
	}

	private LinearLayout getRowPanel(TabGen tg) {
		ViewTag viewTag;
		for (LinearLayout rowPanel : mListOfRowPanel) {
			viewTag = (ViewTag) rowPanel.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				return rowPanel;
			}
		}
		return null;
	}

	private LinearLayout getMainTgRowPanel(TabGen tg) {
		ViewTag viewTag;
		for (LinearLayout mainTgRow : mListOfMainTgRowPanel) {
			viewTag = (ViewTag) mainTgRow.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				return mainTgRow;
			}
		}
		return null;
	}

	/**
	 * For the _FRM type: hides the record's down button and shows its up button, swaps the buttons
	 * of one other open record, builds the panel if needed, shows it and closes one other open
	 * panel through hideAcqPanel, which also refreshes that record's star. Other types just focus
	 * the record's panel.
	 */
	private void showAcqPanel(ViewTag viewTagFrm) {

		LinearLayout rowPanelToFocus;

		if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM) {

			// DOWN button of the selected row: hide
			for (ImageButton btnManagePanelDown : mListOfBtnDown) {
				ViewTag viewTagTmp = (ViewTag) btnManagePanelDown.getTag();
				if (viewTagFrm.getTg().getKey().equals(viewTagTmp.getTg().getKey())) {
					btnManagePanelDown.setVisibility(View.GONE);
					break;
				}
			}

			// UP button of the selected row: show; an UP button of another opened row: hide and show its DOWN button
			boolean otherBtnClosed = false;
			// The flags end each loop once both the target and one other open record were handled,
			// in either order; e.g. if the open record comes first, the loop stops at the target.
			boolean btnShown = false;
			for (ImageButton btnManagePanelUp : mListOfBtnUp) {
				ViewTag viewTagTmp = (ViewTag) btnManagePanelUp.getTag();
				if (viewTagFrm.getTg().getKey().equals(viewTagTmp.getTg().getKey())) {
					btnManagePanelUp.setVisibility(View.VISIBLE);
					if (otherBtnClosed)
						break;
					btnShown = true;
				} else if (btnManagePanelUp.getVisibility() == View.VISIBLE) {
					btnManagePanelUp.setVisibility(View.GONE);
					for (ImageButton btnManagePanelDown : mListOfBtnDown) {
						ViewTag viewTagDown = (ViewTag) btnManagePanelDown.getTag();
						if (viewTagTmp.getTg().getKey().equals(viewTagDown.getTg().getKey())) {
							btnManagePanelDown.setVisibility(View.VISIBLE);
							break;
						}
					}
					if (btnShown)
						break;
					otherBtnClosed = true;
				}
			}

			// BODY: open the selected panel (building it if needed) and close another opened one
			rowPanelToFocus = null;
			// Building here lets a record's panel be created on its first opening.
			boolean otherPanelHidden = false;
			boolean panelShown = false;
			for (LinearLayout rowPanel : mListOfRowPanel) {
				ViewTag viewTagTmp = (ViewTag) rowPanel.getTag();
				if (viewTagFrm.getTg().getKey().equals(viewTagTmp.getTg().getKey())) {
					setAcqRowPanelComponet(viewTagFrm.getTg(), rowPanel);
					rowPanel.setVisibility(View.VISIBLE);
					rowPanelToFocus = rowPanel;
					if (otherPanelHidden)
						break;
					panelShown = true;
				} else if (rowPanel.getVisibility() == View.VISIBLE) {
					hideAcqPanel(viewTagTmp);
					if (panelShown)
						break;
					otherPanelHidden = true;
				}
			}

		} else {
			rowPanelToFocus = getRowPanel(viewTagFrm.getTg());
		}

		if (rowPanelToFocus != null)
			rowPanelToFocus.requestFocus();
	}

	/**
	 * Hides the up button, shows the down button and hides the panel of the record, then sets its
	 * star from the values now in the panel; the row panel is focused at the end.
	 */
	private void hideAcqPanel(ViewTag viewTagFrm) {

		// UP button of the row: hide
		for (int i = 0, size = mListOfBtnUp.size(); i < size; i++) {
			ImageButton btnManagePanelUp = mListOfBtnUp.get(i);
			ViewTag viewTagTmp = (ViewTag) btnManagePanelUp.getTag();
			if (viewTagFrm.getTg().getKey().equals(viewTagTmp.getTg().getKey())) {
				btnManagePanelUp.setVisibility(View.GONE);
				break;
			}
		}

		// DOWN button of the row: show
		for (int i = 0, size = mListOfBtnDown.size(); i < size; i++) {
			ImageButton btnManagePanelDown = mListOfBtnDown.get(i);
			ViewTag viewTagTmp = (ViewTag) btnManagePanelDown.getTag();
			if (viewTagFrm.getTg().getKey().equals(viewTagTmp.getTg().getKey())) {
				btnManagePanelDown.setVisibility(View.VISIBLE);
				break;
			}
		}

		// BODY
		ViewTag viewTagRow = null;
		LinearLayout rowPanel = null;
		for (int i = 0, size = mListOfRowPanel.size(); i < size; i++) {
			rowPanel = mListOfRowPanel.get(i);
			viewTagRow = (ViewTag) rowPanel.getTag();
			if (viewTagFrm.getTg().getKey().equals(viewTagRow.getTg().getKey())) {
				rowPanel.setVisibility(View.GONE);
				break;
			}
		}

		// BODY: Star Image Starred Managing
		for (ImageView imgStarred : mListOfImgStarred) {
			ViewTag viewTagToBeManaged = (ViewTag) imgStarred.getTag();
			if (viewTagFrm.getTg().getKey().equals(viewTagToBeManaged.getTg().getKey())) {
				// The star is recomputed from this record's widgets alone, without stored values.
				ViewAcqAnswer answerInPanel = new ViewAcqAnswer(getCurrentAnswerValue(viewTagFrm.getTg()));
				if (answerInPanel.hasValorized(viewTagRow.getTg().getKey())) {
					imgStarred.setVisibility(View.VISIBLE);
				} else {
					imgStarred.setVisibility(View.GONE);
				}
				break;
			}
		}

		if (rowPanel != null)
			rowPanel.requestFocus();

	}

	/**
	 * Pushes the question's current Answer back into the record's widgets so values changed
	 * outside the widgets appear: fields are matched by idgracq and idacq and skipped when
	 * read-only, text is replaced only when different, dates and times are reset, lookups reloaded
	 * or emptied, and items set from their stored positions. Errors are logged.
	 */
	private void updateTgRowValueOnFieldDataChange(TabGen tg) {
		try {
			ViewAcqPanelWidgets acqPanelWidgets = mAcqStructure.get(tg.getKey());
			ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue = acqPanelWidgets.listOfWidgetAndValue();
			Answer answer = mCurrentQuestion.getAnswer();
			ViewAcqAnswer prevAcqAnswer = new ViewAcqAnswer(answer.getVal());

			// Parte relativa a LOOKUP/ACQ to use with watcher (start)
			ArrayList<TabGenAcq> availableTabGenAcq = mCurrentQuestion.getAvailableTabGenAcq();
			TabGenAcq tgaAcq = null;
			int sizeLookupAcq = availableTabGenAcq.size();
			String prevAcqVal;
			for (int i = 0; i < sizeLookupAcq; i++) {
				tgaAcq = availableTabGenAcq.get(i);
				for (int j = 0, sizeWidgets = listOfWidgetAndValue.size(); j < sizeWidgets; j++) {

					ViewAcqPanelWidget acqPanelWidget = listOfWidgetAndValue.get(j);
					View view = acqPanelWidget.getView();
					ViewTag viewTag = ((ViewTag) view.getTag());
					TabGenAcq tgaCurr = viewTag.getTga();
					// Field i of the question matches the widget with the same ids; the break
					// after a match stops the widget scan for that field.
					if (tgaCurr.getIdgracq() == tgaAcq.getIdgracq() && tgaCurr.getIdacq() == tgaAcq.getIdacq()) {
						if (!tgaAcq.isReadOnly()) {
							// Fields are read at the same stored position i + 1 used when the
							// panel was built.
							prevAcqVal = prevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1);
							switch (tgaAcq.getMacroTipo()) {
								case TabGenAcq.TGA_MACRO_TYPE_TEXT: {

									if (prevAcqVal != null) {
										String txtViewVal = "";
										try {
											txtViewVal = ((EditText) view).getText().toString().trim();
										} catch (Exception e) {
											txtViewVal = "";
										}

										// Trimmed values are compared so the text, and the cursor
										// moved to its end, change only when the value really
										// differs.
										if (!prevAcqVal.trim().equals(txtViewVal)) {
											((EditText) view).setText(prevAcqVal);
											((EditText) view).setSelection(prevAcqVal.length());
										}

									}
									break;
								}
								case TabGenAcq.TGA_MACRO_TYPE_DATE: {
									if (prevAcqVal != null && prevAcqVal.length() > 0) {
										Calendar c = Calendar.getInstance();
										c.setTime(DateTimeUtil.convertStringToDate(prevAcqVal, 2));
										EditTextAsDateTime editTextDate = new EditTextAsDateTime(((EditText) view), EditTextAsDateTime.FieldType.DATE,
												(changedView, newValue) -> fireOnFieldChangedEvent(changedView, tg, tgaCurr));
										editTextDate.setDateTime(c.getTime());
									}
									break;
								}
								case TabGenAcq.TGA_MACRO_TYPE_TIME: {
									if (prevAcqVal != null && prevAcqVal.length() > 0) {
										Calendar c = Calendar.getInstance();
										c.setTime(DateTimeUtil.convertStringToTime(prevAcqVal, 21));
										EditTextAsDateTime editTextTime = new EditTextAsDateTime(((EditText) view), EditTextAsDateTime.FieldType.TIME,
												(changedView, newValue) -> fireOnFieldChangedEvent(changedView, tg, tgaCurr));
										editTextTime.setDateTime(c.getTime());
									}
									break;
								}
								case TabGenAcq.TGA_MACRO_TYPE_LOOKUP: {
									prevAcqVal = AppDataCollection.replaceUtilSeparatorWithLookupSeparator(prevAcqVal);
									if (prevAcqVal != null && prevAcqVal.length() > 0) {
										String tableNamePrevVal = prevAcqVal.substring(0, prevAcqVal.indexOf(":"));
										String keyPrevVal = prevAcqVal.substring(prevAcqVal.indexOf(":") + 1);
										setLookup(((LookupEditText) view), tableNamePrevVal, keyPrevVal);
									} else {
										emptyLookup(((LookupEditText) view));
									}
									break;
								}
								default:
									// nothing to do
									break;
							}
						}
						break;
					}
				}
			}

			// Parte relativa a RESPONSE ITEMS to use with watcher (start)
			if (mCurrentQuestion.getIdri() > 0) {
				// Items follow the fields, so item i is read at position i + 1 + number of fields;
				// only widgets of type BOOLEAN with the same idi are touched.
				ArrayList<AnswerItem> availableAnswerItems = mCurrentQuestion.getAvailableAnswerItems();
				int sizeResponseItems = availableAnswerItems.size();
				AnswerItem answerItem;
				for (int i = 0; i < sizeResponseItems; i++) {
					answerItem = availableAnswerItems.get(i);
					for (int j = 0, sizeWidgets = listOfWidgetAndValue.size(); j < sizeWidgets; j++) {
						ViewAcqPanelWidget acqPanelWidget = listOfWidgetAndValue.get(j);
						if (acqPanelWidget.getType() == ValueType.BOOLEAN) {
							ViewTag viewTag = ((ViewTag) acqPanelWidget.getView().getTag());
							if (viewTag.getAi() != null && viewTag.getAi().getIdi() == answerItem.getIdi()) {
								CompoundButton compoundBtnView = (CompoundButton) acqPanelWidget.getView();
								prevAcqVal = prevAcqAnswer.getStkVals(tg.getKey()).getString(i + 1 + sizeLookupAcq);
								if (prevAcqVal != null && prevAcqVal.length() > 0) {
									compoundBtnView.setChecked(true);
								} else {
									compoundBtnView.setChecked(false);
								}
							}
						}
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			Logger.d(TAG, "Error updateTgRowValueOnFieldDataChange: " + exp.getMessage());
		}
	}

	// =================================================================================================================
	// Listener for handling the events of data change (bind to the JavaScript)
	// =================================================================================================================
	private void fireOnFieldChangedEvent(View viewFieldChanged, TabGen tg, TabGenAcq tga) {
		// Stores the whole answer first, then passes only this record's value string, e.g.
		// "abc||7|/^TGK=K1TGK^/", with the maps extra data to the script hook. On a true return
		// the widgets are refreshed from the stored answer; the extra data is cleared on every
		// return and on error.
		mFrmMdcApp.storeCurrentQuestionAnswerValue(false);
		String sdas = getCurrentAnswerValue(tg);
		AppDataCollectionScript.getInstance().lookupAcqFieldValueChanged(mCurrentQuestion.getIdd(), tg, tga, sdas, mOnFieldDataChangeExtraData, new JSReturnCallBack() {
			@Override
			public void onReturn(int value, boolean returnValue) {

				mOnFieldDataChangeExtraData = "";
				if (returnValue) {
					// A return value of at least 1 on lookup-acquisition questions also reloads
					// the record's main row, removing the record when it no longer exists; a false
					// return leaves the panel untouched.
					if (value >= 1) {

						// lookup acq shown as grid: reload the main row of the record
						if (mCurrentQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ) {

							TabGen tgToReset;
							try {
								TabGenSegment.RecType mainTgRecType = TabGenSegment.RecType.LIST;
								if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) {
									mainTgRecType = TabGenSegment.RecType.DETAIL;
								}
								tgToReset = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tg.getTabName(), tg.getKey(), mainTgRecType);
								if (tgToReset != null) {

									LinearLayout mainTgRow = getMainTgRowPanel(tg);
									setMainTgRow(mainTgRow, tgToReset);

								} else {

									// the record no longer exists
									removeDataAndUIElements(tg);
								}
							} catch (Exception e) {
								Logger.e(e);
							}
						}
					}
					// Runs for every true return, after any row reload, so the widgets show the
					// answer as it is now stored.
					updateTgRowValueOnFieldDataChange(tg);
				}

			}

			@Override
			public void onError(String errorMessage) {
				// Remove the extra data
				mOnFieldDataChangeExtraData = "";
				JSUtils.catchJsError(mFrmMdcApp, errorMessage);
			}

		});
	}

	// =========================================================================
	// Private classes for GUI
	// =========================================================================

	private class ViewTag {

		/**
		 * ViewTag is set as the tag of each view and ties it to its record and, depending on the
		 * view, to an acquisition field with its spec or to an answer item with its spec; type
		 * tells up from down buttons, state marks a built panel, and the extras carry the views of
		 * photo fields.
		 */
		private static final int VIEWTAG_TYPE_UNDEFINED = 0;
		private static final int VIEWTAG_TYPE_MAIN_TG_ROW = 1;
		private static final int VIEWTAG_TYPE_LABEL_ITEMDESC = 2;
		private static final int VIEWTAG_TYPE_BUTTON_SHOW_DETAIL = 3;
		private static final int VIEWTAG_TYPE_BUTTON_UP = 4;
		private static final int VIEWTAG_TYPE_BUTTON_DOWN = 5;
		private static final int VIEWTAG_TYPE_PANEL_ACQ = 6;
		private static final int VIEWTAG_TYPE_EDITTEXT_ACQ = 7;
		private static final int VIEWTAG_TYPE_EDITDATE_ACQ = 8;
		private static final int VIEWTAG_TYPE_EDITTIME_ACQ = 9;
		private static final int VIEWTAG_TYPE_CHK_ACQ = 10;
		private static final int VIEWTAG_TYPE_RB_ACQ = 11;
		private static final int VIEWTAG_TYPE_LOOKUP_ACQ = 12;
		private static final int VIEWTAG_TYPE_IMG_STARRED = 13;
		private static final int VIEWTAG_TYPE_LL_PHOTO = 14;
		private static final int VIEWTAG_TYPE_IMG_PHOTO = 15;
		private static final int VIEWTAG_TYPE_FILEUPLOAD_ACQ = 16;

		// State
		private static final int VIEWTAG_STATE_UNDEFINED = 0;
		/**
		 * Only acquisition panels change state, when setAcqRowPanelComponet builds them.
		 */
		private static final int VIEWTAG_STATE_INITIALIZED = 1;

		// Extra key
		private static final String KEY_EXTRA_PHOTO_ADD_IMAGEBUTTON = "PHT_BUTTON";
		private static final String KEY_EXTRA_PHOTO_ADD_IMAGEBUTTON_TEXT_ERROR = "TXT_BUTTON";
		/**
		 * The thumbnail list is stored lazily by addPhoto, so every reader has to handle its
		 * absence.
		 */
		private static final String KEY_EXTRA_PHOTO_IMAGEVIEW_THUMBS = "THUMBS";

		private TabGen tg = null;
		private TabGenAcq tga = null;
		private TabGenSegmentAcqSpec tgS1AcqSpec = null;

		private AnswerItem ai = null;
		private TabGenSegmentAcqItemSpec tgS1AcqItemSpec = null;

		/**
		 * A raw map; values are cast to the expected type when read.
		 */
		private HashMap hsExtra = null;
		private int state = VIEWTAG_STATE_UNDEFINED;
		private int type = VIEWTAG_TYPE_UNDEFINED;

		private ViewTag(TabGen tg, int type) {
			this(tg, null, null, null, null, type);
		}

		private ViewTag(TabGen tg, TabGenAcq tga, TabGenSegmentAcqSpec tgS1AcqSpec, int type) {
			this(tg, tga, tgS1AcqSpec, null, null, type);
		}

		private ViewTag(TabGen tg, AnswerItem ai, TabGenSegmentAcqItemSpec tgS1AcqItemSpec, int type) {
			this(tg, null, null, ai, tgS1AcqItemSpec, type);
		}

		/**
		 * Every constructor ends here, and each tag gets its own empty extras map.
		 */
		private ViewTag(TabGen tg, TabGenAcq tga, TabGenSegmentAcqSpec tgS1AcqSpec, AnswerItem ai, TabGenSegmentAcqItemSpec tgS1AcqItemSpec, int type) {
			this.tg = tg;
			this.tga = tga;
			this.tgS1AcqSpec = tgS1AcqSpec;
			this.ai = ai;
			this.tgS1AcqItemSpec = tgS1AcqItemSpec;
			this.type = type;
			hsExtra = new HashMap();
		}

		private TabGen getTg() {
			return tg;
		}

		private TabGenAcq getTga() {
			return tga;
		}

		private TabGenSegmentAcqSpec getTgS1AcqSpec() {
			return tgS1AcqSpec;
		}

		private AnswerItem getAi() {
			return ai;
		}

		private TabGenSegmentAcqItemSpec getTgS1AcqItemSpec() {
			return tgS1AcqItemSpec;
		}

		public int getType() {
			return type;
		}

		private int getState() {
			return state;
		}

		private void setState(int state) {
			this.state = state;
		}

		private HashMap getExtra() {
			return hsExtra;
		}

	}

	/**
	 * Maps record keys to their registered widgets; get returns a wrapper with a null list for
	 * unknown keys, so callers test only the list.
	 */
	private class ViewAcqStructure {
		private HashMap<String, ViewAcqPanelWidgets> hsAcqStructure = null;

		private ViewAcqStructure() {
			hsAcqStructure = new HashMap<String, ViewAcqPanelWidgets>();
		}

		public void add(String tgKey, ViewAcqPanelWidgets viewAcqPanelWidgets) {
			hsAcqStructure.put(tgKey, viewAcqPanelWidgets);
		}

		private void remove(String tgKey) {
			hsAcqStructure.remove(tgKey);
		}

		private boolean containsKey(String tgKey) {
			return hsAcqStructure.containsKey(tgKey);
		}

		/**
		 * A record without a registered panel gets a fresh wrapper each time, never stored in the
		 * map.
		 */
		private ViewAcqPanelWidgets get(String tgKey) {
			ViewAcqPanelWidgets accViewAcqPanelWidgets = hsAcqStructure.get(tgKey);
			return accViewAcqPanelWidgets != null ? accViewAcqPanelWidgets : new ViewAcqPanelWidgets(null);
		}

		private void clear() {
			hsAcqStructure.clear();
		}

	}

	/**
	 * Parses and rebuilds the answer string: each record is "<values>/^TGK=<key>TGK^/", records
	 * are joined by "/^0^/", and the values are the "|"-joined field values. Writing follows
	 * HashMap iteration, so record order in the output is not the input order.
	 */
	private class ViewAcqAnswer {
		private HashMap<String, String> hsAcqAnswer = null;

		private ViewAcqAnswer(String tgLookupAcq_val) {
			String lookupAcqValue = StringUtils.trim(tgLookupAcq_val);
			hsAcqAnswer = new HashMap<String, String>();
			if (lookupAcqValue != null && lookupAcqValue.length() > 0) {
				hsAcqAnswer = getLookupAcqAnswerAsHashMap(lookupAcqValue);
			}
		}

		/**
		 * Entries lacking either marker, or with the end marker before the start marker, are
		 * skipped; e.g. "x|/^TGK=K9TGK^/" gives key "K9" and value "x|".
		 */
		private HashMap<String, String> getLookupAcqAnswerAsHashMap(String lookupAcqValue) {

			HashMap<String, String> hmResult = new HashMap<String, String>();
			if (lookupAcqValue != null && lookupAcqValue.length() > 0) {

				// each item is "<values>/^TGK=<key>TGK^/", items separated by "/^0^/"
				StringTokenizerUtils stk = new StringTokenizerUtils(lookupAcqValue, "/^0^/");
				String acqValueItem;
				String key;
				String value;
				int startIndex;
				int endindex;
				while (stk.hasMoreElements()) {
					acqValueItem = stk.nextString();
					startIndex = acqValueItem.indexOf("/^TGK=");
					endindex = acqValueItem.indexOf("TGK^/");
					if (startIndex >= 0 && endindex >= startIndex) {
						key = acqValueItem.substring(startIndex + "/^TGK=".length(), endindex);
						value = acqValueItem.substring(0, startIndex);
						hmResult.put(key, value);
					}
				}

			}
			return hmResult;

		}

		/**
		 * E.g. K1 with "a||7|" and K2 with "b|" give "a||7|/^TGK=K1TGK^//^0^/b|/^TGK=K2TGK^/"
		 * (order may differ), the trailing joiner after the last record being cut.
		 */
		private String getLookupAcqAnswerAsString(HashMap<String, String> hsAcqAnswer) {

			StringBuilder buffer = new StringBuilder();
			buffer.setLength(0);
			String answerValue = "";
			if (hsAcqAnswer != null) {

				int startIndex = 0;
				for (Iterator<String> iterator = hsAcqAnswer.keySet().iterator(); iterator.hasNext();) {
					String key = iterator.next();
					buffer.append(hsAcqAnswer.get(key));
					buffer.append("/^TGK=" + key + "TGK^/");
					buffer.append("/^0^/");
				}
				answerValue = buffer.toString();
				if (answerValue.length() > 0) {
					// remove the last item separator
					answerValue = answerValue.substring(startIndex, answerValue.length() - "/^0^/".length());
					buffer.setLength(0); // libero il buffer appena utilizzato
				}

			}
			return answerValue;
		}

		private void addAnswerValue(String tgKey, String value) {
			hsAcqAnswer.put(tgKey, value);
		}

		private void removeAnswerValue(String tgKey) {
			hsAcqAnswer.remove(tgKey);
		}

		/**
		 * An empty map, or an exception while reading, gives a tokenizer over an empty string, so
		 * every position reads as no value.
		 */
		private StringTokenizerUtils getStkVals(String tgKey) {
			String val = "";
			if (hsAcqAnswer.size() > 0) {
				try {
					val = StringUtils.trim(hsAcqAnswer.get(tgKey));
				} catch (Exception exp) {
					val = "";
				}
			}
			return new StringTokenizerUtils(val, "|");
		}

		/**
		 * True when the stored string for the key is non-blank after trimming; a string of
		 * separators such as "||" still counts as a value.
		 */
		boolean hasValorized(String tgKey) {
			String val = "";
			if (hsAcqAnswer.size() > 0) {
				try {
					val = StringUtils.trim(hsAcqAnswer.get(tgKey));
				} catch (Exception exp) {
					val = "";
				}
			}
			return val.length() > 0;
		}

		/**
		 * Returns a copy so callers can iterate it while this map changes.
		 */
		private HashMap<String, String> getAnswerValue() {
			return (HashMap<String, String>) hsAcqAnswer.clone();
		}

		private String getFormattedAnswerValue() {
			return getLookupAcqAnswerAsString(hsAcqAnswer);
		}
	}

	/**
	 * Default values per record: the question's valdef, replaced by the TabGenExt default of the
	 * record and question when that is non-empty, cached per record so the database is read once
	 * per record.
	 */
	private class ViewAcqDefaultValue {
		private HashMap<String, String> hsDefaultValue = null;
		private int qIdd;

		private ViewAcqDefaultValue(int qIdd) {
			this.qIdd = qIdd;
			hsDefaultValue = new HashMap<String, String>();
		}

		/**
		 * Cache key is "|<table>-<key>-<idd>|", e.g. "|T-K1-3|"; a failed read is not cached and
		 * returns the question's default.
		 */
		private String getValDef(TabGen tg) {
			String defValue = mCurrentQuestion.getValdef();
			String iddTgKey = "|" + tg.getTabName() + "-" + tg.getKey() + "-" + qIdd + "|";
			if (hsDefaultValue.containsKey(iddTgKey)) {
				defValue = hsDefaultValue.get(iddTgKey);
			} else {
				try {
					TabGenExt tgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tg.getTabName(), tg.getKey(), qIdd);
					if (tgExt != null) {
						if (tgExt.getDefValue().length() > 0) {
							defValue = tgExt.getDefValue();
						}
					}
					hsDefaultValue.put(iddTgKey, defValue);
				} catch (Exception exp) {
					Logger.e(exp);
				}
			}

			return defValue;
		}

		/**
		 * Finds "|a|-|<idgracq>|-|<idacq>|-|" and returns the text up to the next "|i|-" or
		 * "|a|-", or up to the last "|"; e.g. "|a|-|1|-|2|-|abc|a|-|1|-|3|-|x|" with ids 1 and 2
		 * gives "abc". A trailing "|" or "|-" left over is cut from the last "|" on.
		 */
		private String getDefaultValueForTabGenAcqTextField(TabGen tg, int idgracq, int idacq) {

			String p1 = "|a|-|" + idgracq + "|-|" + idacq + "|-|";
			String sToReturn = "";
			String defValue = getValDef(tg);
			int startIndex = defValue.indexOf(p1);
			if (startIndex >= 0) {
				int endIndex;
				int endIndex_i = defValue.indexOf("|i|-", startIndex + p1.length());
				int endIndex_a = defValue.indexOf("|a|-", startIndex + p1.length());
				endIndex = getMinIndex(endIndex_i, endIndex_a);
				if (endIndex >= 0) {
					sToReturn = defValue.substring(startIndex + p1.length(), endIndex);
				} else {
					sToReturn = defValue.substring(startIndex + p1.length(), defValue.lastIndexOf("|"));
				}

				// Remove the last occurrence of last separator
				if (sToReturn.endsWith("|") || sToReturn.endsWith("|-")) {
					sToReturn = sToReturn.substring(0, sToReturn.lastIndexOf("|"));
				}
			}
			return sToReturn;
		}

		/**
		 * Smaller of two indexOf results, ignoring -1; two misses give -1.
		 */
		private int getMinIndex(int a, int b) {
			if (a >= 0 && b < 0) return a;
			if (b >= 0 && a < 0) return b;
			return Math.min(a, b);
		}

		/**
		 * True when the default contains "|i|-|<idri>|-|<idi>|", e.g. idri 4 and idi 7 look for
		 * "|i|-|4|-|7|".
		 */
		private boolean getDefaultValueForTabGenAcqCheckField(TabGen tg, int idri, int idi) {
			String p1 = "|i|-|" + idri + "|-|" + idi + "|";
			return getValDef(tg).indexOf(p1) >= 0;
		}

		/**
		 * A non-empty default string means the record has defaults; the call also fills the cache.
		 */
		private boolean hasDefaulted(TabGen tg) {
			return getValDef(tg).length() > 0;
		}

	}

	/**
	 * Holds a record's registered widgets in stored-value order, fields first and items after; the
	 * list is null for a record without a built panel.
	 */
	private class ViewAcqPanelWidgets {
		private ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue = null;

		private ViewAcqPanelWidgets(ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue) {
			this.listOfWidgetAndValue = listOfWidgetAndValue;
		}

		private ArrayList<ViewAcqPanelWidget> listOfWidgetAndValue() {
			return listOfWidgetAndValue;
		}
	}

	/**
	 * Pairs a widget with the kind of value it yields.
	 */
	private class ViewAcqPanelWidget {
		private View view = null;
		private ValueType type = null;

		private ViewAcqPanelWidget(ValueType type, View view) {
			this.type = type;
			this.view = view;
		}

		private ValueType getType() {
			return type;
		}

		private View getView() {
			return view;
		}
	}

	/**
	 * Tag of each thumbnail: the container it belongs to and its current photo file, which
	 * editPhoto swaps.
	 */
	private class ImgThumbViewTag {
		private LinearLayout llThumbContainer;
		private File photoFile;
		private ImgThumbViewTag(LinearLayout llThumbContainer, File photoFile) {
			this.llThumbContainer = llThumbContainer;
			this.photoFile = photoFile;
		}
		private LinearLayout getLlThumbContainer() {
			return llThumbContainer;
		}
		private File getPhotoFile() {
			return photoFile;
		}
		private void setPhotoFile(File photoFile) {
			this.photoFile = photoFile;
		}
	}

	/**
	 * Collected summary data of one record; descriptions and values are parallel lists, entry i of
	 * one pairing with entry i of the other.
	 */
	private class SummaryTag {
		private TabGen tabgen;
		private ArrayList<String> listOfDesc;
		private ArrayList<String> listOfVal;

		private SummaryTag(TabGen tabgen, ArrayList<String> listOfDesc, ArrayList<String> listOfVal) {
			this.tabgen = tabgen;
			this.listOfDesc = listOfDesc;
			this.listOfVal = listOfVal;
		}

		private TabGen getTabGen() {
			return tabgen;
		}

		private ArrayList<String> getListOfDesc() {
			return listOfDesc;
		}

		private ArrayList<String> getListOfVal() {
			return listOfVal;
		}

	}
}
