/*
 * Maps CalendarEvent objects to and from rows of the calendar-events table, where each row is
 * selected by its text eventkey. Insert and the bulk insert-or-replace bind the same 26 values by
 * position, in the order of the AppDb column list. Update rewrites every stored field except
 * eventkey and the value at position 25. getRecordFromResultSet rebuilds a CalendarEvent by column
 * name, and getRecordKeyFromObject exposes eventkey as the object's key.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.CalendarEvent;

import java.util.List;

class DAOCalendarEvents extends ADAOMdc {

	/**
	 * Passes the SQLite database from AppDb and the calendar-events table descriptor; all
	 * statements here are built from that descriptor's name and column list.
	 */
	DAOCalendarEvents( AppDb tdb ) {
		super( tdb.getSqliteDb(), AppDb.TABLE_CALENDAREVENTS );
	}

	/**
	 * Return the object based on the table primary key
	 * @return An object if record(s) is (are) present or null if record is not found and exeption in case of error
	 */
	public CalendarEvent getRecord( String eventkey ) throws Exception {

		// Filters on eventkey alone, bound as text.
		DAOStatement stmt = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_CALENDAREVENTS.getColumns()+" FROM  " + AppDb.TABLE_CALENDAREVENTS.getName()+" WHERE eventkey= ? ");
		stmt.setString(1, eventkey);
		
		return (CalendarEvent) executeOneQuerySQL(stmt);	
	}

	/**
	 * @return List of records rows
	 */
	@Override
	public List getRecord() throws Exception {

		// There is no WHERE or ORDER BY, so this returns every row in an order SQLite does not
		// guarantee.
		return executeQuerySQL(DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_CALENDAREVENTS.getColumns()+" FROM  " + AppDb.TABLE_CALENDAREVENTS.getName()));	
	}

	/**
	 * Insert an istance of the record in the table 
	 */
	@Override
	public int insertRecord( final Object as, boolean modified ) throws Exception {

		CalendarEvent obj = (CalendarEvent)as;

		// Twenty-six placeholders, one per column in getColumns(); the binds below follow that
		// order: text values at 1-16, integers at 17-24, then the fixed 0 and the modified flag.
		DAOStatement stmt = DAOStatement.prepareStatement("INSERT INTO "+AppDb.TABLE_CALENDAREVENTS.getName()
				+ " ( " + AppDb.TABLE_CALENDAREVENTS.getColumns()
				+ " )  VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

		stmt.setString(1, obj.getColor() );
		stmt.setString(2, obj.getCustom1() );
		stmt.setString(3, obj.getCustom2() );
		stmt.setString(4, obj.getCustom3() );
		stmt.setString(5, obj.getCustom4() );
		stmt.setString(6, obj.getCustom5() );
		stmt.setString(7, obj.getDescription() );
		stmt.setString(8, obj.getEndmillis() );
		stmt.setString(9, obj.getEventkey() );
		// The idi value is bound in string form, and getRecordFromResultSet reads the idi column
		// back with getString, so this value is handled as text on both paths.
		stmt.setString(10, obj.getIdisString() );
		stmt.setString(11, obj.getReckey() );
		stmt.setString(12, obj.getSourcereckey() );
		stmt.setString(13, obj.getSourcetabname() );
		stmt.setString(14, obj.getStartmillis() );
		stmt.setString(15, obj.getTabname() );
		stmt.setString(16, obj.getTitle() );
		stmt.setInt(17, obj.getDeleted() );
		stmt.setInt(18, obj.getFlag1() );
		stmt.setInt(19, obj.getFlag2() );
		stmt.setInt(20, obj.getFlag3() );
		stmt.setInt(21, obj.getIdd() );
		stmt.setInt(22, obj.getIdq() );
		stmt.setInt(23, obj.getIdri() );
		stmt.setInt(24, obj.getProgressivo() );
		// Position 25 is always 0 on insert, and updateRecord never changes it.
		stmt.setInt(25, (0) );
		// The flag is stored as an integer: true becomes 1 and false becomes 0.
		stmt.setInt(26, ( modified ? 1 : 0 ) );
		
		return executeUpdateSQL(stmt);
	}

	/**
	 * Insert (if not exists) or Replace an istance of the record in the table <br />
	 *  
	 * @throws Exception for generic SQL error
	 */
	@Override
	public int massiveInsertOrReplaceRecord( final Object as, boolean modified ) throws Exception {

		CalendarEvent obj = ( CalendarEvent )as;

		// The statement belongs to the base class, so all 26 values must be bound on it before
		// executeMassiveInsertOrReplaceSQL, which takes no arguments, runs it.
		DAOStatement statement = this.getMassiveInsertOrReplaceStatement();

		// The values and order are the same as in insertRecord, so a bulk load writes the same row
		// a single insert would.
		statement.setString(1, obj.getColor() );
		statement.setString(2, obj.getCustom1() );
		statement.setString(3, obj.getCustom2() );
		statement.setString(4, obj.getCustom3() );
		statement.setString(5, obj.getCustom4() );
		statement.setString(6, obj.getCustom5() );
		statement.setString(7, obj.getDescription() );
		statement.setString(8, obj.getEndmillis() );
		statement.setString(9, obj.getEventkey() );
		statement.setString(10, obj.getIdisString() );
		statement.setString(11, obj.getReckey() );
		statement.setString(12, obj.getSourcereckey() );
		statement.setString(13, obj.getSourcetabname() );
		statement.setString(14, obj.getStartmillis() );
		statement.setString(15, obj.getTabname() );
		statement.setString(16, obj.getTitle() );
		statement.setInt(17, obj.getDeleted() );
		statement.setInt(18, obj.getFlag1() );
		statement.setInt(19, obj.getFlag2() );
		statement.setInt(20, obj.getFlag3() );
		statement.setInt(21, obj.getIdd() );
		statement.setInt(22, obj.getIdq() );
		statement.setInt(23, obj.getIdri() );
		statement.setInt(24, obj.getProgressivo() );
		statement.setInt(25, (0) );
		statement.setInt(26, ( modified ? 1 : 0 ) );
		
		return executeMassiveInsertOrReplaceSQL();
		
	}
	
	/**
	 * Update an istance of the record in the table 
	 */
	@Override
	public int updateRecord( final Object as, boolean modified ) throws Exception {

		CalendarEvent obj = (CalendarEvent)as;

		// Every column except eventkey (the row selector) and the position-25 column is rewritten.
		// Because eventkey is missing from the SET list, bind indexes from idi onward are one
		// lower than in insertRecord; for example, reckey is 11 there and 10 here.
		DAOStatement stmt = DAOStatement.prepareStatement("UPDATE "+AppDb.TABLE_CALENDAREVENTS.getName()
				+ " SET  color = ?"
				+ " ,custom1 = ?"
				+ " ,custom2 = ?"
				+ " ,custom3 = ?"
				+ " ,custom4 = ?"
				+ " ,custom5 = ?"
				+ " ,description = ?"
				+ " ,endmillis = ?"
				+ " ,idi = ?"
				+ " ,reckey = ?"
				+ " ,sourcereckey = ?"
				+ " ,sourcetabname = ?"
				+ " ,startmillis = ?"
				+ " ,tabname = ?"
				+ " ,title = ?"
				+ " ,deleted = ?"
				+ " ,flag1 = ?"
				+ " ,flag2 = ?"
				+ " ,flag3 = ?"
				+ " ,idd = ?"
				+ " ,idq = ?"
				+ " ,idri = ?"
				+ " ,progressivo = ?"
				+ " ,modified = ? "
				+ " WHERE  eventkey = ? ");

		stmt.setString(1, obj.getColor()  );
		stmt.setString(2, obj.getCustom1()  );
		stmt.setString(3, obj.getCustom2()  );
		stmt.setString(4, obj.getCustom3()  );
		stmt.setString(5, obj.getCustom4()  );
		stmt.setString(6, obj.getCustom5()  );
		stmt.setString(7, obj.getDescription()  );
		stmt.setString(8, obj.getEndmillis()  );
		stmt.setString(9, obj.getIdisString()  );
		stmt.setString(10, obj.getReckey()  );
		stmt.setString(11, obj.getSourcereckey()  );
		stmt.setString(12, obj.getSourcetabname()  );
		stmt.setString(13, obj.getStartmillis()  );
		stmt.setString(14, obj.getTabname()  );
		stmt.setString(15, obj.getTitle()  );
		stmt.setInt(16, obj.getDeleted()  );
		stmt.setInt(17, obj.getFlag1()  );
		stmt.setInt(18, obj.getFlag2()  );
		stmt.setInt(19, obj.getFlag3()  );
		stmt.setInt(20, obj.getIdd()  );
		stmt.setInt(21, obj.getIdq()  );
		stmt.setInt(22, obj.getIdri()  );
		stmt.setInt(23, obj.getProgressivo()  );
		// The flag lands at 24 because positions 1-23 carry the 23 data fields listed in SET.
		stmt.setInt(24, ( modified ? 1 : 0 ) );
		
		// The key binds last, after the 24 SET values, to fill the single WHERE placeholder.
		stmt.setString(25, obj.getEventkey() );

		return executeUpdateSQL(stmt);
	}

	/**
	 * Delete an istance of record in the table <br />
	 */
	@Override
	public int deleteRecord( Object as ) throws Exception {

		CalendarEvent obj = (CalendarEvent)as; 

		// Only eventkey of the passed object is used; every row with that key is deleted.
		DAOStatement stmt = DAOStatement.prepareStatement( "DELETE FROM " + AppDb.TABLE_CALENDAREVENTS.getName() + " WHERE eventkey= ? " );
		stmt.setString(1, obj.getEventkey() );

		return executeUpdateSQL(stmt);
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		// INSERT OR REPLACE lets SQLite drop any existing row that collides on a unique or primary
		// key before inserting, so reloading an event with a known key overwrites it instead of
		// failing.
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(AppDb.TABLE_CALENDAREVENTS.getName());
		sql.append(" (  ");
		sql.append(AppDb.TABLE_CALENDAREVENTS.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ");
		// Twenty-six placeholders, matching both the column list and the binds in
		// massiveInsertOrReplaceRecord.
		sql.append(" ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sql;
	}

	/**
	 * Returns eventkey, the same value that updateRecord and deleteRecord use in their WHERE
	 * clause.
	 */
	protected Object getRecordKeyFromObject(Object t) {
		return ((CalendarEvent) t).getEventkey();
	}

	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Reads 24 columns by name, 16 as text and 8 as integers; the position-25 column and
		// modified are not carried into the object.
		CalendarEvent record = new CalendarEvent(
				rs.getString("color"),
				rs.getString("custom1"),
				rs.getString("custom2"),
				rs.getString("custom3"),
				rs.getString("custom4"),
				rs.getString("custom5"),
				rs.getString("description"),
				rs.getString("endmillis"),
				rs.getString("eventkey"),
				rs.getString("idi"),
				rs.getString("reckey"),
				rs.getString("sourcereckey"),
				rs.getString("sourcetabname"),
				rs.getString("startmillis"),
				rs.getString("tabname"),
				rs.getString("title"),
				rs.getInt("deleted"),
				rs.getInt("flag1"),
				rs.getInt("flag2"),
				rs.getInt("flag3"),
				rs.getInt("idd"),
				rs.getInt("idq"),
				rs.getInt("idri"),
				rs.getInt("progressivo"));
		return record;
	}
	
}
