package com.belsaro.mdc.android.gui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;
import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfea.DalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.exceptions.FCInvalidDocumentException;
import com.dalnedor.android.namirialfea.license.multilicense.License;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseData;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseManager;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseTaskEndStatus;
import com.dalnedor.android.namirialfea.license.multilicense.OnLicenseTaskEndListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Form that signs a named empty signature field of a PDF using the DalnedorFEA library; on opening
 * it also checks the library license and shows its state in txtLicenseData.
 */
public class FrmSignatureAdvanced extends FrmModel {

	// REQUEST CODE
	public static final int REQUEST_CODE_SHOW_ADVANCED_SIGNATURE = 8758;

	// RESULT CODE for RESULT INTENT key
	public static String RETURN_SIGNED_FIELDNAME = "keyreturnfieldname";

	public static final String KEY_EXTRA_PDF_FILE_NAME = "KEY_PDF";
	public static final String KEY_EXTRA_SIGN_FIELD_NAME = "KEY_SIGN_FIELD_NAME";
	public static final String KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME = "KEY_BACKGROUND_PNG";

	// MENUITEM ID (Dinamic)
	private MenuItem mnuLicense = null;
	/**
	 * Item ids are 1 for sign and 2 for license recovery; onOptionsItemSelected tells them apart
	 * by these ids.
	 */
	private MenuItem mnuSign = null;

	private LinearLayout llMain;
	private TextView txtLicenseData;

	/**
	 * Stays empty when no empty field with the requested name is found; returnData still signs and
	 * returns this value.
	 */
	private String signingFieldName = "";
	private DalnedorFEA dalnedorFea;
	private DalnedorFEASignatureView signView;

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.belsaro.mdc.android.gui.frmmodel.FrmModel#onCreate(android .os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.frm_signature_advanced);

		// Set Toolbar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Get components
		llMain = (LinearLayout) findViewById(R.id.main);
		txtLicenseData = (TextView) findViewById(R.id.tvLicenseData);

		// Get file
		Bundle extras = getIntent().getExtras();
		String pFileToSign = "";
		String pBackgroundPngMFileName = "";
		String pSignatureField = "";
		try {
			pFileToSign = extras.getString(KEY_EXTRA_PDF_FILE_NAME);
			pBackgroundPngMFileName = extras.getString(KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME);
			// With no extras the exception is only logged and the empty defaults stay; new
			// File("") does not exist, so the view is not built.
			pSignatureField = extras.getString(KEY_EXTRA_SIGN_FIELD_NAME);
		} catch (Exception e) {
			Logger.e(e);
		}

		// Display size used to scale the signature view
		Point displaySize = UiUtils.getDisplaySize(this);

		// Check valid license
		checkLicense();
		
		// Check for PDF file
		File pdfSource = new File(pFileToSign);
		// signView and dalnedorFea are created only inside this block; returnData returns
		// RESULT_CANCELED when either of them is missing.
		if (pdfSource.exists()) {

			// Create signatureView
			signView = new DalnedorFEASignatureView(this);

			// Open pdf file and find the signature field named pSignatureField
			try {

				// Open document
				dalnedorFea = new DalnedorFEA(pdfSource.getAbsolutePath(), "");

				// Search signature named pSignatureField
				ArrayList<DalnedorFEAData.SignatureFieldEmpty> list = dalnedorFea.getSignatureFieldsEmpty();
				if (list != null) {
					// Only the first empty field whose name matches is used.
					outerloop:
					for (DalnedorFEAData.SignatureFieldEmpty fieldEmpty : list) {
						if (fieldEmpty.name.equals(pSignatureField)) {

							// Field sizes
							float width = Math.abs(fieldEmpty.width);
							// The field sizes can be negative, so absolute values are taken before
							// scaling.
							float height = 	Math.abs(fieldEmpty.height);
							
							float targetWidth = displaySize.x;
							float targetHeight = displaySize.y;
							
							// Proportional scale
							int scaledWidth = (int) targetWidth;
							// Width fills the display and height keeps the field ratio, e.g. a
							// 200x50 field on a 1080 px wide display gives 1080x270; a zero width
							// gives an infinite or NaN height.
							int scaledHeight = (int) ((targetWidth / width) * height);
							
							// Set size and background
							signView.setDimensions(scaledWidth, scaledHeight, false);
							signView.setBackground(BitmapDrawable.createFromPath(pBackgroundPngMFileName));

							// Remember the field to sign
							signingFieldName = fieldEmpty.name;
							break outerloop;
						}
					}
				}

				
			} catch (FCInvalidDocumentException e) {
				// An unreadable document is only logged; the view is still added, without sizes or
				// background.
				Logger.e(e);
			}
			
			// Add to layout
			llMain.addView(signView);

		}

		// Dismiss waiting dialog
		ProgressDialog.dismissWaitingDialog();

		// Lock to the current orientation
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The orientation is locked to the one at startup so the view sizes worked out above
			// stay valid.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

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

		mnuLicense = menu.add(Menu.NONE, 2, 2, getString(R.string.dalnedorMnuLicenseRecovery));
		mnuLicense.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The recovery item starts hidden and nothing shown here makes it visible again.
		mnuLicense.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();

		// Choosing recovery only shows the waiting dialog and consumes the event.
		if (menuId == mnuLicense.getItemId()) {

			// Call waiting dialog
			ProgressDialog.showWaitingDialogMessage(this, getString(R.string.dalnedorDialogCheckLicenseMessage));
			return true;

		} else if (menuId == mnuSign.getItemId()) {

			// Return data
			returnData();

		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Return data
	 */
	private void returnData() {

		
		// Get signature data from the view 
		DalnedorFEAData.SignatureData lastSignData = signView != null ? signView.getSignature() : null;		

		// Init result code
		int resultCode = RESULT_CANCELED;
		
		// If not null, use it to sign selected field
		if (lastSignData != null) {
			
			// A null signature from the view means nothing was captured; the form then returns
			// RESULT_CANCELED.
			// Sign the selected field with the captured signature; RESULT_OK only when it is signed
			if (dalnedorFea != null && dalnedorFea.signField(this, signingFieldName, true, lastSignData)) resultCode = RESULT_OK;
			
			// Delete signature data from view
			signView.clearAll();			
			
		}	

		// Intent
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RETURN_SIGNED_FIELDNAME, signingFieldName);

		// Close activity and return data to caller activity
		setFrmResult(resultCode, resultIntent);
		// The field name is returned for both the OK and the cancelled result.
		finish();
		
		
	}

	// ########################### LICENSE CHECK ####################################

	/**
	 * Check if a license is available and valid
	 */
	private void checkLicense() {

		// The license check runs only after READ_PHONE_STATE is granted; if it is denied, no
		// license state is shown.
		getPermission(Manifest.permission.READ_PHONE_STATE, new FrmModelRequestPermissionCallback() {


			@Override
			public void onPermissionGranted(int requestCode) {

				// checkLicenseHelper needs READ_PHONE_STATE.
				try {
					checkLicenseHelper();
				} catch (RuntimeException | LinkageError e) {
					// The licence library cannot check the licence: it counts as refused
					Logger.e(e);
					ProgressDialog.dismissWaitingDialog();
					txtLicenseData.setText(R.string.msgSignatureLicenceRefused);
				}

			}

			@Override
			public void onPermissionDenied(int requestCode) {
				// DO NOTHING
			}

		});

	}	


	/**
	 * Check if a license is available and valid
	 * 
	 * NB: Requires READ_PHONE_STATE permission
	 */
	private void checkLicenseHelper() {

		// Create handler
		final MHandler finishToCheckLicenseHandler = new MHandler() {

			@Override
			public void handleMessage(Message msg) {
				
				// Get msg id
				int msgId = msg.what;

				// Message codes: 1 asks for a new license, 2 shows the demo state, 3 shows the
				// licensed company name.
				switch (msgId) {
				case 1:
					
					// Request new license
					requireLicense();
					
					break;

				case 2:

					txtLicenseData.setText("DEMO");

					break;

				case 3:

					AppConfig appConfig = AppConfig.getInstance();

					txtLicenseData.setText("LICENSED TO: " + appConfig.getStringValue("namirialusercompanyname"));

					break;

				default:
					break;
				}

			}
		};

		// Check valid license
		LicenseManager licenseManager = LicenseManager.getInstance();
		List<License> licenses = licenseManager.getLicenses(this);
		// Every license is processed; each one posts its own message, so with several licenses the
		// last text shown wins.
		if (licenses.size() > 0) {

			// At least one licence was found
			for (License lic : licenses) {
				if (lic.isDemo()) {

					Logger.d("DALNEDOR: License is DEMO");

					// Show demo state
					Message msg = finishToCheckLicenseHandler.obtainMessage();
					msg.what = 2;
					// The demo label is posted first, and a frozen or expired demo then also asks
					// for a new license.
					finishToCheckLicenseHandler.sendMessage(msg);

					// Check if freezed
					if (lic.isFrozen()) {

						Logger.d("DALNEDOR: License is FROZEN");

						// Next handler action
						msg = finishToCheckLicenseHandler.obtainMessage();
						msg.what = 1;
						finishToCheckLicenseHandler.sendMessage(msg);

					} else if (lic.isExpired()) {

						Logger.d("DALNEDOR: License is EXPIRED");

						// Next handler action
						msg = finishToCheckLicenseHandler.obtainMessage();
						msg.what = 1;
						finishToCheckLicenseHandler.sendMessage(msg);
					}

				} else {

					Logger.d("DALNEDOR: License is VALID");

					// Next handler action
					Message msg = finishToCheckLicenseHandler.obtainMessage();
					msg.what = 3;
					finishToCheckLicenseHandler.sendMessage(msg);

				}
			}

		} else {

			// Ask for trial
			requireLicense();

		}

	}

	/**
	 * Ask for a license trial
	 */
	private void requireLicense() {

		// Create finish handler
		final MHandler finishToRequireLicenseHandler = new MHandler() {

			@Override
			public void handleMessage(Message msg) {
				int msgId = msg.what;

				// Codes: 1 registered or recovered, 2 request failed, 3 invalid data; every
				// message also hides the waiting dialog.
				switch (msgId) {
				case 1:

					txtLicenseData.setText("LICENSED TO: " + AppConfig.getInstance().getStringValue("namirialusercompanyname"));

					break;

				case 2:

					txtLicenseData.setText("DEMO");
					break;

				case 3:

					txtLicenseData.setText("FREE");
					break;

				default:
					break;
				}

				// Hide waiting dialog
				ProgressDialog.dismissWaitingDialog();

			}
		};

		// Call
		ProgressDialog.showWaitingDialogMessage(this);

		// Request new license
		// Load all license data [necessary]
		AppConfig appConfig = AppConfig.getInstance();

		// Get LicenseManager instance
		LicenseManager licenseManager = LicenseManager.getInstance();

		// Valorize license data
		LicenseData ldata = new LicenseData();
		ldata.setUserName(appConfig.getStringValue("namirialusername"));
		ldata.setUserTels(appConfig.getStringValue("namirialusertel"));
		ldata.setUserResidenceCountry(appConfig.getStringValue("namirialuserresidencecountry"));
		ldata.setUserResidenceZipCode(appConfig.getStringValue("namirialuserresidencezipcode"));
		ldata.setUserCompanyName(appConfig.getStringValue("namirialusercompanyname"));
		ldata.setUserMailPECAddress(appConfig.getStringValue("namirialusermailpecaddress"));

		// Apply the promo code and check if data inserted is valid
		if (ldata.setPromoCodeFromLicenseString(appConfig.getStringValue("namirialpromocodefromstring")) == LicenseData.PromoCodeFromLicenseResult.OK
				&& ldata.isDataValid()) {

			if (ldata.isDataValid()) {

				// Request the license
				licenseManager.requireLicense(this, ldata, new OnLicenseTaskEndListener() {

					@Override
					public void onEnd(LicenseTaskEndStatus status) {

						switch (status) {

						// Registered and recovered licenses both show the licensed company name.
						case OK:

							// Log
							Logger.d("DALNEDOR: License registered");

							// New handler action
							Message msg = finishToRequireLicenseHandler.obtainMessage();
							msg.what = 1;
							finishToRequireLicenseHandler.sendMessage(msg);

							break;

						case LICENSE_RECOVERED:

							// Log
							Logger.d("DALNEDOR: License recovered");

							// New handler action
							Message msg1 = finishToRequireLicenseHandler.obtainMessage();
							msg1.what = 1;
							finishToRequireLicenseHandler.sendMessage(msg1);

							break;

						// Any other status shows DEMO.
						default:

							// Log
							Logger.d("DALNEDOR: License register error (" + status.getMessage() + ")");

							msg1 = finishToRequireLicenseHandler.obtainMessage();
							msg1.what = 2;
							finishToRequireLicenseHandler.sendMessage(msg1);

							break;
						}

					}
				});

			} else {
				Logger.d("DALNEDOR: Require license invalid data");

				Message msg = finishToRequireLicenseHandler.obtainMessage();
				msg.what = 3;
				finishToRequireLicenseHandler.sendMessage(msg);
			}

		}

	}

}
