package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerItem;

import java.util.List;

/**
 * DAO for the answer-items table. Rows are keyed by the pair idi and idri.
 */
class DAOAnswersItems extends ADAOMdc {

	DAOAnswersItems(AppDb tdb) {

		super( tdb.getSqliteDb(), AppDb.TABLE_ANSWERSITEMS );
	}

	/**
	 * Return the object based on the table primary key
	 * @return An object if record(s) is (are) present or null if record is not found and exeption in case of error
	 */
	protected AnswerItem getRecord( int idi, int idri ) throws Exception  {

		// This looks up a single item by both keys. If no row matches, executeOneQuerySQL's result
		// is cast to AnswerItem.
		DAOStatement stmt = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_ANSWERSITEMS.getColumns()+" FROM  " + AppDb.TABLE_ANSWERSITEMS.getName()+" WHERE idi= ? AND idri= ? ");
		stmt.setInt(1, idi);
		stmt.setInt(2, idri);

		return (AnswerItem) executeOneQuerySQL(stmt);
		
	}

	/**
	 * @return List of records rows
	 */
	@Override
	protected List getRecord() throws Exception {
		return executeQuerySQL(DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_ANSWERSITEMS.getColumns()+" FROM  " + AppDb.TABLE_ANSWERSITEMS.getName()));
	}

	/**
	 * Insert an istance of the record in the table 
	 */
	@Override
	public int insertRecord( final Object ai, boolean modified ) throws Exception {

		AnswerItem obj = (AnswerItem)ai;

		// The six values are positional against getColumns(). Keep the setX order below the same
		// as that column order.
		DAOStatement stmt = DAOStatement.prepareStatement("INSERT INTO "+AppDb.TABLE_ANSWERSITEMS.getName()
				+ " ( " + AppDb.TABLE_ANSWERSITEMS.getColumns() + " )  VALUES ( ?,?,?,?,?,? ) ");

		stmt.setString(1, obj.getDesc() );
		stmt.setString(2, obj.getVarreturn() );
		stmt.setInt(3, obj.getIdi() );
		stmt.setInt(4, obj.getIdri() );
		stmt.setInt(5, obj.getItemorder() );
		// The modified flag is stored as 1 or 0.
		stmt.setInt(6, ( modified ? 1 : 0 ) );
		
		return executeUpdateSQL(stmt);
	}

	
	/**
	 * Update an istance of the record in the table 
	 */
	@Override
	public int updateRecord( final Object ai, boolean modified ) throws Exception {

		AnswerItem obj = (AnswerItem)ai;

		// The column is named "descrizione" while the getter is getDesc(). The SQL must use the
		// column name.
		DAOStatement stmt = DAOStatement.prepareStatement("UPDATE "+AppDb.TABLE_ANSWERSITEMS.getName()
				+ " SET  descrizione = ?"
				+ " ,varreturn = ?"
				+ " ,itemorder = ?"
				+ " ,modified = ? "
				+ " WHERE  idi = ?  AND idri = ? ");
		
		stmt.setString(1, obj.getDesc()  );
		stmt.setString(2, obj.getVarreturn()  );
		stmt.setInt(3, obj.getItemorder()  );
		stmt.setInt(4, ( modified ? 1 : 0 ) );
		
		// The key parameters 5 and 6 come after the four SET values. The keys themselves are never
		// updated.
		stmt.setInt(5, obj.getIdi() );
		stmt.setInt(6, obj.getIdri() );

		return executeUpdateSQL(stmt);
	}

	
	/**
	 * Delete an istance of record in the table <br />
	 * @throws Exception in case of error
	 */
	@Override
	public int deleteRecord( Object ai ) throws Exception {

		AnswerItem obj = (AnswerItem)ai; 
		
		DAOStatement stmt = DAOStatement.prepareStatement("DELETE FROM " + AppDb.TABLE_ANSWERSITEMS.getName() + " WHERE idi= ? AND idri= ? ");
		stmt.setInt(1, obj.getIdi() );
		stmt.setInt(2, obj.getIdri() );
		
		return executeUpdateSQL(stmt);
	}

	/**
	 * Insert (if not exists) or Replace an istance of the record in the table <br />
	 *  
	 * @throws Exception for generic SQL error
	 */
	@Override
	public int massiveInsertOrReplaceRecord( final Object ai, boolean modified ) throws Exception  {
		
		// "INSERT OR REPLACE" overwrites any existing row with the same key. All six parameters
		// are bound on every call, so no value from a previous row remains.
		AnswerItem obj = (AnswerItem)ai;

		DAOStatement statement = this.getMassiveInsertOrReplaceStatement();
		
		statement.setString(1, obj.getDesc() );
		statement.setString(2, obj.getVarreturn() );
		statement.setInt(3, obj.getIdi() );
		statement.setInt(4, obj.getIdri() );
		statement.setInt(5, obj.getItemorder() );
		statement.setInt(6, ( modified ? 1 : 0 ) );

		return executeMassiveInsertOrReplaceSQL();		
		
	}

	
	/**
	 * @param idri - Integer
	 * @return List of records rows ordered by itemorder
	 */
	protected List getAvailableAnswerItems( int idri ) throws Exception {

		// This filters on idri only, so it returns every item under that idri, sorted by
		// itemorder. Items that share an itemorder come back in no fixed relative order.
		DAOStatement s = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_ANSWERSITEMS.getColumns()+" FROM  " + AppDb.TABLE_ANSWERSITEMS.getName()+" WHERE idri= ?  ORDER BY itemorder");
		s.setInt(1, idri);

		return executeQuerySQL(s);

	}

	
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// The argument order follows the AnswerItem constructor: description, varreturn, idi,
		// idri, itemorder.
		AnswerItem i = new AnswerItem(
				rs.getString("descrizione"), 
				rs.getString("varreturn"), 
				rs.getInt("idi"), 
				rs.getInt("idri"), 
				rs.getInt("itemorder")); 
		
		return i;
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(AppDb.TABLE_ANSWERSITEMS.getName());
		sql.append(" ( ");
		sql.append(AppDb.TABLE_ANSWERSITEMS.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ");
		// Six placeholders, matching getColumns() and the bindings in
		// massiveInsertOrReplaceRecord.
		sql.append(" ( ?,?,?,?,?,? ) ");
		return sql;
	}	
	
}
