/*
 * Lets the user pick an integer in [mMin, mMax] with a SeekBar that starts at 0, so values are
 * moved by mMin both ways. The value is shown live in a TextView, and OK passes it to the
 * listener. setMin and setMax should be called before setValue, because setValue checks against
 * the bounds at the time of the call, and all setters should run before show().
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

public class SliderDialog {
	
	private FrmModel frmModel = null;
	private LayoutInflater mInflater = null;
	private String mTitle = null;
	private int mMin = 1;
	private int mMax = 10;
	/**
	 * Holds the current value; the SeekBar listener updates it, and it is reported on OK.
	 */
	private int mValue = 0;
	private SliderDialogListener mSliderDialogListener = null;

	
	public SliderDialog(FrmModel frmModel, String title, SliderDialogListener listener) {
		this.frmModel = frmModel;
		this.mTitle = title;
		this.mSliderDialogListener = listener;
		this.mInflater = (LayoutInflater) frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setMin(int min) {
		this.mMin = min;
	}
	
	public void setMax(int max) {
		this.mMax = max;
	}
	
	public void setValue(int value) {
		// A value outside the current [mMin, mMax] is replaced by 0, not clamped to a bound.
		if ( value >= mMin && value <= mMax ) {
			mValue = value;
		} else {
			mValue = 0;
		}
	}
	
	
	public void show() {
		View layout = mInflater.inflate(R.layout.dialog_slider, null);
		
		SeekBar seekBar = (SeekBar)layout.findViewById(R.id.seekBar);
		// With min 1 and max 10, the bar runs 0..9 and a value of 4 is placed at progress 3.
		seekBar.setMax(mMax - mMin);
        seekBar.setProgress(mValue - mMin);
        
        final TextView txtValue = (TextView)layout.findViewById(R.id.txtValue);
        txtValue.setText(String.valueOf(mValue));
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reverses the offset: with min 1, progress 7 gives value 8.
				mValue = progress + mMin;
				txtValue.setText(String.valueOf(mValue));
			}
		});
        
        try {
			CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(frmModel);
            dialogBuilder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			dialogBuilder.setTitle(mTitle);
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setPositiveButton(frmModel.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only OK reports the value; cancelling leaves the listener uncalled.
					if ( mSliderDialogListener != null ) {
						mSliderDialogListener.onSlideChanged(mValue);
					}
					dialog.cancel();
					dialog.dismiss();
				}
			});
			dialogBuilder.show();
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}



	public interface SliderDialogListener {
		public void onSlideChanged(int value);
	}
}
