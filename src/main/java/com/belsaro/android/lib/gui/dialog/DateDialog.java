package com.belsaro.android.lib.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.belsaro.android.lib.R;

import java.util.Calendar;

/**
 * Create a DatePicker dialog (same pattern as TimeDialog).
 */
public class DateDialog {

	private OnDateDialogListener mOnDateDialogListener 	= null;
	private CustomDialog mDialog						= null;
	private Context mContext							= null;
	private int mAccentColor;

	private DatePicker			mDatePicker;


	/**
	 * Constructor, required the initial date
	 * @param context the context
	 * @param year the year
	 * @param month the month, 0-based as in Calendar
	 * @param day the day of the month
	 */
	public DateDialog(Context context, int year, int month, int day) {

		mContext = context;

		mDatePicker = new DatePicker(mContext);
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.updateDate(year, month, day);
	}


	public void show() {

		CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
		if (mAccentColor != 0) {
			builder.setAccentColor(mAccentColor);
		}
		builder.setView(mDatePicker);
		builder.setCancelable(false);
		builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDialog.dismiss();
			}
		});
		builder.setPositiveButton(mContext.getString(R.string.btn_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnDateDialogListener != null) {
					mOnDateDialogListener.onDateChanged(getSelectedCalendarDate());
				}
				mDialog.dismiss();
			}
		});

		mDialog = builder.show();
	}


	public void setAccentColor(int color) {
		mAccentColor = color;
	}


	public void setOnDateDialogListener(OnDateDialogListener listener) {
		mOnDateDialogListener = listener;
	}



	/**
	 * The chosen date at the current time of day.
	 */
	private Calendar getSelectedCalendarDate() {
		Calendar c = Calendar.getInstance();
		c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		return c;
	}

}
