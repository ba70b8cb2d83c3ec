/*
 * Times every DAO2 query, update and massive insert call and records the elapsed milliseconds in
 * two process-wide metrics: a duration histogram and a top-10 list keyed by class name plus SQL.
 * Each override calls super, measures the time with System.nanoTime and then calls updateStats. If
 * super throws, nothing is recorded. The class also offers table-wide sendstatus helpers whose
 * errors reach the caller.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;
import com.belsaro.mdc.android.util.metrics.TopK;

import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class ADAOMdc extends DAO2 {


	/**
	 * Static, so every subclass and every instance feeds this one histogram.
	 */
	private final static Histogram daoTimeHisto = new MetricsCollector.Builder()
			.setName("mdc_db_time_histo")
			.setLabel("MDC Db Client Execution Times")
			.setUnit(MetricsUnit.TIME_MS)
			.register( new Histogram(Histogram.DEFAULT_DURATION_BOUNDS) );

	/**
	 * Sized 10 with the MinMax store type, and also shared by all subclasses.
	 */
	private final static TopK daoTimeTopK = new MetricsCollector.Builder()
			.setName("mdc_db_top_times")
			.setLabel("MDC Db Client Top Execution Times")
			.setUnit(MetricsUnit.TIME_MS)
			.register( new TopK(TopK.TopKStoreType.MinMax, 10) );
	/**
	 * Holds the SQL last seen by getMassiveInsertOrReplaceStatement. If the massive execute runs
	 * on this instance before that getter, the stats key uses this initial value.
	 */
	private String mMassiveSql = "";
	private DAOTableDesc mTable;

	protected ADAOMdc(SQLiteDatabase database, DAOTableDesc daoTableDesc) {
		super(database, daoTableDesc);
		mTable = daoTableDesc;
	}

	/**
	 * The key joins the runtime simple class name and the SQL, e.g. 'AExtDAOAnswers - UPDATE ...',
	 * so the same SQL from different DAO classes is ranked separately.
	 */
	private void updateStats(String query, long elapsedTimeMillis) {
		String key = this.getClass().getSimpleName() + " - " + query;
		daoTimeHisto.add( elapsedTimeMillis );
		daoTimeTopK.add( key, elapsedTimeMillis );
	}

	// DAO Overrides

	@Override
	protected DAOResultset executeRawQuery(DAOStatement statement) throws Exception {
		long startTime = System.nanoTime();
		DAOResultset resultset = super.executeRawQuery(statement);
		// The conversion truncates: 1,999,999 ns is recorded as 1 ms, and anything under 1 ms as
		// 0.
		long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - startTime );
		updateStats(statement.getQuery(), elapsedTimeMillis);
		return resultset;
	}

	@Override
	protected Object executeOneQuerySQL(DAOStatement statement) throws Exception {
		long startTime = System.nanoTime();
		Object result = super.executeOneQuerySQL(statement);
		long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - startTime );
		updateStats(statement.getQuery(), elapsedTimeMillis);
		return result;
	}

	@Override
	protected List executeQuerySQL(DAOStatement statement) throws Exception {
		long startTime = System.nanoTime();
		List result = super.executeQuerySQL(statement);
		long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - startTime );
		updateStats(statement.getQuery(), elapsedTimeMillis);
		return result;
	}

	@Override
	protected int executeUpdateSQL(DAOStatement statement) throws Exception {
		long startTime = System.nanoTime();
		int result = super.executeUpdateSQL(statement);
		long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - startTime );
		updateStats(statement.getQuery(), elapsedTimeMillis);
		return result;
	}

	@Override
	protected int executeMassiveInsertOrReplaceSQL() throws Exception {
		long startTime = System.nanoTime();
		int result = super.executeMassiveInsertOrReplaceSQL();
		long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - startTime );
		updateStats(mMassiveSql, elapsedTimeMillis);
		return result;
	}

	@Override
	protected DAOStatement getMassiveInsertOrReplaceStatement() {
		DAOStatement daoStatement = super.getMassiveInsertOrReplaceStatement();
		// Captured here because the massive execute gets no statement to read the SQL from.
		mMassiveSql = daoStatement.getQuery();
		return daoStatement;
	}

	// Counters

	@Override
	public int getRecordCount() {
		// Used only as a label for the stats key; the count itself comes from
		// super.getRecordCount.
		String query = "SELECT COUNT(*) AS nreccount FROM " + mTable.getName();

		long startTime = System.nanoTime();

		int result = super.getRecordCount();

		long elapsedTimeMillis = TimeUnit.NANOSECONDS.toMillis( System.nanoTime() - startTime );
		updateStats(query, elapsedTimeMillis);

		return result;

	}

	// If necessary overwrite the following methods in EXTended class

	public void markAllToSend() throws Exception {
		// There is no WHERE clause, so every row is flagged; the update goes through the timed
		// executeUpdateSQL and any failure propagates.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(mTable.getName()).append(" SET sendstatus = 1");

		DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
		executeUpdateSQL(ds);
	}

	/**
	 * Clears every row, including rows already at 0.
	 */
	public void unmarkAllToSend() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(mTable.getName()).append(" SET sendstatus = 0");

		DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
		executeUpdateSQL(ds);
	}

	/**
	 * Removes only rows flagged 1; an exception from the update propagates to the caller.
	 */
	public void deleteMarkToSend() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(mTable.getName()).append(" WHERE sendstatus = 1");

		DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
		executeUpdateSQL(ds);
	}
}
