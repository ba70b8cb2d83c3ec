package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.BarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.advancedfeatures.barcode.keyboardbarcode.KeyboardBarcodeManager;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDateTimeFormat;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.EditTextAsDateTime;
import com.belsaro.mdc.android.gui.helper.EditTextAsNumeric;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.specs.QUiTheme;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PanelQuestionAnswerLookupGrid extends PanelQuestion implements TextWatcher {

	// Constants
	private static final int DEFAULT_LINE_NUMBER_OF_MEMO_TEXT = 6;


	// Class instance variables
	private ArrayList<TabGen> mListOfData = null;
	private ArrayList<LinearLayout> mListOfRowPanel = null;
	private ArrayList<EditText> mListOfTxt = null;
	private ArrayList<EditText> mListOfTm = null;
	private ArrayList<EditText> mListOfDt = null;

	private LinearLayout panelContentSearchBar = null;
	private LinearLayout mLayoutResult = null;
	private TextView mTxtSum = null;
	private EditText txtSearch = null;

	private TabGenDef mTgDef = null;


	private boolean mShowSearchPanel = false;
	private boolean mCanUseBarcode = false;
	private boolean mCalcAmountRequired = false;


	public PanelQuestionAnswerLookupGrid(FrmMdcApp oFrmMdcApp, LayoutInflater inflater, Question oCurrentQuestion, boolean showSearchPanel) {
		super(oFrmMdcApp, inflater, oCurrentQuestion);

		mListOfRowPanel = new ArrayList<>();
		mListOfTxt = new ArrayList<>();
		mListOfTm = new ArrayList<>();
		mListOfDt = new ArrayList<>();
		mShowSearchPanel = showSearchPanel;
	}



	@Override
	public PanelQuestionComponent onAddComponents() {

		// -----------------------------------------------------------------------------------------------------------------
		// [1] INFLATE THE LAYOUTS
		// -----------------------------------------------------------------------------------------------------------------

		// Inflate the panel content
		LinearLayout panelQuestionComponent = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_grid, null);
		mLayoutResult = (LinearLayout)panelQuestionComponent.findViewById(R.id.listLayoutResult);
		mTxtSum = (TextView)panelQuestionComponent.findViewById(R.id.txtSum);


		// Inflate and customize the SearchBar
		if (mShowSearchPanel) {
			// Inflate
			panelContentSearchBar = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_search_bar, null);

			txtSearch = (EditText)panelContentSearchBar.findViewById(R.id.txtSearch);
			// The search field takes focus at startup so keyboard-emulating scanners type straight
			// into it.
			txtSearch.requestFocus();
			View.OnKeyListener keypressed = (view, keyCode, event) -> {
				// Reacts only on key release, so one Enter press searches once. Returning false
				// lets the field handle the key as well.
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					search();
				}
				return false;
			};
			txtSearch.setOnKeyListener(keypressed);

			final InputFilter[] filters = new InputFilter[]{ UiUtils.getEmojiFilter() };
			txtSearch.setFilters(filters);

			if (mCurrentQuestion.isLookupNumberInputType()) {
				// Search only NUMBER typology
				txtSearch.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}

			// Add a OnClickListener to the search button (to manual) and show/hide button depending on BARCODE CAMERA acquisition settings
			ImageButton btnSearch = (ImageButton) panelContentSearchBar.findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(view -> search());
			ImageButton btnSearchBarcode = (ImageButton) panelContentSearchBar.findViewById(R.id.btnSearchBarcode);
			btnSearchBarcode.setOnClickListener(view -> search());
			// The barcode button starts hidden and is shown only by the camera acquisition
			// settings checked below.
			btnSearchBarcode.setVisibility(View.GONE);
			if (mCurrentQuestion.isCameraBarcodeAcquireMandatory()) {
				btnSearch.setVisibility(View.GONE);
				btnSearchBarcode.setVisibility(View.VISIBLE);
			} else if (mCurrentQuestion.isCameraBarcodeAcquireOptional()) {
				btnSearch.setVisibility(View.VISIBLE);
				btnSearchBarcode.setVisibility(View.VISIBLE);
			}

			ImageButton btnSearchKdc = (ImageButton) panelContentSearchBar.findViewById(R.id.btnSearchKdc);
			btnSearchKdc.setOnClickListener(view -> {
				// Check the KDC barcode SW Component is activated and connected
				if ((mCurrentQuestion.isKdcBarcodeAcquireMandatory() || mCurrentQuestion.isKdcBarcodeAcquireOptional())
						&& BarcodeManager.isKdcBarcodeSwEnabledAndActivated()) {
					// The outer check already required the component to be enabled and activated.
					// Here the activated state alone picks between the connection check and the
					// error message.
					if (BarcodeManager.isKdcBarcodeSwActivated()) {
						if (KdcBarcodeManager.INSTANCE.isConnected()) {
							// Show the decoder form
							mFrmMdcApp.showKdcSwComponentDecoderForm(txtSearch, 0);
						} else {
							// Show not connected error message
							final String errMsg = mFrmMdcApp.getString(R.string.msgKdcSwComponentNotConnected);
							Toast.makeText(mFrmMdcApp, errMsg, Toast.LENGTH_LONG).show();
						}
					} else {
						// Show NOT activated error message
						final String errMsg = mFrmMdcApp.getString(R.string.msgKdcSwComponentNotActivatedError);
						Toast.makeText(mFrmMdcApp, errMsg, Toast.LENGTH_LONG).show();
					}
				} else {
					search();
				}
			});
			// Hidden by default. The branches below decide the final visibility of the search and
			// KDC buttons and whether barcode data is accepted.
			btnSearchKdc.setVisibility(View.GONE);
			if (mCurrentQuestion.isKdcBarcodeAcquireMandatory()) {
				btnSearch.setVisibility(View.GONE);
				btnSearchKdc.setVisibility(View.VISIBLE);
				mCanUseBarcode = true;
				// With mandatory KDC input the field cannot be typed in, so values come only from
				// the scanner.
				setSearchFieldEditable(false);
			} else if (mCurrentQuestion.isKdcBarcodeAcquireOptional()) {
				btnSearch.setVisibility(View.VISIBLE);
				btnSearchKdc.setVisibility(View.VISIBLE);
				mCanUseBarcode = true;
			} else if (mCurrentQuestion.isIntegratedBarcodeAcquireMandatory()) {
				btnSearch.setVisibility(View.GONE);
				btnSearchKdc.setVisibility(View.VISIBLE);
				setSearchFieldEditable(false);
				if (BarcodeManager.isIntegratedBarcodeEmulatedKeyboardEnabled()) {
					// Start the search when the keyboard-emulated barcode is read
					new KeyboardBarcodeManager(mFrmMdcApp, mCurrentQuestion, txtSearch).setBarcodeCallback(barcode -> {
						search();
					});
				} else if (BarcodeManager.isIntegratedBarcodeIPEnabled()) {
					mCanUseBarcode = true;
				}
			}

			// Question type masked
			if (mCurrentQuestion.isMasked()) {
				txtSearch.setTransformationMethod(new PasswordTransformationMethod());
			}

			// Check for barcode auto scanning
			if (((mCurrentQuestion.isCameraBarcodeAcquireMandatory() || mCurrentQuestion.isCameraBarcodeAcquireOptional())) && mCurrentQuestion.isAcquireAutostart() && txtSearch.getText().length() <= 0) {
				search(); // Start the search automatically
			}

			// Explode question on start up
			if (mCurrentQuestion.isLookupExplodeOnStart()) {
				refresh();
			}

		} else {
			// Explode question on start up
			refresh();
		}


		// Create the component
		PanelQuestionComponent panelComponent;
		// With a search bar only the bar is fixed and the results scroll. Without it the whole
		// layout is fixed.
		if (mShowSearchPanel) {
			panelComponent = new PanelQuestionComponent(panelQuestionComponent, true, true);
			panelComponent.setFixedPanelConent(panelContentSearchBar, true);
		} else {
			panelComponent = new PanelQuestionComponent(null, true, true);
			panelComponent.setFixedPanelConent(panelQuestionComponent); // the full question's layout is put in the fixed panel
		}

		return panelComponent;
	}




	/**
	 * Refresh UI Actions: explode question
	 */
	@Override
	public void refresh() {
		// -----------------------------------------------------------------------------------------------------------------
		// Store the values currently shown as the question's AnswerExt list before rebuilding the rows
		// -----------------------------------------------------------------------------------------------------------------
		if (mShowSearchPanel) {
			// Get the current answer and set (refresh) the View references
			String answer = getCurrentAnswerValue();
			// With a search bar the rows are about to be rebuilt, so the values typed so far are
			// saved into the question first. Otherwise a new search would lose them.
			ArrayList<AnswerExt> currentAnswerExtValue = getCurrentAnswerExtValue(answer);
			mCurrentQuestion.setListOfAnswersExt(currentAnswerExtValue);
		}


		// -----------------------------------------------------------------------------------------------------------------
		// Explode (fill with data) the question component
		// -----------------------------------------------------------------------------------------------------------------
		mListOfRowPanel.clear();
		mListOfTxt.clear();
		mListOfTm.clear();
		mListOfDt.clear();
		mLayoutResult.removeAllViews();
		// -----------------------------------------------------------------------------------------------------------------


		// Create the InputFilter: search value filter
		final int MAX_CHARS_SIZE1 = (mCurrentQuestion.getMaxChars() > 0) ? mCurrentQuestion.getMaxChars() : AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER;
		final int MAX_CHARS_SIZE2 = (mCurrentQuestion.getMaxChars() > 0) ? mCurrentQuestion.getMaxChars() : AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_MEMO_ANSWER;
		InputFilter[] filterText = {
				UiUtils.getEmojiFilter(),
				new InputFilter.LengthFilter(MAX_CHARS_SIZE1), // android:maxLength="MAX_CHARS_SIZE1"
		};
		InputFilter[] filterMemo = {
				UiUtils.getEmojiFilter(),
				new InputFilter.LengthFilter(MAX_CHARS_SIZE2), // android:maxLength="MAX_CHARS_SIZE2"
		};
		InputFilter[] filterInteger = {
				new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER),
		};
		InputFilter[] filterNumeric = {
				new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER),
		};

		try {
			// Get the data as a lookup table definition
			TgData tgData = getData(getFindValue());
			mListOfData = tgData.getData();
			mTgDef = tgData.getTabGenDef();

			String findRef = tgData.getFindRef();

			// See (at max 300 rows of data)
			int lenghtOfListData = mListOfData.size();
			int MAX_PAGE_SIZE = 300;
			// The result is treated as truncated only when exactly 300 rows come back. This
			// assumes the data source caps its results at that size.
			if (lenghtOfListData == MAX_PAGE_SIZE) {
				String message = String.format(mFrmMdcApp.getString(R.string.msgFoundMoreThan), lenghtOfListData);
				mFrmMdcApp.showToast(message);
			}


			// ---------------------------------------------------------------------------------------------------------------------------
			// Find the previous selected answers
			// ---------------------------------------------------------------------------------------------------------------------------
			ArrayList<String> mPrevValueOfAnswer = new ArrayList<>(mListOfData.size());
			ArrayList<AnswerExt> mPrevValueOfAnswerExt = mCurrentQuestion.getListOfAnswersExt();
			if (mPrevValueOfAnswerExt == null) {
				mPrevValueOfAnswerExt = new ArrayList<>();
			}
			if (mCurrentQuestion.getAnswer() != null) {
				// Get previous selected or setted by scenario values
				String answer = mCurrentQuestion.getAnswer().getVal();
				StringTokenizerUtils stk = new StringTokenizerUtils(answer, "|");
				while (stk.hasMoreElements()) {
					// Add a single record
					mPrevValueOfAnswer.add(stk.nextString());
				}

				// Check for questions (table with search) when a new search is made
				// If (lastReferenceValueUsed is not equal than the new one getted) then it is a new search results
				// We can't select old record because the new values are different -> clear the all selected records.. can't restore also the selections made by scenario
				// The last reference can be null when question is default presented for the first time -> so this is not a new search
				boolean isPrevSearchPresent = mCurrentQuestion.getLastRefereceValueUsed() != null;
				// Non-short-circuit '&' still yields true only when a previous search reference
				// exists and differs from the new one, ignoring case. A first display with a null
				// reference therefore keeps the stored selections.
				boolean isNewSearch = !findRef.equalsIgnoreCase(mCurrentQuestion.getLastRefereceValueUsed()) & isPrevSearchPresent;
				if (isNewSearch) {
					// Reset
					mPrevValueOfAnswer.clear();
					mPrevValueOfAnswerExt.clear();
				}
			}


			// ---------------------------------------------------------------------------------------------------------------------------
			// Explode the data records
			// ---------------------------------------------------------------------------------------------------------------------------
			if (lenghtOfListData > 0) {
				int size = mListOfData.size();

				for (int i = 0; i < size; i++) {
					TabGen tgRecord1 = mListOfData.get(i);

					// -----------------------------------------------------------------------------------------------------------------
					// Default value: the question one, replaced by the TAB_GEN_EXT record one if any
					// -----------------------------------------------------------------------------------------------------------------
					String tgRecordDefValue = mCurrentQuestion.getValdef();
					try {
						TabGenExt tabGenExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tgRecord1.getTabName(), tgRecord1.getKey(), mCurrentQuestion.getIdd());
						// A TAB_GEN_EXT default replaces the question default only when it is
						// non-empty. Lookup failures are logged and the question default is kept.
						if (tabGenExt != null &&  tabGenExt.getDefValue().length() > 0) {
							tgRecordDefValue = tabGenExt.getDefValue();
						}
					} catch(Exception ex) {
						Logger.e(ex);
					}
					if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_TESTUALE) {
						// --------------------------------------------------------------
						// Text: keep in a list the RowPanel and the EditText
						// --------------------------------------------------------------
						LinearLayout panel = null;
						// Only the STANDARD and A themes inflate a row layout.
						if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext, null);
						} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext_theme_a, null);
						}

						// Set the question background and padding
						int paddingLeft = panel.getPaddingLeft();
						int paddingTop = panel.getPaddingTop();
						int paddingRight = panel.getPaddingRight();
						int paddingBottom = panel.getPaddingBottom();
						panel.setBackgroundResource(R.drawable.bg_card);
						panel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

						// Store the reference to the source tab gen row (tag the linearLayout panel and all internal views)
						ViewTag viewTag  = new ViewTag(tgRecord1);
						panel.setTag(viewTag);

						TextView txtDesc = (TextView) panel.findViewById(R.id.itemDesc);
						txtDesc.setText(Html.fromHtml(tgRecord1.getVal01()));
						TextView txtSpacer = (TextView) panel.findViewById(R.id.itemSpacer);
						txtSpacer.setVisibility(View.GONE); // hide the field spacer
						EditText editText = (EditText) panel.findViewById(R.id.itemValue);
						editText.setEnabled(!mCurrentQuestion.isReadOnly());
						editText.setTag(viewTag);
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						editText.setFilters(filterText);
						editText.setGravity(Gravity.NO_GRAVITY);
						editText.addTextChangedListener(this); // permit the amount calculation
						// Set the previous answer if any, otherwise the default value (of the question or of the specific tg row)
						String prevAnswerVal = getPrevAnswerVal(mPrevValueOfAnswer, i, mPrevValueOfAnswerExt, tgRecord1);
						if (prevAnswerVal.length() > 0) {
							// Previous value present
							editText.setText(prevAnswerVal);
						} else {
							editText.setText(tgRecordDefValue);
						}
						setLookupRow(panel, mTgDef, tgRecord1, (tgDef, tgRow, rowPosition) -> {
							btnLookupClicked(tgRow);
						});
						mListOfTxt.add(editText);
						mListOfRowPanel.add(panel);

						// Add rows to the view
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Only rows after the first get the top margin, so the list starts flush
						// with the container.
						int margin = (i == 0) ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing);
						layoutParams.setMargins(0, margin, 0, 0);
						mLayoutResult.addView(panel, layoutParams);

					} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_MEMO) {
						// --------------------------------------------------------------
						// Memo: keep in a list the RowPanel and the EditText
						// --------------------------------------------------------------
						LinearLayout panel = null;
						if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext, null);
						} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext_theme_a, null);
						}

						// Set the question background and padding
						int paddingLeft = panel.getPaddingLeft();
						int paddingTop = panel.getPaddingTop();
						int paddingRight = panel.getPaddingRight();
						int paddingBottom = panel.getPaddingBottom();
						panel.setBackgroundResource(R.drawable.bg_card);
						panel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

						// Store the reference to the source tab gen row (tag the linearLayout panel and all internal views)
						ViewTag viewTag  = new ViewTag(tgRecord1);
						panel.setTag(viewTag);

						TextView txtDesc = (TextView) panel.findViewById(R.id.itemDesc);
						txtDesc.setText(Html.fromHtml(tgRecord1.getVal01()));
						TextView txtSpacer = (TextView) panel.findViewById(R.id.itemSpacer);
						txtSpacer.setVisibility(View.GONE); // hide the field spacer
						EditText editText = (EditText) panel.findViewById(R.id.itemValue);
						editText.setEnabled(!mCurrentQuestion.isReadOnly());
						editText.setTag(viewTag);
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						editText.setLines(DEFAULT_LINE_NUMBER_OF_MEMO_TEXT);
						editText.setFilters(filterMemo);
						editText.setGravity(Gravity.TOP);
						editText.addTextChangedListener(this); // permit the amount calculation
						// Set the previous answer if any, otherwise the default value (of the question or of the specific tg row)
						String prevAnswerVal = getPrevAnswerVal(mPrevValueOfAnswer, i, mPrevValueOfAnswerExt, tgRecord1);
						if (prevAnswerVal.length() > 0) {
							// Previous value present
							editText.setText(prevAnswerVal);
						} else {
							editText.setText(tgRecordDefValue);
						}
						setLookupRow(panel, mTgDef, tgRecord1, (tgDef, tgRow, rowPosition) -> {
							btnLookupClicked(tgRow);
						});
						mListOfTxt.add(editText);
						mListOfRowPanel.add(panel);

						// Add rows to the view
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int margin = (i == 0) ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing);
						layoutParams.setMargins(0, margin, 0, 0);
						mLayoutResult.addView(panel, layoutParams);

					} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_DECIMALE) {
						// --------------------------------------------------------------------------
						// Numeric: keep in a list the RowPanel, the EditText and the button
						// --------------------------------------------------------------------------
						LinearLayout panel = null;
						if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext, null);
						} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext_theme_a, null);
						}

						// Set the question background and padding
						int paddingLeft = panel.getPaddingLeft();
						int paddingTop = panel.getPaddingTop();
						int paddingRight = panel.getPaddingRight();
						int paddingBottom = panel.getPaddingBottom();
						panel.setBackgroundResource(R.drawable.bg_card);
						panel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

						// Store the reference to the source tab gen row (tag the linearLayout panel and all internal views)
						ViewTag viewTag  = new ViewTag(tgRecord1);
						panel.setTag(viewTag);

						TextView txtDesc = (TextView) panel.findViewById(R.id.itemDesc);
						txtDesc.setText(Html.fromHtml(tgRecord1.getVal01()));
						TextView txtSpacer = (TextView) panel.findViewById(R.id.itemSpacer);
						txtSpacer.setVisibility(View.VISIBLE);
						EditText editText = (EditText) panel.findViewById(R.id.itemValue);
						editText.setEnabled(!mCurrentQuestion.isReadOnly());
						editText.setTag(viewTag);
						editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED); // TYPE_NUMBER_FLAG_SIGNED allow negative number
						editText.setFilters(filterNumeric);
						editText.setGravity(Gravity.RIGHT);
						// The hint uses the locale decimal separator, so it matches what the user
						// is expected to type.
						editText.setHint("0" + DecimalFormatSymbols.getInstance().getDecimalSeparator() + "00");
						editText.addTextChangedListener(this); // permit the amount calculation
						EditTextAsNumeric.watchText(editText, true);
						// Set the previous answer if any, otherwise the default value (of the question or of the specific tg row)
						String prevAnswerVal = getPrevAnswerVal(mPrevValueOfAnswer, i, mPrevValueOfAnswerExt, tgRecord1);
						if (prevAnswerVal.length() > 0) {
							// Previous value present
							editText.setText(prevAnswerVal);
						} else {
							editText.setText(tgRecordDefValue);
						}
						setLookupRow(panel, mTgDef, tgRecord1, (tgDef, tgRow, rowPosition) -> {
							btnLookupClicked(tgRow);
						});
						ImageButton btnInc = (ImageButton) panel.findViewById(R.id.btnInc);
						btnInc.setVisibility(View.VISIBLE);
						btnInc.setEnabled(!mCurrentQuestion.isReadOnly());
						btnInc.setOnClickListener(view -> {
							// Add (+1)
							double numericValue = NumberUtils.convertStringToDouble(editText.getText().toString());
							// The "0.00" pattern formats with the default locale, so the separator
							// matches what the user types. An empty field converts to a value that
							// then has 1 added.
							DecimalFormat oDecimalFormat = new DecimalFormat("0.00");
							String updatedValue = oDecimalFormat.format(numericValue + 1);
							editText.setText(String.valueOf(updatedValue));
							editText.setError(null);
						});
						ImageButton btnDec = (ImageButton) panel.findViewById(R.id.btnDec);
						btnDec.setVisibility(View.VISIBLE);
						btnDec.setEnabled(!mCurrentQuestion.isReadOnly());
						btnDec.setOnClickListener(view -> {
							// Subtract (-1)
							double numericValue = NumberUtils.convertStringToDouble(editText.getText().toString());
							DecimalFormat oDecimalFormat = new DecimalFormat("0.00");
							String updatedValue = oDecimalFormat.format(numericValue - 1);
							editText.setText(String.valueOf(updatedValue));
							editText.setError(null);
						});
						// Numeric rows share the text list, so the answer, summary, validation and
						// sum code treat them like text.
						mListOfTxt.add(editText); // add the EditText to the existing list -> value will be calculated as a plain Text results
						mListOfRowPanel.add(panel);

						// Add rows to the view
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int margin = (i == 0) ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing);
						layoutParams.setMargins(0, margin, 0, 0);
						mLayoutResult.addView(panel, layoutParams);

					} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_INTERA) {
						// --------------------------------------------------------------------------
						// Integer: keep in a list the RowPanel, the EditText and the 2 buttons
						// --------------------------------------------------------------------------
						LinearLayout panel = null;
						if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext, null);
						} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_lookup_and_grid_edittext_theme_a, null);
						}

						// Set the question background and padding
						int paddingLeft = panel.getPaddingLeft();
						int paddingTop = panel.getPaddingTop();
						int paddingRight = panel.getPaddingRight();
						int paddingBottom = panel.getPaddingBottom();
						panel.setBackgroundResource(R.drawable.bg_card);
						panel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

						// Store the reference to the source tab gen row (tag the linearLayout panel and all internal views)
						ViewTag viewTag  = new ViewTag(tgRecord1);
						panel.setTag(viewTag);

						TextView txtDesc = (TextView) panel.findViewById(R.id.itemDesc);
						txtDesc.setText(Html.fromHtml(tgRecord1.getVal01()));
						TextView txtSpacer = (TextView) panel.findViewById(R.id.itemSpacer);
						txtSpacer.setVisibility(View.VISIBLE);
						EditText editText = (EditText) panel.findViewById(R.id.itemValue);
						editText.setEnabled(!mCurrentQuestion.isReadOnly());
						editText.setTag(viewTag);
						editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED); // TYPE_NUMBER_FLAG_SIGNED allow negative number
						editText.setFilters(filterInteger);
						editText.setGravity(Gravity.RIGHT);
						editText.setHint("0");
						editText.addTextChangedListener(this); // permit the amount calculation
						EditTextAsNumeric.watchText(editText, false);
						// Set the previous answer if any, otherwise the default value (of the question or of the specific tg row)
						String prevAnswerVal = getPrevAnswerVal(mPrevValueOfAnswer, i, mPrevValueOfAnswerExt, tgRecord1);
						if (prevAnswerVal.length() > 0) {
							// Previous value present
							editText.setText(prevAnswerVal);
						} else {
							editText.setText(tgRecordDefValue);
						}
						setLookupRow(panel, mTgDef, tgRecord1, (tgDef, tgRow, rowPosition) -> {
							btnLookupClicked(tgRow);
						});
						ImageButton btnInc = (ImageButton) panel.findViewById(R.id.btnInc);
						btnInc.setVisibility(View.VISIBLE);
						btnInc.setEnabled(!mCurrentQuestion.isReadOnly());
						btnInc.setOnClickListener(view -> {
							// Add (+1)
							int numericValue = NumberUtils.convertStringToInteger(editText.getText().toString());
							editText.setText(String.valueOf(numericValue + 1));
							editText.setError(null);
						});
						ImageButton btnDec = (ImageButton) panel.findViewById(R.id.btnDec);
						btnDec.setVisibility(View.VISIBLE);
						btnDec.setEnabled(!mCurrentQuestion.isReadOnly());
						btnDec.setOnClickListener(view -> {
							// Subtract (-1)
							int numericValue = NumberUtils.convertStringToInteger(editText.getText().toString());
							editText.setText(String.valueOf(numericValue - 1));
							editText.setError(null);
						});
						mListOfTxt.add(editText);
						mListOfRowPanel.add(panel);

						// Add rows to the view
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int margin = (i == 0) ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing);
						layoutParams.setMargins(0, margin, 0, 0);
						mLayoutResult.addView(panel, layoutParams);

					} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_DATE) {
						// --------------------------------------------------------------
						// Date: keep in a list the RowPanel and the EditText
						// --------------------------------------------------------------
						LinearLayout panel = null;
						if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_datetime, null);
						} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_datetime_theme_a, null);
						}

						// Set the question background and padding
						int paddingLeft = panel.getPaddingLeft();
						int paddingTop = panel.getPaddingTop();
						int paddingRight = panel.getPaddingRight();
						int paddingBottom = panel.getPaddingBottom();
						panel.setBackgroundResource(R.drawable.bg_card);
						panel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

						// Store the reference to the source tab gen row (tag the linearLayout panel and all internal views)
						ViewTag viewTag  = new ViewTag(tgRecord1);
						panel.setTag(viewTag);

						TextView txtDesc = (TextView) panel.findViewById(R.id.itemDesc);
						txtDesc.setText(Html.fromHtml(tgRecord1.getVal01()));
						EditText editText = (EditText) panel.findViewById(R.id.itemValueDateTime);
						editText.setClickable(!mCurrentQuestion.isReadOnly());
						editText.setEnabled(!mCurrentQuestion.isReadOnly());
						editText.setTag(viewTag);
						EditTextAsDateTime  helper = new EditTextAsDateTime(editText, EditTextAsDateTime.FieldType.DATE);
						// Set the previous answer if any, otherwise the default value (of the question or of the specific tg row)
						String prevAnswerVal = getPrevAnswerVal(mPrevValueOfAnswer, i, mPrevValueOfAnswerExt, tgRecord1);
						if (prevAnswerVal.length() > 0) {
							// Previous value present
							Calendar dbDefaultValue = Calendar.getInstance();
							// The stored answer and the default go through the same conversion, so
							// both must use the same stored format.
							Date date = DateTimeUtil.convertStringToDate(prevAnswerVal, 2);
							dbDefaultValue.setTime(date);
							helper.setDateTime(dbDefaultValue.getTime());
						} else {
							Calendar dbDefaultValue = Calendar.getInstance();
							Date date = DateTimeUtil.convertStringToDate(tgRecordDefValue, 2);
							dbDefaultValue.setTime(date);
							helper.setDateTime(dbDefaultValue.getTime());
						}
						setLookupRow(panel, mTgDef, tgRecord1, (tgDef, tgRow, rowPosition) -> {
							btnLookupClicked(tgRow);
						});
						mListOfDt.add(editText);
						mListOfRowPanel.add(panel);

						// Add rows to the view
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int margin = (i == 0) ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing);
						layoutParams.setMargins(0, margin, 0, 0);
						mLayoutResult.addView(panel, layoutParams);

					} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_TIME) {
						// --------------------------------------------------------------
						// Time: keep in a list the RowPanel and the EditText
						// --------------------------------------------------------------
						LinearLayout panel = null;
						if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.STANDARD ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_datetime, null);
						} else if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A ) {
							panel = (LinearLayout) mInflater.inflate(R.layout.row_question_datetime_theme_a, null);
						}

						// Set the question background and padding
						int paddingLeft = panel.getPaddingLeft();
						int paddingTop = panel.getPaddingTop();
						int paddingRight = panel.getPaddingRight();
						int paddingBottom = panel.getPaddingBottom();
						panel.setBackgroundResource(R.drawable.bg_card);
						panel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

						// Store the reference to the source tab gen row (tag the linearLayout panel and all internal views)
						ViewTag viewTag  = new ViewTag(tgRecord1);
						panel.setTag(viewTag);

						TextView txtDesc = (TextView) panel.findViewById(R.id.itemDesc);
						txtDesc.setText(Html.fromHtml(tgRecord1.getVal01()));
						EditText editText = (EditText) panel.findViewById(R.id.itemValueDateTime);
						editText.setClickable(!mCurrentQuestion.isReadOnly());
						editText.setEnabled(!mCurrentQuestion.isReadOnly());
						editText.setTag(viewTag);
						EditTextAsDateTime  helper = new EditTextAsDateTime(editText, EditTextAsDateTime.FieldType.TIME);
						// Set the previous answer if any, otherwise the default value (of the question or of the specific tg row)
						String prevAnswerVal = getPrevAnswerVal(mPrevValueOfAnswer, i, mPrevValueOfAnswerExt, tgRecord1);
						if (prevAnswerVal.length() > 0) {
							// Previous value present
							Calendar dbDefaultValue = Calendar.getInstance();
							Date date = DateTimeUtil.convertStringToTime(prevAnswerVal, 21);
							dbDefaultValue.setTime(date);
							helper.setDateTime(dbDefaultValue.getTime());
						} else {
							Calendar dbDefaultValue = Calendar.getInstance();
							Date date = DateTimeUtil.convertStringToTime(tgRecordDefValue, 21);
							dbDefaultValue.setTime(date);
							helper.setDateTime(dbDefaultValue.getTime());
						}
						setLookupRow(panel, mTgDef, tgRecord1, (tgDef, tgRow, rowPosition) -> {
							btnLookupClicked(tgRow);
						});
						mListOfTm.add(editText);
						mListOfRowPanel.add(panel);

						// Add rows to the view
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int margin = (i == 0) ? 0 : (int) mFrmMdcApp.getResources().getDimension(R.dimen.cards_spacing);
						layoutParams.setMargins(0, margin, 0, 0);
						mLayoutResult.addView(panel, layoutParams);
					}
				}

				// Request the focus on the first editText present
				if (mListOfTxt.size() > 0) {
					mListOfTxt.get(0).requestFocus();
				}
				if (mListOfDt.size() > 0) {
					mListOfDt.get(0).requestFocus();
				}
				if (mListOfTm.size() > 0) {
					mListOfTm.get(0).requestFocus();
				}


				// Set the Sum text (present only for integer and numeric questions with the amount field)
				if (mCurrentQuestion.isAmountFieldPresent()) {
					// Only the base integer and numeric codes turn on the sum. Once set,
					// mCalcAmountRequired is never reset in this class.
					if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE) {
						mCalcAmountRequired = true;
						mTxtSum.setVisibility(View.VISIBLE);
						setAmount();
					}
				}


				// ------------------------------------------------------------------------------------------------------
				// Add a E N D   O F   S C R O L L   M A R G I N
				// ------------------------------------------------------------------------------------------------------
				LinearLayout vuotoShim = new LinearLayout(mFrmMdcApp);
				float logicalSize = mFrmMdcApp.getResources().getDimension(R.dimen.frm_question_scroll_bottom_margin);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) logicalSize);
				mLayoutResult.addView(vuotoShim, layoutParams);
			}


		} catch (Exception ex) {
			Logger.e(ex);
		}
	}


	@Override
	public boolean onValidate() {
		if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE) {

			// ----------------------------------------------------
			// Integer, Numeric: check the range validation rules
			// ----------------------------------------------------
			String errorString = "";
			// Bounds equal to the ±Double.MAX_VALUE sentinels count as unset and are left out of
			// the message. With both unset the message is an empty string.
			if (mCurrentQuestion.getRangeMin() != -Double.MAX_VALUE) {
				errorString = "min: " + mCurrentQuestion.getRangeMin();
			}
			if (mCurrentQuestion.getRangeMax() != Double.MAX_VALUE) {
				errorString = errorString + " max: " + mCurrentQuestion.getRangeMax();
			}
			errorString = errorString.trim();

			// Check the Amounts values
			for (EditText item : mListOfTxt) {
				String numericStr = StringUtils.trimAndRemoveNewLine(item.getText().toString());
				// Empty fields are skipped, so blank rows always pass validation. The first field
				// out of range gets the error and stops the check.
				if (!numericStr.isEmpty()) {
					double numeric = NumberUtils.convertStringToDouble(numericStr);
					if (numeric < mCurrentQuestion.getRangeMin()) {
						item.setError(errorString);
						return false;
					}
					if (numeric > mCurrentQuestion.getRangeMax()) {
						item.setError(errorString);
						return false;
					}
				}
			}

		}
		return true;
	}


	@Override
	public String getCurrentAnswerValue() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.setLength(0); // clear the buffer

		// .......................................................................................................................................................
		// Append all the values in a String separated by a pipe
		// .......................................................................................................................................................
		if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE) {
			// --------------------------------------------------------------------------------------------
			// Date
			// --------------------------------------------------------------------------------------------
			for (EditText item : mListOfDt) {
				String value = AppDateTimeFormat.internalFormat(AppDateTimeFormat.Type.DATE, item.getText().toString());
				stringBuilder.append(value);
				stringBuilder.append("|");
			}
		} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME) {
			// --------------------------------------------------------------------------------------------
			// Time
			// --------------------------------------------------------------------------------------------
			for (EditText item : mListOfTm) {
				String value = AppDateTimeFormat.internalFormat(AppDateTimeFormat.Type.TIME, item.getText().toString());
				stringBuilder.append(value);
				stringBuilder.append("|");
			}
		} else {
			// --------------------------------------------------------------------------------------------
			// Text, Memo, Numeric, Integer
			// --------------------------------------------------------------------------------------------
			for (EditText item : mListOfTxt) {
				String s = StringUtils.trimAndRemoveNewLine(item.getText().toString());

				// If the numeric value is only a minus sign, set it as an empty value
				if (s.equals("-") && (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE)) {
					s = "";
					item.setText("");
				}

				// Add to the buffer
				stringBuilder.append(s);
				stringBuilder.append("|");
			}
		}


		// ......................................................................................
		// Clear the last "|" appended on the string
		// ......................................................................................
		if (stringBuilder.length() > 0) {
			// Drops the trailing "|" added after every row. With rows "a", "" and "b" the result
			// is "a||b", so empty rows keep their position.
			String answer = stringBuilder.toString();
			answer = answer.substring(0, answer.length() - 1);
			stringBuilder.setLength(0);
			stringBuilder.append(answer);
		}


		// Return the value
		return stringBuilder.toString();
	}



	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String answerSidValue) {
		ArrayList<AnswerExt> answersExt = new ArrayList<>();

		if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE) {
			Calendar calendarNow = Calendar.getInstance();
			for (EditText item : mListOfDt) {
				String value = AppDateTimeFormat.internalFormat(AppDateTimeFormat.Type.DATE, item.getText().toString());
				// Rows whose converted value is empty produce no AnswerExt, so only filled rows
				// are saved.
				if (value.length() > 0) {
					// Fill the additional fields (Val01 and MetaData)
					ViewTag viewTag = (ViewTag) item.getTag();
					// The metadata key is "|table|-|key|". getPrevAnswerVal and the merge below
					// match on this exact string.
					String svalmetadata = "|" + viewTag.getTg().getTabName() + "|-|" + viewTag.getTg().getKey() + "|";
					// AnswerExt constructor and setup...
					AnswerExt oAnswerExt = new AnswerExt(
							mCurrentQuestion.getIdq(),
							mCurrentQuestion.getIdd(),
							0,    // progressive (set at the end)
							0,
							svalmetadata,
							value,
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							viewTag.getTg()
					);
					answersExt.add(oAnswerExt);
				}
			}
		} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME) {
			for (EditText item : mListOfTm) {
				String value = AppDateTimeFormat.internalFormat(AppDateTimeFormat.Type.TIME, item.getText().toString());
				if (value.length() > 0) {
					// Fill the additional fields (Val01 and MetaData)
					ViewTag viewTag = (ViewTag) item.getTag();
					String svalmetadata = "|" + viewTag.getTg().getTabName() + "|-|" + viewTag.getTg().getKey() + "|";
					// AnswerExt constructor and setup...
					AnswerExt oAnswerExt = new AnswerExt(
							mCurrentQuestion.getIdq(),
							mCurrentQuestion.getIdd(),
							0,    // progressive (set at the end)
							0,
							svalmetadata,
							value,
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							viewTag.getTg()
					);
					answersExt.add(oAnswerExt);
				}
			}
		} else {
			for (EditText item : mListOfTxt) {
				String answer = StringUtils.trimAndRemoveNewLine(item.getText().toString());
				if (answer.length() > 0) {
					// Fill the additional fields (Val01 and MetaData)
					ViewTag viewTag = (ViewTag) item.getTag();
					String svalmetadata = "|" + viewTag.getTg().getTabName() + "|-|" + viewTag.getTg().getKey() + "|";
					// AnswerExt constructor and setup...
					AnswerExt oAnswerExt = new AnswerExt(
							mCurrentQuestion.getIdq(),
							mCurrentQuestion.getIdd(),
							0,    // progressive (set at the end)
							0,
							svalmetadata,
							answer,
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							viewTag.getTg()
					);
					answersExt.add(oAnswerExt);
				}
			}
		}

		// --------------------------------------------------------------------------------------------------------------------------------------------
		// Keep the previously stored AnswerExt items whose key is not among the rows currently shown
		// --------------------------------------------------------------------------------------------------------------------------------------------
		if (mShowSearchPanel) {
			ArrayList<AnswerExt> allAnswersExt = mCurrentQuestion.getListOfAnswersExt();
			if (allAnswersExt == null) {
				allAnswersExt = new ArrayList<>();
			}
			for (AnswerExt answerExt : allAnswersExt) {
				boolean needTobeAdded = true;
				for (AnswerExt answerExtTemp : answersExt) {
					// Entries are matched by the key string built from the table name and row key.
					// An item is carried over only when no row on screen produced the same key, so
					// the value on screen wins over the stored one.
					if (answerExt.getKeyval().equals(answerExtTemp.getKeyval())) {
						needTobeAdded = false;
						break;
					}
				}
				if (needTobeAdded) {
					answersExt.add(answerExt);
				}
			}
		}


		// ----------------------------------------------------------------------------
		// Set the progressive number of each item
		// ----------------------------------------------------------------------------
		int progressivoEffettivo = 0;
		for (AnswerExt answerExt : answersExt) {
			progressivoEffettivo++;
			answerExt.setProgressivo(progressivoEffettivo);
		}


		Logger.d("PanelQuestionAnswerLookupGrid.getCurrentAnswerExtValue: size (" + answersExt.size() + ")  data " + answersExt);

		return answersExt;
	}



	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		ArrayList<AppDataCollectionSummary.SummaryRow> listOfSummaryRow = new ArrayList<>();
		boolean isAdedRowList = false;

		AppDataCollectionSummary.SummaryRowGenerator oSummaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
		if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE) {
			// --------------------------------------------------------------------------------------------
			// Date
			// --------------------------------------------------------------------------------------------
			for (EditText item : mListOfDt) {
				String value = item.getText().toString();
				if (value.length() > 0) {
					// Fill the additional fields (Val01 and MetaData)
					ViewTag viewTag = (ViewTag) item.getTag();
					// The table definition can be null if loading failed, and then the table
					// values are not added to the summary row.
					if (mTgDef != null) {
						oSummaryRowGenerator.setValTable(mTgDef, viewTag.getTg());
					}
					oSummaryRowGenerator.setVal1(viewTag.getTg().getVal01());
					oSummaryRowGenerator.setVal2(value);
					oSummaryRowGenerator.addRow();
					isAdedRowList = true;
				}
			}
		} else if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME) {
			// --------------------------------------------------------------------------------------------
			// Time
			// --------------------------------------------------------------------------------------------
			for (EditText item : mListOfTm) {
				String value = item.getText().toString();
				if (value.length() > 0) {
					// Fill the additional fields (Val01 and MetaData)
					ViewTag viewTag = (ViewTag) item.getTag();
					if (mTgDef != null) {
						oSummaryRowGenerator.setValTable(mTgDef, viewTag.getTg());
					}
					oSummaryRowGenerator.setVal1(viewTag.getTg().getVal01());
					oSummaryRowGenerator.setVal2(value);
					oSummaryRowGenerator.addRow();
					isAdedRowList = true;
				}
			}
		} else {
			// --------------------------------------------------------------------------------------------
			// Text, Memo, Numeric, Integer
			// --------------------------------------------------------------------------------------------
			for (EditText item : mListOfTxt) {
				String value = StringUtils.trimAndRemoveNewLine(item.getText().toString());
				if (value.length() > 0) {
					// Fill the additional fields (Val01 and MetaData)
					ViewTag viewTag = (ViewTag) item.getTag();
					if (mTgDef != null) {
						oSummaryRowGenerator.setValTable(mTgDef, viewTag.getTg());
					}
					oSummaryRowGenerator.setVal1(viewTag.getTg().getVal01());
					oSummaryRowGenerator.setVal2(value);
					oSummaryRowGenerator.addRow();
					isAdedRowList = true;
				}
			}
		}
		// One summary row is made for the whole question, and only if at least one row had a
		// value.
		if (isAdedRowList) {
			listOfSummaryRow.add(oSummaryRowGenerator.getSummaryRow());
		}

		return listOfSummaryRow;
	}





	@Override
	public void onSortButtonClick(OnSortCallback callbackFrmQuestion) {
		// After the rows are reordered the panel is rebuilt first, then the caller is notified
		// with the new order.
		showLookupDragSort(mListOfData, (reorderedList, rowRange) -> {
			// Refresh the UI layout
			refresh();

			// Notify to the frmQuestion the position change
			callbackFrmQuestion.onSort(reorderedList, rowRange);
		});
	}


	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}



	/*********************************************************************************************************************
	 *           C A L L B A C K   &   O V E R R I D E   M E T H O D S   (TextWatcher)                                   *
	 ********************************************************************************************************************/


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every row EditText registers this class as its watcher, so any edit in any row
		// recomputes the total while the sum is enabled.
		if (mCalcAmountRequired) {
			// Update the Sum text
			setAmount();
		}
	}



	/************************************************************************************************
	 *      O V E R R I D E   M E T H O D   F O R   B A R C O D E    S U P P O R T  (CALLBACK)     *
	 ***********************************************************************************************/


	/**
	 * Override of BarcodeManager.BarcodeCallback
	 */
	@Override
	public void onBarcodeData(String barcode) {
		// Scanner data is ignored unless a barcode mode enabled it during setup.
		if (mCanUseBarcode) {
			txtSearch.setText(barcode);
			search();
		}
	}

	@Override
	public void onKdcSwDecoderReady() {
		isKdcSwDecoderShownFirstTime = true;
	}





	/*****************************************************************************************************************
	 *          P R I V A T E    M E T H O D S                                                                       *
	 ****************************************************************************************************************/


	/**
	 * Search data records (or a specific one if only one row data is get)
	 */
	private void search() {
		ProgressDialog.showWaitingDialogMessage(mFrmMdcApp);
		// The refresh is posted with a delay so the waiting dialog can appear before the blocking
		// row rebuild runs on the same thread.
		new MHandler() {
			@Override
			public void handleMessage(Message msg) {
				refresh();
				ProgressDialog.dismissWaitingDialog();
			}
		}.sendEmptyMessageDelayed(0, 500); // delay by 500 ms
	}

	/**
	 * Get the filed or an empty value if the search filed is hidden
	 * @return The search field value or empty if the search field is hidden (parent question without search capability)
	 */
	private String getFindValue() {
		String value = "";
		if (mShowSearchPanel) {
			value = txtSearch.getText().toString();
		}
		return value;
	}

	/**
	 * Set the search field as editable/not editable
	 */
	private void setSearchFieldEditable(boolean editable) {
		txtSearch.setCursorVisible(editable);
		// The lambda captures 'editable' from the call. Calling again replaces the listener with
		// the new state.
		txtSearch.setOnTouchListener((view, motionEvent) -> {
			// Returning true consumes the touch, so the keyboard cannot be opened. The barcode
			// input still writes the text through code.
			return !editable; // editable:true -> touch not consumed; false -> touch consumed, editing disabled
		});
	}


	/**
	 * Find a previous setted answer into the list
	 * @param mPrevValueOfAnswer The previous setted answer values
	 * @param i The current elment position
     * @param mPrevValueOfAnswerExt The previous setted answer ext values
     * @param tgRecord1 The current tabgen row
     * @return The setted answers base on the answer_ext or the answer if the answer ext is empty
     */
    private String getPrevAnswerVal(ArrayList<String> mPrevValueOfAnswer, int i, ArrayList<AnswerExt> mPrevValueOfAnswerExt, TabGen tgRecord1) {
        boolean trovato = false;
        // Returns an empty string when nothing is found. Callers then apply the default value.
        String value = "";
        if (mPrevValueOfAnswerExt != null) {
            if (mPrevValueOfAnswerExt.size() > 0) {
                // Raw values on the AnswerExt
                for (AnswerExt item : mPrevValueOfAnswerExt) {
                    // This key has the same "|table|-|key|" shape as the metadata written in
                    // getCurrentAnswerExtValue. The two must stay identical or saved values will
                    // not be found again.
                    String tabnameAndTabKey = "|" + tgRecord1.getTabName() + "|-|" + tgRecord1.getKey() + "|";
                    if (item.getKeyval().equals(tabnameAndTabKey)) {
                        // Value stored in the matching AnswerExt
                        value = item.getVal01();
                        trovato = true;
                        break;
                    }
                }
            }
        }
        if (!trovato) {
            if (mPrevValueOfAnswerExt == null) {
                mPrevValueOfAnswerExt = new ArrayList<>();
            }
            // The positional pipe-separated answer is used only when no AnswerExt exists at all.
            // When some exist, a row without a matching key stays empty, even if the plain answer
            // has a value at that index.
            if (mPrevValueOfAnswerExt.isEmpty()) {
                if (mPrevValueOfAnswer != null) {
                    if (!mPrevValueOfAnswer.isEmpty()) {
                        // Check the range of the i
                        if (i < mPrevValueOfAnswer.size() && i >= 0) {
                            value = mPrevValueOfAnswer.get(i);
                        }
                    }
                }
            }
        }
        return value;
    }



	/**
	 * Return the RowPanel of the given tab gen row, or null if not present
	 */
	private LinearLayout getRowPanel(TabGen tg) {
		LinearLayout oLinearLayout = null;
		for (LinearLayout item : mListOfRowPanel) {
			ViewTag viewTag = (ViewTag) item.getTag();
			// Rows are matched by key only. With duplicate keys the first row wins.
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				oLinearLayout = item;
				break;
			}
		}
		return oLinearLayout;
	}

	/**
	 * Return the EditText of the given tab gen row, or null if not present
	 */
	private EditText getTxt(TabGen tg) {
		EditText oEditText = null;
		for (EditText item : mListOfTxt) {
			ViewTag viewTag = (ViewTag) item.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				oEditText = item;
				break;
			}
		}
		return oEditText;
	}
	private EditText getTm(TabGen tg) {
		EditText oEditText = null;
		for (EditText item : mListOfTm) {
			ViewTag viewTag = (ViewTag) item.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				oEditText = item;
				break;
			}
		}
		return oEditText;
	}
	private EditText getDt(TabGen tg) {
		EditText oEditText = null;
		for (EditText item : mListOfDt) {
			ViewTag viewTag = (ViewTag) item.getTag();
			if (tg.getKey().equals(viewTag.getTg().getKey())) {
				oEditText = item;
				break;
			}
		}
		return oEditText;
	}


	private void selfRemoveView(View v) {
		// Exceptions are ignored, so a view that is null or has no parent is skipped without
		// error.
		try {
			((ViewGroup) v.getParent()).removeView(v);
		} catch(Exception ex) {
		}
	}




	private void removeDataAndUIElements(TabGen tg) {
		try {
			// Each view list is cleaned up in its own try block, so a missing field in one list
			// does not stop removal from the others.
			mListOfData.remove(tg);
			try {
				EditText oEditText = getTxt(tg);
				selfRemoveView(oEditText);
				mListOfTxt.remove(oEditText);
			} catch (Exception ex) {
			}
			try {
				EditText oEditText = getTm(tg);
				selfRemoveView(oEditText);
				mListOfTm.remove(oEditText);
			} catch (Exception ex) {
			}
			try {
				EditText oEditText = getDt(tg);
				selfRemoveView(oEditText);
				mListOfDt.remove(oEditText);
			} catch (Exception ex) {
			}

			// Remove the RowPanel
			LinearLayout oLinearLayout = getRowPanel(tg);
			// The row panel is removed last. It holds the field views already taken out above.
			selfRemoveView(oLinearLayout);
			mListOfRowPanel.remove(oLinearLayout);
		} catch(Exception ex) {
			Logger.e(ex);
		}
	}


	private void setMainTgRow(LinearLayout oLinearLayout, TabGen tgRecord) {
		try {
			TextView txtDesc = (TextView) oLinearLayout.findViewById(R.id.itemDesc);
			txtDesc.setText(Html.fromHtml(tgRecord.getVal01())); // replace on every call
			setLookupRow(oLinearLayout, mTgDef, tgRecord, (tgDef, tgRow, rowPosition) -> {
				btnLookupClicked(tgRow);
			});
		} catch(Exception ex) {
			Logger.e(ex);
		}
	}

	private void btnLookupClicked(TabGen tgRow) {
		try {
			TabGenSegment.RecType recType = TabGenSegment.RecType.LIST;
			// Theme A loads the record as DETAIL, other themes as LIST, to match the segment the
			// row shows.
			if (mCurrentQuestion.getUiTheme().getUiThemeName() == QUiTheme.UiThemeName.A) {
				recType = TabGenSegment.RecType.DETAIL;
			}

			// Get the updated source record
			LinearLayout oLinearLayout = getRowPanel(tgRow); // old content reference

			// Reloads the row from the database. A missing record means it was deleted, and the
			// row is removed from both data and screen.
			TabGen tgRecord = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tgRow.getTabName(), tgRow.getKey(), recType);
			if (tgRecord != null) {
				// The panel is found by the old row's key before the reload. The description and
				// lookup binding are then replaced in place.
				setMainTgRow(oLinearLayout, tgRecord);
			} else {
				// Record has been deleted - remove the visualization
				removeDataAndUIElements(tgRow);
			}
		} catch(Exception ex) {
			Logger.e(ex);
		}
	}





	/**
	 * Calculate the amount value
	 */
	private void setAmount() {
		try {
			DecimalFormat oDecimalFormat;
			if (mCurrentQuestion.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE) {
				oDecimalFormat = new DecimalFormat("0.00");
			} else {
				oDecimalFormat = new DecimalFormat("0");
			}

			// Sum the "amount" values
			double sum = 0;
			// The sum runs over all text-list fields. For numeric and integer questions these are
			// exactly the amount rows: 1.5 plus 2 gives 3.50 for numeric.
			for (int i = 0, len = mListOfTxt.size(); i < len; i++) {
				EditText editText = mListOfTxt.get(i);
				double amount = NumberUtils.convertStringToDouble(editText.getText().toString());
				sum = sum + amount;
			}

			// Get the value of the amount with the correct decimal separator
			String amountButText = "Totale: " + oDecimalFormat.format(sum);
			mTxtSum.setText(amountButText);
		} catch(Exception ex) {
			Logger.e(ex);
		}
	}



	// --------------------------------------------------------------------------------------------------------------
	// Internal class
	// --------------------------------------------------------------------------------------------------------------


	//
	// Used to tag the views with the source tab gen row
	//
	private class ViewTag {
		private TabGen tg;

		public ViewTag(TabGen tabGenRecord) {
			tg = tabGenRecord;
		}

		public TabGen getTg() {
			return tg;
		}
	}


}
