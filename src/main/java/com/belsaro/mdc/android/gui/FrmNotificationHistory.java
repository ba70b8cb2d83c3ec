/*
 * Loads the notification history rows once in onCreate into mItems and lists them through an
 * inline BaseAdapter, which shows an empty-text view when there are none. Each row shows the
 * formatted timestamp and the message, and the home button closes the form. The order and time
 * window of the rows come from the DAO's getRecord, not from this code.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.NotificationHistory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The push notifications received in the last month (navigation menu "notification history"), newest
 * first, as MdcNotificationManager keeps them in the notificationhistory table.
 */
public class FrmNotificationHistory extends FrmModel {

	private final List<NotificationHistory> mItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_notification_history);
		setTitle(R.string.titleNotificationHistory);

		try {
			// A failed load or a null result leaves mItems empty, so the list shows
			// txtDataNotFound.
			List<NotificationHistory> rows = AppDb.getInstance().getDAOFactory().getDAONotificationHistory().getRecord();
			if (rows != null) {
				mItems.addAll(rows);
			}
		} catch (Exception e) {
			Logger.e(e);
		}

		ListView list = findViewById(R.id.listNotificationHistory);
		TextView empty = findViewById(R.id.txtDataNotFound);
		list.setEmptyView(empty);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is; only a new row is inflated.
				View row = convertView != null ? convertView
						: LayoutInflater.from(FrmNotificationHistory.this).inflate(R.layout.row_notification_history, parent, false);
				NotificationHistory item = mItems.get(position);
				((TextView) row.findViewById(R.id.txtDtTm)).setText(formatDtTime(item.getDttime()));
				((TextView) row.findViewById(R.id.txtMessage)).setText(item.getMessage());
				return row;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	/** dttime is the date (yyyyMMdd) followed by the time (HHmmss). */
	private static String formatDtTime(String dttime) {
		try {
			// Locale.US parses the digits the same way on any device; the output uses the device
			// locale's short date and time format.
			Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dttime);
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
		} catch (Exception e) {
			// Text that does not parse, including null, is shown unchanged.
			return dttime;
		}
	}
}
