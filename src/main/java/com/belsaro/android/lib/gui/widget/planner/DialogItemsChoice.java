/*
 * Shows a choice dialog that lists ItemDetail entries as check boxes when several may be chosen,
 * or radio buttons when only one may be, with an optional text filter and a detail button on each
 * row. The constructor inflates the layout and wires the search button, but rows are drawn only by
 * setObjectsList and later by search. mNewSelectedItemList is the working selection: drawObject
 * seeds it from the caller's selection on the first draw, and cbOnClick keeps it in step with the
 * buttons. OK hands that list to the listener, and Cancel only dismisses.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.planner.listener.OnItemChoiceDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.log.GulliverLibLog;

import java.util.ArrayList;
import java.util.List;

class DialogItemsChoice {

	private static final String TAG = "DIALOG_ITEM_CHOICE";
	private OnItemChoiceDialogListener mOnItemChoiceDialogListener;
	private Context mContext;
	private int mAccentColor;

	private ImageButton btnSearch = null;
	private EditText txtSearch = null;	
	private LinearLayout panelSearch;
	private LinearLayout panelResult;
	private LayoutInflater inflater = null;
	private View mainView;
	private CompoundButton mLastChecked = null;

	/**
	 * Buttons currently on screen, rebuilt by every drawObject call; the single-choice handler
	 * walks it to uncheck the previously chosen button.
	 */
	private List<CompoundButton> mVOfCb = new ArrayList<CompoundButton>();
	private List<ItemDetail> mItemList = null;
	/**
	 * Subset of mItemList matching the current search text; only these entries get rows.
	 */
	private List<ItemDetail> mShowedItemList = null;
	private List<ItemDetail> mSelectedItemList = null;
	/**
	 * Working selection; this list itself is passed to the listener on OK.
	 */
	private List<ItemDetail> mNewSelectedItemList = null;

	private ItemDef mItemDef;

	private CustomDialog mDialog = null;

	
	public DialogItemsChoice(Context context, ItemDef itemDef) {
		
		
		mContext = context;
		mItemDef = itemDef;
		mItemList = new ArrayList<ItemDetail>();
		mShowedItemList = new ArrayList<ItemDetail>();
		mSelectedItemList = new ArrayList<ItemDetail>();
		mNewSelectedItemList = new ArrayList<ItemDetail>();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.dialog_items_choice, null);

		panelSearch = (LinearLayout) mainView.findViewById(R.id.panelSearch);
		panelResult = (LinearLayout) mainView.findViewById(R.id.panelResult);

		// The search button and text field are wired even when the panel is hidden.
		if (mItemDef.isCanSearch()) panelSearch.setVisibility(View.VISIBLE);
		else panelSearch.setVisibility(View.GONE);

		btnSearch = (ImageButton) mainView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		txtSearch = (EditText) mainView.findViewById(R.id.txtSearch);
	}

	public void setAccentColor(int color) {
		mAccentColor = color;
	}

	/**
	 * Show the dialog
	 */
	public void show() {
		try {

			// Build the dialog
			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setAccentColor(mAccentColor);
			builder.setTitle(mItemDef.getDescription());
			builder.setView(mainView);

			builder.setCancelable(true);

			builder.setPositiveButton(mContext.getString(R.string.btn_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
					// Runs only on OK, so edits made in the dialog reach the caller only if it is
					// confirmed.
					if (mOnItemChoiceDialogListener != null)
						mOnItemChoiceDialogListener.onSelectedItems(mItemDef, mNewSelectedItemList);
				}
			});


			builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();

				}
			});

			mDialog = builder.create();

		} catch (Exception e) {
			GulliverLibLog.d(TAG, "AboutDialog.show() error : " + e.getMessage());
		}

		mDialog.show();
		// Keeps the soft keyboard from opening with the dialog.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void setOnItemChoiceDialogListener(OnItemChoiceDialogListener listener) {
		this.mOnItemChoiceDialogListener = listener;
	}

	
	public void setObjectsList(List<ItemDetail> itemsList, List<ItemDetail> selectedItemsList) {

		if (itemsList !=null) {
			// The caller's list is kept by reference, while mShowedItemList gets its own copy of
			// the elements, so filtering never changes the caller's list.
			mItemList = itemsList;
			mShowedItemList.clear();
			for (int i = 0; i < mItemList.size(); i++)
				mShowedItemList.add(mItemList.get(i));
		}
		else
		{
			mItemList.clear();
			mShowedItemList.clear();
		}
		
		// A null selection is treated as an empty one.
		mSelectedItemList = (selectedItemsList == null) ? new ArrayList<ItemDetail>() : selectedItemsList;
		drawObject(true);
	}

	/**
	 * Draw object in the Layout
	 */
	private void drawObject(boolean firstLoad) {

		// Clean previous data from the result layout
		panelResult.removeAllViews();
		mVOfCb.clear();

		for (final ItemDetail item : mShowedItemList) {

			View itemView = null;
			if (mItemDef.isCanMultipleChoice())
				itemView = inflater.inflate(R.layout.planner_checkbutton, null);
			else
				itemView = inflater.inflate(R.layout.planner_radiobutton, null);



			final CompoundButton cb = (CompoundButton) itemView.findViewById(R.id.itemValue);
			cb.setText(Html.fromHtml(item.getDescription()));
			cb.setTag(item);

			// On the first draw the checked state comes from the caller's selection and is copied
			// into the working list. On redraws after a search it comes from the working list, so
			// choices survive filtering. For example, check "B", then search "A": B is hidden but
			// stays selected, and is checked again when the search is cleared.
			if (firstLoad ? mSelectedItemList.contains(item) : mNewSelectedItemList.contains(item)) {
				cb.setChecked(true);
				if (firstLoad)
					mNewSelectedItemList.add(item);
			}


			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cbOnClick(cb);
				}
			});

			mVOfCb.add(cb);

			ImageButton button = (ImageButton) itemView.findViewById(R.id.itemButton);
			// The detail button appears only if the definition has details, and its click passes
			// this row's item to the listener.
			if (mItemDef.hasDetail()) button.setVisibility(View.VISIBLE);
			else button.setVisibility(View.GONE);
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemChoiceDialogListener != null)
						mOnItemChoiceDialogListener.onButtonDetailClicked(mItemDef, item);
				}
			});

			panelResult.addView(itemView);
		}
	}

	private void cbOnClick(CompoundButton cb) {

		// Change focus
		try
		{
			// Moving focus to the search button and hiding the keyboard stops the search field
			// from keeping it; any failure here is ignored so the selection logic still runs.
			btnSearch.setFocusable(true);
			btnSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
		}
		catch (Exception error2) {}


		// Manage the multiple choice 
		if (mItemDef.isCanMultipleChoice()) {
			// The click has already toggled the button, so the list mirrors its new state.
			if (cb.isChecked())
				mNewSelectedItemList.add((ItemDetail) cb.getTag());
			else
				mNewSelectedItemList.remove((ItemDetail) cb.getTag());

			// Manage the single choice
		} else {

			// In single choice the working list is cleared, then at most one item is added back.
			mNewSelectedItemList.clear();

			// Click on a new cb => check it and remove the checked state for the 
			// previous selection 
			if (cb != mLastChecked) {

				mLastChecked = cb;
				cb.setChecked(true);
				mNewSelectedItemList.add((ItemDetail) cb.getTag());

				int size = mVOfCb.size();
				// Only the first other checked button is unchecked, because at most one other can
				// be checked in single-choice mode.
				for (int i=0; i<size; i++) {
					CompoundButton cb2 = mVOfCb.get(i);
					if (cb2 != cb && cb2.isChecked()) {
						cb2.setChecked(false);
						break;
					}
				}

				// Click on the selected cb => un-check it
			}
			else {

				// A second tap on the same button clears the choice and leaves the working list
				// empty.
				cb.setChecked(false);
				mLastChecked = null;
			}
		}
	}


	/**
	 * Search on the Items List
	 */
	private void search() {

		mShowedItemList.clear();
		// Both sides are upper-cased, so the match is a case-insensitive substring test. For
		// example, "ros" matches "Rossi", and empty text matches every item and restores the full
		// list.
		String ricerca = txtSearch.getText().toString().toUpperCase();

		for (int i = 0; i < mItemList.size(); i++)
			if (mItemList.get(i).getDescription().toUpperCase().contains(ricerca))
				mShowedItemList.add(mItemList.get(i));

		// Passing false keeps the working selection instead of reseeding it.
		drawObject(false);
	}


}
