package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.gui.widget.freehanddrawview.FreeHandDrawView;
import com.belsaro.android.lib.gui.widget.freehanddrawview.ImageSource;
import com.belsaro.android.lib.util.BitmapUtils;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfMapper;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;

/**
 * Form that captures a freehand signature over a PNG background, then writes it as an image into a
 * named field of a PDF file and returns that field name to the caller.
 */
public class FrmSignature extends FrmModel {

	// REQUEST CODE
	public static final int REQUEST_CODE_SHOW_SIGNATURE = 6759;

	// RESULT CODE for RESULT INTENT key
	public static String RETURN_SIGNED_FIELDNAME = "keyreturnfieldname";

	public static final String KEY_EXTRA_PDF_FILE_NAME = "KEY_PDF";
	public static final String KEY_EXTRA_SIGN_FIELD_NAME = "KEY_SIGN_FIELD_NAME";
	public static final String KEY_EXTRA_SIGN_BACKGROUND_TEXT = "KEY_BACKGROUND_TEXT";
	public static final String KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME = "KEY_BACKGROUND_PNG";

	// MENUITEM ID (Dinamic)
	private MenuItem mnuSign = null;

	private TextView txtSignatureBackground;
	private ImageView imgSignatureBackground;
	private FreeHandDrawView signatureCapure;

	/**
	 * Size of the background PNG in pixels; returnData scales the drawn signature back to this
	 * size before writing it into the PDF.
	 */
	private int mFieldWidth = 0;
	private int mFieldHeight = 0;
	private String mSignFieldName = "";
	private String mPdfFileName = "";

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.belsaro.mdc.android.gui.frmmodel.FrmModel#onCreate(android .os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.frm_signature);

		// Set Toolbar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Get components
		txtSignatureBackground = (TextView) findViewById(R.id.txtSignatureBackground);
		imgSignatureBackground = (ImageView) findViewById(R.id.imgSignatureBackground);
		signatureCapure = (FreeHandDrawView) findViewById(R.id.signatureCapure);

		// Get file
		Bundle extras = getIntent().getExtras();
		String pBackgroundPngMFileName = "";
		String pBackgroundText = "";
		try {
			// With no extras the Bundle is null, the exception is only logged and the empty
			// defaults stay; a missing key gives null instead.
			mPdfFileName = extras.getString(KEY_EXTRA_PDF_FILE_NAME);
			mSignFieldName = extras.getString(KEY_EXTRA_SIGN_FIELD_NAME);
			pBackgroundPngMFileName = extras.getString(KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME);
			pBackgroundText = extras.getString(KEY_EXTRA_SIGN_BACKGROUND_TEXT);
		} catch (Exception e) {
			Logger.e(e);
		}

		// Set background text
		txtSignatureBackground.setText(Html.fromHtml(pBackgroundText));

		// The whole drawing setup below runs only when the PDF exists and the background PNG can be
		// decoded; otherwise signatureCapure keeps its layout defaults.
		File pdfSource = new File(mPdfFileName);
		// 1) set image in imageview
		Bitmap bitmap = pdfSource.exists() ? BitmapFactory.decodeFile(pBackgroundPngMFileName) : null;
		if (bitmap != null) {

			// Get real sizes
			mFieldWidth = bitmap.getWidth();
			// decodeFile returns null for a missing or unreadable PNG, so these calls need a valid
			// background image.
			mFieldHeight = bitmap.getHeight();

			// Calcolo un fattore di scala in modo da poter ridimensionare la firma proporzionalmente
			double scaleFactor = UiUtils.getDisplaySize(this).x / (double) mFieldWidth;

			// Calculate scaled sizes
			int widthScaled = (int) (mFieldWidth * scaleFactor);
			// Scaling fits the field to the display width while keeping its aspect ratio, e.g. a
			// 400x100 field on a 1600 px wide display gives a factor of 4.0 and 1600x400.
			int heightScaled = (int) (mFieldHeight * scaleFactor);

			// Create scaled bitmap
			bitmap = BitmapUtils.createScaledBitmap(bitmap, widthScaled, heightScaled, BitmapUtils.SCALE_FIT);

			// Set scaled bitmap in imageview
			imgSignatureBackground.setImageBitmap(bitmap);


			// 2) Signaturefield
			int strokeWidth = AppConfig.getInstance().getIntValue("guicustomsignaturestrokewidth", 0);
			// A value of 0 or less, including the default when the key is unset, keeps the view's
			// own stroke width.
			if (strokeWidth > 0) {
				signatureCapure.setStrokeWidth(strokeWidth);
			}
			signatureCapure.setPenColor(getResources().getColor(R.color.signature));
			// The drawing surface is a transparent bitmap of the same scaled size, so strokes line
			// up with the background image underneath.
			signatureCapure.setImage(ImageSource.bitmap(createDefaultBitmap(Color.TRANSPARENT, widthScaled, heightScaled)));
			signatureCapure.setEnabled(true);
			signatureCapure.setDrawingEnabled(true);
			signatureCapure.setZoomEnabled(false);

		}

		// Dismiss waiting dialog
		ProgressDialog.dismissWaitingDialog();

		// Lock to landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.belsaro.mdc.android.gui.frmmodel.FrmModel#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppGuiCustomization customGui = AppGuiCustomization.getInstance();
		mnuSign = menu.add(Menu.NONE, 1, 1, getString(R.string.lblSignature));
		mnuSign.setIcon(customGui.getMenuIconSave());
		mnuSign.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// mnuSign is set only in onCreateOptionsMenu, so this comparison relies on the menu having
		// been built first.
		if (item.getItemId() == mnuSign.getItemId()) {

			returnData();

		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a bitmap with the background color
	 * 
	 * @param backgroundColor
	 * @return
	 */
	private Bitmap createDefaultBitmap(int backgroundColor, int width, int height) {
		// Returns null if creation fails, for example with zero or negative sizes.
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(backgroundColor);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Return data
	 */
	private void returnData() {

		// Get config
		int minPathLength = AppConfig.getInstance().getIntValue("guicustomsignaturesminlenght");

		// Check
		if (signatureCapure.isDrawed(minPathLength)) {

			// Get file pdf helper
			PdfMapper mPdfMapper = new PdfMapper(this, mPdfFileName);

			// A failure while writing the PDF is logged and the form stays open without returning
			// a result.
			try {

				// Get signature
				Bitmap bitmap = signatureCapure.getBitmap();
				// Scale back to the field size
				bitmap = BitmapUtils.createScaledBitmap(bitmap, mFieldWidth, mFieldHeight, BitmapUtils.SCALE_FIT);

				// Write the signature into the pdf field
				PdfField field = new PdfField(mSignFieldName, bitmap, 3);
				mPdfMapper.setPdfField(field);

			} catch (Exception e) {
				Logger.e(e);
				Toast.makeText(this, getString(R.string.msgInvalidSignature), Toast.LENGTH_SHORT).show();
				return;
			}

			// Intent
			Intent resultIntent = new Intent();
			// The caller gets the field name back in RETURN_SIGNED_FIELDNAME to know which field
			// was signed.
			resultIntent.putExtra(RETURN_SIGNED_FIELDNAME, mSignFieldName);

			// Return data to caller
			setFrmResult(RESULT_OK, resultIntent); // Close activity and return data to caller activity
			finish();

		} else {

			// Show toast
			Toast.makeText(this, getString(R.string.msgInvalidSignature), Toast.LENGTH_SHORT).show();

		}

	}

}
