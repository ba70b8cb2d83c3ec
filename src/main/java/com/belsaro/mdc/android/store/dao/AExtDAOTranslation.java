/*
 * Adds two translation lookups to the translation DAO: one keyed by id, idt, language, idk and
 * type, and one that omits idk. Each lookup prepares its statement on its first call and keeps it
 * in a field for later calls, rebinding only the parameters. Both statements are released in
 * close.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Translation;

public class AExtDAOTranslation extends DAOTranslation{
	
	
	// Create statement
	private DAOStatement mStmtSelectRecord = null;
	// statement of the lookup without idk
	private DAOStatement mStmtSelectRecordByTipo = null;
	
	AExtDAOTranslation(AppDb appDb) {
		super(appDb);
	}

	
	
	/**
	 * The SQL text is rebuilt on every call, but only the first call's text is prepared. Later
	 * calls reuse the cached statement, so the placeholder order below must stay in step with that
	 * first text.
	 */
	@Override
	public Translation getRecord(String idlang, int id, int idt, String idk, int tipo ) throws Exception {
		//-----------------------------------------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//-----------------------------------------------------------------------------------------------
		sql.append("SELECT ").append( AppDb.TABLE_TRANSLATIONS.getColumns() );
		sql.append(" FROM  ").append( AppDb.TABLE_TRANSLATIONS.getName() );
		// COLLATE NOCASE makes the language match ignore case, so "it" finds rows stored as "IT".
		// The bindings follow placeholder order: id, idt, lang, idk, tipo.
		sql.append(" WHERE id= ? AND idt= ? AND lang = ? COLLATE NOCASE AND idk= ? AND tipo= ? ");
		//-----------------------------------------------------------------------------------------------
		if( mStmtSelectRecord == null )
			mStmtSelectRecord = DAOStatement.prepareStatement(sql.toString());
		//-----------------------------------------------------------------------------------------------
		mStmtSelectRecord.setInt(1, id);
		mStmtSelectRecord.setInt(2, idt);
		mStmtSelectRecord.setString( 3, idlang);
		mStmtSelectRecord.setString( 4, idk);
		mStmtSelectRecord.setInt(5, tipo);
		//-----------------------------------------------------------------------------------------------

		return (Translation)executeOneQuerySQL(mStmtSelectRecord);
	}
	

	/**
	 * Variant without idk, with bindings in the order id, idt, lang, tipo and its own cached
	 * statement.
	 */
	public Translation getRecord(String idlang, int id, int idt, int tipo ) throws Exception {
		//-----------------------------------------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//-----------------------------------------------------------------------------------------------
		sql.append("SELECT ").append( AppDb.TABLE_TRANSLATIONS.getColumns() );
		sql.append(" FROM  ").append( AppDb.TABLE_TRANSLATIONS.getName() );
		sql.append(" WHERE id= ? AND idt= ? AND lang= ? COLLATE NOCASE AND tipo= ? ");
		//-----------------------------------------------------------------------------------------------
		if( mStmtSelectRecordByTipo == null )
			mStmtSelectRecordByTipo = DAOStatement.prepareStatement(sql.toString());
		//-----------------------------------------------------------------------------------------------
		mStmtSelectRecordByTipo.setInt(1, id);
		mStmtSelectRecordByTipo.setInt( 2, idt );
		mStmtSelectRecordByTipo.setString( 3, idlang );
		mStmtSelectRecordByTipo.setInt(4, tipo);
		//-----------------------------------------------------------------------------------------------

		return (Translation)executeOneQuerySQL( mStmtSelectRecordByTipo );
	}
	
	
	/**
	 * The base resources are closed first. Each cached statement is then closed in its own try, so
	 * a failure on one, including a statement never prepared and still null, does not stop the
	 * other.
	 */
	@Override
	public void close() {
		//---------------------------------------------------------------------------
		super.close();
		//---------------------------------------------------------------------------
		try {
			mStmtSelectRecord.close();
		} catch (Exception e) {
		}
		try {
			mStmtSelectRecordByTipo.close();
		} catch (Exception e) {
		}
		//---------------------------------------------------------------------------
	}
	
	
	
}
