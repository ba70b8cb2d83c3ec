package com.belsaro.mdc.android.sync;

import android.util.Base64;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.util.HashIndexedArray;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which stores a set of data fields
 * 
 */
public class DataValues {	
	// Fields names and related values
    private final HashIndexedArray<String> fieldNames;
    /**
     * Values are positional: the value at index i belongs to the name at index i in fieldNames.
     */
    private final List<String> fieldValues;
    
    /**
     * Construct data fields values
     * @param fieldNames the list of field names
     * @param fieldValues the list of field values 
     */
    public DataValues(HashIndexedArray<String> fieldNames, List<String> fieldValues) {
    	this.fieldNames = fieldNames;
    	this.fieldValues = fieldValues;
	}
    
    /**
     * Gets the value of the specified field name
     * @param fieldName the name of the field
     * @return the value of the specified field name
     */
    private String getValue(String fieldName) { 
		// The field name has been found
    	int recordIndex = fieldNames.getIndex(fieldName);
    	// The exact name is tried first and the lower-cased name only as a fallback. A missing
    	// field gives "" rather than null, so the numeric getters fall back to their default of 0.
    	if (recordIndex >= 0)
    		return fieldValues.get(recordIndex);
    	
		// The field name has not been found, lower case the field name
    	recordIndex = fieldNames.getIndex(fieldName.toLowerCase());
    	
		// The field name has not been found even with the lower case
   		if (recordIndex < 0)
   			return "";
    	
   		// The field name has been found with the lower case
    	return fieldValues.get(recordIndex);		
    }
    
    /**
     * Gets the String value of the specified field name
     * @param fieldName the name of the field
     * @return the String value of the specified field name
     */
    public String getStringValue(String fieldName) {
    	// The value is trimmed; a missing field returns the trimmed form of "".
    	return StringUtils.trim(getValue(fieldName));
    }
    
    /**
     * Gets the Integer value of the specified field name
     * @param fieldName the name of the field
     * @return the Integer value of the specified field name
     */
    public int getIntValue(String fieldName) {
    	// Missing or non-numeric values produce 0, so a real 0 looks the same as an absent field.
    	return NumberUtils.convertStringToInteger(getValue(fieldName), 0);
    }
    
    /**
     * Gets the Double value of the specified field name
     * @param fieldName the name of the field
     * @return the Double value of the specified field name
     */
    public double getDoubleValue(String fieldName) {
    	return NumberUtils.convertStringToDouble(getValue(fieldName), 0.0);

    }
        
    /**
     * Gets the message digest of the fields and values of this object
     * @return the message digest of the fields and values of this object
     * @throws NoSuchAlgorithmException
     */
    public byte[] getHashDigest() throws NoSuchAlgorithmException {
    	// Create a map with the fields in this object
    	Map<String,String> localFieldValues = new HashMap<String,String>(fieldNames.size());
    	// If a name appears twice, the later value wins in this map and so in the digest.
    	for (int i=0;i<fieldNames.size(); i++) 
    		localFieldValues.put(fieldNames.get(i), fieldValues.get(i));    	
    	
    	// Get the field names and sort them in alphabetical order   	
    	List<String> orderedFields = new ArrayList<String>(localFieldValues.keySet());
    	// Sorting the names makes the digest independent of field order, so the same data in a
    	// different column order hashes the same.
    	Collections.sort(orderedFields);
    	
    	// Create the message digest
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-512"); 
    	
		// Cycle the fields and update the digest with fieldname and fieldvalue    	
		for (String field: orderedFields) {			
			// Names and values are fed in back to back with no separator, so the pair "ab" and "c"
			// hashes the same as "a" and "bc". getBytes() uses the platform default charset.
			messageDigest.update(field.getBytes());
			messageDigest.update(localFieldValues.get(field).getBytes());
		}
		
		// Return the digest
    	return messageDigest.digest();	
    }

    /**
     * Gets the message digest of all the values for each field in this object
     * @return the message digest of all the values for each field in this object
     */
    public static String getHashDigest(List<DataValues> dataValuesList) {
    	// The list order matters: each record's SHA-512 is chained into a SHA-1 over the whole
    	// list.
    	MessageDigest messageDigest;
		try {
			// Create the message digest
			messageDigest = MessageDigest.getInstance("SHA-1");
    		
        	// Loops the list
        	for (DataValues dataValue : dataValuesList) 
              	messageDigest.update( dataValue.getHashDigest() );	
        	
        	// Calculate the hash digest value and return it
			byte[] encBytes = messageDigest.digest();			
			// Base64.DEFAULT appends a line break, so the returned string ends with "\n".
			return Base64.encodeToString(encBytes, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
		}
    	// Reached only when the SHA-1 algorithm is unavailable, in which case callers receive
    	// null.
    	return null;	
    }
    
	@Override
	public String toString() {
		return "DataValues [" + fieldValues + "]";
	}
	
}
