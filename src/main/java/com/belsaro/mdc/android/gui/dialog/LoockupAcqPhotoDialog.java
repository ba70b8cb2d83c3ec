/*
 * Builds and shows a zoomable preview dialog for a photo file, and passes delete and edit taps to
 * an optional listener. The constructor takes the layout inflater from the FrmModel. Each show
 * call inflates a new view, attaches pinch zoom to the image and builds a dialog with three
 * buttons. The button handlers read mListener when they are clicked, so the listener may be set
 * before or after show. Exceptions from the dialog-building steps are logged, not rethrown.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.helper.imageview.PhotoViewAttacher;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.LoockupAcqPhotoDialogCallback;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;

public class LoockupAcqPhotoDialog{

	/**
	 * Holds the dialog from the most recent show call; each call replaces it.
	 */
	private CustomDialog dialog = null;
	private FrmModel frmModel;
	private LoockupAcqPhotoDialogCallback mListener = null;
	private LayoutInflater inflater = null;
	

	/**************************************
	 * 
	 * 							PUBLIC METHOD
	 *
	 *************************************/


	public LoockupAcqPhotoDialog(FrmModel frmModel){
		this.frmModel = frmModel;
		// Calling getSystemService here means frmModel is a Context; it is also the builder's
		// context and the source of strings.
		this.inflater = (LayoutInflater)frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	/**
	 * A null listener makes delete and edit simply close the dialog.
	 */
	public void setOnLoockupAcqPhotoDialogListener(LoockupAcqPhotoDialogCallback listener){
		mListener = listener;
	}


	/**
	 * Shows a zoomable preview of the photo with delete, edit and cancel buttons.
	 * 
	 * @param file the photo to preview
	 */
	public void show(final File file){
		
		View v = inflater.inflate(R.layout.dialog_photolookupacq, null);
		final ImageView img = (ImageView)v.findViewById(R.id.imgPreview);

		// The image is loaded before the attacher is created, and update runs after the scale type
		// is set, so the zoom matrix is worked out from the drawable already in the view.
		img.setImageURI(Uri.fromFile(file)); 
		PhotoViewAttacher attacher = new PhotoViewAttacher(img);
		attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		attacher.update();

		String title = frmModel.getString(R.string.lblImagePreview); 

		try{
			CustomDialogBuilder	builder = new CustomDialogBuilder(frmModel);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setTitle(title);					
			builder.setView(v);
			builder.setCancelable(true);			
			builder.setNeutralButton(frmModel.getString(R.string.delete), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					// The listener is notified before the dialog closes.
					if(mListener != null)
						mListener.onDelete();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(frmModel.getString(R.string.edit), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					if(mListener != null)
						mListener.onEdit();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(frmModel.getString(R.string.cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			dialog = builder.show();

		}catch(Exception ex){
			Logger.e(ex);
		}
	}
}
