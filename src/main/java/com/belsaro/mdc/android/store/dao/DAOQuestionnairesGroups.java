/*
 * Maps QuestionnairesGroups objects, keyed by idqg, to rows of the groups table. A row holds a
 * description, five flags (flag1 to flag3 as ints, flag4 and flag5 as strings), an image string
 * and the idqlist column. idqlist is written from getIdqStringList and read back as a plain
 * string, so this class never splits it into separate ids. Writes bind descrizione, flag4, flag5,
 * the id list, img, flag1, flag2, flag3, then idqg and the modified flag; reads go through
 * getRecordFromResultSet. getRecordKeyFromObject returns the idqg as a string, so 42 becomes "42".
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnairesGroups;

import java.util.List;

class DAOQuestionnairesGroups extends ADAOMdc {

    DAOQuestionnairesGroups(AppDb appDb){
        super( appDb.getSqliteDb(), AppDb.TABLE_QUESTIONNAIRESGROUPS );
    }

    /**
     * Looks up a group by idqg; this table's key column is idqg, not idq.
     */
    public QuestionnairesGroups getRecord(int idqg) throws Exception {

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getColumns() + 
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getName() +
                    " WHERE idqg= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, idqg );

        // Execute
        QuestionnairesGroups record = (QuestionnairesGroups)executeOneQuerySQL(stmSql);

        return record;
    }

    /**
     * Returns all groups with no filter or ordering.
     */
    public List getRecord() throws Exception {

        // Prepare statement
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "SELECT " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getColumns() +
                    " FROM  " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getName() );

        // Execute
        List records = executeQuerySQL(stmSql);

        return records;
    }

    /**
     * Ten placeholders are bound in the order: string fields, int flags, idqg, modified flag. The
     * INSERT takes its column list from getColumns(), so that list must follow the same order or
     * values land in the wrong columns.
     */
    public int insertRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        QuestionnairesGroups questionnairesGroups = (QuestionnairesGroups)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "INSERT INTO " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getName() +
                    " ( " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getColumns() + " ) " +
                    " VALUES ( ?,?,?,?,?,?,?,?,?,? ) ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnairesGroups.getDescrizione() );
        stmSql.setString( idxParam++, questionnairesGroups.getFlag4() );
        stmSql.setString( idxParam++, questionnairesGroups.getFlag5() );
        stmSql.setString( idxParam++, questionnairesGroups.getIdqStringList() );
        stmSql.setString( idxParam++, questionnairesGroups.getImg() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag1() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag2() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag3() );
        stmSql.setInt( idxParam++, questionnairesGroups.getIdqg() );
        // Written as 1 for true or 0 for false.
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }    

    /**
     * Binds the same ten values in the same order as insertRecord onto the statement from
     * getMassiveInsertOrReplaceStatement; the no-argument executeMassiveInsertOrReplaceSQL then
     * runs with these bindings.
     */
    public int massiveInsertOrReplaceRecord(Object record, boolean isModified) throws Exception {

        // Get value from record
        QuestionnairesGroups questionnairesGroups = (QuestionnairesGroups)record;

        // Prepare statements
        DAOStatement stmSql = getMassiveInsertOrReplaceStatement();

        // Add values to PreparedStatement
        int idxParam = 1;
        stmSql.setString( idxParam++, questionnairesGroups.getDescrizione() );
        stmSql.setString( idxParam++, questionnairesGroups.getFlag4() );
        stmSql.setString( idxParam++, questionnairesGroups.getFlag5() );
        stmSql.setString( idxParam++, questionnairesGroups.getIdqStringList() );
        stmSql.setString( idxParam++, questionnairesGroups.getImg() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag1() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag2() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag3() );
        stmSql.setInt( idxParam++, questionnairesGroups.getIdqg() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0 ) );

        // Execute
        int affectedRecords = executeMassiveInsertOrReplaceSQL();

        return affectedRecords;
    }

    /**
     * Nine placeholders fill the SET list and the key comes last at position 10. Compared with
     * insertRecord, idqg moves to the end and the modified flag up to position 9; the group id
     * itself is never changed.
     */
    public int updateRecord(Object record, boolean isModified) throws Exception {

        // Get values from current record
        QuestionnairesGroups questionnairesGroups = (QuestionnairesGroups)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "UPDATE " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getName() +
                    " SET  descrizione = ? "  +
                         ",flag4 = ? "  +
                         ",flag5 = ? "  +
                         ",idqlist = ? "  +
                         ",img = ? "  +
                         ",flag1 = ? "  +
                         ",flag2 = ? "  +
                         ",flag3 = ? "  +
                         ",modified = ? " +
                    " WHERE  idqg = ? ");

        // Add values to PreparedStatement
        stmSql.setString( idxParam++, questionnairesGroups.getDescrizione() );
        stmSql.setString( idxParam++, questionnairesGroups.getFlag4() );
        stmSql.setString( idxParam++, questionnairesGroups.getFlag5() );
        stmSql.setString( idxParam++, questionnairesGroups.getIdqStringList() );
        stmSql.setString( idxParam++, questionnairesGroups.getImg() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag1() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag2() );
        stmSql.setInt( idxParam++, questionnairesGroups.getFlag3() );
        stmSql.setInt( idxParam++, (isModified ? 1 : 0) );
        // Bound last because it fills the WHERE clause; if no group has this idqg, nothing is
        // updated.
        stmSql.setInt( idxParam++, questionnairesGroups.getIdqg() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Only idqg is read from the record; the rest of the object does not affect which row is
     * deleted.
     */
    public int deleteRecord(Object record) throws Exception {

        // Get value from record
        QuestionnairesGroups questionnairesGroups = (QuestionnairesGroups)record;

        // Prepare statement
        int idxParam = 1;
        DAOStatement stmSql = DAOStatement.prepareStatement(
                    "DELETE FROM " + AppDb.TABLE_QUESTIONNAIRESGROUPS.getName() +
                    " WHERE idqg= ? ");

        // Add parameters
        stmSql.setInt( idxParam++, questionnairesGroups.getIdqg() );

        // Execute
        int affectedRecords = executeUpdateSQL(stmSql);

        return affectedRecords;
    }

    /**
     * Columns are read by name; the idqlist text goes to the constructor unchanged, and modified
     * is not read.
     */
    @Override
    protected Object getRecordFromResultSet(DAOResultset daoResult) throws Exception {
        // Get values from ResultSet
        QuestionnairesGroups currentRecord = new QuestionnairesGroups(
            daoResult.getString( "descrizione"),
            daoResult.getString( "flag4"),
            daoResult.getString( "flag5"),
            daoResult.getString( "idqlist"),
            daoResult.getString( "img"),
            daoResult.getInt( "flag1"),
            daoResult.getInt( "flag2"),
            daoResult.getInt( "flag3"),
            daoResult.getInt( "idqg")
        );
        return currentRecord;
    }

    /**
     * The ten placeholders must match the ten bindings in massiveInsertOrReplaceRecord; INSERT OR
     * REPLACE overwrites a row that clashes on a key instead of failing.
     */
    @Override
    protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
        StringBuilder sbSql = new StringBuilder();
        sbSql.setLength(0);
        sbSql.append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONNAIRESGROUPS.getName() )
                .append( " (  " ).append( AppDb.TABLE_QUESTIONNAIRESGROUPS.getColumns() ).append( " ) " )
                .append( " VALUES ( ?,?,?,?,?,?,?,?,?,? ) " );
        return sbSql;
    }

    // Returns an Unique key
    protected Object getRecordKeyFromObject (Object record){
        // Get record
        QuestionnairesGroups questionnairesGroups= (QuestionnairesGroups)record;
        // access Primary key fields
        return (String.valueOf(questionnairesGroups.getIdqg()));
    }
}
