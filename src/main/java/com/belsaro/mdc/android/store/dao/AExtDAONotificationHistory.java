/*
 * Purges notification history rows dated strictly before a given date.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.util.Date;

public class AExtDAONotificationHistory extends DAONotificationHistory  {

	AExtDAONotificationHistory (AppDb db){
		super(db);
	}
	
	
	public int deleteRecordBefore(Date dtProm) throws Exception {
		// dttime is compared to this text with "<", so format 7 must sort as text in time order.
		String dt = DateTimeUtil.convertDateToString(dtProm,7);
		
		// Prepare SQL
		DAOStatement pstatement = DAOStatement.prepareStatement("DELETE FROM " + AppDb.TABLE_NOTIFICATIONHISTORY.getName() + " WHERE dttime < ? ");
		pstatement.setString(1, dt);
		return executeUpdateSQL(pstatement);
	}	

}
