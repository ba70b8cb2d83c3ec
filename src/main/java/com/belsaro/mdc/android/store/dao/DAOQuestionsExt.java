/*
 * Maps QuestionExt objects to rows of the question extension table through the DAO base class.
 * Each row is keyed by idd, idq and type, which form the WHERE clause for the single fetch, the
 * update and the delete. Each row also carries five text values, data01 to data05, and a modified
 * flag stored as 1 or 0. Writes bind nine values per row by position, while reads rebuild the
 * object by column name. The batch path fills the base class statement built from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionExt;

import java.util.List;

@SuppressWarnings({"rawtypes"})
class DAOQuestionsExt extends ADAOMdc {

  /*
   * Constructor
   */
  DAOQuestionsExt(AppDb appDb) {
    // Binds this DAO to the SQLite database held by appDb and to the question extension table
    // definition used by every statement below.
    super(appDb.getSqliteDb(), AppDb.TABLE_QUESTIONSEXT);
  }

  /*
   * Get a single QuestionExt
   */
  public QuestionExt getRecord(int idd, int idq, int type) throws Exception {
    // type is part of the WHERE clause, so rows with the same idd and idq are told apart by type.
    // All three values must match.
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONSEXT.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONSEXT.getName())
          .append(" WHERE idd= ? AND idq= ? AND type= ? ")
        .toString());

    stmt.setInt(1, idd);
    stmt.setInt(2, idq);
    stmt.setInt(3, type);

    return (QuestionExt)executeOneQuerySQL(stmt);
  }

  /*
   * Get all elements
   */
  @Override
  public List getRecord() throws Exception {
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONSEXT.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONSEXT.getName())
        .toString());
    return executeQuerySQL(stmt);
  }

  /*
   * Insert a new element
   */
  @Override
  public int insertRecord(Object record, boolean modified) throws Exception {
    QuestionExt qa = (QuestionExt) record;

    // The nine placeholders are matched by position against getColumns(). They run data01 to
    // data05, then idd, idq, type and finally modified.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "INSERT INTO " ).append(AppDb.TABLE_QUESTIONSEXT.getName()).append(" ( ")
            .append(AppDb.TABLE_QUESTIONSEXT.getColumns()).append(" ) ")
          .append(" VALUES ( ?,?,?,?,?,?,?,?,? ) ")
        .toString());

    stmt.setString(  1, qa.getData01() );
    stmt.setString(  2, qa.getData02() );
    stmt.setString(  3, qa.getData03() );
    stmt.setString(  4, qa.getData04() );
    stmt.setString(  5, qa.getData05() );
    stmt.setInt(     6, qa.getIdd() );
    stmt.setInt(     7, qa.getIdq() );
    stmt.setInt(     8, qa.getType() );
    stmt.setInt(     9, modified ? 1: 0 );

    return executeUpdateSQL( stmt );
  }

  /*
   * Update an existing element
   */
  @Override
  public int updateRecord(Object record, boolean modified) throws Exception {
    QuestionExt qa = (QuestionExt) record;

    // Only the five data columns and modified change. idd, idq and type serve solely as the key in
    // the WHERE clause.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "UPDATE " ).append(AppDb.TABLE_QUESTIONSEXT.getName())
            .append( " SET " )
              .append(" data01 = ? ")
              .append(",data02 = ? ")
              .append(",data03 = ? ")
              .append(",data04 = ? ")
              .append(",data05 = ? ")
              .append(",modified = ? ")
          .append(" WHERE ").append(" idd = ?  AND idq = ?  AND type = ? ")
        .toString());

    stmt.setString(  1, qa.getData01() );
    stmt.setString(  2, qa.getData02() );
    stmt.setString(  3, qa.getData03() );
    stmt.setString(  4, qa.getData04() );
    stmt.setString(  5, qa.getData05() );
    // modified fills index 6, right after the SET values, and the key parts take 7 to 9 in WHERE
    // clause order.
    stmt.setInt(     6, modified ? 1: 0 );
    stmt.setInt(     7, qa.getIdd() );
    stmt.setInt(     8, qa.getIdq() );
    stmt.setInt(     9, qa.getType() );

    return executeUpdateSQL( stmt );
  }

  /*
   * Delete an existing element
   */
  @Override
  public int deleteRecord(Object record) throws Exception {
    QuestionExt qa = (QuestionExt) record;

    // Only idd, idq and type are read from the record to pick the row.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "DELETE FROM " ).append(AppDb.TABLE_QUESTIONSEXT.getName())
            .append(" WHERE idd= ? AND idq= ? AND type= ? ")
        .toString());

    stmt.setInt(1, qa.getIdd() );
    stmt.setInt(2, qa.getIdq() );
    stmt.setInt(3, qa.getType() );

    return executeUpdateSQL( stmt );
  }

  /*
   * Insert/Replace elements in batch
   */
  @Override
  public int massiveInsertOrReplaceRecord(Object record, boolean modified) throws Exception {
    QuestionExt qa = (QuestionExt) record;
    // Fills the statement supplied by the base class using the same nine-value order as
    // insertRecord. executeMassiveInsertOrReplaceSQL then runs it.
    DAOStatement stmt = getMassiveInsertOrReplaceStatement(); // Get the pre-compiled statement

    stmt.setString(  1, qa.getData01() );
    stmt.setString(  2, qa.getData02() );
    stmt.setString(  3, qa.getData03() );
    stmt.setString(  4, qa.getData04() );
    stmt.setString(  5, qa.getData05() );
    stmt.setInt   (  6, qa.getIdd() );
    stmt.setInt   (  7, qa.getIdq() );
    stmt.setInt   (  8, qa.getType() );
    stmt.setInt   (  9, modified ? 1: 0 );

    return executeMassiveInsertOrReplaceSQL();
  }

  /*
   * Build the SQL used for the batch insert/replace
   */
  @Override
  protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
    StringBuilder statement = new StringBuilder();
    statement.setLength(0);
    // With INSERT OR REPLACE, SQLite replaces a conflicting row instead of failing. The
    // placeholder count must equal the number of columns from getColumns().
    statement
      .append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONSEXT.getName() ).append(" (  ")
        .append( AppDb.TABLE_QUESTIONSEXT.getColumns() ).append( " ) " )
      .append(" VALUES ( ?,?,?,?,?,?,?,?,? ) ");
    return statement;
  }

  /*
   * Build the record key from idd, idq and type
   */
  @SuppressWarnings("unused")
  protected Object getRecordKeyFromObject(Object record){
    // Joins the three numbers as decimal text with no separator. For example, idd 5, idq 12 and
    // type 3 give "5123".
    QuestionExt qa = (QuestionExt) record;
    StringBuilder sb = new StringBuilder();
    sb
      .append(String.valueOf(qa.getIdd())).append(String.valueOf(qa.getIdq())).append(String.valueOf(qa.getType()));
    return sb.toString();
  }

  /*
   * Create the object from the record
   */
  @Override
  protected Object getRecordFromResultSet(DAOResultset resultSet) throws Exception {
    // Columns are read by name in the QuestionExt constructor's order, and the modified column is
    // not read.
    return  new QuestionExt(
      resultSet.getString("data01"),
      resultSet.getString("data02"),
      resultSet.getString("data03"),
      resultSet.getString("data04"),
      resultSet.getString("data05"),
      resultSet.getInt("idd"),
      resultSet.getInt("idq"),
      resultSet.getInt("type"));
  }

}
