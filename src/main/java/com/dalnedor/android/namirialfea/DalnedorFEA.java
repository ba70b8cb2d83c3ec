/*
 * Signs a PDF with captured handwriting and reads its signature fields. The two-argument
 * constructor or setPDF stores the path, password and File and has FCAndroid validate the
 * document; every signing method and field query then works from those fields. The signing methods
 * load brand and signature certificates from the license, feed a PdfSigner the signature points,
 * ink colour and placement, then call signPdf with the stored path and password. The instance is
 * passed as the callback to PdfSigner and to the field readers, so engine errors arrive in error()
 * and go on to the optional listener.
 */
package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.dalnedor.android.namirialfea.DalnedorFEAData.SignatureData;
import com.dalnedor.android.namirialfea.DalnedorFEAData.SignatureFieldEmpty;
import com.dalnedor.android.namirialfea.DalnedorFEAData.SignatureFieldSigned;
import com.dalnedor.android.namirialfea.exceptions.FCException;
import com.dalnedor.android.namirialfea.exceptions.FCInvalidDocumentException;
import com.dalnedor.android.namirialfea.license.LicenseData;
import com.dalnedor.android.namirialfea.license.multilicense.License;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements FCCallback so that each PdfSigner and field reader created here can report failures
 * back through error() and log().
 */
public class DalnedorFEA implements FCCallback {
	private String documentPath;
	private String password;

	private File documentFile;

	/***** ERROR HANDLING *****/

	public enum DalnedorFEAError {
		/**
		 * Each constant's value matches the code that error() maps to it, and getValue returns
		 * that code.
		 */
		ERROR_UNEXPECTED(100),
		ERROR_CRYPTED_DOCUMENT(101),
		ERROR_ENCRYPT_ERROR_FMT(102),
		ERROR_SIGNING_CERTIFICATE_INVALID(103),
		ERROR_CERTIFICATE_ISSUER_UNKNOWN(104),
		ERROR_BIOMETRICDATA_ENCRYPT_ERROR(105);

		private final int value;
		DalnedorFEAError(int value) { this.value = value; }
		public final int getValue() { return value; }
	}

	public interface OnDalnedorFEAErrorListener {
		void onError(DalnedorFEAError error, String errorString);
	}

	/**
	 * Stays null until set; error() then only logs.
	 */
	private OnDalnedorFEAErrorListener errorListener;

	public void setOnDalnedorFEAErrorListener(OnDalnedorFEAErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Maps the engine's numeric codes to DalnedorFEAError by the values declared in the enum. Any
	 * code outside 101..105 becomes ERROR_UNEXPECTED. The error is always logged, even with no
	 * listener, and the method always returns false.
	 */
	@Override
	public boolean error(String message, int err) {
		if (errorListener != null) {
			DalnedorFEAError error = DalnedorFEAError.ERROR_UNEXPECTED;
			switch (err) {
			case 101:
				error = DalnedorFEAError.ERROR_CRYPTED_DOCUMENT;
				break;
			case 102:
				error = DalnedorFEAError.ERROR_ENCRYPT_ERROR_FMT;
				break;
			case 103:
				error = DalnedorFEAError.ERROR_SIGNING_CERTIFICATE_INVALID;
				break;
			case 104:
				error = DalnedorFEAError.ERROR_CERTIFICATE_ISSUER_UNKNOWN;
				break;
			case 105:
				error = DalnedorFEAError.ERROR_BIOMETRICDATA_ENCRYPT_ERROR;
				break;
			default:
				error = DalnedorFEAError.ERROR_UNEXPECTED;
				break;
			}
			errorListener.onError(error, message);
		}
		Log.e("DalnedorFEA", "err = " + err + "; msg: " + message);
		return false;
	}


	/**
	 * Added on every side of the bounding box of pressed points in signAreaCrop, in the same units
	 * as the point coordinates.
	 */
	private float padding = 20.0F;


	/***** CONSTRUCTORS *****/

	/**
	 * Constructs a new DalnedorFEA object passing a PDF file password to handle the document
	 * @param documentPath PDF file location
	 * @param password PDF file password
	 * @throws FCInvalidDocumentException If the document provided is not valid
	 */
	public DalnedorFEA(String documentPath, String password) throws FCInvalidDocumentException {
		setPDF(documentPath, password);
	}

	/**
	 * Constructs a new DalnedorFEA object that needs a document scheduled for editing via the method setPDF(String documentPath, String password)
	 */
	public DalnedorFEA() {
		documentPath = "";
		password = "";
		documentFile = null;
	}

	/**
	 * Passing a PDF file password to handle the document
	 * @param documentPath PDF file location
	 * @param password PDF file password
	 * @throws FCInvalidDocumentException if the document is not valid
	 */
	public void setPDF(String documentPath, String password) throws FCInvalidDocumentException {
		// The fields are assigned before validation, so a document that is rejected still replaces
		// the previously stored path and File.
		this.documentPath = documentPath;
		this.password = password != null ? password : "";
		documentFile = new File(documentPath);

		FCAndroid.isValidDoc(documentFile, password);
	}

	/**
	 * False when the default constructor was used and setPDF was never called, because
	 * documentFile is still null.
	 */
	public boolean canReadFile() {
		if (documentFile != null)
			return documentFile.canRead();
		return false;
	}

	public boolean canWriteFile() {
		if (documentFile != null)
			return documentFile.canWrite();
		return false;
	}


	/**
	 * Add logo to the document
	 *
	 * @param name
	 * @param location
	 * @param reason
	 * @return true if no errors
	 */
	public boolean addLogo(Context context, String name, String location, String reason) {
		// Certificates come from the active license, through the multi-license or single-license
		// path in loadCertificates.
		FCSignatureCertificates certificates = loadCertificates(context);
		byte[] brandCertificate = certificates.getBrandCertificate();
		byte[] signatureCert = certificates.getSignatureCert();

		// Uses the detected device profile when FCUtils supports it, and otherwise a generic
		// profile built from the context.
		FCUtils.Device myDevice2 = FCUtils.isDeviceSupported() ? FCUtils.getDevice() : FCUtils.getGenericDevice(context);
		PdfSigner pdfSigner = new PdfSigner(myDevice2);
		pdfSigner.setCallback(this);
		pdfSigner.setLabels(name, location, reason);
		pdfSigner.brandCertificate = new CertificateInfo(brandCertificate, "");
		// The brand certificate gets an empty second argument, while the signature certificate's
		// second argument is produced by decodeString.
		pdfSigner.setSignatureCertificate(new CertificateInfo(signatureCert, decodeString(true, 5, 6, "\uffe3\uffe2  \u0017\uffe4", 158).intern()));
		pdfSigner.setSize(25, 25);
		// The 25 by 25 canvas holds a single point at x 100, y 12.5, with pressure and timestamp
		// 0.
		pdfSigner.addPoint(100, 25 / 2f, 0, 0);
		pdfSigner.setFingerEnabled(false);

		String templateName = "digital_logo";
		// Places a 20,20 rectangle of size 25 by 25 on page 1. The last argument takes the slot
		// that signArea fills with the document name.
		pdfSigner.setRect(20, 20, 25, 25, 1, templateName);

		pdfSigner.setColor(Color.red(Color.BLACK), Color.green(Color.BLACK),Color.blue(Color.BLACK));
		boolean result = false;
		try {
			result = pdfSigner.signPdf(documentPath, password);
		} catch (FCException e) {
			e.printStackTrace();
			result = false;
		}


		return result;
	}


	/***** HANDWRITTEN SIGNATURE SECTION *****/

	// private methods
	private boolean signDocument(String description, boolean forceLandscape, SignatureData signatureData, byte[] brandCertificate, byte[] signatureCertificate) {
		int width = signatureData.pointCount;
		int height = signatureData.penWidth;
		ArrayList<DalnedorFEAData.SignaturePoint> points = signatureData.points;

		PdfSigner pdfSigner = new PdfSigner(signatureData.device);
		pdfSigner.setCallback(this);
		pdfSigner.setLabels(signatureData.contactInfo, signatureData.reason, signatureData.name);
		pdfSigner.brandCertificate = new CertificateInfo(brandCertificate, "");
		pdfSigner.setSignatureCertificate(new CertificateInfo(signatureCertificate, decodeString(true, 5, 6, "\uffe3\uffe2  \u0017\uffe4", 158).intern()));
		pdfSigner.setSize(width, height);

		// Points are passed in list order, so the stroke order and timestamps reach the signer
		// unchanged.
		for (DalnedorFEAData.SignaturePoint p : points) {
			pdfSigner.addPoint(p.posX, p.posY, p.pressure, p.timestamp);
		}

		pdfSigner.setFingerEnabled(forceLandscape);
		pdfSigner.setDescription(description);
		int ink = signatureData.inkColor;
		pdfSigner.setColor(Color.red(ink), Color.green(ink), Color.blue(ink));

		boolean result = true;
		try {
			result = pdfSigner.signPdf(documentPath, password);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}


		return result;
	}

	/**
	 * In multi-license mode the certificates come from the selected License. Otherwise they come
	 * from the LicenseData of the singleton license. selectLicense may throw
	 * IllegalStateException.
	 */
	private static FCSignatureCertificates loadCertificates(Context context) {
		byte[] brandCertificate, signatureCert;
		if (LicenseManager.getInstance().isMultiLicense()) {
			License license = selectLicense(context);
			brandCertificate = license.getCertificateBrand(context);
			signatureCert = license.getCertificate(context);
		} else {
			LicenseData licenseData = com.dalnedor.android.namirialfea.license.License.getInstance(context).getLicenseData();
			brandCertificate = licenseData.getCertificateBrand(context);
			signatureCert = licenseData.getCertificate(context);
		}
		return new FCSignatureCertificates(brandCertificate, signatureCert);
	}

	/**
	 * Shrinks the canvas to the padded bounding box of the pressed points, shifts the points into
	 * it, scales the box into the target area, and hands the result to signArea. Example: canvas
	 * 400x200, pressed x 100..300, y 50..150, area 200x100. The padded box is x 80..320, y
	 * 30..170, so the cropped canvas is 240x140. Both factors are 2, so signArea gets x+40, y+15,
	 * width 120, height 70.
	 */
	public boolean signAreaCrop(Context context,
								String documentName,
								float x, float y, float width, float height, int currentPage,
								boolean forceLandscape, SignatureData signatureData) {

		SignatureData signatureDataCropped = new SignatureData();

		// Minimums start at the canvas size and maximums at 0, so any pressed point inside the
		// canvas tightens them.
		float minX = signatureData.pointCount;
		float maxX = 0;
		float minY = signatureData.penWidth;
		float maxY = 0;
		// Both scans hold the list's monitor, so a writer that synchronizes on the same list
		// cannot change it between or during them.
		synchronized (signatureData.points) {
			for (DalnedorFEAData.SignaturePoint point : signatureData.points) {
				// Points with zero pressure are skipped, so pen-up moves do not widen the box.
				if (point.pressure > 0) {
					maxX = Math.max(maxX, point.posX);
					minX = Math.min(minX, point.posX);
					maxY = Math.max(maxY, point.posY);
					minY = Math.min(minY, point.posY);
				}
			}
		}
		minY -= padding;
		maxY += padding;
		minX -= padding;
		maxX += padding;

		signatureDataCropped.pointCount = (int) (maxX - minX);
		signatureDataCropped.penWidth = (int) (maxY - minY);
		signatureDataCropped.contactInfo = signatureData.contactInfo;
		signatureDataCropped.name = signatureData.name;
		signatureDataCropped.reason = signatureData.reason;
		signatureDataCropped.inkColor = signatureData.inkColor;
		signatureDataCropped.points = new ArrayList<>();

		synchronized (signatureData.points) {
			for (DalnedorFEAData.SignaturePoint point : signatureData.points) {
				float _x = point.posX - minX;
				float _y = point.posY - minY;
				long t = point.timestamp;
				float p = point.pressure;
				// Points left of or above the padded box are dropped. Points beyond the right or
				// lower edge are kept.
				if (_x >= 0 && _y >= 0)
					signatureDataCropped.points.add(new DalnedorFEAData.SignaturePoint(_x, _y, t, p));
			}
		}

		// These factors are canvas units per area unit, so dividing by them converts canvas
		// offsets into area offsets.
		float xFactor = (float) signatureData.pointCount / width;
		float yFactor = (float) signatureData.penWidth / height;
		signatureDataCropped.device = signatureData.device;

		// The vertical origin is height minus maxY / yFactor, which flips the canvas y axis
		// relative to the area's y.
		return signArea(context, documentName, x + minX / xFactor, y + height - maxY / yFactor, (maxX - minX) / xFactor, (maxY - minY) / yFactor, currentPage, forceLandscape, signatureDataCropped);
	}

	public boolean signArea(
			Context context,
			String documentName,
			float x, float y, float width, float height, int currentPage,
			boolean forceLandscape, SignatureData signatureData) {

		// A null name becomes an empty string before it is passed to setRect.
		if (documentName == null)
			documentName = "";

		LicenseManager.getInstance();
		FCSignatureCertificates certificates = loadCertificates(context);
		byte[] brandCertificate = certificates.getBrandCertificate();
		byte[] signatureCert = certificates.getSignatureCert();

		int myWidth = signatureData.pointCount;
		int myHeight = signatureData.penWidth;
		ArrayList<DalnedorFEAData.SignaturePoint> points = signatureData.points;

		PdfSigner pdfSigner = new PdfSigner(signatureData.device);
		pdfSigner.setCallback(this);
		pdfSigner.setLabels(signatureData.contactInfo, signatureData.reason, signatureData.name);
		pdfSigner.brandCertificate = new CertificateInfo(brandCertificate, "");
		pdfSigner.setSignatureCertificate(new CertificateInfo(signatureCert, decodeString(true, 5, 6, "\uffe3\uffe2  \u0017\uffe4", 158).intern()));
		pdfSigner.setSize(myWidth, myHeight);

		for (DalnedorFEAData.SignaturePoint p : points) {
			pdfSigner.addPoint(p.posX, p.posY, p.pressure, p.timestamp);
		}

		pdfSigner.setFingerEnabled(forceLandscape);
		// The rectangle and page fix where the signature appears. This is the step that
		// signDocument omits.
		pdfSigner.setRect(x, y, width, height, currentPage, documentName);

		int ink = signatureData.inkColor;
		pdfSigner.setColor(Color.red(ink), Color.green(ink), Color.blue(ink));

		// Stays true only if signPdf returns true. Any exception is logged and turns the result
		// into false.
		boolean success = true;
		try {
			success = pdfSigner.signPdf(documentPath, password);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Places the signature by field: the field name becomes the description in signDocument, and
	 * no rectangle is set.
	 */
	public boolean signField(
			Context context,
			String fieldName,
			boolean forceLandscape, SignatureData signatureData) {

		FCSignatureCertificates certificates = loadCertificates(context);
		return signDocument(fieldName,
				forceLandscape,
				signatureData,
				certificates.getBrandCertificate(),
				certificates.getSignatureCert()
		);
	}


	/***** RETRIEVING SIGNATURE FIELDS (EMPTY OR SIGNED) *****/

	public ArrayList<SignatureFieldEmpty> getSignatureFieldsEmpty() {

		// Returns null, not an empty list, when the file is unreadable or the document is
		// rejected. The callers in this class check for null before iterating the result.
		if (!canReadFile())
			return null;

		FCSignaturesEmptyField fcSignaturesEmptyField = null;
		try {
			// If the document is rejected the exception is only printed, the reader stays null,
			// and the method returns null.
			fcSignaturesEmptyField = new FCSignaturesEmptyField(documentFile, password, this);
		} catch (FCInvalidDocumentException e1) {
			e1.printStackTrace();
		}
		ArrayList<FCSignatureEmptyField> emptyList = fcSignaturesEmptyField != null ? fcSignaturesEmptyField.emptyFields : null;

		ArrayList<SignatureFieldEmpty> list = null;
		if (emptyList != null) {
			list = new ArrayList<>();
			for (FCSignatureEmptyField item : emptyList) {
				SignatureFieldEmpty field = new SignatureFieldEmpty();
				field.name = item.name;
				field.description = item.description;
				field.required = item.required;
				field.width = item.width;
				field.height = item.height;
				field.page = item.page;
				field.x = item.x;
				field.y = item.y;
				// The field is added before it is normalized. Because the list holds the same
				// object, the later changes still show in the result.
				list.add(field);

				// negative sizes: make them positive and move the origin accordingly
				if (field.width < 0) {
					// Example: width -50 at x 100 becomes width 50 at x 50, so the rectangle
					// covers the same area.
					field.width = -field.width;
					field.x -= field.width;
				}
				if (field.height < 0) {
					field.height = -field.height;
					field.y -= field.height;
				}
			}
		}
		// Sorts in the natural order that SignatureFieldEmpty defines.
		if (list != null && list.size() > 0) Collections.sort(list);

		return list;
	}

	/**
	 * Unlike the empty-field query, this one does not check canReadFile first. It returns null
	 * when the reader rejects the document.
	 */
	public ArrayList<SignatureFieldSigned> getSignatureFieldsSigned() throws IOException {
		FCSignaturesData fcSignaturesData = null;
		try {
			fcSignaturesData = new FCSignaturesData(documentFile, password, this);
		} catch (FCInvalidDocumentException e1) {
			e1.printStackTrace();
		}
		ArrayList<FCSignatureData> signatureList = fcSignaturesData != null ? fcSignaturesData.signaturesData : null;

		ArrayList<SignatureFieldSigned> list = null;
		if (signatureList != null) {
			list = new ArrayList<>();
			for (FCSignatureData item : signatureList) {
				SignatureFieldSigned s = new SignatureFieldSigned();
				s.valid = item.valid;
				s.name = item.name;
				s.hashAlgorithm = item.hashAlgorithm;
				s.coverWholeDocument = item.coverWholeDocument;
				s.date = item.date;
				s.certNotBefore = item.certNotBefore;
				s.certNotAfter = item.certNotAfter;
				s.certAlgorithm = item.certAlgorithm;
				s.certRootState = item.certRootState;
				s.certRootOrganization = item.certRootOrganization;
				s.certRootOrganizationUnity = item.certRootOrganizationUnity;
				s.certRootAuthority = item.certRootAuthority;
				s.certUserState = item.certUserState;
				s.certUserOrganization = item.certUserOrganization;
				s.certUserName = item.certUserName;
				s.certUserSerialNumber = item.certUserSerialNumber;
				s.location = item.location;
				s.reason = item.reason;
				s.contactInfo = item.contactInfo;
				s.page = item.page;
				list.add(s);
			}
		}

		return list;
	}

	/**
	 * Returns an empty list rather than null when the signed fields cannot be read.
	 */
	public ArrayList<String> getSignatureFieldSignedNames() throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<SignatureFieldSigned> signedFields = getSignatureFieldsSigned();
		if (signedFields == null)
			return list;
		for (SignatureFieldSigned signFieldSigned : signedFields) {
			list.add(signFieldSigned.name);
		}
		return list;
	}

	public ArrayList<String> getSignatureFieldEmptyNames() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<SignatureFieldEmpty> emptyFields = getSignatureFieldsEmpty();
		if (emptyFields == null)
			return list;
		for (SignatureFieldEmpty signFieldEmpty : emptyFields) {
			list.add(signFieldEmpty.name);
		}

		return list;
	}

	/**
	 * Signed names come first, followed by empty names. Duplicates are not removed.
	 */
	public ArrayList<String> getSignatureFieldNames() throws IOException {
		ArrayList<String> names = new ArrayList<>();
		ArrayList<String> nSigned = getSignatureFieldSignedNames();
		ArrayList<String> nEmpty = getSignatureFieldEmptyNames();

		names.addAll(nSigned);
		names.addAll(nEmpty);

		return names;
	}

	/**
	 * True when no empty field is marked required. A document with no empty fields counts as
	 * complete. False when the document cannot be read or is rejected.
	 */
	public boolean allRequiredSignaturesSigned() {
		ArrayList<SignatureFieldEmpty> emptyFields = getSignatureFieldsEmpty();
		if (emptyFields == null)
			return false;
		for (SignatureFieldEmpty signatureField : emptyFields) {
			if (signatureField.required)
				return false;
		}
		return true;
	}


	/***** PRIVATE AUXILIARY METHODS *****/

	private static License selectLicense(Context context) {
		License selectedLicense;
		LicenseManager licenseManager = LicenseManager.getInstance();
		// A selected license wins. If licenses exist but none is selected, an exception is thrown.
		// With no licenses at all, a default License is returned.
		if ((selectedLicense = licenseManager.getSelectedLicense(context)) != null) return selectedLicense;
		else if (licenseManager.licensesAvailable(context)) throw new IllegalStateException("DalnedorFEA Exception: No license selected");
		else return new License();
	}


	/***** STRING DECODING *****/

	private static int xorKey = 0x4F;

	/**
	 * Builds a string of len chars from s. Each char is shifted by key minus xorKey, truncated to
	 * 16 bits. The result is rotated left by permute, then reversed if asked. Example with len 6
	 * and permute 5: abcdef rotates to fabcde and reverses to edcbaf.
	 */
	private static String decodeString(boolean reverse, int permute, int len, String s, int key) {
		char[] decodedChars = s != null ? s.toCharArray() : null;
		char[] chars = new char[len];
		for (int i = 0; i < len; i++) {
			chars[i] = (char)(decodedChars[i] + key - xorKey);
		}
		if (permute > 0) {
			// The shifted chars are first copied back over the source array, which then serves as
			// scratch space for the rotation.
			System.arraycopy(chars, 0, decodedChars, 0, len);
			System.arraycopy(decodedChars, 0, chars, len - permute, permute);
			System.arraycopy(decodedChars, permute, chars, 0, len - permute);
		}
		if (reverse) {
			char[] t = new char[len];
			for (int i = 0; i < len; i++) t[i] = chars[len - i - 1];
			chars = t;
		}
		return new String(chars);
	}

	/**
	 * Engine log messages are ignored; only error() logs.
	 */
	@Override
	public void log(String logMessage) {
	}
}
