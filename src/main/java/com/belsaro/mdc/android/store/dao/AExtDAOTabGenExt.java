/*
 * Reads extension rows of a generic table that apply to a given document. A row applies when it is
 * stored for that document id, or when it is a shared row (idd -1) whose flag5 lists the id
 * between bars. One method returns the single row for a table name and record key. The other
 * returns all such rows for a table name.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenExt;

import java.util.List;

public class AExtDAOTabGenExt extends DAOTabGenExt{

	AExtDAOTabGenExt(AppDb appDb) {
		super(appDb);

	}

	
	@Override
	public TabGenExt getRecord(String tabname, String reckey, int iddoc) throws Exception {
		//-----------------------------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//-----------------------------------------------------------------------------------
		sql.setLength(0);
		sql.append(" SELECT ").append(AppDb.TABLE_TABGENEXT.getColumns());
		sql.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.getName());
		// The parentheses keep the shared-row branch inside the tabname and reckey filter, so a
		// shared row for another key never matches.
		sql.append(" WHERE tabname=? AND reckey=? AND (idd=? OR (idd=-1 AND flag5 LIKE ?))");	
		//-----------------------------------------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		
		stm.setString(1, tabname);
		stm.setString(2, reckey);
		stm.setInt(3, iddoc);
		
		// For iddoc 12 the pattern is %|12|%. It matches flag5 "|5|12|30|" but not "|112|" or a
		// bare "12", so each id in flag5 needs a bar on both sides.
		String validdocInLike = "%|" + iddoc + "|%";
		stm.setString(4, validdocInLike);
		//-----------------------------------------------------------------------------------
		return (TabGenExt)executeOneQuerySQL(stm);
	}
	
	
	@Override
	public List getRecord(String tabname, int iddoc) throws Exception {
		//-----------------------------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//-----------------------------------------------------------------------------------
		sql.setLength(0);
		sql.append(" SELECT ").append(AppDb.TABLE_TABGENEXT.getColumns());
		sql.append(" FROM  ").append(AppDb.TABLE_TABGENEXT.getName());
		// Same document filter as the single-row lookup, without the record key.
		sql.append(" WHERE tabname= ? AND (idd=? OR (idd=-1 AND flag5 LIKE ?))");	
		//-----------------------------------------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		
		stm.setString(1, tabname);
		stm.setInt(2, iddoc);
		
		String validdocInLike = "%|" + iddoc + "|%";
		stm.setString(3, validdocInLike);
		//-----------------------------------------------------------------------------------
		return executeQuerySQL(stm);
	}
	
	
	
}
