/*
 * Reads rows of the generic tabgen table, optionally joined to one or two segment rows of the
 * tabgens1 table and, for some searches, to a local sort-order table. Each public method builds
 * its SQL text in a StringBuilder, prepares a DAOStatement, binds the placeholders by counting up
 * an index, and runs the statement through the inherited executeOneQuerySQL, executeQuerySQL or
 * executeRawQuery. Rows become TabGen objects through the getRecordFromResultSet override, which
 * fills the optional segments only when their columns can be read. The bind order in every method
 * has to follow the placeholder order in the text: join record types first, then table name, then
 * the filter values.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenSegment;

import java.util.List;

/**
 * DAO for tabgen records that adds joined segment reads, LIKE searches, sorted and limited
 * listings, and record counts to the DAOTabGen base.
 */
public class AExtDAOTabGen extends DAOTabGen {

    /**
     * Package-private, so instances can only be created by code in this package.
     */
    AExtDAOTabGen(AppDb appDB) {
        super(appDB);
    }


    /**
     * Wraps a search value in LIKE wildcards for a "contains" match. After trimming, a trailing %
     * is added if missing. A leading % is added only when the result is longer than one character,
     * so an empty input stays "%" and matches everything. Examples: "abc" becomes "abc%" and then
     * "%abc%"; "ab%" becomes "%ab%"; "" becomes "%".
     */
    private String normalizePartialVal(String partialVal) {
        String retVal = StringUtils.trim(partialVal);
        // An existing trailing % is kept as is, so it is never doubled.
        if (!retVal.endsWith("%")) {
            retVal = retVal + "%";
        }
        // Length 1 at this point can only be the lone "%", which already matches any value.
        if (retVal.length() > 1) {
            retVal = "%" + retVal;
        }
        return retVal;

    }

    /**
     * Maps a field index to a column name. Zero gives "reckey"; any other value uses its absolute
     * value, zero-padded to two digits below 10. Examples: 3 gives "val03", -5 gives "val05", 12
     * gives "val12". The index is not checked against the twenty value columns.
     */
    private String getFieldName(int nIdx) {
        String retVal = "reckey";
        int _nIdx = Math.abs(nIdx);
        if (_nIdx > 0) {
            // Padding makes names like "val01" through "val09", which sort and match the same way
            // as the two-digit names.
            retVal = "val" + ((_nIdx < 10) ? "0" + _nIdx : String.valueOf(_nIdx));
        }
        return retVal;
    }


    /**
     * Maps one result row to a TabGen. The twenty value columns and the key columns are always
     * read. The two segments are read in separate try blocks, so a query that selected no segment
     * columns, or only first-segment columns, still yields a record.
     */
    @Override
    protected TabGen getRecordFromResultSet(DAOResultset rs) throws Exception {

        TabGen tabgen = null;
        tabgen = new TabGen(
                rs.getString("tabname"),
                rs.getString("reckey"),
                rs.getString("val01"),
                rs.getString("val02"),
                rs.getString("val03"),
                rs.getString("val04"),
                rs.getString("val05"),
                rs.getString("val06"),
                rs.getString("val07"),
                rs.getString("val08"),
                rs.getString("val09"),
                rs.getString("val10"),
                rs.getString("val11"),
                rs.getString("val12"),
                rs.getString("val13"),
                rs.getString("val14"),
                rs.getString("val15"),
                rs.getString("val16"),
                rs.getString("val17"),
                rs.getString("val18"),
                rs.getString("val19"),
                rs.getString("val20"));

        // First segment
        try {
            // The s1_ names are the first segment's own column names, selected unaliased by the
            // tabgens1 join.
            TabGenSegment firstSegment = null;
            firstSegment = new TabGenSegment(
                    rs.getString("s1_reckey"),
                    rs.getString("s1_rectype"),
                    rs.getString("s1_tabname"),
                    rs.getInt("s1_isupdated"),
                    rs.getString("s1_val01"),
                    rs.getString("s1_val02"),
                    rs.getString("s1_val03"),
                    rs.getString("s1_val04"),
                    rs.getString("s1_val05"),
                    rs.getString("s1_val06"),
                    rs.getString("s1_val07"),
                    rs.getString("s1_val08"),
                    rs.getString("s1_val09"),
                    rs.getString("s1_val10"),
                    rs.getInt("s1_downloadsync"));

            // This runs only if every read above succeeded. Any exception leaves the first segment
            // unset and is logged at debug level only.
            tabgen.setTabGenFirstSegment(firstSegment);
        } catch (Exception e) {
            Logger.d("TabGenFirstSegment not found.");
        }

        // Second segment
        try {
            TabGenSegment secondSegment = null;
            // These names carry the s2_ prefix that the extended queries add through
            // getColumns("s2", "s2_") in front of the segment's s1_ column names. Non-extended
            // queries select none of them.
            secondSegment = new TabGenSegment(
                    rs.getString("s2_s1_reckey"),
                    rs.getString("s2_s1_rectype"),
                    rs.getString("s2_s1_tabname"),
                    rs.getInt("s2_s1_isupdated"),
                    rs.getString("s2_s1_val01"),
                    rs.getString("s2_s1_val02"),
                    rs.getString("s2_s1_val03"),
                    rs.getString("s2_s1_val04"),
                    rs.getString("s2_s1_val05"),
                    rs.getString("s2_s1_val06"),
                    rs.getString("s2_s1_val07"),
                    rs.getString("s2_s1_val08"),
                    rs.getString("s2_s1_val09"),
                    rs.getString("s2_s1_val10"),
                    rs.getInt("s2_s1_downloadsync"));

            // As with the first segment, a failed read only logs and leaves the second segment
            // unset.
            tabgen.setTabGenSecondSegment(secondSegment);
        } catch (Exception e) {
            Logger.d("TabGenSecondSegment not found.");
        }

        // tabgen is never null here, because the segment failures are caught and do not abort the
        // mapping.
        return tabgen;
    }

    /**
     * Fetches one record by table name and key, joined to its segment of the given record type.
     * For LIST or DETAIL it also joins the other of those two types as the second segment. Returns
     * whatever executeOneQuerySQL yields, cast to TabGen.
     */
    public TabGen getRecord(String strTabName, String strRecKey, TabGenSegment.RecType nRecType) throws Exception {

        TabGen retVal = null;
        StringBuilder sbuffSQL = new StringBuilder();
        // Only LIST and DETAIL requests pull both segments. Any other record type gets just the
        // first-segment join.
        boolean bExtended = ((nRecType == TabGenSegment.RecType.LIST) || (nRecType == TabGenSegment.RecType.DETAIL));

        // ------------------------------------------------------------
        // Estraggo dal DataBase il record richiesto.
        // ------------------------------------------------------------
        sbuffSQL.append("SELECT ")
                .append(AppDb.TABLE_TABGEN.getColumns(AppDb.TABLE_TABGEN.getName(), ""))
                .append(",")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName(), ""));

        // The s2 columns must be selected here whenever the s2 join below is added, or the mapper
        // cannot fill the second segment.
        if (bExtended) {
            sbuffSQL.append(",")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns("s2", "s2_"));

        }

        // ------------------------------------------------------------
        // Impostazione tabelle e WHERE su chiavi
        // ------------------------------------------------------------
        sbuffSQL.append(" FROM  ")
                .append(AppDb.TABLE_TABGEN.getName())
                .append(" LEFT OUTER JOIN ")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                .append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");

        // The second join on the same table needs the s2 alias to be told apart from the first.
        // Its rectype placeholder comes second in the text, so it is bound second.
        if (bExtended) {
            sbuffSQL.append(" LEFT OUTER JOIN ")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                    .append(" AS s2  ON (tabgen.tabname=s2.s1_tabname AND tabgen.reckey=s2.s1_reckey AND s2.s1_rectype=?)");

        }

        int id = 0;
        // tabname and reckey can stay unqualified because the segment columns all use the s1_
        // prefix, and only tabgen has plain tabname and reckey.
        sbuffSQL.append(" WHERE tabname = ? AND reckey = ?");
        DAOStatement stat = DAOStatement.prepareStatement(sbuffSQL.toString());
        // Placeholders in text order are: first-segment rectype, s2 rectype when extended,
        // tabname, reckey. For LIST the first segment is LIST and the second is DETAIL; for DETAIL
        // the two are swapped, so the first segment always matches the requested type.
        if (bExtended) {
            if (nRecType == TabGenSegment.RecType.LIST) {
                stat.setString(++id, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
                stat.setString(++id, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
            } else {
                stat.setString(++id, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
                stat.setString(++id, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
            }

        } else {
            // Non-extended case: only one rectype placeholder exists, so tabname lands on index 2
            // instead of 3.
            stat.setString(++id, TabGenSegment.getRecTypeString(nRecType));
        }

        stat.setString(++id, strTabName);
        stat.setString(++id, strRecKey);

        // ------------------------------------------------------------
        // Creazione Record
        // ------------------------------------------------------------
        retVal = (TabGen) this.executeOneQuerySQL(stat);

        return retVal;
    }


    /**
     * Simple search over tabgen alone, with no joins. It returns records of one table whose chosen
     * column contains the partial value, for example field 2 with "ab" filters on val02 LIKE
     * "%ab%". Since no segment columns are selected, the returned records have no segments set.
     */
    public List<TabGen> search(String strTabName, int nFieldIdx, String strPartialVal) throws Exception {

        List<TabGen> listRecord;
        // Index 0 searches the reckey column itself.
        String strFieldName = getFieldName(nFieldIdx);

        StringBuilder sbuffSQL = new StringBuilder();
        sbuffSQL.append("SELECT ")
                .append(AppDb.TABLE_TABGEN.getColumns())
                .append(" FROM  ")
                .append(AppDb.TABLE_TABGEN.getName())
                .append(" WHERE tabname = ? AND ")
                .append(strFieldName).append(" LIKE ?");

        // The column name is built into the text, and only the values are bound, so the value is
        // normalised before binding.
        String _strVal = normalizePartialVal(strPartialVal);    // Sistemo la stringa in modo che si trasformi <.... %>

        DAOStatement stat = DAOStatement.prepareStatement(sbuffSQL.toString());
        stat.setString(1, strTabName);
        stat.setString(2, _strVal);
        listRecord = executeQuerySQL(stat);

        return listRecord;

    }

    /**
     * Same as the full key-prefix search, with no extra condition.
     */
    public List<TabGen> search(String strTabName,
                               String strRecKey,
                               int nFieldIdx,
                               String strPartialVal,
                               int nSortFieldIdx,
                               SearchOrderType nSortOrderType,
                               int nMaxCount,
                               TabGenSegment.RecType nRecType,
                               int nIdq,
                               int nIdd) throws Exception {

        return search(strTabName, strRecKey, nFieldIdx, strPartialVal, "", nSortFieldIdx, nSortOrderType, nMaxCount, nRecType, nIdq, nIdd);

    }

    /**
     * Key-prefix search with joined segments, an optional raw SQL condition, sorting, optional
     * local sort order and an optional row limit. Records must match the table name, have a key
     * starting with strRecKey, and have the chosen field containing the partial value.
     */
    public List<TabGen> search(String strTabName,
                               String strRecKey,
                               int nFieldIdx,
                               String strPartialVal,
                               String strCondition,
                               int nSortFieldIdx,
                               SearchOrderType nSortOrderType,
                               int nMaxCount,
                               TabGenSegment.RecType nRecType,
                               int nIdq,
                               int nIdd) throws Exception {

        List<TabGen> listRecord;
        String strFieldName = getFieldName(nFieldIdx);
        String strSortFieldName = getFieldName(nSortFieldIdx);

        // The local sort-order join is used only when both ids are positive. A zero or negative in
        // either one falls back to plain field sorting.
        boolean bCreateLocalSortingList = (nIdd > 0) && (nIdq > 0);
        boolean bExtended = ((nRecType == TabGenSegment.RecType.LIST) || (nRecType == TabGenSegment.RecType.DETAIL));

        StringBuilder sbuffSQL = new StringBuilder();
        sbuffSQL.append("SELECT ")
                .append(AppDb.TABLE_TABGEN.getColumns(AppDb.TABLE_TABGEN.getName(), ""))
                .append(",")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName(), ""));

        // The sort-order columns are selected only alongside their join, since ls_sortorder is
        // referenced in ORDER BY only when that join exists.
        if (bCreateLocalSortingList)
            sbuffSQL.append(",")
                    .append(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getColumns(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName(), ""));

        if (bExtended) {
            sbuffSQL.append(",")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns("s2", "s2_"));

        }

        // ------------------------------------------------------------
        // Set Tables and Where condition
        // ------------------------------------------------------------
        sbuffSQL.append(" FROM  ")
                .append(AppDb.TABLE_TABGEN.getName())
                .append(" LEFT OUTER JOIN ")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                .append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");

        // The two ids are written into the SQL as integer literals, not placeholders. This keeps
        // the bind sequence below the same whether or not this join is present.
        if (bCreateLocalSortingList) {
            sbuffSQL.append(" LEFT OUTER JOIN ")
                    .append(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName())
                    .append(" ON (tabgen.tabname=ls_tabname AND tabgen.reckey=ls_reckey AND ")
                    .append("ls_idq=").append(nIdq).append(" AND ").append("ls_idd=").append(nIdd)
                    .append(")");
        }

        // This join is appended after the sort-order join but is still the second placeholder in
        // the text, because the sort-order join adds none.
        if (bExtended) {
            sbuffSQL.append(" LEFT OUTER JOIN ")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                    .append(" AS s2  ON (tabgen.tabname=s2.s1_tabname AND tabgen.reckey=s2.s1_reckey AND s2.s1_rectype=?)");

        }

        // Three placeholders follow the join placeholders: tabname, reckey prefix and field value.
        sbuffSQL.append(" WHERE tabname = ? AND reckey LIKE ? AND ").append(strFieldName).append(" LIKE ? ");
        // strCondition is inserted as SQL text without parentheses and gets no bound values. A
        // blank or whitespace-only condition is skipped.
        if (!StringUtils.trim(strCondition).isEmpty()) {
            sbuffSQL.append(" AND ").append(strCondition).append(" ");
        }


        // With local ordering, rows are ordered by ls_sortorder first, and the chosen field only
        // breaks ties. The direction applies only to that field. Any order type other than DESC,
        // including null, gives ASC.
        if (bCreateLocalSortingList) {
            sbuffSQL.append(" ORDER BY ls_sortorder, ").append(strSortFieldName).append((nSortOrderType == SearchOrderType.DESC) ? " DESC" : " ASC");
        } else {
            sbuffSQL.append(" ORDER BY ").append(strSortFieldName).append((nSortOrderType == SearchOrderType.DESC) ? " DESC" : " ASC");
        }

        // Zero or a negative count means no limit.
        if (nMaxCount > 0) {
            sbuffSQL.append(" LIMIT ").append(nMaxCount);
        }

        int idx = 0;
        String _strVal = normalizePartialVal(strPartialVal);    // Sistemo la stringa in modo che si trasformi <.... %>

        DAOStatement stat = DAOStatement.prepareStatement(sbuffSQL.toString());

        // Bound in the same way as getRecord: the requested type goes to the first segment and the
        // other type to s2.
        if (bExtended) {
            if (nRecType == TabGenSegment.RecType.LIST) {
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
            } else {
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
            }

        } else {
            stat.setString(++idx, TabGenSegment.getRecTypeString(nRecType));
        }

        stat.setString(++idx, strTabName);
        // The key is matched as a prefix: "A1" binds "A1%". Any % or _ inside strRecKey also acts
        // as a wildcard.
        stat.setString(++idx, strRecKey + "%");
        stat.setString(++idx, _strVal);

        // Debug log of the prepared statement.
        Logger.d("Statement 1: " + stat);
        // ---------------------------------------------------------
        // Creazione lista Records
        // ----------------------------------------------------------
        listRecord = executeQuerySQL(stat);

        return listRecord;

    }

    /**
     * Same as the search below, with no extra condition.
     */
    public List<TabGen> search(String strTabName,
                               int nFieldIdx,
                               String strPartialVal,
                               int nSortFieldIdx,
                               SearchOrderType nSortOrderType,
                               int nMaxCount, TabGenSegment.RecType nRecType, int nIdq, int nIdd) throws Exception {

        return search(strTabName, nFieldIdx, strPartialVal, "", nSortFieldIdx, nSortOrderType, nMaxCount, nRecType, nIdq, nIdd);

    }

    /**
     * Like the key-prefix search above, but without any reckey filter. All records of the table
     * whose chosen field contains the partial value are returned, with the same joins, sorting and
     * limit.
     */
    public List<TabGen> search(String strTabName,
                               int nFieldIdx,
                               String strPartialVal,
                               String strCondition,
                               int nSortFieldIdx,
                               SearchOrderType nSortOrderType,
                               int nMaxCount, TabGenSegment.RecType nRecType, int nIdq, int nIdd) throws Exception {

        List<TabGen> listRecord;
        String strFieldName = getFieldName(nFieldIdx);
        String strSortFieldName = getFieldName(nSortFieldIdx);
        // Local sort order is used only when both ids are positive, just as in the key-prefix
        // variant.
        boolean bCreateLocalSortingList = (nIdd > 0) && (nIdq > 0);
        boolean bExtended = ((nRecType == TabGenSegment.RecType.LIST) || (nRecType == TabGenSegment.RecType.DETAIL));
        StringBuilder sbuffSQL = new StringBuilder();

        sbuffSQL.append("SELECT ")
                .append(AppDb.TABLE_TABGEN.getColumns(AppDb.TABLE_TABGEN.getName(), ""))
                .append(",")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName(), ""));

        if (bCreateLocalSortingList)
            sbuffSQL.append(",")
                    .append(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getColumns(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName(), ""));

        if (bExtended) {
            sbuffSQL.append(",")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns("s2", "s2_"));

        }

        // ------------------------------------------------------------
        // Set Tables and Where condition
        // ------------------------------------------------------------
        sbuffSQL.append(" FROM  ")
                .append(AppDb.TABLE_TABGEN.getName())
                .append(" LEFT OUTER JOIN ")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                .append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");

        // The ids are inlined as literals, so the placeholder count depends only on bExtended.
        if (bCreateLocalSortingList) {
            sbuffSQL.append(" LEFT OUTER JOIN ")
                    .append(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName())
                    .append(" ON (tabgen.tabname=ls_tabname AND tabgen.reckey=ls_reckey AND ")
                    .append("ls_idq=").append(nIdq).append(" AND ").append("ls_idd=").append(nIdd)
                    .append(")");
        }

        if (bExtended) {
            sbuffSQL.append(" LEFT OUTER JOIN ")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                    .append(" AS s2  ON (tabgen.tabname=s2.s1_tabname AND tabgen.reckey=s2.s1_reckey AND s2.s1_rectype=?)");

        }

        // Only two placeholders follow the joins here, tabname and the field value, so the binds
        // end after index 3 or 4.
        sbuffSQL.append(" WHERE tabname = ? AND ").append(strFieldName).append(" LIKE ? ");
        // The extra condition is raw SQL with no bound values. It is skipped when blank.
        if (!StringUtils.trim(strCondition).isEmpty()) {
            sbuffSQL.append(" AND ").append(strCondition).append(" ");
        }

        // With local ordering, ls_sortorder comes first and the chosen field breaks ties.
        if (bCreateLocalSortingList) {
            sbuffSQL.append(" ORDER BY ls_sortorder, ").append(strSortFieldName).append((nSortOrderType == SearchOrderType.DESC) ? " DESC" : " ASC");
        } else {
            sbuffSQL.append(" ORDER BY ").append(strSortFieldName).append((nSortOrderType == SearchOrderType.DESC) ? " DESC" : " ASC");
        }

        if (nMaxCount > 0) {
            sbuffSQL.append(" LIMIT ").append(nMaxCount);
        }

        int idx = 0;
        String _strVal = normalizePartialVal(strPartialVal);    // Sistemo la stringa in modo che si trasformi <.... %>

        DAOStatement stat = DAOStatement.prepareStatement(sbuffSQL.toString());

        // The same record-type binding rule applies: the requested type goes to the first segment
        // and the other type to s2.
        if (bExtended) {
            if (nRecType == TabGenSegment.RecType.LIST) {
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
            } else {
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
            }

        } else {
            stat.setString(++idx, TabGenSegment.getRecTypeString(nRecType));
        }

        stat.setString(++idx, strTabName);
        // Bound last, matching the LIKE placeholder at the end of the WHERE clause.
        stat.setString(++idx, _strVal);

        // ---------------------------------------------------------
        // Creazione lista Records
        // ----------------------------------------------------------
        listRecord = executeQuerySQL(stat);

        return listRecord;

    }

    /**
     * Listing driven by a caller-written SQL filter expression instead of a LIKE on one field. It
     * keeps the segment joins, sorting and optional limit, but has no local sort order. The filter
     * text must not contain placeholders, because only the join record types and the table name
     * are bound.
     */
    public List<TabGen> search(String strTabName,
                               String strFilterExpression,
                               int nSortFieldIdx,
                               SearchOrderType nSortOrderType,
                               int nMaxCount,
                               TabGenSegment.RecType nRecType) throws Exception {

        List<TabGen> listRecord;
        String strSortFieldName = getFieldName(nSortFieldIdx);
        // After trimming, an expression that is blank or only whitespace counts as empty and adds
        // no clause.
        strFilterExpression = StringUtils.trim(strFilterExpression);    // Does not trim in the middle

        boolean bExtended = ((nRecType == TabGenSegment.RecType.LIST) || (nRecType == TabGenSegment.RecType.DETAIL));

        StringBuilder sbuffSQL = new StringBuilder();

        sbuffSQL.append("SELECT ")
                .append(AppDb.TABLE_TABGEN.getColumns(AppDb.TABLE_TABGEN.getName(), ""))
                .append(",")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName(), ""));

        if (bExtended) {
            sbuffSQL.append(",")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns("s2", "s2_"));

        }

        // ------------------------------------------------------------
        // Set Tables and Where condition
        // ------------------------------------------------------------
        sbuffSQL.append(" FROM  ")
                .append(AppDb.TABLE_TABGEN.getName())
                .append(" LEFT OUTER JOIN ")
                .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                .append(" ON (tabgen.tabname=tabgens1.s1_tabname AND tabgen.reckey=tabgens1.s1_reckey AND tabgens1.s1_rectype=?)");

        if (bExtended) {
            sbuffSQL.append(" LEFT OUTER JOIN ")
                    .append(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())
                    .append(" AS s2  ON (tabgen.tabname=s2.s1_tabname AND tabgen.reckey=s2.s1_reckey AND s2.s1_rectype=?)");

        }

        // The filter is wrapped in parentheses, so an OR inside it cannot escape the tabname
        // restriction. For example, "val01='A' OR val02='B'" still applies only to the given
        // table.
        sbuffSQL.append(" WHERE tabname = ? ").append(strFilterExpression.isEmpty() ? "" : " AND ( " + strFilterExpression + " ) ");
        // Sorting here uses only the chosen field, with DESC only for SearchOrderType.DESC.
        sbuffSQL.append(" ORDER BY ").append(strSortFieldName).append((nSortOrderType == SearchOrderType.DESC) ? " DESC" : " ASC");

        if (nMaxCount > 0) {
            sbuffSQL.append(" LIMIT ").append(nMaxCount);

        }

        int idx = 0;

        DAOStatement stat = DAOStatement.prepareStatement(sbuffSQL.toString());

        // The record-type placeholders are bound in the same order as in the other joined queries.
        if (bExtended) {
            if (nRecType == TabGenSegment.RecType.LIST) {
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
            } else {
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.DETAIL));
                stat.setString(++idx, TabGenSegment.getRecTypeString(TabGenSegment.RecType.LIST));
            }

        } else {
            stat.setString(++idx, TabGenSegment.getRecTypeString(nRecType));
        }

        // tabname is the final placeholder, because the filter expression is inlined.
        stat.setString(++idx, strTabName);

        // ---------------------------------------------------------
        // Creazione lista Records
        // ----------------------------------------------------------
        listRecord = executeQuerySQL(stat);

        return listRecord;

    }

    /**
     * Counts the records of a table, optionally narrowed by a raw SQL filter that is put in
     * parentheses after the tabname condition. Errors are caught and logged, and the method then
     * returns 0, so a result of 0 can mean either no rows or a failed query.
     */
    public int getRecordCount(String strTabName, String strFilterExpression) {

        int nReccount = 0;
        DAOResultset rs = null;
        DAOStatement stat = null;

        strFilterExpression = StringUtils.trim(strFilterExpression);

        try {

            StringBuilder sbuffSQL = new StringBuilder();

            // ------------------------------------------------------------
            // Estraggo dal DataBase il record richiesto.
            // ------------------------------------------------------------
            sbuffSQL.append("SELECT COUNT(*) AS nreccount")
                    .append(" FROM  ")
                    .append(AppDb.TABLE_TABGEN.getName())
                    .append(" WHERE ");

            // As in the filter search, the parentheses keep an OR in the filter from widening the
            // count to other tables.
            sbuffSQL.append("tabname = ?").append(strFilterExpression.isEmpty() ? "" : " AND ( " + strFilterExpression + " ) ");

            stat = DAOStatement.prepareStatement(sbuffSQL.toString());
            stat.setString(1, strTabName);

            rs = executeRawQuery(stat);
            // COUNT(*) without GROUP BY gives one row, so the loop reads at most one value. If no
            // row is read, the result stays 0.
            while (rs.next()) {
                nReccount = rs.getInt("nreccount");

            }

        } catch (Exception e) {
            Logger.e(e);

        } finally {
            // Both handles are closed in finally on success and failure. Either may still be null
            // if the exception occurred before it was assigned.
            IOUtils.closeSilently(rs);
            IOUtils.closeSilently(stat);

        }

        return nReccount;
    }

    /**
     * Counts the records of a table whose key either equals strRecKeyFilter or, when bIsLikeMatch
     * is set, starts with it. Failures are logged and give 0, as in the other count.
     */
    public int getRecordCount(String strTabName, String strRecKeyFilter, boolean bIsLikeMatch) {

        int nReccount = 0;
        DAOResultset rs = null;
        DAOStatement stat = null;

        try {

            StringBuilder sbuffSQL = new StringBuilder();

            // ------------------------------------------------------------
            // Estraggo dal DataBase il record richiesto.
            // ------------------------------------------------------------
            sbuffSQL.append("SELECT COUNT(*) AS nreccount")
                    .append(" FROM  ")
                    .append(AppDb.TABLE_TABGEN.getName())
                    .append(" WHERE tabname = ?");

            // The placeholder count is two in both branches, so the binds below do not depend on
            // the match mode.
            if (bIsLikeMatch) {
                sbuffSQL.append(" AND reckey LIKE ?");

            } else {
                sbuffSQL.append(" AND reckey = ?");

            }

            stat = DAOStatement.prepareStatement(sbuffSQL.toString());
            stat.setString(1, strTabName);
            // In prefix mode "A1" binds "A1%". An empty filter then binds "%" and counts every
            // record of the table. In exact mode the key is bound unchanged.
            stat.setString(2, strRecKeyFilter + (bIsLikeMatch ? "%" : ""));

            rs = executeRawQuery(stat);
            // The single COUNT row overwrites the initial 0.
            while (rs.next()) {
                nReccount = rs.getInt("nreccount");

            }

        } catch (Exception e) {
            Logger.e(e);

        } finally {
            IOUtils.closeSilently(rs);
            IOUtils.closeSilently(stat);

        }

        return nReccount;
    }

    /**
     * Returns value column 1 through 20 of the given record, chosen by index. Any other index,
     * including 0 and negatives, returns "" without touching the record. This differs from
     * getFieldName, where 0 maps to reckey and negatives map to their absolute value.
     */
    public String getReferenceValue(int nIdx, TabGen tabgen) {

        String strVal = "";

        // Only cases 1 through 20 exist. With no default branch, unmatched indexes keep the
        // initial "".
        switch (nIdx) {
            case 1:
                strVal = tabgen.getVal01();
                break;
            case 2:
                strVal = tabgen.getVal02();
                break;
            case 3:
                strVal = tabgen.getVal03();
                break;
            case 4:
                strVal = tabgen.getVal04();
                break;
            case 5:
                strVal = tabgen.getVal05();
                break;
            case 6:
                strVal = tabgen.getVal06();
                break;
            case 7:
                strVal = tabgen.getVal07();
                break;
            case 8:
                strVal = tabgen.getVal08();
                break;
            case 9:
                strVal = tabgen.getVal09();
                break;
            case 10:
                strVal = tabgen.getVal10();
                break;
            case 11:
                strVal = tabgen.getVal11();
                break;
            case 12:
                strVal = tabgen.getVal12();
                break;
            case 13:
                strVal = tabgen.getVal13();
                break;
            case 14:
                strVal = tabgen.getVal14();
                break;
            case 15:
                strVal = tabgen.getVal15();
                break;
            case 16:
                strVal = tabgen.getVal16();
                break;
            case 17:
                strVal = tabgen.getVal17();
                break;
            case 18:
                strVal = tabgen.getVal18();
                break;
            case 19:
                strVal = tabgen.getVal19();
                break;
            case 20:
                strVal = tabgen.getVal20();
                break;

        }

        return strVal;
    }

}
