/*
 * Holds one signature read from a document: validity, hash algorithm, signing time, signer and
 * issuer certificate details, page, encrypted biometric data and the signing certificate.
 * FCSignaturesData.addSignatureData creates each instance through the single constructor, which
 * assigns every value without checks or copies.
 */
package com.dalnedor.android.namirialfea;

import java.util.Calendar;
import java.util.Date;

/**
 * Contains informations about the signature grafometrica al interno del
 * documento
 * 
 */
public class FCSignatureData {

	/** is signauture valid */
	public boolean valid;
	/** name inside signature grafometric */
	public String name;
	/** algorithm used to hash all document's bytes */
	public String hashAlgorithm;
	public boolean coverWholeDocument;
	public Calendar date;
	public Date certNotBefore;
	public Date certNotAfter;
	public String certAlgorithm;
	public String certRootState;
	public String certRootOrganization;
	public String certRootOrganizationUnity;
	public String certRootAuthority;
	public String certUserState;
	public String certUserOrganization;
	public String certUserName;
	public String certUserSerialNumber;
	public String location;
	public String reason;
	public String contactInfo;
	public int page;
	/**
	 * These arrays are the caller's own objects, not copies, so changing the source array also
	 * changes what this object holds.
	 */
	public byte[] encBiodata;
	public byte[] signingCertificate;

	private byte[] documentBytes;
	private FCSignatureByteRange byteRange;

	/**
	 * Each parameter ends in 2 or matches a field name, and is stored in the field of that name;
	 * the argument order must stay in step with the call in addSignatureData.
	 */
	public FCSignatureData(boolean valid2, String name2, String hashAlgorithm2,
			boolean coverWholeDocument2, Calendar date2, Date certNotBefore2,
			Date certNotAfter2, String certAlgorithm2, String certRootState2,
			String certRootOrganization2,
			String certRootOrganizationUnity2,
			String certRootAuthority2, String certUserState2,
			String certUserOrganization2, String certUserName2,
			String certUserSerialNumber2, String location2, String reason2,
			String contactInfo2, int page2, byte[] encBiodata2,
			byte[] documentBytes2, FCSignatureByteRange byteRange2,
			byte[] signingCertificate2) {

		super();
		valid = valid2;
		name = name2;
		hashAlgorithm = hashAlgorithm2;
		coverWholeDocument = coverWholeDocument2;
		date = date2;
		certNotBefore = certNotBefore2;
		certNotAfter = certNotAfter2;
		certAlgorithm = certAlgorithm2;
		certRootState = certRootState2;
		certRootOrganization = certRootOrganization2;
		certRootOrganizationUnity = certRootOrganizationUnity2;
		certRootAuthority = certRootAuthority2;
		certUserState = certUserState2;
		certUserOrganization = certUserOrganization2;
		certUserName = certUserName2;
		certUserSerialNumber = certUserSerialNumber2;
		location = location2;
		reason = reason2;
		contactInfo = contactInfo2;
		page = page2;
		encBiodata = encBiodata2;
		documentBytes = documentBytes2;
		byteRange = byteRange2;
		signingCertificate = signingCertificate2;
	}
}
