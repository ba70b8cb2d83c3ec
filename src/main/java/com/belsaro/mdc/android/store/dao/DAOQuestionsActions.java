/*
 * Maps QuestionAction objects to rows of the question actions table, using the DAO base class to
 * run the statements. A row is keyed by the triple ida, idd and idq, which forms the WHERE clause
 * of the single fetch, the update and the delete. Writes bind getters to 19 numbered placeholders,
 * with the caller's modified flag stored as 1 or 0. Reads rebuild the object by column name.
 * getQuestionsActionsOfQuestion lists all actions of one question, and the batch path fills the
 * base class statement built from getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionAction;

import java.util.List;

@SuppressWarnings({"rawtypes"})
class DAOQuestionsActions extends ADAOMdc {

  /*
   * Constructor
   */
  DAOQuestionsActions(AppDb appDb) {
    // Binds this DAO to the SQLite database held by appDb and to the question actions table
    // definition, which supplies the name and column list for every statement here.
    super(appDb.getSqliteDb(), AppDb.TABLE_QUESTIONSACTIONS);
  }

  /*
   * Get a single QuestionAction
   */
  public QuestionAction getRecord(int ida, int idd, int idq) throws Exception {
    // All three key parts must match. They are taken and bound in the order ida, idd, idq, the
    // same order as in the WHERE clause.
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONSACTIONS.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.getName())
          .append(" WHERE ida= ? AND idd= ? AND idq= ? ")
        .toString());

      stmt.setInt(1, ida);
      stmt.setInt(2, idd);
      stmt.setInt(3, idq);

    return (QuestionAction)executeOneQuerySQL(stmt);
  }

  /*
   * Get all elements
   */
  @Override
  public List getRecord() throws Exception {
    // Reads the whole table with no filter or ordering.
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONSACTIONS.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.getName())
        .toString());
    return executeQuerySQL(stmt);
  }

  /*
   * Insert a new element
   */
  @Override
  public int insertRecord(Object record, boolean modified) throws Exception {
    QuestionAction qa = (QuestionAction) record;

    // The 19 placeholders are matched by position against the column list from getColumns().
    // custom10 is bound at index 5, between custom1 and custom2, and the batch and update methods
    // repeat that same sequence.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "INSERT INTO " ).append(AppDb.TABLE_QUESTIONSACTIONS.getName()).append(" ( ")
            .append(AppDb.TABLE_QUESTIONSACTIONS.getColumns()).append(" ) ")
          .append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ")
        .toString());

    stmt.setString(     1, qa.getAction() );
    stmt.setString(     2, qa.getActionp1() );
    stmt.setString(     3, qa.getActionp2() );
    stmt.setString(     4, qa.getCustom1() );
    stmt.setString(     5, qa.getCustom10() );
    stmt.setString(     6, qa.getCustom2() );
    stmt.setString(     7, qa.getCustom3() );
    stmt.setString(     8, qa.getCustom4() );
    stmt.setString(     9, qa.getCustom5() );
    stmt.setString(    10, qa.getCustom6() );
    stmt.setString(    11, qa.getCustom7() );
    stmt.setString(    12, qa.getCustom8() );
    stmt.setString(    13, qa.getCustom9() );
    stmt.setString(    14, qa.getDescrizione() );
    stmt.setString(    15, qa.getImg() );
    // The three key parts fill indexes 16 to 18, and index 19 holds modified as 1 or 0.
    stmt.setInt   (    16, qa.getIda() );
    stmt.setInt   (    17, qa.getIdd() );
    stmt.setInt   (    18, qa.getIdq() );
    stmt.setInt   (    19, modified ? 1: 0);

    return executeUpdateSQL( stmt );
  }

  /*
   * Insert/Replace elements in batch
   */
  @Override
  public int massiveInsertOrReplaceRecord(Object record, boolean modified) throws Exception {
    QuestionAction qa = (QuestionAction) record;
    // Binds into the statement supplied by the base class rather than preparing one per record.
    // The indexes and their order match insertRecord.
    DAOStatement stmt = getMassiveInsertOrReplaceStatement(); // Get the pre-compiled statement

    stmt.setString(  1, qa.getAction() );
    stmt.setString(  2, qa.getActionp1() );
    stmt.setString(  3, qa.getActionp2() );
    stmt.setString(  4, qa.getCustom1() );
    stmt.setString(  5, qa.getCustom10() );
    stmt.setString(  6, qa.getCustom2() );
    stmt.setString(  7, qa.getCustom3() );
    stmt.setString(  8, qa.getCustom4() );
    stmt.setString(  9, qa.getCustom5() );
    stmt.setString( 10, qa.getCustom6() );
    stmt.setString( 11, qa.getCustom7() );
    stmt.setString( 12, qa.getCustom8() );
    stmt.setString( 13, qa.getCustom9() );
    stmt.setString( 14, qa.getDescrizione() );
    stmt.setString( 15, qa.getImg() );
    stmt.setInt   ( 16, qa.getIda() );
    stmt.setInt   ( 17, qa.getIdd() );
    stmt.setInt   ( 18, qa.getIdq() );
    stmt.setInt   ( 19, modified ? 1: 0 );

    // Runs the statement returned by getMassiveInsertOrReplaceStatement, so all 19 bindings must
    // be set first.
    return executeMassiveInsertOrReplaceSQL();
  }

  /*
   * Build the SQL used for the batch insert/replace
   */
  @Override
  protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
    StringBuilder statement = new StringBuilder();
    statement.setLength(0);
    // With INSERT OR REPLACE, SQLite replaces an existing row on a unique or primary key conflict
    // instead of failing. The placeholder count must match the columns from getColumns().
    statement
      .append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONSACTIONS.getName() ).append(" (  ")
        .append( AppDb.TABLE_QUESTIONSACTIONS.getColumns() ).append( " ) " )
      .append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
    return statement;
  }

  /*
   * Update an existing element
   */
  @Override
  public int updateRecord(Object record, boolean modified) throws Exception {
    QuestionAction qa = (QuestionAction) record;

    // Overwrites the 15 text columns and modified. ida, idd and idq appear only in the WHERE
    // clause, so the row keeps its key.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "UPDATE " ).append(AppDb.TABLE_QUESTIONSACTIONS.getName())
            .append( " SET " )
              .append(" action = ? ")
              .append(",actionp1 = ? ")
              .append(",actionp2 = ? ")
              .append(",custom1 = ? ")
              .append(",custom10 = ? ")
              .append(",custom2 = ? ")
              .append(",custom3 = ? ")
              .append(",custom4 = ? ")
              .append(",custom5 = ? ")
              .append(",custom6 = ? ")
              .append(",custom7 = ? ")
              .append(",custom8 = ? ")
              .append(",custom9 = ? ")
              .append(",descrizione = ? ")
              .append(",img = ? ")
              .append(",modified = ? ")
          .append(" WHERE ").append(" ida = ?  AND idd = ?  AND idq = ? ")
        .toString());

    stmt.setString(  1, qa.getAction() );
    stmt.setString(  2, qa.getActionp1() );
    stmt.setString(  3, qa.getActionp2() );
    stmt.setString(  4, qa.getCustom1() );
    stmt.setString(  5, qa.getCustom10() );
    stmt.setString(  6, qa.getCustom2() );
    stmt.setString(  7, qa.getCustom3() );
    stmt.setString(  8, qa.getCustom4() );
    stmt.setString(  9, qa.getCustom5() );
    stmt.setString( 10, qa.getCustom6() );
    stmt.setString( 11, qa.getCustom7() );
    stmt.setString( 12, qa.getCustom8() );
    stmt.setString( 13, qa.getCustom9() );
    stmt.setString( 14, qa.getDescrizione() );
    stmt.setString( 15, qa.getImg() );
    // modified is bound at 16 because it is the last entry in the SET list. The key parts follow
    // at 17 to 19, in the same order as the WHERE clause.
    stmt.setInt   ( 16, modified ? 1: 0 );
    stmt.setInt   ( 17, qa.getIda() );
    stmt.setInt   ( 18, qa.getIdd() );
    stmt.setInt   ( 19, qa.getIdq() );

    return executeUpdateSQL( stmt );
  }

  /*
   * Delete an existing element
   */
  @Override
  public int deleteRecord(Object record) throws Exception {
    QuestionAction qa = (QuestionAction) record;

    // Only the three key parts of the record are used to pick the row to delete.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "DELETE FROM " ).append(AppDb.TABLE_QUESTIONSACTIONS.getName())
            .append(" WHERE ida= ? AND idd= ? AND idq= ? ")
        .toString());

    stmt.setInt(1, qa.getIda() );
    stmt.setInt(2, qa.getIdd() );
    stmt.setInt(3, qa.getIdq() );

    return executeUpdateSQL( stmt );
  }

  /*
   * Get all the questionactions of a question
   */
  public List getQuestionsActionsOfQuestion(int idq, int idd) throws Exception {
    // The arguments come in the order idq, idd, the reverse of getRecord, and are bound in that
    // order to match the WHERE clause. Results are sorted ascending by ida.
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONSACTIONS.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONSACTIONS.getName())
          .append(" WHERE idq= ? AND idd=? ")
          .append(" ORDER BY ida ")
        .toString());
    stmt.setInt(1, idq );
    stmt.setInt(2, idd );

    return executeQuerySQL(stmt);
  }

  /*
   * Build the record key from ida, idd and idq
   */
  @SuppressWarnings("unused")
  protected Object getRecordKeyFromObject(Object record){
    // Joins the three numbers as decimal text with no separator. For example, ida 1, idd 23 and
    // idq 4 give the key "1234".
    QuestionAction qa = (QuestionAction) record;
    StringBuilder sb = new StringBuilder();
    sb
      .append(String.valueOf(qa.getIda())).append(String.valueOf(qa.getIdd())).append(String.valueOf(qa.getIdq()));
    return sb.toString();
  }

  /*
   * Create the object from the record
   */
  @Override
  protected Object getRecordFromResultSet(DAOResultset resultSet) throws Exception {
    // Columns are read by name, so column order does not matter here. The arguments follow the
    // QuestionAction constructor, and the modified column is not read.
    return  new QuestionAction(
      resultSet.getString("action"),
      resultSet.getString("actionp1"),
      resultSet.getString("actionp2"),
      resultSet.getString("custom1"),
      resultSet.getString("custom10"),
      resultSet.getString("custom2"),
      resultSet.getString("custom3"),
      resultSet.getString("custom4"),
      resultSet.getString("custom5"),
      resultSet.getString("custom6"),
      resultSet.getString("custom7"),
      resultSet.getString("custom8"),
      resultSet.getString("custom9"),
      resultSet.getString("descrizione"),
      resultSet.getString("img"),
      resultSet.getInt("ida"),
      resultSet.getInt("idd"),
      resultSet.getInt("idq"));
  }

}
