/*
 * Opens the host activity's file picker after asking for the storage or media read permissions
 * that fit the running Android version. show builds the permission list and hands it to the
 * activity with a callback. Only on grant does it resolve the MIME filter and call pickFile, and
 * picked files then go straight to the listener set by setFileChooserListener. The list set with
 * setAvailableMimeTypes is kept across calls, and the first grant that finds it unset fills it
 * with the built-in defaults.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.belsaro.mdc.android.gui.dialog.callback.FileChooserDialogCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelFilePickCallback;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooserDialog {
	
	/**************************************************************************************************************
	 * Variables
	 *************************************************************************************************************/

	private final static String TAG = "FILE_CH_DIALOG";
	// Activity object 
	private final FrmMdcApp mActivity;

	// FileDialogListener object
	private FileChooserDialogCallback fileDialogListener = null;

	// Available Mime Types
	private final String[] DEFAULT_MIME_TYPES = {
			"application/pdf",
			"application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation",
			"image/png",
			"image/jpeg"
	};
	/**
	 * Stored MIME filter shared by all show calls; null until setAvailableMimeTypes runs or a
	 * grant fills in the defaults.
	 */
	private String[] mMimeTypes;

	/**************************************************************************************************************
	 * Constructor
	 *************************************************************************************************************/
	
    public FileChooserDialog(Activity activity) {
    	// Every permission request and file pick goes through this activity, so the Activity
    	// passed in must be an FrmMdcApp, or the cast throws ClassCastException.
    	mActivity = (FrmMdcApp)activity;
    }
    
    /**************************************************************************************************************
	 * Public methods
	 *************************************************************************************************************/
	
    public void setFileChooserListener(FileChooserDialogCallback fileDialogListener) {
    	// The pick callbacks call this listener directly, so it must be set before a pick
    	// completes.
    	this.fileDialogListener = fileDialogListener;
    }
    
    /**
     * Show choose file dialog
     */
    public void show() {
		// No per-call filter and single selection, so the stored or default MIME list applies.
		show(null, false);
    }

	/**
	 * Show choose file dialog
	 */
	public void show(String[] mimeTypes, boolean selectMultiple) {
		List<String> permissionList = new ArrayList<>();
		// Android 14 and later gets both media permissions plus READ_MEDIA_VISUAL_USER_SELECTED
		// for partial access, Android 13 gets only the two media permissions, and older versions
		// get the single external storage permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
			permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionList.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
			permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
		} else {
			permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		FrmModelRequestPermissionCallback requestPermissionsCallback = new FrmModelRequestPermissionCallback() {
			@Override
			public void onPermissionGranted(int requestCode) {
				// Defaults are filled in lazily at grant time, so a setAvailableMimeTypes call
				// made any time before the grant still takes effect.
				if (mMimeTypes == null) {
					mMimeTypes = DEFAULT_MIME_TYPES;
				}
				String[] selectedMimeTypes = mimeTypes;
				// A non-empty per-call array overrides the stored list, while null or empty falls
				// back to it; e.g. show(new String[0], true) filters by the stored list but allows
				// several files.
				if (selectedMimeTypes == null || selectedMimeTypes.length == 0) {
					selectedMimeTypes = mMimeTypes;
				}

				FrmModelFilePickCallback filePickCallback = new FrmModelFilePickCallback() {

					@Override
					public void onFilePicked(File file) {
						fileDialogListener.onFileSelected(file);
					}

					@Override
					public void onFilesPicked(ArrayList <File> files) {
						fileDialogListener.onFilesSelected(files);
					}
				};
				mActivity.pickFile(filePickCallback, selectedMimeTypes, selectMultiple);
			}

			@Override
			public void onPermissionDenied(int requestCode) {
				// Denial only logs the requested permissions, and the listener gets no callback.
				Logger.d(TAG, "onPermissionDenied : " + permissionList);
			}
		};
		// toArray fills the presized array in list order.
		String permissionArray[] = new String[permissionList.size()];
		permissionArray = permissionList.toArray(permissionArray);
		mActivity.getPermissions(permissionArray, requestPermissionsCallback);
	}

	public void setAvailableMimeTypes(String[] mimeTypes){
		this.mMimeTypes = mimeTypes;
	}



}
