package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.app.AppSyncFetchAndStoreProcess;
import com.belsaro.mdc.android.app.callback.syncprocess.SyncFetchAndStoreCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.TabGenSegment.RecType;
import com.belsaro.mdc.android.os.MUiThread;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSTabGen;
import com.belsaro.mdc.android.script.model.JSTabGenDef;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGen;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGenDef;
import com.belsaro.mdc.android.store.dao.AExtDAOTabGenSegment;
import com.belsaro.mdc.android.store.dao.DAOTabGen.SearchOrderType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This Java interface will be used in a javascript context
 *
 */
@SuppressWarnings("unused")
public class JSMTabGen extends AJSM{

	private final static String TAG                 = "JSM_TG";
	private final static boolean USE_DB_TRANSACTION = false;

	public JSMTabGen(JSEvaluator jsEvaluator, FrmMdcApp parentForm, JSMEventListener jsmEventListener) {
		super(jsEvaluator, parentForm, jsmEventListener);
	}


	private String _getTgRecords(String tabname, boolean tgLoadCompletely) throws Exception{
		long messureTime = System.currentTimeMillis();
		String messureVal = tabname + "-" + tgLoadCompletely;
		String result = "";
		List<TabGen> rs = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabname);
		// A null result from the DAO yields "", whereas an empty list yields "[]". JS callers can
		// therefore tell "no result" apart from "nothing found".
		if (rs != null) {
			List<JSTabGen> localList = new ArrayList<JSTabGen>(rs.size());
			for (TabGen record : rs) {
				localList.add(new JSTabGen(record,tgLoadCompletely));
			}
			// Every result is pretty-printed, which makes larger result sets bigger on the wire.
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			result = gson.toJson(localList);
		}
		printTimeSpent(getName(), "_getTgRecords("+ messureVal +") count: " + ((rs!=null) ? rs.size() : "0"), messureTime);
		return result;
	}

	/**
	 * Return a Json string that rapresent a List<JSTabGen>
	 */
	@JavascriptInterface
	public String getTgRecords(String tabname){
		// Exceptions never cross into JavaScript. Every bridge method maps a failure to "" or -1
		// and logs it.
		try {
			return _getTgRecords(tabname,false);
		} catch (Exception e) {
			printJsException(getName(), "getTgRecords(String tabname)" , e);
			Logger.e(e);
			return "";
		}
	}

	/**
	 * Return a Json string that represent a List<JSTabGen>
	 */
	@JavascriptInterface
	public String getTgRecords(String tabname, boolean tgLoadCompletely){
		try {
			return _getTgRecords(tabname, tgLoadCompletely);
		} catch (Exception e) {
			printJsException(getName(), "getTgRecords(String tabname, boolean tgCompleteVal)" , e);
			Logger.e(e);
			return "";
		}
	}

	private String _getTgRecord(String tabname, String key, boolean tgLoadCompletely) throws Exception{
		String result = "";
		TabGen record = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabname,key);
		if (record != null) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			result = gson.toJson(new JSTabGen(record,tgLoadCompletely));
		}
		return result;
	}

	/**
	 * Return a Json string that represent a JSTabGen
	 */
	@JavascriptInterface
	public String getTgRecord(String tabname, String key){
		try {
			return _getTgRecord(tabname,key,false);
		} catch (Exception e) {
			printJsException(getName(), "getTgRecord(String tableName, String key)" , e);
			return "";
		}
	}

	/**
	 * Return a Json string that represent a JSTabGen
	 */
	@JavascriptInterface
	public String getTgRecord(String tabname, String key, boolean tgLoadCompletely){
		try {
			return _getTgRecord(tabname,key,tgLoadCompletely);
		} catch (Exception e) {
			printJsException(getName(), "getTgRecord(String tableName, String key, boolean tgCompleteVal)" , e);
			return "";
		}
	}

	/**
	 * Return the total number of records for a tab
	 */
	@JavascriptInterface
	public int getRecordCountSimple(String tableName){
		try {
			// Passing "" as the where clause counts the whole tab through the same overload that
			// getRecordCountWhere uses. A failure returns -1, so it cannot be confused with an
			// empty tab.
			return AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tableName, "");
		} catch (Exception e) {
			printJsException(getName(), "getRecordCountSimple(String tableName)" , e);
			Logger.e(e);
			return -1;
		}
	}

	/**
	 * Return the total number of records for a tab
	 */
	@JavascriptInterface
	public int getRecordCount(String tableName, String recKey, boolean like){
		try {
			return AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tableName, recKey, like);
		} catch (Exception e) {
			printJsException(getName(), "getRecordCount(String tableName, String recKey, boolean partialRecKey)" , e);
			Logger.e(e);
			return -1;
		}
	}



	@JavascriptInterface
	public int getRecordCountWhere(String tableName, String where){
		try {
			// The where text is passed straight to the DAO as the query condition.
			return AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tableName, where);
		} catch (Exception e) {
			printJsException(getName(), "getRecordCount(String tableName, String recKey, boolean partialRecKey)" , e);
			Logger.e(e);
			return -1;
		}
	}

	private String _searchSimple(String tabname,int indexField, String str, boolean tgLoadCompletely) throws Exception{
		String result = "";
		List<TabGen> rs = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tabname,indexField,str);
		if (rs != null) {
			List<JSTabGen> localList = new ArrayList<JSTabGen>(rs.size());
			for (TabGen record : rs) {
				localList.add(new JSTabGen(record,tgLoadCompletely));
			}
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			result = gson.toJson(localList);
		}
		return result;
	}

	/**
	 * Return a Json string that represent a List<JSTabGen>
	 */
	@JavascriptInterface
	public String searchSimple(String tabname,int indexField, String str){
		try {
			return _searchSimple(tabname,indexField,str,false);
		} catch (Exception e) {
			printJsException(getName(), "searchSimple(String tabname, int fieldIdx, String partialVal)", e);
			return "";
		}
	}

	/**
	 * Return a Json string that represent a List<JSTabGen>
	 */
	@JavascriptInterface
	public String searchSimple(String tabname,int indexField, String str, boolean tgLoadCompletely){
		try {
			return _searchSimple(tabname, indexField, str,tgLoadCompletely);
		} catch (Exception e) {
			printJsException(getName(), "searchSimple(String tabname, int fieldIdx, String partialVal, boolean tgCompleteVal)" , e);
			return "";
		}
	}

	private String _search(String tabname, int indexField, String str, int sort, int limit, RecType firstRecTypeOfRetrieve, boolean tgLoadCompletely) throws Exception{
		String result = "";
		// The sign of sort picks the direction, and its absolute value picks the field. For
		// example, -3 orders by field 3 DESC, while 0 orders by field 0 ASC.
		SearchOrderType order = (sort < 0 ? SearchOrderType.DESC : SearchOrderType.ASC);
		ArrayList<TabGen> rs = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tabname, indexField, str, Math.abs(sort), order, limit, firstRecTypeOfRetrieve,0,0);
		if (rs != null) {
			List<JSTabGen> localList = new ArrayList<JSTabGen>(rs.size());
			for (TabGen record : rs) {
				localList.add(new JSTabGen(record,tgLoadCompletely));
			}
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			result = gson.toJson(localList);
		}
		return result;
	}

	/**
	 * Return a Json string that represent a List<JSTabGen>
	 * @param tabname tab name from which to make the query
	 * @param indexField index of field on which to search
	 * @param str string to search 
	 * @param sort index of field by which to order the result; a negative value orders in desc mode
	 * @param limit Number of record you want to return
	 * @param firstRecTypeOfRetrieve First segment you want to retrieve from database
	 */
	@JavascriptInterface
	public String search(String tabname, int indexField, String str, int sort, int limit, String firstRecTypeOfRetrieve){
		try {
			return _search(tabname, indexField, str, sort, limit, TabGenSegment.getRecTypeFromString(firstRecTypeOfRetrieve), false);
		} catch (Exception e) {
			printJsException(getName(), "search(String tabname, int searchFieldIndex, String partialVal, int orderFieldIndex, int limit, String firstSegmentRecType)" , e);
			return "";
		}
	}

	/**
	 * Return a Json string that represent a List<JSTabGen>
	 * @param tabname tab name from which to make the query
	 * @param indexField index of field on which to search
	 * @param str string to search 
	 * @param sort index of field by which to order the result; a negative value orders in desc mode
	 * @param limit Number of record you want to return
	 * @param firstRecTypeOfRetrieve First segment you want to retrieve from database
	 * @param tgLoadCompletely whether each record is loaded completely
	 */
	@JavascriptInterface
	public String search(String tabname, int indexField, String str, int sort, int limit, String firstRecTypeOfRetrieve, boolean tgLoadCompletely){
		try {
			return _search(tabname, indexField, str, sort, limit, TabGenSegment.getRecTypeFromString(firstRecTypeOfRetrieve),tgLoadCompletely);
		} catch (Exception e) {
			printJsException(getName(), "search(String tabname, int searchFieldIndex, String partialVal, int orderFieldIndex, int limit, String firstSegmentRecType, boolean tgCompleteVal)" , e);
			return "";
		}
	}

	/**
	 * Return a Json string that represent a List<JSTabGen>
	 * @param tabname tab name from which to make the query
	 * @param where the condition of query
	 * @param sort index of field by which to order the result; a negative value orders in desc mode
	 * @param limit Number of record you want to return
	 * @param firstRecTypeOfRetrieve First segment you want to retrieve from database
	 * @param tgLoadCompletely whether each record is loaded completely
	 */
	@JavascriptInterface
	public String searchWhere(String tabname, String where, int sort, int limit, String firstRecTypeOfRetrieve, boolean tgLoadCompletely){
		long messureTime = System.currentTimeMillis();
		String result = "";
		try {

			SearchOrderType order = (sort < 0 ? SearchOrderType.DESC : SearchOrderType.ASC);
			// Unlike search, this variant filters with a caller-supplied where condition instead
			// of a field index and value. On any exception it returns "".
			List<TabGen> rs = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(tabname,where, Math.abs(sort), order, limit, TabGenSegment.getRecTypeFromString(firstRecTypeOfRetrieve));
			if (rs != null) {
				List<JSTabGen> localList = new ArrayList<JSTabGen>(rs.size());
				for (TabGen record : rs) {
					localList.add(new JSTabGen(record,tgLoadCompletely));
				}
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				result = gson.toJson(localList);
			}
			printTimeSpent(getName(), "searchWhere()", messureTime);
			return result;
		} catch (Exception e) {
			printJsException(getName(), "search(String tabname, int searchFieldIndex, String where, int limit, String firstSegmentRecType, boolean tgCompleteVal)" , e);
			printTimeSpent(getName(), "searchWhere() empty", messureTime);
			return result;
		}
	}

	/**
	 * Perform Massive TG insertion<br>
	 * Return count for inserted TabGen
	 */
	@JavascriptInterface
	public int massiveInsertOrReplace(String JsonJsTabGenList){
		return massiveInsertOrReplace(JsonJsTabGenList,null);
	}

	/**
	 * Perform Massive TG insertion<br>
	 * Return count for inserted TabGen
	 */
	@JavascriptInterface
	public int massiveInsertOrReplace(String JsonJsTabGenList, String tabname){ // NOSONAR

		long messureTime = System.currentTimeMillis();

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Parsing happens before the try block, so malformed JSON throws back to the JavaScript
		// caller instead of returning 0. A null or empty string parses to null, and the loop below
		// then fails inside the try, which returns 0.
		JSTabGen[] listToInsert = gson.fromJson(JsonJsTabGenList,JSTabGen[].class);

		int inserted = 0;

		try {

			AExtDAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			AExtDAOTabGenSegment daoSeg = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment();

			// Records are stored one by one with no surrounding transaction. If one throws, the
			// records already written stay written and the loop stops there, so the returned count
			// covers only those earlier records.
			for (JSTabGen jsTabGen : listToInsert) {

				boolean validRec =  true;
				TabGen record = jsTabGen.getTabGen();

				// valorizzo eventuale tabName per record
				if (tabname != null) {
					record.setTabName(tabname);
				}

				// Eseguo dei controlli sul tabname
				if (record.getTabName().length() <= 0) {
					validRec = false;
					if (tabname == null) {
						printJsError(getName(), "massiveInsertOrReplace(String jsonListOfJSTabGen)", "tabname must be valued.");
					}else{
						printJsError(getName(), "massiveInsertOrReplace(String jsonListOfJSTabGen, String tabname)", "tabname must be valued.");
					}
				}
				
				// Both checks run before the record is skipped, so a record missing both fields
				// logs two errors.
				if (record.getKey().length() <= 0) {
					validRec = false;
					if (tabname == null) {
						printJsError(getName(), "massiveInsertOrReplace(String jsonListOfJSTabGen)", "key must be valued.");
					}else{
						printJsError(getName(), "massiveInsertOrReplace(String jsonListOfJSTabGen, String tabname)", "key must be valued.");
					}
				}
				
				if (validRec) {

					// The insert returns the new rowid, not a count, so each stored record counts one
					daoTg.massiveInsertOrReplaceRecord(record, true);
					// inserted counts valid records only. Records rejected by the checks above are
					// skipped silently in the count.
					inserted++;

					// Only the first segment is stored here. Its reckey defaults to the record key
					// when blank. isUpdated is reset to 0, so getImage will not force a download
					// for images stored this way.
					if (record.getTabGenFirstSegment() != null) {
						TabGenSegment segmento = record.getTabGenFirstSegment();
						if (segmento.getReckey() == null || segmento.getReckey().isEmpty()) {
							segmento.setReckey(record.getKey());
						}
						if (tabname != null) {
							segmento.setTabname(tabname);
						}
						segmento.setIsUpdated(0);
						daoSeg.massiveInsertOrReplaceRecord(segmento, true);
					}   
				}
			}

		} catch (Exception e) {
			if (tabname == null) {
				printJsException(getName(), "massiveInsertOrReplace(String jsonListOfJSTabGen)", e);
			}else{
				printJsException(getName(), "massiveInsertOrReplace(String jsonListOfJSTabGen, String tabname)", e);
			}
			Logger.e(e);
		}

		Logger.d("massiveInsertOrReplace" + " timeSpent: " + (System.currentTimeMillis() - messureTime));

		// Return status
		return inserted;
	}

	/**
	 * Insert or replace JSTabGen into database
	 * @param JsonJsTabGen json of the JSTabGen to store
	 * @return the result of the insertion, -1 on failure
	 */
	@JavascriptInterface
	public int insertOrReplace(String JsonJsTabGen) {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JSTabGen jsTabGen = gson.fromJson(JsonJsTabGen,JSTabGen.class);

		// Initialize result
		int insert = -1;

		try {

			boolean validRec =  true;
			TabGen record = jsTabGen.getTabGen();

			// Eseguo dei controlli sul tabname
			if (record.getTabName().length() <= 0) {
				validRec = false;
				printJsError(getName(), "insertOrReplace(String jsonJSTabGen)", "tabname must be valued.");
			}

			if (record.getKey().length() <= 0) {
				validRec = false;
				printJsError(getName(), "insertOrReplace(String jsonJSTabGen)", "key must be valued.");
			}

			if (validRec) {

				AExtDAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
				// This holds the row id returned for the main record. If the segment insert below
				// then throws, the exception is swallowed and this value is still returned, even
				// though the segment was not stored.
				insert = daoTg.massiveInsertOrReplaceRecord(record, true);

				// Unlike the massive variant, the segment's tab name is not overwritten here. It
				// keeps whatever the JSON supplied.
				if (record.getTabGenFirstSegment() != null) {

					AExtDAOTabGenSegment daoSeg = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment();

					TabGenSegment segmento = record.getTabGenFirstSegment();
					if (segmento.getReckey() == null || segmento.getReckey().isEmpty()) {
						segmento.setReckey(record.getKey());
					}
					segmento.setIsUpdated(0);
					daoSeg.massiveInsertOrReplaceRecord(segmento, true);
				}   
			}


		} catch (Exception e) {
			printJsException(getName(), "insertOrReplace(String jsonJSTabGen)", e);
			Logger.e(e);
		}

		return insert;
	}

	/**
	 * Delete a record and all it's segment/image element
	 */
	@Deprecated
	@JavascriptInterface
	public int delete(String tabname, String key){
		// This delegates to deleteRecord, which also deletes the segments.
		return deleteRecord(tabname, key);
	}

	/**
	 * Delete a record and all it's segment/image element
	 */
	@JavascriptInterface
	public int deleteRecord(String tabname, String key){
		return deleteRecord(tabname, key, true);

	}

	@JavascriptInterface
	public int deleteRecord(String tabname, String key, boolean delSegments){

		int result = -1;

		try {

			// The name and key are trimmed first, so whitespace-only values are rejected as empty.
			String tableName = StringUtils.trim(tabname);
			String recKey = StringUtils.trim(key);

			boolean validRec =  true;
			if (tableName.length() <= 0) {
				validRec = false;
				printJsError(getName(), "deleteRecord(String tabname, String key)", "tabname must be valued.");
			}

			if (recKey.length() <= 0) {
				validRec = false;
				printJsError(getName(), "deleteRecord(String tabname, String key)", "key must be valued.");
			}            

			if (validRec) {

				TabGen rec = new TabGen();
				rec.setTabName(tableName);
				rec.setKey(recKey);
				// The returned value reflects only the TabGen delete. The outcome of the segment
				// delete is not reported, and a failure there is caught like any other exception.
				result = AppDb.getInstance().getDAOFactory().getDAOTabGen().deleteRecord(rec);

				if (delSegments) {
					// With delSegments false, segments and images for the key stay in the database
					// after the record is gone.
					AppDb.getInstance().getDAOFactory().getDAOTabGenSegment().deleteRecord(tableName, recKey);
				}

			}

		} catch (Exception e) {
			printJsException(getName(), "deleteRecord(String tabname, String key)" , e);
			Logger.e(e);
		}

		return result;
	}

	/**
	 * Cancella tutta la tabella. 
	 */
	@JavascriptInterface
	public int deleteTg(String tabname) {
		return deleteTg(tabname, true);
	}


	@JavascriptInterface
	public int deleteTg(String tabname, boolean delSegments){

		int result = -1;
		try {

			String tableName = StringUtils.trim(tabname);
			boolean validRec =  true;
			if (tableName.length() <= 0) {
				validRec = false;
				printJsError(getName(), "deleteTg(String tabname)", "tabname must be valued.");
			}

			if (validRec) {    	
				// With delSegments false, the segments of the tab are left in place. The result
				// again reflects only the TabGen table delete.
				result = AppDb.getInstance().getDAOFactory().getDAOTabGen().deleteTable(tableName);	
				if (delSegments) {
					AppDb.getInstance().getDAOFactory().getDAOTabGenSegment().deleteTable(tableName);
				}

			}

		} catch (Exception e) {
			printJsException(getName(), "deleteTg(String tabname)", e);
			Logger.e(e);
		}

		return result;
	}

	/**
	 * This must stay identical to the naming used by getImage. checkLocalImage finds a downloaded
	 * web image only because both hash the same URL the same way.
	 */
	private String getLocalFileNameFromUrl(String url) throws Exception{
		return StringUtils.md5(url);
	}

	/**
	 * Returns the value of an Image that is a key/value pair element
	 * @param tabname tab name from which to make the query
	 * @param key the key of record
	 * @param type 1 = list image / 2 = detail image
	 * @param numImg index 1 to 10 of image
	 */
	@JavascriptInterface
	public String getImage(String tabname, String key, int type, int numImg){

		long messureTime = System.currentTimeMillis();


		String result = "";
		// numImg is clamped to 1..10 and used as a 0-based slot. For example, 0 becomes slot 0,
		// and 15 becomes slot 9.
		if (numImg <= 0) {
			numImg = 1;
		}

		try {

			if (numImg > 10) {
				numImg = 10;
			}

			String param= TabGenSegment.getRecTypeString(RecType.LIST);
			// Any type other than 1 or 2 falls back to the LIST segment.
			if(type==1){
				param= TabGenSegment.getRecTypeString(RecType.LIST);
			}else if (type==2){
				param= TabGenSegment.getRecTypeString(RecType.DETAIL);
			}

			TabGenSegment tgs = null;
			tgs = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment().getRecord(tabname, key, param);
			if (tgs != null) {

				String imgSource = tgs.getVal(numImg-1);
				String localFileName = "";
				String localFolder = "";
				boolean isWebFile = false;
				boolean isImg = false;

				if (imgSource.toLowerCase().startsWith("http://") || imgSource.toLowerCase().startsWith("https://")) {
					isWebFile = true;
					isImg=true;
					localFolder = param.toLowerCase();
					// Web images are cached as "<rec type string lower-cased>/<md5 of url>". For
					// example, with type 2 the file lands in the lower-cased DETAIL folder, named
					// by the hash.
					localFileName = localFolder + "/" + getLocalFileNameFromUrl(imgSource);
				} else if (!imgSource.toLowerCase().startsWith("/")) {
					localFolder = tgs.getRectype();
					imgSource = localFolder + "/" + imgSource;
					isImg=true;
				}

				if (isImg) {
					if (isWebFile) {
						// A segment with isUpdated > 0 forces a fresh download even when a cached
						// copy exists.
						result = AppResources.build().load(imgSource,localFileName).forceDownload(tgs.getIsUpdated()>0).getResource(true);
					}else{
						result = AppResources.build().loadDefault(imgSource).forceDownload(tgs.getIsUpdated()>0).getResource(true);
					}
				} else {
					result = imgSource;
				}


			}
		} catch (Exception e) {
			printJsException(getName(), "getImage(String jsonJSTabGen, int type, int index)",e);
		}

		printTimeSpent(getName(), "getImage() "+result ,messureTime);

		return result;

	}

	/**
	 * Checks for the local existence of an Image that is a key/value pair element
	 * @param tabname tab name from which to make the query
	 * @param key the key of record
	 * @param type 1 = list image / 2 = detail image
	 * @param numImg index 1 to 10 of image
	 */
	@JavascriptInterface
	public String checkLocalImage(String tabname, String key, int type, int numImg){

		String result = "";
		String destinationFolder = AppResources.getDownloadFolder();

		if (numImg <= 0) {
			numImg = 1;
		}

		try {

			if (numImg > 10) {
				numImg = 10;
			}

			AExtDAOTabGenSegment daoTgs = AppDb.getInstance().getDAOFactory().getDAOTabGenSegment();

			String param= TabGenSegment.getRecTypeString(RecType.LIST);
			if(type==1){
				param= TabGenSegment.getRecTypeString(RecType.LIST);
			}else if (type==2){
				param= TabGenSegment.getRecTypeString(RecType.DETAIL);
			}

			TabGenSegment tgs = null;
			tgs = daoTgs.getRecord(tabname, key, param);
			if (tgs != null) {

				String imgSource = tgs.getVal(numImg-1);

				String localFileName = "";
				String localFolder = "";
				boolean isWebFile = false;
				boolean checkLocal = true;

				if (imgSource.toLowerCase().startsWith("http://") || imgSource.toLowerCase().startsWith("https://")) {
					isWebFile = true;
					localFolder = param.toLowerCase();
					localFileName = localFolder + "/" + getLocalFileNameFromUrl(imgSource);
				} else if (!imgSource.toLowerCase().startsWith("/")) {
					localFolder = tgs.getRectype();
					imgSource = localFolder + "/" + imgSource;
				} else {
					checkLocal = false;
				}

				if (checkLocal) {
					
					if (isWebFile) {
						File localImage = new File(destinationFolder + "/" + localFileName.toLowerCase());
						// A file touched within the last 5000 ms counts as absent, so only files
						// that have not changed in the last five seconds are reported. The path is
						// lower-cased, matching how cached names are looked up.
						if (localImage.exists()
								&& (System.currentTimeMillis() - localImage.lastModified()) > 5000) {
							result = localImage.getAbsolutePath();
						}
					} else {
						File localImage = new File(destinationFolder + "/" + imgSource.toLowerCase());
						if (localImage.exists()
								&& (System.currentTimeMillis() - localImage.lastModified()) > 5000) {
							result = localImage.getAbsolutePath();
						}
					}
				} else {
					File localImage = new File(destinationFolder + "/" + imgSource.toLowerCase());
					if (localImage.exists()
							&& (System.currentTimeMillis() - localImage.lastModified()) > 5000) {
						result = localImage.getAbsolutePath();
					}
				}
			}
		} catch (Exception e) {
			printJsException(getName(), "checkLocalImage(String jsonJSTabGen, int type, int index)",e);
		}
		return result;
	}

	/**
	 * Update a tab description
	 * @param jsonTabGenDef description of tab
	 * @return always -1
	 */
	@JavascriptInterface
	public int updateTgDef(String jsonTabGenDef){

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JSTabGenDef jsTabGenDef = gson.fromJson(jsonTabGenDef,JSTabGenDef.class);

		try {

			boolean validRec =  true;
			TabGenDef recordToInsert = jsTabGenDef.getTabGenDef();

			// Eseguo dei controlli sul tabname
			if (recordToInsert.getTabName().isEmpty()) {
				validRec = false;
				printJsError(getName(), "updateTgDef(String jsonJSTabGenDef)", "tabname must be valued.");
			}

			if (validRec) {

				AExtDAOTabGenDef daoTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
				// Only an existing definition is updated. A tab name with no stored row writes
				// nothing and just reports an error.
				TabGenDef persistedRecord = daoTgDef.getRecord(recordToInsert.getTabName());

				if (persistedRecord != null) {

					// Only the tab description and the twenty description values are copied. Every
					// other field keeps its persisted value.
					persistedRecord.setTabDesc(recordToInsert.getTabDesc());
					persistedRecord.setDescVal01(recordToInsert.getDescVal01());
					persistedRecord.setDescVal02(recordToInsert.getDescVal02());
					persistedRecord.setDescVal03(recordToInsert.getDescVal03());
					persistedRecord.setDescVal04(recordToInsert.getDescVal04());
					persistedRecord.setDescVal05(recordToInsert.getDescVal05());
					persistedRecord.setDescVal06(recordToInsert.getDescVal06());
					persistedRecord.setDescVal07(recordToInsert.getDescVal07());
					persistedRecord.setDescVal08(recordToInsert.getDescVal08());
					persistedRecord.setDescVal09(recordToInsert.getDescVal09());
					persistedRecord.setDescVal10(recordToInsert.getDescVal10());
					persistedRecord.setDescVal11(recordToInsert.getDescVal11());
					persistedRecord.setDescVal12(recordToInsert.getDescVal12());
					persistedRecord.setDescVal13(recordToInsert.getDescVal13());
					persistedRecord.setDescVal14(recordToInsert.getDescVal14());
					persistedRecord.setDescVal15(recordToInsert.getDescVal15());
					persistedRecord.setDescVal16(recordToInsert.getDescVal16());
					persistedRecord.setDescVal17(recordToInsert.getDescVal17());
					persistedRecord.setDescVal18(recordToInsert.getDescVal18());
					persistedRecord.setDescVal19(recordToInsert.getDescVal19());
					persistedRecord.setDescVal20(recordToInsert.getDescVal20());

					daoTgDef.updateRecord(persistedRecord, true);

				} else {
					printJsError(getName(), "updateTgDef(String jsonJSTabGenDef)", recordToInsert.getTabName() + " not exists.");
				}
			}


		} catch (Exception e) {
			printJsException(getName(), "updateTgDef(String jsonJSTabGenDef)", e);
			Logger.e(e);
		}

		// The return value carries no outcome. Callers must rely on the logged errors.
		return -1;
	}

	/**
	 * Inform webview that fetch end and it's possibile refresh datatable
	 * @param operationId			implicit pass by interface method				
	 * @param recordUpdatedCount	implicit pass by interface method
	 */        
	private void fetchAndStoreCallback(final String operationId, final int recordUpdatedCount){
		int currForm = getCurrentFormIdd();
		AppDataCollectionScript.getInstance().fetchAndStoreCallback(currForm,operationId, recordUpdatedCount, new JSReturnCallBack(){
			@Override
			public void onError(String errMsg) {
				printJsError(JSMTabGen.getName(), "fetchAndStoreCallback(String operationId, int recCount)", errMsg);
			}

			@Override
			public void onReturn(int GointToWebView, boolean closeFrmFetch) {}
		});        
	}

	@JavascriptInterface
	public int fetchAndStore(String jsonUrl, String operationId){
		// The return value comes straight from the fetch process. Completion is reported later and
		// asynchronously through fetchAndStoreCallback.
		return AppSyncFetchAndStoreProcess.getInstance().fetchAndStore(jsonUrl,operationId, new SyncFetchAndStoreCallback() {
			@Override
			public void onSuccess(String entityName, final int recordUpdatedCount) {
				// JavascriptInterface methods run off the main thread, and DAO callbacks may too.
				// The JS notification is therefore posted to the main thread.
				MUiThread.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The second argument reaches JS as a status code rather than a count. It
						// is 0 on success and 1 on failure, and recordUpdatedCount is not
						// forwarded.
						fetchAndStoreCallback(operationId,0);
					}
				});
			}

			@Override
			public void onFailure(final String failedUrl, final String failedError) {
				MUiThread.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						fetchAndStoreCallback(operationId,1);
					}
				});
				// The error is logged right away, while the JS notification for the failure runs
				// later on the main thread.
				printJsError(JSMTabGen.getName(), "fetchAndStore(String url, String operationId)" , failedUrl + " " + failedError);
			}
		});		

	}



	/**
	 * This is static so the anonymous callbacks can log under the same name through
	 * JSMTabGen.getName().
	 */
	public final static String getName(){
		return "JSMTg";
	}

}
