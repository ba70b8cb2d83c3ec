/*
 * Maps Questionnaire objects, keyed by idq, to and from rows of the questionnaires table, using
 * the SQL helpers inherited from ADAOMdc. Reads build a DAOStatement, bind parameters by position
 * and pass it to executeOneQuerySQL or executeQuerySQL, which turn rows into objects through
 * getRecordFromResultSet. Writes bind the record's fields plus an isModified flag stored as 1 or
 * 0, then run through executeUpdateSQL. The massive path instead binds onto the statement from
 * getMassiveInsertOrReplaceStatement, whose SQL text this class supplies in
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Questionnaire;

import java.util.List;

class DAOQuestionnaires extends ADAOMdc {

    DAOQuestionnaires(AppDb appDb){
        // Every statement below takes its table name and column list from this same
        // AppDb.TABLE_QUESTIONNAIRES descriptor.
        super( appDb.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRES );
    }

    /**
     * Looks up one questionnaire by idq; the cast relies on executeOneQuerySQL building the object
     * through this class's getRecordFromResultSet.
     */
    protected Questionnaire getRecord(int idq) throws Exception {

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRES.getColumns() + 
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRES.getName() +
                    " WHERE idq= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, idq );

        // Execute
        Questionnaire record = (Questionnaire)executeOneQuerySQL(stmSql);

        return record;
    }

    /**
     * Reads every row with no filter or ordering.
     */
    @Override
    protected List getRecord() throws Exception {

        // Prepare statement
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRES.getColumns() +
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRES.getName() );

        // Execute
        List records = executeQuerySQL(stmSql);

        return records;
    }

    /**
     * The five placeholders are filled purely by position as desc, lang, enabled, idq and then the
     * modified flag. The INSERT takes its column list from getColumns(), so that list must follow
     * this order. Adding a column means changing the getters, the placeholder count and
     * getSqlStatementForMassiveInsertOrReplace together.
     */
    public int insertRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        Questionnaire questionnaire = (Questionnaire)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "INSERT INTO " + AppDb.TABLE_QUESTIONNAIRES.getName() +
                    " ( " + AppDb.TABLE_QUESTIONNAIRES.getColumns() + " ) " +
                    " VALUES ( ?,?,?,?,? ) ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnaire.getDesc() );
        stmSql.setString( idxParam++, questionnaire.getLang() );
        stmSql.setInt( idxParam++, questionnaire.getEnabled() );
        stmSql.setInt( idxParam++, questionnaire.getIdq() );
        // True is stored as 1 and false as 0, the only two values this class writes for the flag.
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * The key is bound last because the WHERE clause follows the SET list: positions 1 to 4 fill
     * descrizione, lang, enable and modified, and position 5 is idq. If no row has that idq,
     * nothing changes.
     */
    public int updateRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        Questionnaire questionnaire = (Questionnaire)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "UPDATE " + AppDb.TABLE_QUESTIONNAIRES.getName() +
                    " SET  descrizione = ? "  +
                         ",lang = ? "  +
                         ",enable = ? "  +
                         ",modified = ? " +
                    " WHERE  idq = ? ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnaire.getDesc() );
        stmSql.setString( idxParam++, questionnaire.getLang() );
        stmSql.setInt( idxParam++, questionnaire.getEnabled() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );
        stmSql.setInt( idxParam++, questionnaire.getIdq() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Only the record's idq chooses the row; its other fields play no part.
     */
    public int deleteRecord(Object record) throws Exception {

        // Get value from record
        Questionnaire questionnaire = (Questionnaire)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "DELETE FROM " + AppDb.TABLE_QUESTIONNAIRES.getName() +
                    " WHERE idq= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, questionnaire.getIdq() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Binds the same five values in the same order as insertRecord, but onto the base class
     * statement. executeMassiveInsertOrReplaceSQL takes no statement, so it relies on the one
     * returned by getMassiveInsertOrReplaceStatement already carrying these bindings.
     */
    public int massiveInsertOrReplaceRecord(Object record, boolean isModified ) throws Exception {

        // Get value from record
        Questionnaire questionnaire = (Questionnaire)record;

        // Prepare statements
        DAOStatement stmSql = getMassiveInsertOrReplaceStatement();

        // Add values to PreparedStatement
        int idxParam = 1;
        stmSql.setString( idxParam++, questionnaire.getDesc() );
        stmSql.setString( idxParam++, questionnaire.getLang() );
        stmSql.setInt( idxParam++, questionnaire.getEnabled() );
        stmSql.setInt( idxParam++, questionnaire.getIdq() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0 ) );

        // Execute
        int affectedRecords = executeMassiveInsertOrReplaceSQL();

        return affectedRecords;
    }

    /**
     * Columns are read by name, so this mapping does not depend on column order; the modified
     * column is not read back.
     */
    @Override
    protected Object getRecordFromResultSet(DAOResultset daoResult) throws Exception {
        // Get values from ResultSet
        Questionnaire currentRecord = new Questionnaire(
            daoResult.getInt( "idq"),
            daoResult.getString( "descrizione"),
            daoResult.getString( "lang"),
            daoResult.getInt( "enable")
        );
        return currentRecord;
    }

    /**
     * With INSERT OR REPLACE, SQLite replaces a row that clashes on a key or unique constraint
     * instead of failing. The five placeholders must match the five values bound in
     * massiveInsertOrReplaceRecord.
     */
    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
        StringBuilder sbSql = new StringBuilder();
        sbSql.setLength(0);
        sbSql.append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONNAIRES.getName() )
             .append( " ( " ).append( AppDb.TABLE_QUESTIONNAIRES.getColumns() ).append( " ) " )
             .append( " VALUES ( ?,?,?,?,? ) " );
        return sbSql;
    }

    /**
     * Matches enable = 1 exactly, so rows holding 0, any other number or NULL are left out.
     */
    protected List getEnabledQuestionnaire() throws Exception {

        // Prepare statement
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRES.getColumns() +
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRES.getName() +
                    " WHERE enable = 1" );

        // Execute
        List records = executeQuerySQL(stmSql);

        return records;
    }

}
