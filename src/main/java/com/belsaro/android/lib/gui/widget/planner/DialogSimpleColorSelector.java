/*
 * Shows a dialog with one row per ColorListItem: a swatch filled with the color, followed by its
 * name. The rows are built once in the constructor. Each call to show builds a new dialog and
 * stores it in mDialog, so that tapping a row can report the color and close the dialog. The
 * accent color must be set before show, while the listener only has to be set before a row is
 * tapped.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.planner.listener.OnSimpleColorDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;

import java.util.List;

/**
 * Special Dialog for the Color Selector
 *
 */
class DialogSimpleColorSelector {

	private OnSimpleColorDialogListener mOnSimpleColorDialogListener = null;	
	private CustomDialog mDialog = null;
	private LayoutInflater inflater = null;
	private int mAccentColor;
	private View mainView = null;
	private Context mContext;

	public DialogSimpleColorSelector(Context context, final List<ColorListItem> colorList) {

		mContext = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.dialog_simple_color_selector, null);
		LinearLayout panelColor  = (LinearLayout) mainView.findViewById(R.id.panelColor);

		for (final ColorListItem colorItem: colorList) {
			View view = inflater.inflate(R.layout.planner_color_item, null);
			// Without a listener a tap does nothing and the dialog stays open.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					if (mOnSimpleColorDialogListener != null)
					{
						mOnSimpleColorDialogListener.onSelectedColor(colorItem.getColor());
						// mDialog stays null until show has run.
						if (mDialog != null) mDialog.dismiss();
					}
				}
			});

			TextView color = (TextView) view.findViewById(R.id.txtColor);
			TextView description = (TextView) view.findViewById(R.id.txtColorDescription);

			color.setBackgroundColor(colorItem.getColor());
			description.setText(colorItem.getName());

			panelColor.addView(view);
		}
	}

	public void show() {
		CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
		
		builder.setTitle(mContext.getString(R.string.dlg_planner_select_color_title));
		builder.setAccentColor(mAccentColor);
		builder.setView(mainView, true);
		builder.setCancelable(true);

		builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				mDialog.dismiss();

			}
		});

		// The builder both creates and displays the dialog; it is stored so that the Cancel
		// handler and the row clicks can dismiss it.
		mDialog = builder.show();
	}

	public void setOnSimpleDialogColorListener(OnSimpleColorDialogListener listener) {
		this.mOnSimpleColorDialogListener = listener;
	}
	
	public void setAccentColor(int color) {
		mAccentColor = color;
	}
}
