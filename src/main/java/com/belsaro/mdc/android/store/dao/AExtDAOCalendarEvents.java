package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AExtDAOCalendarEvents extends DAOCalendarEvents {

	private static final String TAG = "AEXT_DAO_CALENDAR_EVENTS";

	AExtDAOCalendarEvents(AppDb appDb) {
		super(appDb);
	}

	/**
	 * Returns undeleted events overlapping the day that starts at local midnight of the given
	 * yyyyMMdd date.
	 */
	public List getRecordOfDay(String year_month_day) throws Exception {

		// Create a date range to extract event falling in the next 24 hrs range
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Calendar dateStart = Calendar.getInstance();
		// The format is not strict, so a date that does not parse throws a ParseException to the
		// caller.
		dateStart.setTime( formatter.parse(year_month_day) );
		Calendar dateEnd = Calendar.getInstance();
		dateEnd.setTimeInMillis(dateStart.getTimeInMillis());
		// Adding one calendar day, not 86,400,000 ms, keeps the window right across
		// daylight-saving changes.
		dateEnd.add(Calendar.DATE, 1);

		// Query
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT " + AppDb.TABLE_CALENDAREVENTS.getColumns()+" FROM  "+AppDb.TABLE_CALENDAREVENTS.getName());
		// The range test is inclusive, so an event that ends exactly at midnight of this day still
		// matches.
		sql.append(" WHERE (startmillis <= ?) AND (endmillis >= ?) AND deleted= ? ");

		// Create statement
		DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
		// Set params -> events overlapping the range [dateStart, dateEnd]
		ds.setString(1, Long.toString(dateEnd.getTimeInMillis()) );
		// Millis are bound as strings; the comparison then depends on the column type affinity in
		// SQLite.
		ds.setString(2, Long.toString(dateStart.getTimeInMillis()) );
		ds.setInt(3, 0);

		return executeQuerySQL(ds);  
	}

	/** This method query for calendar event filtered for the given day (year_month_day) AND idq AND registry (idd). It's the same of {@link #getRecordOfDay(String)}
	 * 	but with filters on questionnaire (idq) and registry (idd) 
	 */
	public List getRecordOfDay(String year_month_day, int mq_idq, int mr_idd) throws Exception {

		// Create a date range to extract event falling in the next 24 hrs range
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// Same window as the single-argument version, narrowed by questionnaire and registry.
		Calendar dateStart = Calendar.getInstance();
		dateStart.setTime( formatter.parse(year_month_day) );
		Calendar dateEnd = Calendar.getInstance();
		dateEnd.setTimeInMillis(dateStart.getTimeInMillis());
		dateEnd.add(Calendar.DATE, 1);

		// Query
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT " + AppDb.TABLE_CALENDAREVENTS.getColumns()+" FROM  "+AppDb.TABLE_CALENDAREVENTS.getName());
		sql.append(" WHERE (startmillis <= ?) AND (endmillis >= ?) AND idq = ? AND idd = ? AND deleted = ? ");

		// Create statement
		DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
		// Set params -> events overlapping the range [dateStart, dateEnd]
		ds.setString(1, Long.toString(dateEnd.getTimeInMillis()) );
		// The parameter order must follow the placeholders: end, start, idq, idd, deleted.
		ds.setString(2, Long.toString(dateStart.getTimeInMillis()) );
		// Set (idq, idd, "deleted")
		ds.setInt(3, mq_idq);
		ds.setInt(4, mr_idd);
		ds.setInt(5, 0);

		return executeQuerySQL(ds);  
	}

	/** Set ALL modified field in this table */
	public int setAllModified(int modified) throws Exception{

		// Wrap SQL string
		StringBuilder sql = new StringBuilder();
		// No WHERE clause: every event row gets the value; the updated row count is returned.
		sql.append("UPDATE ").append(AppDb.TABLE_CALENDAREVENTS.getName());
		sql.append(" SET modified = ? "); 

		DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
		ds.setInt(1, modified);

		return executeUpdateSQL(ds);
	}

	// Mark a single record as to send
	public void markToSend(CalendarEvent record) {
		// Update command
		StringBuilder sql = new StringBuilder();
		// Events are matched by eventkey alone; errors are logged only.
		sql.append("UPDATE ").append(AppDb.TABLE_CALENDAREVENTS.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 1 ");
		sql.append(" WHERE ");
		sql.append(" eventkey = ? ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			ds.setString(1, record.getEventkey());

			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "markToSend", e);
		}
	}

	// Override the unmarkAllToSend method
	@Override
	public void unmarkAllToSend() {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_CALENDAREVENTS.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 0 ");
		// Only rows currently at 1 are reset to 0.
		sql.append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "unmarkAllToSend", e);
		}
	}
}
