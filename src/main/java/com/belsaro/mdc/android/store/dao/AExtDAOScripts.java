package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;

import java.util.List;

@SuppressWarnings("rawtypes")
public class AExtDAOScripts extends DAOScripts {

	/**
	 * Queries of the scripts table by questionnaire.
	 */
	AExtDAOScripts (AppDb db){
		super(db);
	}

	/**Retrieve records by the given rule.  
	 * @param idq 
	 * @return a list of subclass that extends Dao
	 **/
	private List getRecord(int idq, int idd, int tipo) throws Exception {
		//preparazione dell'sql
		DAOStatement pstatement = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_SCRIPTS.getColumns()+" FROM  " + AppDb.TABLE_SCRIPTS.getName() + " WHERE idq= ? AND idd= ? AND type= ? ");
		pstatement.setInt(1, idq);
		pstatement.setInt(2, idd);
		pstatement.setInt(3, tipo);

		return executeQuerySQL(pstatement);
	}
	
	
	/**Retrieve all scripts of the given questionnaire.  
	 * @param idq 
	 * @return a list of subclass that extends Dao
	 **/
	@SuppressWarnings("unchecked")
	public List getRecord(int idq) throws Exception {
		//preparazione dell'sql
		DAOStatement pstatement = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_SCRIPTS.getColumns()+" FROM  " + AppDb.TABLE_SCRIPTS.getName() + " WHERE idq= ?");
		// Returns every script of the questionnaire, of all types, in no particular order.
		pstatement.setInt(1, idq);

		return executeQuerySQL(pstatement);
	}













}
