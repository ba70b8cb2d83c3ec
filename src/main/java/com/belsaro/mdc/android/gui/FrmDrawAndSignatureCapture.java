/*
 * Lets the user sign or draw on a FreeHandDrawView and returns the result as a PNG file path.
 * onCreate reads the extras into the prefix, path and draw type fields, sets up the pen from
 * AppConfig, and loads either the current image (draw mode) or a blank transparent sheet. The menu
 * sends Save to save() and Clear to the view. save checks the stroke length only in signature
 * mode, puts the drawing on white, and writes it under getFilesDir before finishing. A failure
 * while writing is logged and shown as a toast, and the form stays open.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.gui.widget.freehanddrawview.FreeHandDrawView;
import com.belsaro.android.lib.gui.widget.freehanddrawview.ImageSource;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Capture form of the signature (question type 13, PanelQuestionAnswerSignature) and freehand drawing (type 14,
 * PanelQuestionAnswerDraw) panels, request code 434. Extras: "signatureImageNamePrefix" (name of the PNG written),
 * "signatureImagFilePath" (the current image: a drawing goes on over it), "drawType" (1 draw, 2 signature),
 * "txtBackground" (HTML shown under the drawing area). Save writes the PNG into the app's files folder and returns
 * its path in "signatureImagFilePath"; Clear empties the area; a signature shorter than the configured minimum
 * ("guicustomsignaturesminlenght") is refused.
 */
public class FrmDrawAndSignatureCapture extends FrmModel {

	private static final String TAG = "FRM_DRAW_SIGNATURE";

	public static final int REQUEST_CODE = 434;
	public static final String KEY_PREFIX = "signatureImageNamePrefix";
	public static final String KEY_FILE_PATH = "signatureImagFilePath";
	public static final String KEY_DRAW_TYPE = "drawType";
	public static final String KEY_BACKGROUND = "txtBackground";
	public static final int DRAW_TYPE_DRAW = 1;
	public static final int DRAW_TYPE_SIGNATURE = 2;

	private static final int MENU_CLEAR = 1;
	private static final int MENU_SAVE = 2;

	private FreeHandDrawView mDrawView;
	private String mPrefix = "";
	private String mFilePath = "";
	/**
	 * Stays at signature when there are no extras or no drawType extra.
	 */
	private int mDrawType = DRAW_TYPE_SIGNATURE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_draw_and_signature_capture);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle extras = getIntent().getExtras();
		String background = "";
		if (extras != null) {
			// defaultString turns a missing extra into "", so the isEmpty check and the file name
			// concatenation below never see null.
			mPrefix = StringUtils.defaultString(extras.getString(KEY_PREFIX));
			mFilePath = StringUtils.defaultString(extras.getString(KEY_FILE_PATH));
			// A value other than 1 or 2 gets the signature title and a blank sheet, but save then
			// asks for no minimum length.
			mDrawType = extras.getInt(KEY_DRAW_TYPE, DRAW_TYPE_SIGNATURE);
			background = StringUtils.defaultString(extras.getString(KEY_BACKGROUND));
		}
		setTitle(getString(mDrawType == DRAW_TYPE_DRAW ? R.string.dcDrawTitle : R.string.lblSignature));

		TextView txtBackground = findViewById(R.id.txtSignatureBackground);
		txtBackground.setText(Html.fromHtml(background));

		mDrawView = findViewById(R.id.signatureCapure);
		// A width of 0 or less, which is also the default when the key is missing, keeps the
		// view's own stroke width.
		int strokeWidth = AppConfig.getInstance().getIntValue("guicustomsignaturestrokewidth", 0);
		if (strokeWidth > 0) {
			mDrawView.setStrokeWidth(strokeWidth);
		}
		mDrawView.setPenColor(getResources().getColor(R.color.signature));
		mDrawView.setEnabled(true);
		mDrawView.setDrawingEnabled(true);
		mDrawView.setZoomEnabled(false);

		// A drawing goes on over the image already taken; else the area is a blank sheet as wide as the display
		Bitmap sheet = null;
		// Only draw mode loads the current file; an empty path, a missing file or an undecodable
		// file (decodeFile gives null) falls through to the blank sheet.
		if (mDrawType == DRAW_TYPE_DRAW && !mFilePath.isEmpty() && new File(mFilePath).exists()) {
			Bitmap current = BitmapFactory.decodeFile(mFilePath);
			if (current != null) {
				// A decoded bitmap is immutable by default, so copy(..., true) makes a mutable
				// ARGB_8888 bitmap for the view.
				sheet = current.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		if (sheet == null) {
			android.graphics.Point size = UiUtils.getDisplaySize(this);
			// The height is half the display width; for example, a display 1080 px wide gives a
			// 1080 x 540 sheet. Math.max(1, ...) keeps both sides at least 1, because createBitmap
			// rejects a zero size.
			sheet = Bitmap.createBitmap(Math.max(1, size.x), Math.max(1, size.x / 2), Bitmap.Config.ARGB_8888);
			sheet.eraseColor(Color.TRANSPARENT);
		}
		mDrawView.setImage(ImageSource.bitmap(sheet));
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppGuiCustomization customGui = AppGuiCustomization.getInstance();
		// Clear (order 1) shows only if there is room, while Save (order 2) is always shown with
		// the configured icon.
		MenuItem clear = menu.add(Menu.NONE, MENU_CLEAR, 1, getString(R.string.dcDrawClear));
		clear.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItem save = menu.add(Menu.NONE, MENU_SAVE, 2, getString(R.string.dcDrawSave));
		save.setIcon(customGui.getMenuIconSave());
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SAVE) {
			save();
			return true;
		} else if (item.getItemId() == MENU_CLEAR) {
			mDrawView.clear();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			// Up navigation finishes without setting a result, so the caller gets no file path.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the drawing as PNG and returns its path to the panel.
	 */
	public void save() {
		// Only signatures must reach the configured minimum length; a drawing passes isDrawed(0)
		// as soon as anything is drawn.
		int minPathLength = mDrawType == DRAW_TYPE_SIGNATURE ? AppConfig.getInstance().getIntValue("guicustomsignaturesminlenght") : 0;
		if (!mDrawView.isDrawed(minPathLength)) {
			Toast.makeText(this, getString(R.string.msgInvalidSignature), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Bitmap bitmap = mDrawView.getBitmap();
			// PNG keeps alpha, so the drawing is first painted onto an opaque white bitmap of the
			// same size; transparent areas are stored as white.
			Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			out.eraseColor(Color.WHITE);
			new android.graphics.Canvas(out).drawBitmap(bitmap, 0, 0, null);
			// Each save gets a new name, "<prefix>_<millis>.png", so an earlier file is not
			// overwritten; an empty prefix gives "_<millis>.png".
			File file = new File(getFilesDir(), mPrefix + "_" + System.currentTimeMillis() + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				out.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				// The stream is closed in finally even if compress throws; that exception then
				// reaches the outer catch.
				fos.close();
			}
			Intent result = new Intent();
			result.putExtra(KEY_FILE_PATH, file.getAbsolutePath());
			setFrmResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
			// Any failure from the view, the file or the stream leaves the form open with no
			// result set, so the user can try again.
			Logger.e(TAG, "save", e);
			showToast(getString(R.string.msgInvalidSignature));
		}
	}
}
