/*
 * Maps QuestionnaireDraft objects to rows of the drafts table, where a row is identified by the
 * pair iddr and idq rather than a single id. Every statement binds values by position. The getter
 * sequence is custom1, custom10, custom2 to custom9, datetime, descrizione, iddr, idq, then the
 * modified flag; it repeats in the insert, the massive insert and, with the keys moved to the end,
 * the update. Reads go through executeOneQuerySQL or executeQuerySQL, which build objects with
 * getRecordFromResultSet. getRecordKeyFromObject joins the pair into one string: iddr 1 and idq 23
 * give "1_23", and the underscore keeps this apart from iddr 12 and idq 3, which give "12_3".
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnaireDraft;

import java.util.List;

class DAOQuestionnairesDrafts extends ADAOMdc {

    DAOQuestionnairesDrafts(AppDb appDb){
        super( appDb.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESDRAFTS );
    }

    /**
     * Both key parts are required; iddr is bound first and idq second, following their order in
     * the WHERE clause.
     */
    public QuestionnaireDraft getRecord(int iddr, int idq) throws Exception {

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getColumns() + 
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName() +
                    " WHERE iddr= ? AND idq= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, iddr );
        stmSql.setInt( idxParam++, idq );

        // Execute
        QuestionnaireDraft record = (QuestionnaireDraft)executeOneQuerySQL(stmSql);

        return record;
    }

    /**
     * Returns drafts of every questionnaire at once; no idq filter is applied.
     */
    @Override
    public List getRecord() throws Exception {

        // Prepare statement
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getColumns() +
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName() );

        // Execute
        List records = executeQuerySQL(stmSql);

        return records;
    }

    /**
     * Fifteen placeholders take twelve strings, the two key ints and the modified flag. The custom
     * fields are bound as custom1, custom10, custom2 and onward, which must mirror the order from
     * getColumns(). Binding them in numeric order without changing the column list would shift
     * values into the wrong columns.
     */
    public int insertRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        QuestionnaireDraft questionnaireDraft = (QuestionnaireDraft)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "INSERT INTO " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName() +
                    " ( " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getColumns() + " ) " +
                    " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnaireDraft.getCustom1() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom10() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom2() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom3() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom4() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom5() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom6() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom7() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom8() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom9() );
        stmSql.setString( idxParam++, questionnaireDraft.getDatetime() );
        stmSql.setString( idxParam++, questionnaireDraft.getDescrizione() );
        stmSql.setInt( idxParam++, questionnaireDraft.getIddr() );
        stmSql.setInt( idxParam++, questionnaireDraft.getIdq() );
        // Stored as 1 for true and 0 for false.
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }    

    /**
     * Binds the same fifteen values in the same order as insertRecord onto the statement returned
     * by getMassiveInsertOrReplaceStatement. executeMassiveInsertOrReplaceSQL is called with no
     * argument, so it relies on that statement already carrying these bindings.
     */
    public int massiveInsertOrReplaceRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        QuestionnaireDraft questionnaireDraft = (QuestionnaireDraft)record;

        // Prepare statements
        DAOStatement stmSql = getMassiveInsertOrReplaceStatement();

        // Add values to PreparedStatement
        int idxParam = 1;
        stmSql.setString( idxParam++, questionnaireDraft.getCustom1() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom10() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom2() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom3() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom4() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom5() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom6() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom7() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom8() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom9() );
        stmSql.setString( idxParam++, questionnaireDraft.getDatetime() );
        stmSql.setString( idxParam++, questionnaireDraft.getDescrizione() );
        stmSql.setInt( idxParam++, questionnaireDraft.getIddr() );
        stmSql.setInt( idxParam++, questionnaireDraft.getIdq() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0 ) );

        // Execute
        int affectedRecords = executeMassiveInsertOrReplaceSQL();

        return affectedRecords;
    }

    /**
     * The SET list has thirteen placeholders and the WHERE clause two, so the modified flag sits
     * at position 13 and iddr and idq at 14 and 15. The keys only find the row and are never
     * rewritten.
     */
    public int updateRecord(Object record, boolean isModified) throws Exception {

        // Get values from current record
        QuestionnaireDraft questionnaireDraft = (QuestionnaireDraft)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "UPDATE " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName() +
                    " SET  custom1 = ? "  +
                         ",custom10 = ? "  +
                         ",custom2 = ? "  +
                         ",custom3 = ? "  +
                         ",custom4 = ? "  +
                         ",custom5 = ? "  +
                         ",custom6 = ? "  +
                         ",custom7 = ? "  +
                         ",custom8 = ? "  +
                         ",custom9 = ? "  +
                         ",datetime = ? "  +
                         ",descrizione = ? "  +
                         ",modified = ? " +
                    " WHERE  iddr = ?  AND idq = ? ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnaireDraft.getCustom1() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom10() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom2() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom3() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom4() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom5() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom6() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom7() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom8() );
        stmSql.setString( idxParam++, questionnaireDraft.getCustom9() );
        stmSql.setString( idxParam++, questionnaireDraft.getDatetime() );
        stmSql.setString( idxParam++, questionnaireDraft.getDescrizione() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );
        stmSql.setInt( idxParam++, questionnaireDraft.getIddr() );
        stmSql.setInt( idxParam++, questionnaireDraft.getIdq() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Deletes only the draft matching both iddr and idq; a draft with the same iddr under another
     * questionnaire is kept.
     */
    public int deleteRecord(Object record) throws Exception {

        // Get value from record
        QuestionnaireDraft questionnaireDraft = (QuestionnaireDraft)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "DELETE FROM " + AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName() +
                    " WHERE iddr= ? AND idq= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, questionnaireDraft.getIddr() );
        stmSql.setInt( idxParam++, questionnaireDraft.getIdq() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Reads columns by name into a constructor whose argument order follows the same custom1,
     * custom10, custom2 pattern as the writes; modified is not read back.
     */
    @Override
    protected Object getRecordFromResultSet(DAOResultset daoResult) throws Exception {
        // Get values from ResultSet
        QuestionnaireDraft currentRecord = new QuestionnaireDraft(
            daoResult.getString( "custom1"),
            daoResult.getString( "custom10"),
            daoResult.getString( "custom2"),
            daoResult.getString( "custom3"),
            daoResult.getString( "custom4"),
            daoResult.getString( "custom5"),
            daoResult.getString( "custom6"),
            daoResult.getString( "custom7"),
            daoResult.getString( "custom8"),
            daoResult.getString( "custom9"),
            daoResult.getString( "datetime"),
            daoResult.getString( "descrizione"),
            daoResult.getInt( "iddr"),
            daoResult.getInt( "idq")
        );
        return currentRecord;
    }

    /**
     * The placeholder count must equal the number of set calls in massiveInsertOrReplaceRecord.
     * With INSERT OR REPLACE, SQLite swaps out a row that clashes on a key or unique constraint
     * instead of raising an error.
     */
    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
        StringBuilder sbSql = new StringBuilder();
        sbSql.setLength(0);
        sbSql.append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName() )
                .append( " (  " ).append( AppDb.TABLE_QUESTIONNAIRESDRAFTS.getColumns() ).append( " ) " )
                .append( " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) " );
        return sbSql;
    }

    // Returns an Unique key
    protected Object getRecordKeyFromObject (Object record){
        // Get record
        QuestionnaireDraft questionnaireDraft= (QuestionnaireDraft)record;
        // access Primary key fields
        return (String.valueOf(questionnaireDraft.getIddr()) + "_" + String.valueOf(questionnaireDraft.getIdq()));
    }
}
