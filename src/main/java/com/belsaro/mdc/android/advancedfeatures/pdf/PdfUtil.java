package com.belsaro.mdc.android.advancedfeatures.pdf;

import com.belsaro.mdc.android.log.Logger;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

public class PdfUtil {

	private PdfUtil() {
		// Utility class, not instantiable
	}

	/**
	 * Optimize a Pdf on the same file as input and create a backup file.
	 * <br>
	 * If the operation fails, the input was restored from the backup.
	 * @param pdfFilePath absolute file path of the pdf to optimize
	 * @return <code>true</code> if the pdf was optimized
	 */
	public static boolean optimize(String pdfFilePath) {
		boolean optimized = false;
		// The backup sits next to the input as "<path>.bkp" and is deleted at the end unless a
		// restore from it failed.
		String backupFilePath = pdfFilePath + ".bkp";
		boolean backupDone = false;
		boolean keepBackup = false;
		try {
			Logger.d("PdfUtil.optimize Start PDF optimization...");
			Logger.d("PdfUtil.optimize create backup");
			FileUtils.copyFile(new File(pdfFilePath), new File(backupFilePath));
			backupDone = true;
			Logger.d("PdfUtil.optimize create backup done");

			// The input stream is fully read by PdfReader before the FileOutputStream truncates
			// the same path. Reversing these two lines would read an empty file.
			PdfReader reader = new PdfReader(new FileInputStream(pdfFilePath));
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pdfFilePath));

			// Remove all unused objects
			reader.removeUnusedObjects();

			// Optimize pages
			byte[] page;
			// pageNum is count + 1 so the "p < pageNum" bound covers pages 1..count. For example,
			// 3 pages gives pageNum 4 and p runs 1, 2, 3.
			int pageNum = reader.getNumberOfPages() + 1; // pages count starts at 1 (not 0)
			for (int p = 1; p < pageNum; p++) {
				page = reader.getPageContent(p);
				// Reading and writing back each page's content lets it be recompressed when the
				// stamper closes.
				reader.setPageContent(p, page);
			}

			try {
				if (stamper.getAcroFields() != null) {
					// Do not regenerate field appearances before flattening
					stamper.getAcroFields().setGenerateAppearances(false);
				}

				// Flattening turns form fields into static content, so the result is no longer
				// fillable.
				stamper.setFormFlattening(true);
				stamper.setFullCompression();

				// Close the stamper
				stamper.close();
				// Set only after close succeeds, because close is where the file is actually
				// written.
				optimized = true;

			} catch (DocumentException e) {
				Logger.e(e);
				Logger.d("PdfUtil.optimize restore backup");
				try {
					FileUtils.copyFile(new File(backupFilePath), new File(pdfFilePath));
					Logger.d("PdfUtil.optimize restore backup done");
				}catch (Exception bkpException) {
					keepBackup = true;
					Logger.e(bkpException);
					Logger.d("PdfUtil.optimize restore backup error " + bkpException.getMessage());
				}
			}
			Logger.d("PdfUtil.optimize End PDF optimization (" + optimized + ")");
		} catch (Exception e) {
			// Any failure, including one during backup, lands here. The restore is only attempted
			// once the backup is complete; if the restore fails, the backup is kept.
			Logger.e(e);
			if (backupDone) {
				try {
					Logger.d("PdfUtil.optimize restore backup");
					FileUtils.copyFile(new File(backupFilePath), new File(pdfFilePath));
					Logger.d("PdfUtil.optimize restore backup done");
				} catch (Exception bkpException) {
					keepBackup = true;
					Logger.e(bkpException);
					Logger.d("PdfUtil.optimize restore backup error " + bkpException.getMessage());
				}
			}
		}
		// Delete backup
		Logger.d("PdfUtil.optimize delete backup");
		if (!keepBackup && FileUtils.deleteQuietly(new File(backupFilePath))) {
			Logger.d("PdfUtil.optimize delete backup done");
		}
		return optimized;
	}

}
