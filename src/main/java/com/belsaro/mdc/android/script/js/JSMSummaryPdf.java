package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfUtil;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects the settings used to generate summary PDFs.
 * <p>
 * This module supports:
 * <ul>
 *   <li>Form field population</li>
 *   <li>Selective page inclusion</li>
 *   <li>Annotation link processing</li>
 *   <li>PDF optimization</li>
 * </ul>
 * <p>
 * Workflow:
 * <ol>
 *   <li>Set form fields using {@link #setField(String, String, int)}</li>
 *   <li>Optionally set page range using {@link #setShowPages(String)}</li>
 *   <li>Optionally enable annotation processing using {@link #setProcessAnnotationLink(boolean)}</li>
 * </ol>
 *
 */
public class JSMSummaryPdf extends AJSM {

	/**
	 * Fields accumulate across setField calls until clear() runs. getFieldList hands out this same
	 * list, so callers see later additions.
	 */
	private ArrayList<PdfField> mFieldList = null;
	/**
	 * Starts empty and is reset to empty by clear(). setShowPages stores its string unchecked.
	 */
	private String mShowPages = "";
	private boolean mProcessAnnotationLink = false;

	public JSMSummaryPdf(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
		mFieldList = new ArrayList<PdfField>();
	}

	/**
	 * Resets every setting, so the next summary PDF starts from the constructor defaults.
	 */
	public void clear () {
		mFieldList.clear();
		mShowPages = "";
		mProcessAnnotationLink = false;
	}

	public ArrayList<PdfField> getFieldList() {
		return mFieldList;
	}

	public String getShowPages() {
		return mShowPages;
	}

	public boolean isProcessAnnotationLink() {
		return mProcessAnnotationLink;
	}

	@JavascriptInterface
	public void setField(String key, String value, int formIndex) {
		PdfField field = new PdfField(key, value, formIndex);
		mFieldList.add(field);
	}

	@JavascriptInterface
	public void setShowPages(String pages) {
		mShowPages = pages;
	}

	@JavascriptInterface
	public void setProcessAnnotationLink(boolean isProcessAnnotationLink) {
		mProcessAnnotationLink = isProcessAnnotationLink;
	}

	@JavascriptInterface
	public boolean optimizePdf(String path) {
		try {
			File file = new File(path);
			// The path is made absolute before it is handed to PdfUtil.
			PdfUtil.optimize(file.getAbsolutePath());
		} catch (Exception e) {
			printJsException(getName(), "optimizePdf(String path)" , e);
			Logger.e(e);
		}
		return true;
	}

	public final static String getName() {
		return "JSMSummaryPdf";
	}
}
