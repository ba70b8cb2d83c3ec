/*
 * Collects the empty signature fields of a document into emptyFields. The constructors take a
 * File, a path or the file bytes, store the source with the password and callback, and call build,
 * which asks FCAndroid to scan the document with this object as target; addEmptyField appends one
 * FCSignatureEmptyField per call.
 */
package com.dalnedor.android.namirialfea;

import com.dalnedor.android.namirialfea.exceptions.FCInvalidDocumentException;

import java.io.File;
import java.util.ArrayList;

public class FCSignaturesEmptyField {

	public ArrayList<FCSignatureEmptyField> emptyFields;
	private String mPath;
	private String mPassword;
	private byte[] mFileContent;
	protected FCCallback mCallBack;
	
	public FCSignaturesEmptyField(File file, String password, FCCallback callBack) throws FCInvalidDocumentException {

		super();
		emptyFields = new ArrayList<FCSignatureEmptyField>();
		mPath = file.getAbsolutePath();
		mPassword = password;
		mCallBack = callBack;
		build(false);
	}
	
	public FCSignaturesEmptyField(String path, String password, FCCallback callBack) throws FCInvalidDocumentException {

		super();
		emptyFields = new ArrayList<FCSignatureEmptyField>();
		mPath = path;
		mPassword = password;
		mCallBack = callBack;
		build(false);
	}
	
	public FCSignaturesEmptyField(byte[] fileContent, String password, FCCallback callBack) throws FCInvalidDocumentException {

		super();
		emptyFields = new ArrayList<FCSignatureEmptyField>();
		mFileContent = fileContent;
		mPassword = password;
		mCallBack = callBack;
		build(true);
	}

	public void addEmptyField(String name2, float x2, float y2,
			float width2, float height2, int page2, boolean invisibile2,
			String description2, boolean required2, boolean readonly2) {

		FCSignatureEmptyField f = new FCSignatureEmptyField(name2, x2, y2, width2, height2, page2, 
				invisibile2, description2, required2, readonly2); 

		emptyFields.add(f);
	}
	
	/**
	 * The flag must match the constructor used: the bytes constructor leaves mPath null and the
	 * path constructors leave mFileContent null. Clearing first means a repeated build replaces
	 * the list instead of appending to it.
	 */
	void build(boolean isByteFormat) throws FCInvalidDocumentException {
		
		emptyFields.clear();
		
		FCAndroid.setCallBack(mCallBack);
		
		if(isByteFormat) {
			FCAndroid.getPdfEmptySignatureFieldsFromBytes(mFileContent, mPassword, this);
		} else {
			FCAndroid.getPdfEmptySignatureFieldsFromFile(mPath, mPassword, this);
		}
	}
}
