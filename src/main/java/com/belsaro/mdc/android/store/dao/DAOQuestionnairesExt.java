/*
 * Maps QuestionnaireExt objects, keyed by idq, to rows of the extension table. The getCustom1 to
 * getCustom5 values land in columns flag1 to flag5: custom1 to custom3 are ints for flag1 to
 * flag3, and custom4 and custom5 are strings for flag4 and flag5. Writes bind the strings
 * (custom4, custom5, img) first, then the ints, then the modified flag. Reads build the object
 * column by column by name through getRecordFromResultSet.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnaireExt;

import java.util.List;

class DAOQuestionnairesExt extends ADAOMdc {

    DAOQuestionnairesExt(AppDb appDb){
        super( appDb.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESEXT );
    }

    /**
     * Looks up the single extension row for a questionnaire by idq.
     */
    public QuestionnaireExt getRecord(int idq) throws Exception {

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRESEXT.getColumns() + 
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRESEXT.getName() +
                    " WHERE idq= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, idq );

        // Execute
        QuestionnaireExt record= (QuestionnaireExt)executeOneQuerySQL(stmSql);

        return record;
    }

    /**
     * Returns every row, unfiltered.
     */
    public List getRecord() throws Exception {

        // Prepare statement
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRESEXT.getColumns() +
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRESEXT.getName() );

        // Execute
        List records = executeQuerySQL(stmSql);

        return records;
    }

    /**
     * Eight placeholders are bound by position as custom4, custom5, img, custom1, custom2,
     * custom3, idq and the modified flag. The INSERT takes its column list from getColumns(), so
     * that list must follow this order.
     */
    public int insertRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        QuestionnaireExt questionnaireExt= (QuestionnaireExt)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "INSERT INTO " + AppDb.TABLE_QUESTIONNAIRESEXT.getName() +
                    " ( " + AppDb.TABLE_QUESTIONNAIRESEXT.getColumns() + " ) " +
                    " VALUES ( ?,?,?,?,?,?,?,? ) ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnaireExt.getCustom4() );
        stmSql.setString( idxParam++, questionnaireExt.getCustom5() );
        stmSql.setString( idxParam++, questionnaireExt.getImg() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom1() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom2() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom3() );
        stmSql.setInt( idxParam++, questionnaireExt.getIdq() );
        // Stored as 1 for true and 0 for false.
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }    

    /**
     * The SET clause names each column, which shows the mapping: getCustom4 goes to flag4,
     * getCustom1 to flag1 and so on. idq comes last at position 8 to fill the WHERE clause, so the
     * key is never rewritten.
     */
    public int updateRecord(Object record, boolean isModified) throws Exception {

        // Get values from current record
        QuestionnaireExt questionnaireExt= (QuestionnaireExt)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "UPDATE " + AppDb.TABLE_QUESTIONNAIRESEXT.getName() +
                    " SET  flag4 = ? "  +
                         ",flag5 = ? "  +
                         ",img = ? "  +
                         ",flag1 = ? "  +
                         ",flag2 = ? "  +
                         ",flag3 = ? "  +
                         ",modified = ? " +
                    " WHERE  idq = ? ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnaireExt.getCustom4() );
        stmSql.setString( idxParam++, questionnaireExt.getCustom5() );
        stmSql.setString( idxParam++, questionnaireExt.getImg() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom1() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom2() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom3() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );
        stmSql.setInt( idxParam++, questionnaireExt.getIdq() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Only idq is taken from the record to choose the row.
     */
    public int deleteRecord(Object record) throws Exception {

        // Get value from record
        QuestionnaireExt questionnaireExt= (QuestionnaireExt)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "DELETE FROM " + AppDb.TABLE_QUESTIONNAIRESEXT.getName() +
                    " WHERE idq= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, questionnaireExt.getIdq() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Binds the same eight values in the same order as insertRecord onto the base class statement.
     * executeMassiveInsertOrReplaceSQL, which takes no statement of its own, then runs it.
     */
    public int massiveInsertOrReplaceRecord(Object record, boolean isModified ) throws Exception {

        // Get value from record
        QuestionnaireExt questionnaireExt= (QuestionnaireExt)record;

        // Prepare statements
        DAOStatement stmSql = getMassiveInsertOrReplaceStatement();

        // Add values to PreparedStatement
        int idxParam = 1;
        stmSql.setString( idxParam++, questionnaireExt.getCustom4() );
        stmSql.setString( idxParam++, questionnaireExt.getCustom5() );
        stmSql.setString( idxParam++, questionnaireExt.getImg() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom1() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom2() );
        stmSql.setInt( idxParam++, questionnaireExt.getCustom3() );
        stmSql.setInt( idxParam++, questionnaireExt.getIdq() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0 ) );

        // Execute
        int affectedRecords = executeMassiveInsertOrReplaceSQL();

        return affectedRecords;
    }

    /**
     * The constructor receives idq, img, the three int flags and the two string flags, read by
     * name so column order does not matter here; modified is not read.
     */
    @Override
    protected Object getRecordFromResultSet(DAOResultset daoResult) throws Exception {
        // Get values from ResultSet
        QuestionnaireExt currentRecord = new QuestionnaireExt(
            daoResult.getInt( "idq"),
            daoResult.getString( "img"),
            daoResult.getInt( "flag1"),
            daoResult.getInt( "flag2"),
            daoResult.getInt( "flag3"),
            daoResult.getString( "flag4"),
            daoResult.getString( "flag5")
        );
        return currentRecord;
    }

    /**
     * Eight placeholders match the eight bindings in massiveInsertOrReplaceRecord; INSERT OR
     * REPLACE overwrites a row with a clashing key instead of failing.
     */
    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
        StringBuilder sbSql = new StringBuilder();
        sbSql.setLength(0);
        sbSql.append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONNAIRESEXT.getName() )
                .append( " ( " ).append( AppDb.TABLE_QUESTIONNAIRESEXT.getColumns() ).append( " ) " )
                .append( " VALUES ( ?,?,?,?,?,?,?,? ) " );
        return sbSql;
    }

}
