/*
 * Maps Question objects to rows of the questions table and back, using the DAO base class to run
 * the statements it prepares. Reads rebuild each Question from a result row by column name, while
 * writes bind Question getters to numbered placeholders. A row is addressed by the pair idd and
 * idq, which is the WHERE key for the single fetch, the update and the delete. Every write stores
 * the caller's modified flag as 1 or 0. The batch path binds into a statement from the base class,
 * built from the SQL returned by getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Question;

import java.util.List;

@SuppressWarnings({"rawtypes"})
class DAOQuestions extends ADAOMdc {

  // Columns are read by name, so this mapping does not depend on the order of getColumns(). The
  // arguments must follow the Question constructor's parameter order, where idq comes before idd,
  // the reverse of getRecord(idd, idq). The modified column that the write methods set is not read
  // back into the object.
  @Override
  protected Object getRecordFromResultSet(DAOResultset resultSet) throws Exception {
    return  new Question(
      resultSet.getInt("idq"),
      resultSet.getInt("idd"),
      resultSet.getString("descrizione"),
      resultSet.getInt("tipo"),
      resultSet.getInt("idri"),
      resultSet.getInt("qorder"),
      resultSet.getString("valdef"),
      resultSet.getInt("required"),
      resultSet.getString("condizioneval"),
      resultSet.getString("condizione"),
      resultSet.getString("condizioneP1"),
      resultSet.getString("condizioneP2"),
      resultSet.getString("azione"),
      resultSet.getString("azioneelse"),
      resultSet.getString("azioneP1"),
      resultSet.getString("azioneP2"),
      resultSet.getString("azioneelseP1"),
      resultSet.getString("azioneelseP2"),
      resultSet.getString("custom1"),
      resultSet.getString("custom2"),
      resultSet.getString("custom3"),
      resultSet.getString("custom4"),
      resultSet.getString("custom5"));

  }

  /*
   * Constructor
   */
  DAOQuestions(AppDb appDb) {
    // Binds this DAO to the SQLite database held by appDb and to the questions table definition.
    // Every statement below takes its table name and column list from that definition.
    super(appDb.getSqliteDb(), AppDb.TABLE_QUESTIONS);
  }

  /*
   * Get a single Question
   */
  protected Question getRecord(int idd, int idq ) throws Exception {
    // Selects the row matching both idd and idq. The result is cast to Question, so
    // executeOneQuerySQL must hand back the object built by getRecordFromResultSet.
    DAOStatement stmt = DAOStatement.prepareStatement(

      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONS.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONS.getName())
          .append(" WHERE idd= ? AND idq= ? ")
        .toString());

      // Placeholders are numbered from 1 in the order they appear in the SQL text, so idd goes
      // first and idq second, matching the WHERE clause.
      stmt.setInt(1, idd);
      stmt.setInt(2, idq);

    return (Question)executeOneQuerySQL(stmt);
  }

  /*
   * Get all elements
   */
  @Override
  protected List getRecord() throws Exception {
    // Reads the whole table with no filter and no ORDER BY, so the list comes back in whatever
    // order SQLite returns the rows.
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONS.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONS.getName())
        .toString());
    return executeQuerySQL(stmt);
  }

  /*
   * Insert a new element
   */
  @Override
  public int insertRecord(Object record, boolean modified) throws Exception {
    Question question = (Question) record;

    // The column list comes from getColumns(), and placeholders are matched by position. The 24
    // bindings below must therefore follow that column order exactly. Adding a column means
    // changing the placeholder count, these bindings and the batch SQL together.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "INSERT INTO " ).append(AppDb.TABLE_QUESTIONS.getName()).append(" ( ")
            .append(AppDb.TABLE_QUESTIONS.getColumns()).append(" ) ")
          .append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ")
        .toString());

    stmt.setString(   1, question.getAzione() );
    stmt.setString(   2, question.getAzioneelse() );
    stmt.setString(   3, question.getAzioneelsep1() );
    stmt.setString(   4, question.getAzioneelsep2() );
    stmt.setString(   5, question.getAzionep1() );
    stmt.setString(   6, question.getAzionep2() );
    stmt.setString(   7, question.getCondizione() );
    stmt.setString(   8, question.getCondizionep1() );
    stmt.setString(   9, question.getCondizionep2() );
    stmt.setString(  10, question.getCondizioneval() );
    stmt.setString(  11, question.getDesc() );
    stmt.setString(  12, question.getValdef() );
    stmt.setString(  13, question.getCustom1() );
    stmt.setString(  14, question.getCustom2() );
    stmt.setString(  15, question.getCustom3() );
    stmt.setString(  16, question.getCustom4() );
    stmt.setString(  17, question.getCustom5() );
    stmt.setInt   (  18, question.getIdd() );
    stmt.setInt   (  19, question.getIdq() );
    stmt.setInt   (  20, question.getIdri() );
    stmt.setInt   (  21, question.getQorder() );
    stmt.setInt   (  22, question.getRequired() );
    stmt.setInt   (  23, question.getTipo() );
    // Index 24 holds the modified flag, stored as 1 for true and 0 for false.
    stmt.setInt   (  24, modified ? 1: 0);

    return executeUpdateSQL( stmt );
  }

  /*
   * Update an existing element
   */
  @Override
  public int updateRecord(Object record, boolean modified) throws Exception {
    Question question = (Question) record;

    // Overwrites every non-key column along with modified. idd and idq appear only in the WHERE
    // clause, so this method cannot move a row to a new key.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "UPDATE " ).append(AppDb.TABLE_QUESTIONS.getName())
            .append( " SET " )
              .append(" azione = ? ")
              .append(",azioneelse = ? ")
              .append(",azioneelsep1 = ? ")
              .append(",azioneelsep2 = ? ")
              .append(",azionep1 = ? ")
              .append(",azionep2 = ? ")
              .append(",condizione = ? ")
              .append(",condizionep1 = ? ")
              .append(",condizionep2 = ? ")
              .append(",condizioneval = ? ")
              .append(",descrizione = ? ")
              .append(",valdef = ? ")
              .append(",custom1 = ? ")
              .append(",custom2 = ? ")
              .append(",custom3 = ? ")
              .append(",custom4 = ? ")
              .append(",custom5 = ? ")
              .append(",idri = ? ")
              .append(",qorder = ? ")
              .append(",required = ? ")
              .append(",tipo = ? ")
              .append(",modified = ? ")
          .append(" WHERE ").append(" idd = ?  AND idq = ? ")
        .toString());


    stmt.setString(   1, question.getAzione() );
    stmt.setString(   2, question.getAzioneelse() );
    stmt.setString(   3, question.getAzioneelsep1() );
    stmt.setString(   4, question.getAzioneelsep2() );
    stmt.setString(   5, question.getAzionep1() );
    stmt.setString(   6, question.getAzionep2() );
    stmt.setString(   7, question.getCondizione() );
    stmt.setString(   8, question.getCondizionep1() );
    stmt.setString(   9, question.getCondizionep2() );
    stmt.setString(  10, question.getCondizioneval() );
    stmt.setString(  11, question.getDesc() );
    stmt.setString(  12, question.getValdef() );
    stmt.setString(  13, question.getCustom1() );
    stmt.setString(  14, question.getCustom2() );
    stmt.setString(  15, question.getCustom3() );
    stmt.setString(  16, question.getCustom4() );
    stmt.setString(  17, question.getCustom5() );
    stmt.setInt   (  18, question.getIdri() );
    stmt.setInt   (  19, question.getQorder() );
    stmt.setInt   (  20, question.getRequired() );
    stmt.setInt   (  21, question.getTipo() );
    stmt.setInt   (  22, modified ? 1: 0);
    // The key is bound last, at 23 and 24, because its placeholders come after the 22 in the SET
    // list. Swapping idd and idq here would address a different row.
    stmt.setInt   (  23, question.getIdd() );
    stmt.setInt   (  24, question.getIdq() );

    return executeUpdateSQL( stmt );
  }

  /*
   * Delete an existing element
   */
  @Override
  public int deleteRecord(Object record) throws Exception {
    Question question = (Question) record;

    // Only idd and idq are read from the record, so none of its other fields affect which row is
    // removed.
    DAOStatement stmt = DAOStatement.prepareStatement(
        new StringBuilder()
          .append( "DELETE FROM " ).append(AppDb.TABLE_QUESTIONS.getName())
            .append(" WHERE idd= ? AND idq= ? ")
        .toString());

    stmt.setInt(1, question.getIdd() );
    stmt.setInt(2, question.getIdq() );

    return executeUpdateSQL( stmt );
  }

  /*
   * Insert/Replace elements in batch
   */
  @Override
  public int massiveInsertOrReplaceRecord(Object record, boolean modified) throws Exception {
    Question question = (Question) record;
    // Binds into the statement supplied by the base class instead of preparing a new one for each
    // record. The value order is the same as in insertRecord and must line up with the column list
    // in getSqlStatementForMassiveInsertOrReplace.
    DAOStatement stmt = getMassiveInsertOrReplaceStatement(); // Get the pre-compiled statement

    stmt.setString(   1, question.getAzione() );
    stmt.setString(   2, question.getAzioneelse() );
    stmt.setString(   3, question.getAzioneelsep1() );
    stmt.setString(   4, question.getAzioneelsep2() );
    stmt.setString(   5, question.getAzionep1() );
    stmt.setString(   6, question.getAzionep2() );
    stmt.setString(   7, question.getCondizione() );
    stmt.setString(   8, question.getCondizionep1() );
    stmt.setString(   9, question.getCondizionep2() );
    stmt.setString(  10, question.getCondizioneval() );
    stmt.setString(  11, question.getDesc() );
    stmt.setString(  12, question.getValdef() );
    stmt.setString(  13, question.getCustom1() );
    stmt.setString(  14, question.getCustom2() );
    stmt.setString(  15, question.getCustom3() );
    stmt.setString(  16, question.getCustom4() );
    stmt.setString(  17, question.getCustom5() );
    stmt.setInt   (  18, question.getIdd() );
    stmt.setInt   (  19, question.getIdq() );
    stmt.setInt   (  20, question.getIdri() );
    stmt.setInt   (  21, question.getQorder() );
    stmt.setInt   (  22, question.getRequired() );
    stmt.setInt   (  23, question.getTipo() );
    stmt.setInt   (  24, modified ? 1: 0);

    // executeMassiveInsertOrReplaceSQL takes no argument, so it runs the statement returned by
    // getMassiveInsertOrReplaceStatement. All 24 bindings must be set before this call.
    return executeMassiveInsertOrReplaceSQL();
  }

  /*
   * Build the SQL used for the batch insert/replace
   */
  @Override
  protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
    StringBuilder statement = new StringBuilder();
    statement.setLength(0);
    // With INSERT OR REPLACE, a new row that conflicts with a unique or primary key makes SQLite
    // delete the old row and insert this one, instead of failing. The 24 placeholders must stay
    // equal in number to the columns from getColumns().
    statement
      .append( "INSERT OR REPLACE INTO " ).append( AppDb.TABLE_QUESTIONS.getName() ).append(" ( ")
        .append( AppDb.TABLE_QUESTIONS.getColumns() ).append( " ) " )
      .append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
    return statement;
  }

  /*
   * Get all the questions under a questionnaire
   */
  protected List<Question> getQuestionsOfQuestionnaire(int idq) throws Exception {
    // Selects every question whose idq matches, sorted ascending by qorder. Rows that share a
    // qorder value come back in no fixed order relative to each other.
    DAOStatement stmt = DAOStatement.prepareStatement(
      new StringBuilder()
        .append( "SELECT " ).append( AppDb.TABLE_QUESTIONS.getColumns() ).append(" FROM  ").append(AppDb.TABLE_QUESTIONS.getName())
          .append(" WHERE idq= ? ")
          .append(" ORDER BY qorder ")
        .toString());
    stmt.setInt(1, idq );

    return executeQuerySQL(stmt);
  }
}
