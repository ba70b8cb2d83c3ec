/*
 * Maps Translation objects to rows of the translations table through positional SQL statements.
 * Reads, updates and deletes all pick rows by the five values lang, id, idt, idk and tipo.
 * getRecordFromResultSet turns each returned row back into a Translation. New rows go in either
 * through a freshly prepared INSERT or through the shared statement from
 * getMassiveInsertOrReplaceStatement, whose SQL this class supplies in
 * getSqlStatementForMassiveInsertOrReplace. On insert and update paths the updateMarkFlag is
 * written as an integer 1 or 0.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Translation;

import java.util.List;

class DAOTranslation extends ADAOMdc {

	// Constructor
	DAOTranslation(AppDb sqliteDb) {
		// Hands the base class the raw SQLite handle taken from AppDb together with the
		// translations table descriptor.
		super(sqliteDb.getSqliteDb(), AppDb.TABLE_TRANSLATIONS);
	}
	
	// Get Record
	public Translation getRecord(String lang, int id, int idt, String idk, int tipo) throws Exception {
		final String sql = 
				  "SELECT " + AppDb.TABLE_TRANSLATIONS.getColumns()
				+ " FROM  " + AppDb.TABLE_TRANSLATIONS.getName()
				+ " WHERE id= ? AND idt= ? AND idk = ? AND lang= ? AND tipo= ? ";
		// Placeholders are bound by position in WHERE order (1 id, 2 idt, 3 idk, 4 lang, 5 tipo),
		// not in the order of this method's parameters.
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setInt(1, id);
		stat.setInt(2 , idt);
		stat.setString(3, idk);
		stat.setString(4, lang);
		stat.setInt(5, tipo);
		
		// Casting null is legal in Java, so if executeOneQuerySQL yields null this method returns
		// null too.
		return (Translation) executeOneQuerySQL(stat);
	}
	// Get all Records
	public List getRecord() throws Exception {
		// The query has no WHERE clause, so it asks for every row of the table.
		final String sql = "SELECT " + AppDb.TABLE_TRANSLATIONS.getColumns()
				  + " FROM  " + AppDb.TABLE_TRANSLATIONS.getName();
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
				
		return executeQuerySQL(stat);
	}

	// Write new Record 
	public int insertRecord(Object record, boolean updateMarkFlag) throws Exception {
		// The cast throws ClassCastException if record is not a Translation.
		final Translation translation = (Translation)record;
		final String sql =
				  "INSERT INTO " + AppDb.TABLE_TRANSLATIONS.getName() 
				+ " ( " + AppDb.TABLE_TRANSLATIONS.getColumns() + " ) "
				+ " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,? ) ";
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setString(1, translation.getCustom1());
		stat.setString(2, translation.getCustom2());
		stat.setString(3, translation.getCustom3());
		stat.setString(4, translation.getCustom4());
		stat.setString(5, translation.getCustom5());
		stat.setString(6, translation.getLang());
		stat.setString(7, translation.getTranslation());
		stat.setInt(8, translation.getId());
		stat.setInt(9, translation.getIdt());
		// Here idk is bound at 10 and tipo at 11, the same order the massive insert uses against
		// the same column list.
		stat.setString(10, translation.getIdk());
		stat.setInt(11, translation.getTipo());
		// Example: updateMarkFlag true binds 1 at position 12, false binds 0.
		stat.setInt(12, (updateMarkFlag ? 1 : 0) );
		
		return executeUpdateSQL(stat);
	}
	
	public int massiveInsertOrReplaceRecord(Object record, boolean updateMarkFlag) throws Exception {
		final Translation translation = (Translation)record;
		// The statement is taken from the base class rather than prepared here, and execution
		// takes no argument, so binding and executing must happen as a pair for each record.
		final DAOStatement stat = getMassiveInsertOrReplaceStatement();
		stat.setString(1, translation.getCustom1());
		stat.setString(2, translation.getCustom2());
		stat.setString(3, translation.getCustom3());
		stat.setString(4, translation.getCustom4());
		stat.setString(5, translation.getCustom5());
		stat.setString(6, translation.getLang());
		stat.setString(7, translation.getTranslation());
		stat.setInt(8, translation.getId());
		stat.setInt(9, translation.getIdt());
		stat.setString(10, translation.getIdk());
		stat.setInt(11, translation.getTipo());
		stat.setInt(12, (updateMarkFlag ? 1 : 0) );
		
		return executeMassiveInsertOrReplaceSQL();
	}

	// Update Record 
	public int updateRecord(Object record, boolean updateMarkFlag) throws Exception {
		final Translation translation = (Translation)record;
		// Only the custom fields, translation and modified change; a Translation whose five-column
		// key matches no row changes nothing, because UPDATE never creates rows.
		final String sql =
				  "UPDATE " + AppDb.TABLE_TRANSLATIONS.getName() 
				+ " SET " 
				+" custom1 = ? "
				+" ,custom2 = ? "
				+" ,custom3 = ? "
				+" ,custom4 = ? "
				+" ,custom5 = ? "
				+" ,translation = ? "
				+" ,modified = ? "
				+ " WHERE "
				+" lang = ? "
				+" AND id = ? "
				+" AND idt = ? "
				+" AND idk = ? "
				+" AND tipo = ? ";
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setString(1, translation.getCustom1());
		stat.setString(2, translation.getCustom2());
		stat.setString(3, translation.getCustom3());
		stat.setString(4, translation.getCustom4());
		stat.setString(5, translation.getCustom5());
		stat.setString(6, translation.getTranslation());
		// modified gets 1 or 0 from updateMarkFlag.
		stat.setInt(7, (updateMarkFlag ? 1 : 0) );
		stat.setString(8, translation.getLang());
		stat.setInt(9, translation.getId());
		stat.setInt(10, translation.getIdt());
		stat.setString(11, translation.getIdk());
		stat.setInt(12, translation.getTipo());
		
		return executeUpdateSQL(stat);
	}	
	
	public int deleteRecord(Object record) throws Exception {
		final Translation translation = (Translation)record;
		final String sql =
				  "DELETE FROM " + AppDb.TABLE_TRANSLATIONS.getName()
				+ " WHERE lang= ? "
				+ " AND id= ? "
				+ " AND idt= ? "
				+ " AND idk= ? "
				+ " AND tipo= ? ";
		// Deletes by the same five-column key used in getRecord and updateRecord.
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setString(1, translation.getLang());
		stat.setInt(2, translation.getId());
		stat.setInt(3, translation.getIdt());
		stat.setString(4, translation.getIdk());
		stat.setInt(5, translation.getTipo());
		
		return executeUpdateSQL(stat);
	}
	

	
	// Construct an Object from a DAOResultSet
	@Override
	protected Object getRecordFromResultSet(DAOResultset resultSet) throws Exception {
		// Columns are read by name, so the result does not depend on the SELECT's column order.
		return new Translation(
				 resultSet.getString("custom1")
		 		,resultSet.getString("custom2")
		 		,resultSet.getString("custom3")
		 		,resultSet.getString("custom4")
		 		,resultSet.getString("custom5")
		 		,resultSet.getString("lang")
		 		,resultSet.getString("translation")
		 		,resultSet.getInt("id")
		 		,resultSet.getInt("idt")
		 		,resultSet.getString("idk")
		 		,resultSet.getInt("tipo")
		 		);
	}


	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		final StringBuilder sMassiveInsert = new StringBuilder();
		sMassiveInsert.setLength(0);
		// INSERT OR REPLACE makes SQLite replace a row that conflicts on a unique or primary key
		// instead of failing, so reloading the same data overwrites existing rows.
		sMassiveInsert.append("INSERT OR REPLACE INTO ");
		sMassiveInsert.append(AppDb.TABLE_TRANSLATIONS.getName());
		sMassiveInsert.append(" (  ");
		sMassiveInsert.append(AppDb.TABLE_TRANSLATIONS.getColumns());
		sMassiveInsert.append(" ) ");
		sMassiveInsert.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sMassiveInsert;
	}


	protected Object getRecordKeyFromObject(Object o) {
		final Translation t = (Translation)o;
		// Concatenates lang, id, idt and tipo with no separator; for example lang "en", id 12, idt
		// 3, tipo 1 gives "en1231".
		return t.getLang() + String.valueOf(t.getId()) + String.valueOf(t.getIdt()) + String.valueOf(t.getTipo());
	}
	
}
