package com.belsaro.android.lib.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.belsaro.android.lib.R;

import java.util.Calendar;

/**
 * Create a TimePicker dialog
 */
public class TimeDialog { 

	private OnTimeDialogListener mOnTimeDialogListener 	= null;
	private CustomDialog mDialog						= null;
	private Context mContext							= null;
	private int mAccentColor;
	
	private LayoutInflater		inflater;
	private View				mainView;
	private TimePicker			mTimePicker;
	
	
	/**
	 * Constructor, required at least current hour and minute
	 * @param context the context
	 */
	public TimeDialog(Context context, int hour, int minute) {
	
		// contesto del chiamante
		mContext = context;

		// imposto il layout del dialog
		inflater  	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView 	= inflater.inflate(R.layout.dialog_time, null);
		mTimePicker = (TimePicker) mainView.findViewById(R.id.tmInput);
		// The 24-hour view keeps hours 0 to 23, matching HOUR_OF_DAY below.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setVisibility(View.VISIBLE);
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	
	public void show() {

		CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
		// The accent color is read only when show() runs, so setAccentColor must come first; if it
		// is never called, the builder keeps its default.
		if (mAccentColor != 0) {
			builder.setAccentColor(mAccentColor);
		}
		builder.setView(mainView);
		// Back and outside taps do not close it, so only the two buttons can.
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
				if (mOnTimeDialogListener != null) {
			
					// Dismissing sits inside the null check, so with no listener set this handler
					// leaves the dialog open.
					mOnTimeDialogListener.onTimeChanged(getHour(), getMinute(), getSelectedCalendarTime());
					mDialog.dismiss();
				}
			}
		});
		
		// Show the dialog
		mDialog = builder.show();
	}
	
	
	public void setAccentColor(int color) {
		
		mAccentColor = color;
	}

	
	public void setOnTimeDialogListener(OnTimeDialogListener listener) {
		mOnTimeDialogListener = listener;
	}
	
	
	/**
	 * Retrieve the selected hour
	 */
	public int getHour() {
		
		return getSelectedCalendarTime().get(Calendar.HOUR_OF_DAY);
	}
	
	
	/**
	 * Retrieve the selected minute
	 */
	public int getMinute() {
		
		return getSelectedCalendarTime().get(Calendar.MINUTE);
	}
	
	
	/*
	 * Private methods
	 */
	
	private Calendar getSelectedCalendarTime() {
		
		// Only hour and minute come from the picker; the date, seconds and milliseconds stay those
		// of the current moment. Picking 14:30 at 09:12:45 gives today at 14:30:45.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
		c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		return c;
	}
	
}
