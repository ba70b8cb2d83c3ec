/*
 * Stores TabGen entries, each grouped under a table name (tabname), keyed within it by reckey, and
 * holding twenty text values, val01 to val20. Single-row update and delete match reckey and
 * tabname together, while getRecord(tabName) and deleteTable act on every row of one tabname. The
 * plain insert and the bulk INSERT OR REPLACE path both bind twenty-three values by position
 * against AppDb.TABLE_TABGEN's column list. The array overload of massiveInsertOrReplaceRecord
 * passes each element through the single-record version, and getRecordFromResultSet turns rows
 * read back into TabGen objects.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGen;

import java.util.List;

public class DAOTabGen extends ADAOMdc {

    /**
     * The constructor is package-private; it passes the SQLite database and the tabgen descriptor
     * to the base class.
     */
    DAOTabGen (AppDb dbHelper){
		super(dbHelper.getSqliteDb(), AppDb.TABLE_TABGEN);
	}

	public enum SearchOrderType {
		ASC, DESC
	}


	/**
	 * Returns every entry whose tabname equals tabName. The name is bound as a parameter, not
	 * spliced into the SQL. The SELECT has no ORDER BY, so the order of the entries is not
	 * defined.
	 */
	public List<TabGen> getRecord(String tabName) throws Exception {
		String columns = AppDb.TABLE_TABGEN.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
		String sqlSelect = "SELECT " + columns + " FROM  " + table + " WHERE tabname = ? ";
		DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
		sqlStatement.setString(1,tabName);
		return this.executeQuerySQL(sqlStatement);
	}


	/**
	 * Binds tabName first and then key, following this WHERE clause. updateRecord and deleteRecord
	 * put reckey first, so each statement's indices must be checked on their own.
	 */
	public TabGen getRecord(String tabName, String key) throws Exception {
		String columns = AppDb.TABLE_TABGEN.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
		String sqlSelect = "SELECT " + columns + " FROM  " + table + " WHERE tabname = ? AND reckey = ? ";
		DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
		sqlStatement.setString(1, tabName);
		sqlStatement.setString(2, key);
		return (TabGen) this.executeOneQuerySQL(sqlStatement);
	}

    /******************************
     * Standard crud
     ******************************/

	@Override
	public List<TabGen> getRecord() throws Exception {
        // Reads the whole table, across every tabname.
        String columns = AppDb.TABLE_TABGEN.getColumns();
        StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
        String sqlSelect = "SELECT " + columns + " FROM  " + table;
        DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
        return this.executeQuerySQL(sqlStatement);
    }

    /**
     * Binds key, tabName, the twenty values and the flag, twenty-three in all. The INSERT names
     * its columns from getColumns() and fills them by position, so this order has to match that
     * list.
     */
    @Override
    public int insertRecord(Object object, boolean updateWithoutPostBack) throws Exception {
    	TabGen record = (TabGen) object;    

    	String columns = AppDb.TABLE_TABGEN.getColumns();
    	StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
    	// Create prepared statement
    	String sqlInsert = "INSERT INTO " + table + " ( " + columns + " ) "  + " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ";
    	DAOStatement stmtInsert = DAOStatement.prepareStatement(sqlInsert);
    	// Set insert values
    	stmtInsert.setString(1,record.getKey());
    	stmtInsert.setString(2,record.getTabName());
    	stmtInsert.setString(3,record.getCompleteVal01());
    	stmtInsert.setString(4,record.getCompleteVal02());
    	stmtInsert.setString(5,record.getCompleteVal03());
    	stmtInsert.setString(6,record.getCompleteVal04());
    	stmtInsert.setString(7,record.getCompleteVal05());
    	stmtInsert.setString(8,record.getCompleteVal06());
    	stmtInsert.setString(9,record.getCompleteVal07());
    	stmtInsert.setString(10,record.getCompleteVal08());
    	stmtInsert.setString(11,record.getCompleteVal09());
    	stmtInsert.setString(12,record.getCompleteVal10());
    	stmtInsert.setString(13,record.getCompleteVal11());
    	stmtInsert.setString(14,record.getCompleteVal12());
    	stmtInsert.setString(15,record.getCompleteVal13());
    	stmtInsert.setString(16,record.getCompleteVal14());
    	stmtInsert.setString(17,record.getCompleteVal15());
    	stmtInsert.setString(18,record.getCompleteVal16());
    	stmtInsert.setString(19,record.getCompleteVal17());
    	stmtInsert.setString(20,record.getCompleteVal18());
    	stmtInsert.setString(21,record.getCompleteVal19());
    	stmtInsert.setString(22,record.getCompleteVal20());
    	// Position 23 is updateWithoutPostBack as 1 or 0, the same flag updateRecord writes into
    	// the modified column.
    	stmtInsert.setInt(23,updateWithoutPostBack ? 1 : 0);
    	return this.executeUpdateSQL(stmtInsert);
    }

    /**
     * Overwrites val01 to val20 and modified for the row that matches reckey and tabname; the key
     * pair itself is never changed by this method. Placeholders 1 to 20 are the values, 21 is the
     * flag, 22 is reckey and 23 is tabname.
     */
    @Override
    public int updateRecord(Object object, boolean updateWithoutPostBack) throws Exception {
    	TabGen record = (TabGen) object;   
    	StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
    	// Create prepared statement
    	String sqlUpdate = "UPDATE " + table + 
    			" SET " + 
    			" val01 = ? ," +
    			"val02 = ? ," +
    			"val03 = ? ," +
    			"val04 = ? ," +
    			"val05 = ? ," +
    			"val06 = ? ," +
    			"val07 = ? ," +
    			"val08 = ? ," +
    			"val09 = ? ," +
    			"val10 = ? ," +
    			"val11 = ? ," +
    			"val12 = ? ," +
    			"val13 = ? ," +
    			"val14 = ? ," +
    			"val15 = ? ," +
    			"val16 = ? ," +
    			"val17 = ? ," +
    			"val18 = ? ," +
    			"val19 = ? ," +
    			"val20 = ? ," +
    			"modified = ? "+
    			" WHERE " + 
    			" reckey = ? " + 
    			" AND tabname = ? ";

    	DAOStatement stmtUpdate = DAOStatement.prepareStatement(sqlUpdate);
    	// Set update values
    	stmtUpdate.setString(1,record.getCompleteVal01());
    	stmtUpdate.setString(2,record.getCompleteVal02());
    	stmtUpdate.setString(3,record.getCompleteVal03());
    	stmtUpdate.setString(4,record.getCompleteVal04());
    	stmtUpdate.setString(5,record.getCompleteVal05());
    	stmtUpdate.setString(6,record.getCompleteVal06());
    	stmtUpdate.setString(7,record.getCompleteVal07());
    	stmtUpdate.setString(8,record.getCompleteVal08());
    	stmtUpdate.setString(9,record.getCompleteVal09());
    	stmtUpdate.setString(10,record.getCompleteVal10());
    	stmtUpdate.setString(11,record.getCompleteVal11());
    	stmtUpdate.setString(12,record.getCompleteVal12());
    	stmtUpdate.setString(13,record.getCompleteVal13());
    	stmtUpdate.setString(14,record.getCompleteVal14());
    	stmtUpdate.setString(15,record.getCompleteVal15());
    	stmtUpdate.setString(16,record.getCompleteVal16());
    	stmtUpdate.setString(17,record.getCompleteVal17());
    	stmtUpdate.setString(18,record.getCompleteVal18());
    	stmtUpdate.setString(19,record.getCompleteVal19());
    	stmtUpdate.setString(20,record.getCompleteVal20());
    	stmtUpdate.setInt(21,updateWithoutPostBack ? 1 : 0);
    	// The key pair comes last because WHERE follows SET in the statement, with reckey bound
    	// before tabname.
    	stmtUpdate.setString(22,record.getKey());
    	stmtUpdate.setString(23,record.getTabName());
    	return this.executeUpdateSQL(stmtUpdate);
    }

    /**
     * Deletes one entry by reckey and tabname; its twenty values are ignored.
     */
    @Override
    public int deleteRecord(Object object) throws Exception {
    	TabGen record = (TabGen) object;
    	StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
    	String sqlDelete = "DELETE FROM " + table + " WHERE reckey= ? AND tabname= ? ";
    	DAOStatement stmtDelete = DAOStatement.prepareStatement(sqlDelete);
    	stmtDelete.setString(1,record.getKey());
    	stmtDelete.setString(2,record.getTabName());
    	return this.executeUpdateSQL(stmtDelete);
    }


    /**
     * Deletes every row of the given tabname in one statement and leaves other tabnames untouched.
     * It returns whatever executeUpdateSQL returns.
     */
    public int deleteTable(String tabName) throws Exception {
    	StringBuilder table = new StringBuilder(AppDb.TABLE_TABGEN.getName());
    	String sqlDelete = "DELETE FROM " + table + " WHERE tabname= ? ";
    	DAOStatement stmtDelete = DAOStatement.prepareStatement(sqlDelete);
    	stmtDelete.setString(1,tabName);
    	return this.executeUpdateSQL(stmtDelete);
    }
    
    


    /******************************
     * Special crud
     ******************************/

	@Override
	public int massiveInsertOrReplaceRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		// Binds the same twenty-three values, in insertRecord's order, onto the statement from
		// getMassiveInsertOrReplaceStatement. executeMassiveInsertOrReplaceSQL receives no
		// statement, so all binds must precede it.
		TabGen record = (TabGen) object;

		// Get prepared statement to insert or replace the record
		DAOStatement stmtInsertOrReplace = this.getMassiveInsertOrReplaceStatement();

		// Bind values
		stmtInsertOrReplace.setString(1,record.getKey());
    	stmtInsertOrReplace.setString(2,record.getTabName());
    	stmtInsertOrReplace.setString(3,record.getCompleteVal01());
    	stmtInsertOrReplace.setString(4,record.getCompleteVal02());
    	stmtInsertOrReplace.setString(5,record.getCompleteVal03());
    	stmtInsertOrReplace.setString(6,record.getCompleteVal04());
    	stmtInsertOrReplace.setString(7,record.getCompleteVal05());
    	stmtInsertOrReplace.setString(8,record.getCompleteVal06());
    	stmtInsertOrReplace.setString(9,record.getCompleteVal07());
    	stmtInsertOrReplace.setString(10,record.getCompleteVal08());
    	stmtInsertOrReplace.setString(11,record.getCompleteVal09());
    	stmtInsertOrReplace.setString(12,record.getCompleteVal10());
    	stmtInsertOrReplace.setString(13,record.getCompleteVal11());
    	stmtInsertOrReplace.setString(14,record.getCompleteVal12());
    	stmtInsertOrReplace.setString(15,record.getCompleteVal13());
    	stmtInsertOrReplace.setString(16,record.getCompleteVal14());
    	stmtInsertOrReplace.setString(17,record.getCompleteVal15());
    	stmtInsertOrReplace.setString(18,record.getCompleteVal16());
    	stmtInsertOrReplace.setString(19,record.getCompleteVal17());
    	stmtInsertOrReplace.setString(20,record.getCompleteVal18());
    	stmtInsertOrReplace.setString(21,record.getCompleteVal19());
    	stmtInsertOrReplace.setString(22,record.getCompleteVal20());
		stmtInsertOrReplace.setInt(23,updateWithoutPostBack ? 1 : 0);
        
		return this.executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Sends the elements of objects, in array order, through the single-record
	 * massiveInsertOrReplaceRecord; a TabGen is not an Object[], so the Object overload is chosen.
	 * An element that is not a TabGen throws ClassCastException after the earlier ones have
	 * already been passed on. A null array throws NullPointerException at objects.length.
	 */
	public int massiveInsertOrReplaceRecord(Object[] objects, boolean updateWithoutPostBack) throws Exception {
		int totalRecords = objects.length;
		if (totalRecords > 0) {
			for (int i = 0; i < totalRecords; i++) {
				this.massiveInsertOrReplaceRecord((TabGen) objects[i], updateWithoutPostBack);
			}
		}
		// The per-record results are discarded, and -1 comes back for every input, including an
		// empty array.
		return -1;
	}


    /******************************
     * Utilities
     ******************************/


	@Override
	protected TabGen getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so column order does not matter here. The constructor takes
		// tabname before reckey, the reverse of the insert bind order.
		return new TabGen(rs.getString("tabname"),
						   rs.getString("reckey"),
						   rs.getString("val01"),
						   rs.getString("val02"),
						   rs.getString("val03"),
						   rs.getString("val04"),
						   rs.getString("val05"),
						   rs.getString("val06"),
						   rs.getString("val07"),
						   rs.getString("val08"),
						   rs.getString("val09"),
						   rs.getString("val10"),
						   rs.getString("val11"),
						   rs.getString("val12"),
						   rs.getString("val13"),
						   rs.getString("val14"),
						   rs.getString("val15"),
						   rs.getString("val16"),
						   rs.getString("val17"),
						   rs.getString("val18"),
						   rs.getString("val19"),
						   rs.getString("val20"));
	}

	/**
	 * Implement the method to create the sql statement while preparing the massive insert or replace (it can be different for each entity)
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder totalInsertSql = new StringBuilder();
		// Create SQL statement to prepare 
		totalInsertSql.setLength(0);
        // Uses the same column list and twenty-three placeholders as insertRecord, so the bulk and
        // plain paths bind identically. INSERT OR REPLACE makes SQLite delete a row that conflicts
        // on a unique or primary key before inserting.
        totalInsertSql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGEN.getName()).append(" ( ").append(AppDb.TABLE_TABGEN.getColumns()).append(" ) ").append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");		
		return totalInsertSql;
	}

}
