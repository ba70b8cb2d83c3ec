/*
 * Hands out a numeric code per idp made of the date digits and a three-digit daily counter. The
 * counter is kept in the uuid table and read, incremented and written back on each call. When no
 * row exists yet, a new row starting at 1 is inserted.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Uuid;

import java.util.Calendar;

public class AExtDAOUuid extends DAOUuid {

	AExtDAOUuid(AppDb appDb) {
		super(appDb);
	}
	
	public int getNext( String idp ){
		
		int rowUuid = 0;

		try {

			Uuid uuid = getRecord( idp );

			if( uuid != null ){
				// recupero l'ultimo valore scritto
				rowUuid = uuid.getUid() + 1;
				uuid.setUid( rowUuid );
				// The value 999 is still returned for this call, but 0 is stored, so the next call
				// computes 1 and the counter wraps.
				if( rowUuid == 999 ){
					uuid.setUid(0);
				}
				// aggiorno
				updateRecord(uuid, false);
			} else {
				// resetto il valore a 0 poichè il record non è stato trovato
				rowUuid = 0;
			}

			// Reached only when no record was found. The counter starts at 1 and that value is
			// inserted.
			if( rowUuid == 0 ){
				// inserisco un nuovo record
				rowUuid = 1;
				insertRecord( new Uuid(idp, rowUuid), false );
			}

		} catch (Exception e) {
			// On failure the error is logged and the code is still built from the counter value
			// reached so far; 0 gives "000".
			Logger.e(e);
		}

		//genreaz code

		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// For a four-digit year this keeps only the last digit.
		String exactYear = String.valueOf(year).substring(3);
		String exactMonth = String.valueOf(month);
		String exactDay = String.valueOf(day);

		if (month < 10)
			exactMonth = "0" + month;

		if (day < 10)
			exactDay = "0" + day;

		String idToProduceString = exactYear + exactMonth + exactDay;

		String rowString = String.valueOf(rowUuid);

		// The counter is left-padded to three digits: 5 becomes "005", 42 becomes "042", 999 stays
		// "999".
		if (rowUuid < 10)
			rowString = "00" + rowUuid;
		else if (rowUuid < 100)
			rowString = "0" + rowUuid;
		
		idToProduceString += rowString;

		int idToProduce = Integer.parseInt(idToProduceString);
		
		return idToProduce;
	}
	
}
