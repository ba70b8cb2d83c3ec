package com.dalnedor.android.namirialfea;

import com.dalnedor.android.namirialfea.exceptions.FCException;

import java.io.File;

/**
 * implementation of FCSignatureGraphometric
 * signs a single document, instead of batch signature
 * 
 */

final class PdfSigner extends FCSignatureGraphometric {
	public PdfSigner(FCUtils.Device _info) {
		super(_info);
	}

	/**
	 * Returns false unless a layout or field name, signature info, all three certificate or data
	 * blobs, built samples, graphometric data and origin are all present; only then is the file
	 * signed.
	 */
	public boolean signPdf(String inputFilename, String outputDirName) throws FCException {
		File inputFile = new File(inputFilename);
		// The callback is registered before any check, so it is set even when signing is refused.
		if (callback != null)
		{
			FCAndroid.setCallBack(callback);
		}

		boolean abilitato = false;
				
		if (rect != null || (description != null && !description.equals(""))) {
			if (rect != null) {
				// A layout takes precedence; with no layout, the named field alone is enough.
				FCAndroid.setSignatureLayout(rect);
			} else if (description != null && !description.equals("")) {
				// the signature field is identified by its name, no layout to set
			} else {
				return false;
			}
			if (labels != null) {
				FCAndroid.setSignatureInfo(labels);
				byte[] data = brandCertificate.getData();
				byte[] certData = certificate.getData();
				// screenOrigin is never assigned: the biometric data is enveloped for the brand certificate,
				// the X.509 certificate the licence gives (the signing certificate is a PKCS#12 store)
				byte[] certDataDS = (screenOrigin != null ? screenOrigin : brandCertificate).getData();

				if (data != null && certData != null && certDataDS != null) {
					FCAndroid.setSigningCertificate(certData, certificate.getText(), data);
					FCAndroid.setBiometricDataPublicKeyCertificate(certDataDS);
					StrokeArrays signature = buildSamples();
					if (signature != null) {
						FCAndroid.setBiometricDataPoints(signature, getFingerEnabled());
						if (graphometricData != null) {
							FCAndroid.setDigitizerInfo(graphometricData);
							FCAndroid.setPhoto(null);
							if (origin != null) {
								FCAndroid.setSignatureStrokeColor(origin);
								String emptyStrokeColor = getDescription();
								// A null or empty value is always passed as "".
								if (emptyStrokeColor == null || emptyStrokeColor.equals("")) {
									FCAndroid.setSignatureEmptyFieldName("");
								} else {
									FCAndroid.setSignatureEmptyFieldName(emptyStrokeColor);
								}
								abilitato = true;
							}

						}
					}

				}
			}
		}

		if (!abilitato) {
			return false;
		}

		//Chiama signPdfFile
		return FCAndroid.signPdfFile(inputFile.getAbsolutePath(), outputDirName);
	}

}
