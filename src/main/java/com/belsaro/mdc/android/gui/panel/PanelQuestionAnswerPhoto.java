/*
 * Shows a question answered by one or more photos, kept as a list of image files with a thumbnail
 * strip, a large preview, and edit and delete buttons. The saved answer is a "|"-separated list of
 * absolute paths: onAddComponents reads it back and keeps only files that still exist, and
 * getCurrentAnswerValue writes it out again. takePhoto records whether the user is adding or
 * replacing, then asks the host screen for a camera or gallery image, which arrives later through
 * onPhoto. The selected thumbnail is stored as the tag of the preview view, and deleteCurrentPhoto
 * and setPhoto both act on it.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelTakeOrPickPhotoCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class PanelQuestionAnswerPhoto extends PanelQuestion implements AppConfig.ParamsKeys, FrmModelTakeOrPickPhotoCallback {

	private static final int CAMERA_PICK_REQUEST = 1337;
	private static final int GALLERY_PICK_REQUEST = 33647;
	private static final int REQUEST_PERMISSION_CAMERA = 253;
	private static final String PHOTO_SUB_FOLDER_NAME = "camera";

	/**
	 * Saved in lastAction so the later onPhoto callback knows whether to append a new photo or
	 * replace the selected one.
	 */
	private enum PhotoAction {ADD, EDIT};

	/** Layout */
	private LinearLayout llTopBar = null;
	private ImageButton btnEditPhoto = null;
	private ImageButton btnDeletePhoto = null;


	private LinearLayout llThumbBar = null;
	private LinearLayout llThumbContainer = null;
	private ImageView imgPhoto = null;
	private ImageButton btnTakeOrPickPhoto = null;
	private ImageButton btnAddPhoto = null;

	private File cameraTempPhotoFile = null;

	/**
	 * Source of truth for the answer value, the extended rows and the summary. Its order is the
	 * thumbnail order.
	 */
	private ArrayList<File> listOfPhotoFile = null;
	/**
	 * The thumbnails currently in the strip; the click handler resets all of their borders to
	 * black before it highlights one.
	 */
	private ArrayList<ImageView> listOfThumbImageView = null;

	/**
	 * Set on every takePhoto call, including calls blocked by the photo limit, and read only in
	 * onPhoto.
	 */
	private PhotoAction lastAction;

	/*
	 * ********************************************************************************************
	 *  Init
	 * ********************************************************************************************
	 */

	public PanelQuestionAnswerPhoto(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question currentQuest) {
		super(frmMdcApp, inflater, currentQuest);
	}



	@Override
	public PanelQuestionComponent onAddComponents() {

		listOfPhotoFile = new ArrayList<File>();
		listOfThumbImageView = new ArrayList<ImageView>();
		boolean photoExists = false;
		// Rebuilds the file list from the stored answer. For example, "/x/a.jpg|/x/b.jpg" where
		// b.jpg no longer exists gives a list holding only a.jpg.
		if ((mCurrentQuestion.getAnswer() != null)) {
			String photoNames = mCurrentQuestion.getAnswer().getVal();
			if (photoNames.length() > 0) {
				StringTokenizerUtils strToken = new StringTokenizerUtils(photoNames, "|");
				while (strToken.hasMoreElements()) {
					File photo = new File(strToken.nextString());
					// Paths whose file is gone are dropped silently, so they also vanish from the
					// next saved answer value.
					if (photo.exists()) {
						listOfPhotoFile.add(photo);
						photoExists = true;
					}
				}	
			}
		}

		LayoutInflater inflater = mInflater;
		LinearLayout layoutContainer = (LinearLayout) inflater.inflate(R.layout.panel_question_photo, null);

		llTopBar = (LinearLayout) layoutContainer.findViewById(R.id.llTopBar);
		// The top bar holds the edit and delete buttons and is only shown by addPhotoGui, so those
		// buttons stay hidden while there are no photos.
		llTopBar.setVisibility(View.GONE);

		btnEditPhoto = (ImageButton) layoutContainer.findViewById(R.id.btnEditPhoto);
		btnEditPhoto.setImageResource(mCurrentQuestion.isPhotoPickFromGallery() ? R.drawable.big_ic_camera_or_pick_grey : R.drawable.big_ic_camera_grey);
		btnEditPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto(PhotoAction.EDIT);
			}
		});

		btnDeletePhoto = (ImageButton) layoutContainer.findViewById(R.id.btnDeletePhoto);
		btnDeletePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCurrentPhoto();
			}	
		});

		llThumbBar = (LinearLayout) layoutContainer.findViewById(R.id.llThumbBar);

		llThumbContainer = (LinearLayout) layoutContainer.findViewById(R.id.llThumbContainer);
		llThumbContainer.removeAllViews();

		btnAddPhoto = (ImageButton) layoutContainer.findViewById(R.id.btnAddPhoto);
		btnAddPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto(PhotoAction.ADD);
			}
		});


		btnTakeOrPickPhoto = (ImageButton) layoutContainer.findViewById(R.id.btnTakeOrPickPhoto);
		btnTakeOrPickPhoto.setImageResource(mCurrentQuestion.isPhotoPickFromGallery() ? R.drawable.big_ic_camera_or_pick_grey : R.drawable.big_ic_camera_grey);
		btnTakeOrPickPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto(PhotoAction.ADD);
			}
		});

		imgPhoto = (ImageView) layoutContainer.findViewById(R.id.imgPhoto);
		imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Must run after every view field is bound, because it touches the bars, the preview and
		// the add button.
		refreshGallery();

		// Autostart opens the camera only when the stored answer yielded no existing file.
		if (!photoExists && mCurrentQuestion.isAcquireAutostart()) {
			takePhoto(PhotoAction.ADD, true);
		}

		return new PanelQuestionComponent(layoutContainer, false, false);
	}








	/*
	 * ********************************************************************************************
	 *  Gui
	 * ********************************************************************************************
	 */


	private void refreshGallery() {
		// Starts from the empty state; addPhotoGui shows the bars again for each photo it adds.
		llTopBar.setVisibility(View.GONE);
		llThumbBar.setVisibility(View.GONE);
		llThumbContainer.removeAllViews();
		// Clears the selection so a stale thumbnail view from before the rebuild cannot be edited
		// or deleted.
		imgPhoto.setTag(null);
		listOfThumbImageView.clear();
		boolean existPhoto = false;
		// Each addPhotoGui call clicks its new thumbnail, so after the loop the last photo in the
		// list is selected and previewed.
		for (File photoFile : listOfPhotoFile) {
			addPhotoGui(photoFile);
			existPhoto = true;
		}
		if (!existPhoto) {
			btnTakeOrPickPhoto.setVisibility(View.VISIBLE);
			imgPhoto.setVisibility(View.GONE);
		}
		else {
			btnTakeOrPickPhoto.setVisibility(View.GONE);
			imgPhoto.setVisibility(View.VISIBLE);
		}
	}


	private void deleteCurrentPhoto() {

		// The tag is the selected thumbnail view, set by its click handler; with no selection only
		// the refresh below happens.
		if (imgPhoto.getTag() != null) {

			ImageView imgThumbItemSelected = (ImageView) imgPhoto.getTag();
			File photoFileSelected = ((ImgThumbViewTag) imgThumbItemSelected.getTag()).getPhotoFile();
			// The file is removed from disk only when the question does not allow gallery picking;
			// otherwise only the list entry goes.
			if (!mCurrentQuestion.isPhotoPickFromGallery()) {
				photoFileSelected.delete();
			}
			
			
			// Matches by absolute path and removes the first hit. Exiting right after remove keeps
			// the loop's cached size from running past the shrunk list.
			int totListOfPhotoFile = listOfPhotoFile.size();
			for (int i = 0; i < totListOfPhotoFile; i++) {
				File currentPhotoFile = listOfPhotoFile.get(i);
				if (currentPhotoFile.getAbsolutePath().equals(photoFileSelected.getAbsolutePath())) {
					listOfPhotoFile.remove(i);	
					break;
				}
			}			

		}
		// Rebuilds the strip from the updated list, which also selects the last remaining photo or
		// shows the add button when the list is empty.
		refreshGallery();
	}


	private void takePhoto(PhotoAction photoAction) {
		takePhoto(photoAction, false);
	}

	private void takePhoto(PhotoAction photoAction, boolean isAutostart) {
		lastAction = photoAction;
		// Only adding is limited, since an edit replaces a file in place. With a limit of 3 and
		// three photos, ADD shows the toast and EDIT still proceeds.
		if ((photoAction != PhotoAction.EDIT) && (listOfPhotoFile.size() >= mCurrentQuestion.getMaxPhotoCount())) {
			mFrmMdcApp.showToast(mFrmMdcApp.getString(R.string.msgMaxPhotoCount));
		}
		else {
			// Autostart always goes straight to the camera, even when the question allows gallery
			// picking.
			if (mCurrentQuestion.isPhotoPickFromGallery() && !isAutostart)
				mFrmMdcApp.takeOrPickPhoto(false, this);
			else {
				mFrmMdcApp.takePhoto(this);
			}
		}

	}


	@Override
	public void onPhoto(Bitmap photo) {
		boolean isPhotoSaved = false;

		// Every captured or picked image is written as a new file in the app's private files
		// directory, under a name built from the question ids and the current time.
		File photoFile = new File(mFrmMdcApp.getFilesDir(), getPhotoFileName(true));

		try {
			if ( photo != null) {
				// Scales the bitmap using the configured "mediacaptureurispecs" value, with the
				// global default width and height passed as fallbacks.
				Bitmap resizePhoto = AppImage.resize(photo, AppConfig.getInstance().getStringValue("mediacaptureurispecs"), AppGlobalConstant.DEF_CAPTURE_PHOTO_WIDTH, AppGlobalConstant.DEF_CAPTURE_PHOTO_HEIGHT);
								
				FileOutputStream fout = new FileOutputStream(photoFile);
				// Saved as JPEG at quality 80, whatever the source format was.
				resizePhoto.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.close();

				isPhotoSaved = true;
			}
		} catch (Throwable ex) {
			// Any failure, including running out of memory, is only logged; isPhotoSaved stays
			// false and neither the list nor the GUI changes.
			Logger.e(ex);
		}

		if (isPhotoSaved) {
			// Uses the action recorded by the last takePhoto call to choose between replacing the
			// selected photo and appending a new one.
			if (lastAction == PhotoAction.EDIT) {
				setPhoto(photoFile);
			} else if (lastAction == PhotoAction.ADD) {
				addPhoto(photoFile);
			}			
		}

	}


	private void addPhoto(File photoFile) {
		// The list entry and the thumbnail are added together so the answer data and the strip
		// stay in step.
		listOfPhotoFile.add(photoFile);
		addPhotoGui(photoFile);
	}

	private void addPhotoGui(File photoFile) {

		final ImageView imgThumbView = new ImageView(mFrmMdcApp);
		ImgThumbViewTag imgThumbViewTag = new ImgThumbViewTag(photoFile);
		imgThumbView.setTag(imgThumbViewTag);
		imgThumbView.setImageURI(Uri.fromFile(photoFile));
		imgThumbView.setScaleType(ImageView.ScaleType.FIT_XY);

		// The sizes are resource dimensions already converted to pixels, cast down to int for the
		// layout parameters.
		int thumbSize = (int) mFrmMdcApp.getResources().getDimension(R.dimen.gallery_thumb_size);
		int thumbBorderSize = (int) mFrmMdcApp.getResources().getDimension(R.dimen.gallery_thumb_border_size);
		int thumbMarginRight = (int) mFrmMdcApp.getResources().getDimension(R.dimen.gallery_thumb_margin_size);

		LinearLayout.LayoutParams thumbParam = new LinearLayout.LayoutParams(thumbSize, thumbSize);
		thumbParam.setMargins(0, 0, thumbMarginRight, 0);
		// The padding exposes the background color around the image as a border: black normally
		// and the primary color when selected.
		imgThumbView.setPadding(thumbBorderSize, thumbBorderSize, thumbBorderSize, thumbBorderSize); // border size			
		imgThumbView.setLayoutParams(thumbParam);
		imgThumbView.setBackgroundColor(Color.BLACK);


		imgThumbView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler reads the file from the view's own tag, so setPhoto can later swap
				// the file by retagging the view.
				ImageView currentImageViewThumbSelected = (ImageView) v;
				ImgThumbViewTag imgThumbViewTag = (ImgThumbViewTag) currentImageViewThumbSelected.getTag();
				LinearLayout.LayoutParams imgPreviewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);      
				imgPhoto.setLayoutParams(imgPreviewParam);
				imgPhoto.setImageURI(Uri.fromFile(imgThumbViewTag.getPhotoFile()));				
				// This shared selection is what deleteCurrentPhoto and setPhoto act on.
				imgPhoto.setTag(currentImageViewThumbSelected); // Set current thumb view as selected view
				imgPhoto.setVisibility(View.VISIBLE);
				btnTakeOrPickPhoto.setVisibility(View.GONE);


				// Clears every highlight before the clicked thumbnail is highlighted, so at most
				// one thumbnail shows the primary color.
				for (ImageView imgThumbItem : listOfThumbImageView)
					imgThumbItem.setBackgroundColor(Color.BLACK);				

				int currentColor = AppGuiCustomization.getInstance().getPrimaryColor();
				imgThumbView.setBackgroundColor(currentColor);


			}


		});

		listOfThumbImageView.add(imgThumbView);


		llTopBar.setVisibility(View.VISIBLE);
		llThumbBar.setVisibility(View.VISIBLE);
		llThumbContainer.addView(imgThumbView);

		// Select the new thumb
		imgThumbView.callOnClick();


	}


	



	private void setPhoto(File photoFile) {
		LinearLayout.LayoutParams imgPreviewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);      
		imgPhoto.setLayoutParams(imgPreviewParam);
		imgPhoto.setImageURI(Uri.fromFile(photoFile));				
		imgPhoto.setVisibility(View.VISIBLE);
		btnTakeOrPickPhoto.setVisibility(View.GONE);		
		// With no selected thumbnail only the preview changes; the new file is not put into
		// listOfPhotoFile.
		if (imgPhoto.getTag() != null) {

			ImageView imgThumbItemSelected = (ImageView) imgPhoto.getTag();
			imgThumbItemSelected.setImageURI(Uri.fromFile(photoFile));

			File photoOldFile = ((ImgThumbViewTag) imgThumbItemSelected.getTag()).getPhotoFile();
			
			// As in deleteCurrentPhoto, the replaced file is removed from disk only when gallery
			// picking is off.
			if (!mCurrentQuestion.isPhotoPickFromGallery()) {
				photoOldFile.delete();
			}
			// Replaces the entry at the same index, so an edited photo keeps its place in the
			// answer order.
			int totListOfPhotoFile = listOfPhotoFile.size();
			for (int i = 0; i < totListOfPhotoFile; i++) {
				File currentPhotoFile = listOfPhotoFile.get(i);
				if (currentPhotoFile.getAbsolutePath().equals(photoOldFile.getAbsolutePath())) {
					listOfPhotoFile.set(i, photoFile);	
					break;
				}
			}

			// Retagging is required because the thumbnail's click handler and later edits or
			// deletes read the file from this tag.
			imgThumbItemSelected.setTag(new ImgThumbViewTag(photoFile));

		}
	}

	// DATA ********************************************************************************************


	private String getPhotoFileName(boolean withExtension) {
		Date now = new Date();
		// Produces names like "<idq>-<idd>-<idgr>_<date>-<time>". The two numbers passed to
		// DateTimeUtil pick its date and time formats.
		String currQuestId = mCurrentQuestion.getIdq() + "-" + mCurrentQuestion.getIdd() + "-" + AppDataCollection.getInstance().getCurrentIdgr();
		String currDateTime = DateTimeUtil.convertDateToString(now, 7) + "-" + DateTimeUtil.convertTimeToString(now, 22);
		String fileName = currQuestId +  "_" + currDateTime;
		if (withExtension)
			fileName += getPhotoFileNameExtension();
		return fileName;
	}


	private String getPhotoFileNameExtension() {
		return ".jpg";
	}


	/**
	 * Images come back through the onPhoto callback, so this panel ignores activity results and
	 * always returns true.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	
	/**
	 * Attached with setTag to each thumbnail view so the view carries the file it shows.
	 */
	private class ImgThumbViewTag {
		private File photoFile;

		public ImgThumbViewTag(File photoFile) {
			super();
			this.photoFile = photoFile;
		}

		public File getPhotoFile() {
			return photoFile;
		}
		
	}

	@Override
	public String getCurrentAnswerValue() {
		// Joins absolute paths with "|" and no separator before the first one, the same layout
		// onAddComponents parses. An empty list gives an empty string.
		StringBuilder currentAnswerValue = new StringBuilder();
		for (File photoFile : listOfPhotoFile) {
			if (currentAnswerValue.length() > 0)
				currentAnswerValue.append("|");
			currentAnswerValue.append(photoFile.getAbsolutePath());
		}
		return currentAnswerValue.toString();
	}

	@Override
	public boolean onValidate() {
		return true;
	}

	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String idgr) {
		ArrayList<AnswerExt> listOfAnswerExt = new ArrayList<AnswerExt>();
		// Row numbers start at 1 and follow list order, because of the pre-increment.
		int rowNum = 0;
		for (File photoFile : listOfPhotoFile) {
			listOfAnswerExt.add(new AnswerExt(mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd(), 0 /* Composite Question Answer idx*/, ++rowNum, "", photoFile.getAbsolutePath(), "", "", "", "", "", "", "", "", ""));
		}
		return listOfAnswerExt;
	}


	@Override
	public ArrayList<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		ArrayList<AppDataCollectionSummary.SummaryRow> listOfSummaryRow = new ArrayList<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
		// All photos go into a single SummaryRow, one generated row per path. With no photos, an
		// empty SummaryRow is still returned.
		for (File photoFile : listOfPhotoFile) {
			summaryRowGenerator.setVal1(photoFile.getAbsolutePath());
			summaryRowGenerator.addRow();
		}
		listOfSummaryRow.add(summaryRowGenerator.getSummaryRow());
		return listOfSummaryRow;
	}

	

}
