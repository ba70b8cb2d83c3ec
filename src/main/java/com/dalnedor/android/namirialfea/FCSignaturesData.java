/*
 * Loads a document, from a file or from bytes, and collects its signatures as FCSignatureData
 * entries in signaturesData. Each constructor stores the bytes, password and callback, registers
 * the callback with FCAndroid and then calls FCAndroid.getSignaturesDataFromBytes with this object
 * as the target. addSignatureData appends one entry per call.
 */
package com.dalnedor.android.namirialfea;

import com.dalnedor.android.namirialfea.exceptions.FCInvalidDocumentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FCSignaturesData {

	public ArrayList<FCSignatureData> signaturesData;

	private byte[] fileBytes;
	private String password;
	protected FCCallback mCallBack;
	
	public FCSignaturesData(File file, String password, FCCallback callBack)
			throws IOException, FCInvalidDocumentException {

		super();
		signaturesData = new ArrayList<FCSignatureData>();
		this.fileBytes = CertificateInfo.readFile(file);
		this.password = password;
		mCallBack = callBack;
		signaturesData.clear();
		// The callback is registered before the parse call, so it is the one FCAndroid holds while
		// that call runs; an invalid document surfaces as FCInvalidDocumentException from the
		// constructor.
		FCAndroid.setCallBack(mCallBack);
		FCAndroid.getSignaturesDataFromBytes(fileBytes, password, this);
	}
	
	public FCSignaturesData(byte[] fileBytes, String password, FCCallback callBack)
			throws FCInvalidDocumentException {

		super();
		signaturesData = new ArrayList<FCSignatureData>();
		this.fileBytes = fileBytes;
		this.password = password;
		mCallBack = callBack;
		signaturesData.clear();
		FCAndroid.setCallBack(mCallBack);
		FCAndroid.getSignaturesDataFromBytes(this.fileBytes, this.password, this);
	}

	/**
	 * Packs the arguments into a new FCSignatureData and appends it; nothing rejects duplicates,
	 * so each call adds one entry.
	 */
	public void addSignatureData(boolean valid2, String name2,
			String hashAlgorithm2, boolean coverWholeDocument2, Calendar date2,
			Date certNotBefore2, Date certNotAfter2, String certAlgorithm2,
			String certRootState2, String certRootOrganization2,
			String certRootOrganizationUnity2, String certRootAuthority2,
			String certUserState2, String certUserOrganization2,
			String certUserName2, String certUserSerialNumber2,
			String location2, String reason2, String contactInfo2, int page2,
			byte[] encBiodata2, byte[] documentBytes,
			FCSignatureByteRange byteRange, byte[] signingCertificate) {

		FCSignatureData sd = new FCSignatureData(valid2, name2, hashAlgorithm2,
				coverWholeDocument2, date2, certNotBefore2, certNotAfter2,
				certAlgorithm2, certRootState2, certRootOrganization2,
				certRootOrganizationUnity2, certRootAuthority2, certUserState2,
				certUserOrganization2, certUserName2, certUserSerialNumber2,
				location2, reason2, contactInfo2, page2, encBiodata2,
				documentBytes, byteRange, signingCertificate);

		signaturesData.add(sd);
	}
}
