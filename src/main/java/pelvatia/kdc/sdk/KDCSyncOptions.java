/*
 * Holds a data delimiter, a record delimiter and five attach flags as package-visible fields; the
 * constructor defaults them to semicolon, CR+LF and only attachLocation on.
 */
package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.DataDelimiter;
import pelvatia.kdc.sdk.KDCConstants.RecordDelimiter;

class KDCSyncOptions {

	KDCSyncOptions(){
		dataDelimiter = DataDelimiter.SEMICOLON;
		recordDelimiter = RecordDelimiter.CRnLF;
		attachTimestamp = false;
		attachType = false;
		attachSerialNumber = false;
		attachLocation = true;
		attachAppQuantity = false;
	}

	DataDelimiter dataDelimiter;
	RecordDelimiter recordDelimiter;
	boolean attachTimestamp;
	boolean attachType;
	boolean attachSerialNumber;
	boolean attachLocation;
	boolean attachAppQuantity;
}
