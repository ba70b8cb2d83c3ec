/*
 * Opens the file named by the "pdffilepath" extra with MuPDFCore and shows it in a MuPDFReaderView
 * subclass added to the content frame. The subclass updates the page counter whenever the reader
 * moves to another page. A missing path, a missing file or a failed open all land in one catch
 * that shows the error text and hides the counter. onDestroy releases the reader view and then the
 * core.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mupdf.MuPDFCore;
import com.belsaro.mupdf.MuPDFPageAdapter;
import com.belsaro.mupdf.MuPDFReaderView;

import java.io.File;

/**
 * Read-only PDF viewer: a local copy of a summary (LocalCopiesHistoryPickerDialog) or a PDF a script page linked to
 * (ScriptWebView). Extra "pdffilepath": the file. Pages are turned by swiping; the page number is shown under them.
 * A missing or unreadable file shows a message instead.
 */
public class FrmPdfView extends FrmModel {

	private static final String TAG = "FRM_PDF_VIEW";

	public static final String KEY_PDF_FILE_PATH = "pdffilepath";

	private MuPDFCore mCore;
	private MuPDFReaderView mDocView;
	private TextView mTxtPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_pdf_view);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		FrameLayout container = findViewById(R.id.flPdfContent);
		mTxtPage = findViewById(R.id.txtPage);
		TextView txtError = findViewById(R.id.txtPdfError);

		String path = null;
		Bundle extras = getIntent().getExtras();
		// The extra is read as Serializable and turned into text with String.valueOf, so both a
		// String and a File value give the path.
		if (extras != null && extras.getSerializable(KEY_PDF_FILE_PATH) != null) {
			path = String.valueOf(extras.getSerializable(KEY_PDF_FILE_PATH));
		}

		try {
			// A null or absent path throws into the catch below, so it reaches the same error
			// display as a failed open.
			if (path == null || !new File(path).exists()) {
				throw new IllegalArgumentException("PDF not found: " + path);
			}
			setTitle(new File(path).getName());
			mCore = new MuPDFCore(this, path);
			mDocView = new MuPDFReaderView(this) {
				@Override
				protected void onMoveToChild(int i) {
					super.onMoveToChild(i);
					// Shown 1-based: index 0 of a 12-page document shows "1 / 12".
					showPageNumber(i);
				}
			};
			container.addView(mDocView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mDocView.setAdapter(new MuPDFPageAdapter(this, mCore, null));
			txtError.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.e(TAG, "open " + path, e);
			txtError.setText(getString(R.string.dcPdfOpenError));
			txtError.setVisibility(View.VISIBLE);
			mTxtPage.setVisibility(View.GONE);
		}
	}

	private void showPageNumber(int index) {
		// mCore is null when the open failed, and then no counter text is set.
		if (mCore != null) {
			mTxtPage.setText((index + 1) + " / " + mCore.countPages());
		}
	}

	@Override
	protected void onDestroy() {
		// The view is destroyed first because its adapter was built on mCore.
		if (mDocView != null) {
			mDocView.destroy();
		}
		if (mCore != null) {
			mCore.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}
}
