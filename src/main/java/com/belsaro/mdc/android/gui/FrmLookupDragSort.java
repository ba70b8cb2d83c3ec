package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.adapter.LookupDragSortItemAdapter;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenLocalSortOrder;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGenLocalSortOrder;
import com.woxthebox.draglistview.DragListView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Manual sort of a lookup's rows (PanelQuestion.showLookupDragSort, request code 28590; questions with "|LSE:title|").
 * Extras: "keyidq", "keyidd", "keytabgenarraydata" (the rows as shown), "keytitle". The rows are dragged by their
 * handle; Save stores the order in tabgen_local_sortorder (the lookup searches order by it first) and returns the rows
 * in their new order in "keyreturndata" with "keyrequestnextidd" -1 (stay on the question).
 */
public class FrmLookupDragSort extends FrmModel {

	private static final String TAG = "FRM_LOOKUP_DRAG_SORT";

	public static final int REQUEST_CODE = 28590;
	private static final int MENU_SAVE = 1;

	private int mIdq;
	private int mIdd;
	private ArrayList<Pair<Long, TabGen>> mItems = new ArrayList<>();

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_lookup_drag_sort);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		ArrayList<TabGen> data = null;
		String title = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIdq = extras.getInt("keyidq");
			mIdd = extras.getInt("keyidd");
			data = (ArrayList<TabGen>) extras.getSerializable("keytabgenarraydata");
			title = StringUtils.defaultString(extras.getString("keytitle"));
		}
		setTitle(title.isEmpty() ? getString(R.string.dcSortTitle) : title);

		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				// The row's first position serves as its long id, unique within the list.
				mItems.add(new Pair<>((long) i, data.get(i)));
			}
		}

		DragListView dragListView = findViewById(R.id.dragListView);
		dragListView.setLayoutManager(new LinearLayoutManager(this));
		dragListView.setAdapter(new LookupDragSortItemAdapter(this, mItems, R.layout.row_lookup_drag_sort, R.id.itemGrabHandle, false), true);
		// Rows move only vertically.
		dragListView.setCanDragHorizontally(false);
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem save = menu.add(Menu.NONE, MENU_SAVE, 1, getString(R.string.dcDrawSave));
		save.setIcon(AppGuiCustomization.getInstance().getMenuIconSave());
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SAVE) {
			save();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			// Leaves without a result; nothing is stored.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The rows in their current order (the adapter reorders this list while dragging). */
	public ArrayList<TabGen> getSortedRows() {
		ArrayList<TabGen> rows = new ArrayList<>();
		for (Pair<Long, TabGen> p : mItems) {
			rows.add(p.second);
		}
		return rows;
	}

	/** Stores the order and returns the rows to the panel. */
	public void save() {
		ArrayList<TabGen> rows = getSortedRows();
		try {
			AExtDAOTabGenLocalSortOrder dao = AppDb.getInstance().getDAOFactory().getDAOTabGenLocalSortOrder();
			// The old order is deleted first, so rows no longer listed lose their stored position.
			dao.deleteRecord(mIdq, mIdd);
			for (int i = 0; i < rows.size(); i++) {
				TabGen tg = rows.get(i);
				// Positions start at 1, e.g. the top row gets 1 and the third gets 3.
				dao.massiveInsertOrReplaceRecord(new TabGenLocalSortOrder(tg.getKey(), tg.getTabName(), mIdd, mIdq, i + 1), true);
			}
		} catch (Exception e) {
			Logger.e(TAG, "save", e);
		}
		Intent result = new Intent();
		result.putExtra("keyreturndata", rows);
		result.putExtra("keyrequestnextidd", -1);
		setFrmResult(RESULT_OK, result);
		finish();
	}
}
