/*
 * Describes a table by id, name and a comma-separated column list. The constructor counts the
 * columns and builds a table-qualified list: name "t" with columns "a,b" gives "t.a,t.b".
 * getColumns(prefix, alias) builds a select list on demand from the same columns.
 */
package com.belsaro.android.lib.db;

import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;

public class DAOTableDesc {



	private int id;

	private String name;

	private String columns;

	private String modifiedFieldName;

	private int columnsCount ;

	private String columnscompletename;

	public DAOTableDesc(int id, String name, String columns, String modifiedFieldName){
		this.id = id;
		this.name = name;
		this.columns = columns;
		this.modifiedFieldName = modifiedFieldName;

		StringTokenizerUtils st = new StringTokenizerUtils(columns, ",");
		columnsCount = st.size();

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		while(st.hasMoreElements()){
			String tokenName = st.nextString();
			if(first){
				// Se è il primo non inizio col separatore virgola
				// come quando lo concateno
				sb.append(name).append(".").append(tokenName);
				first = false;
			}else{
				sb.append(",").append(name).append(".").append(tokenName);
			}
		}
		columnscompletename= sb.toString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}


	public String getColumns() {
		return columns;
	}

	/**
	 * With prefix "x" and alias "y_", the columns "a,b" give "x.a AS y_a,x.b AS y_b". With both
	 * empty, the result is "a,b". The prefix and alias are trimmed first.
	 */
	public String getColumns(String prefix, String alias) {
		String pre = StringUtils.trim(prefix);
		String ali = StringUtils.trim(alias);
		StringBuilder sb = new StringBuilder();

		StringTokenizerUtils st = new StringTokenizerUtils(columns, ",");
		while(st.hasMoreElements()){
			String tokenName = StringUtils.trim(st.nextString());

			// Se ho specificato un prefisso lo aggiungo
			String preTemp = "";
			if(pre.length()>0){
				preTemp = pre+"."+tokenName;
			}else{
				preTemp = tokenName;
			}

			// Se ho specificato un alias lo aggiungo
			String aliTemp = "";
			if(ali.length()>0){
				aliTemp = " AS "+ali+tokenName;
			}

			// Se è il primo non inizio col separatore virgola
			// come quando lo concateno
			sb.append(sb.length() ==0 ? new StringBuilder() : new StringBuilder(",")).append(preTemp).append(aliTemp);
		}

		return sb.toString();
	}

	public String getColumnscompletename(){
		return columnscompletename;
	}

	public String getModifiedFieldName(){
		return modifiedFieldName;
	}

	public int getColumnsCount(){
		return columnsCount;
	}
}
