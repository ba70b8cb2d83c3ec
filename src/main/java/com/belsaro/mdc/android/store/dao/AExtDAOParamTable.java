package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;

import java.util.List;

public class AExtDAOParamTable extends DAOParamTable {


	AExtDAOParamTable (AppDb db){
		super(db);
	}

	/**Retrieve specified record.  
	 * @param paramcategory 
	 * @return a list of subclass that extends Dao
	 **/
	@SuppressWarnings({ "rawtypes" })
	public List getRecord(String paramcategory) throws Exception {
		// preparazione dell'sql
		DAOStatement pstatement = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_PARAMTABLE.getColumns()+" FROM  " + AppDb.TABLE_PARAMTABLE.getName() + " WHERE paramcategory= ?");
		pstatement.setString(1, paramcategory);

		return executeQuerySQL(pstatement);
	}



}
