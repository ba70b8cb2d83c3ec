/*
 * Exposes SQLite database files outside the app's own database to JavaScript. A script first calls
 * getDbDefinition, which test-opens the file and returns its path and flags as JSON. select and
 * execSQL take that JSON back, reopen the database with the same path and flags, run the SQL and
 * close it again, so no connection is kept between calls. Each of the three database calls first
 * runs checkPermission, which picks read permissions by SDK level and, when they are missing,
 * starts a request and makes the current call fail. openDb refuses any path naming the internal
 * database.
 */
package com.belsaro.mdc.android.script.js;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSExternalDbDefinition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSMExternalDb extends AJSM {

    /**
     * CONSTRUCTOR
     */
    public JSMExternalDb(JSEvaluator evaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(evaluator, frmMdcApp, listener);
    }



    /* Database - Function open | select | execSQL | close ********************************************/
    private boolean checkPermission() {
        // Permissions depend on the SDK level. API 34 and up needs images, video and user-selected
        // visual media, API 33 needs images and video, and anything lower needs
        // READ_EXTERNAL_STORAGE.
        List<String> permission = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            permission.add(Manifest.permission.READ_MEDIA_IMAGES);
            permission.add(Manifest.permission.READ_MEDIA_VIDEO);
            permission.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permission.add(Manifest.permission.READ_MEDIA_IMAGES);
            permission.add(Manifest.permission.READ_MEDIA_VIDEO);
        }else {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if(App.checkSelfPermission(getFrmMdcApp(), permission.toArray(new String[0])) != PackageManager.PERMISSION_GRANTED){
            // Request permission
            getFrmMdcApp().getPermissions(permission.toArray(new String[0]), new FrmModelRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestId) {}
                @Override
                public void onPermissionDenied(int requestId) {}
            });
            return false;
        }else {
            return true;
        }
    }
    private SQLiteDatabase openDb(String path, boolean readOnly, boolean createIfNecessary){
        SQLiteDatabase db = null;
        try{
            // Starts from read-only or read-write, and CREATE_IF_NECESSARY may be OR'd in below.
            int flags = (readOnly) ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE;

            // The match is case-insensitive and on a substring, so any path containing the
            // internal database name in any case is rejected, even when the name is only part of a
            // longer file name.
            if(path.toLowerCase().indexOf(AppDb.getInstance().getDatabaseName().toLowerCase()) >= 0){
                // Caught just below, so the caller receives a null database rather than an
                // exception.
                throw new Exception("Invalid database name, You can't open internal database.");
            }

            if(createIfNecessary){
                flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
            }

            db = SQLiteDatabase.openDatabase(path, null, flags);
        }catch (Exception e){
            // On any failure the error is reported to the script and logged, and null is returned;
            // every caller checks for null before using the database.
            printJsException(JSMExternalDb.this.getName(), "openDb(String path, boolean readOnly, boolean createIfNecessary)", e);
            Logger.e(e);
        }

        return db;
    }
    @JavascriptInterface
    public String getDbDefinition(String path, boolean readOnly, boolean createIfNecessary){
        // If permission aren't granted, return null
        if(checkPermission() == false)
            return null;


        // If the open fails, this default with valid set to false is still serialized, so the
        // script gets JSON rather than null.
        JSExternalDbDefinition db = new JSExternalDbDefinition(false, "", false, false);
        try {
            SQLiteDatabase dbSqlite = openDb(path, readOnly, createIfNecessary);
            if(dbSqlite != null){
                // The database is opened only to prove it can be opened, then closed at once; the
                // returned definition carries the flags to reopen it later.
                dbSqlite.close();
                db = new JSExternalDbDefinition(true, path, readOnly, createIfNecessary);
            }
        } catch (Exception e) {
            printJsException(JSMExternalDb.this.getName(), "getDbDefinition(String path, boolean readOnly, boolean createIfNecessary)", e);
            Logger.e(e);
        }

        return new GsonBuilder().setPrettyPrinting().create().toJson(db);
    }
    @JavascriptInterface
    public String select(String jsonJSExternalDbDefinition, String selectQuery) {
        // If permission aren't granted, return null
        if(checkPermission() == false)
            return null;


        JSONArray jsonArray = new JSONArray();

        SQLiteDatabase dbSqlite = null;
        Cursor cursor = null;
        try {
            // Convert the json string to DbDefinition object
            JSExternalDbDefinition db = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSExternalDbDefinition, JSExternalDbDefinition.class);

            // Open database and populate the cursor
            dbSqlite = JSMExternalDb.this.openDb(db.getPath(), db.isReadOnly(), db.isCreateIfNecessary());
            // If the open fails, nothing is queried and the result is "[]".
            if(dbSqlite != null){
                // The query runs exactly as given, with no bind arguments.
                cursor = dbSqlite.rawQuery(selectQuery, null);

                // Read data and store on JSONObject
                cursor.moveToFirst();
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and "[]" comes back.
                while (cursor.isAfterLast() == false) {
                    int totalColumn = cursor.getColumnCount();
                    JSONObject row = new JSONObject();

                    // Every value is read as a string and SQL NULL becomes "". For example, a row
                    // with id 1 and a NULL name becomes {"id":"1","name":""}, so NULL and an empty
                    // string look the same to the script.
                    for(int i = 0; i < totalColumn; i++){
                        if(cursor.getColumnName(i) != null){
                            try{
                                if(cursor.getString(i) != null){
                                    // With duplicate column names, as in a join, JSONObject.put
                                    // overwrites the value, so the last column of that name wins.
                                    row.put(cursor.getColumnName(i), cursor.getString(i));
                                }else{
                                    row.put(cursor.getColumnName(i), "");
                                }
                            }catch( Exception e ){
                                e.printStackTrace();
                            }
                        }
                    }
                    jsonArray.put(row);

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            printJsException(JSMExternalDb.this.getName(), "select(String jsonJSExternalDbDefinition, String selectQuery)", e);
            Logger.e(e);
        }

        // Close cursor and db
        try{
            // Cursor and database may be null after a failed open, and the cursor may already be
            // closed, so each close sits in its own try block and its errors are ignored.
            cursor.close();
        }catch(Exception ignored) {/* Do nothing */}
        try{
            dbSqlite.close();
        }catch(Exception ignored) {/* Do nothing */}

        // Rows collected before an exception are still returned.
        return jsonArray.toString();
    }
    @JavascriptInterface
    public boolean execSQL(String jsonJSExternalDbDefinition, String sql) {
        // If permission aren't granted, return false
        if(checkPermission() == false)
            return false;


        boolean result = false;

        SQLiteDatabase dbSqlite = null;
        try {
            // Convert the json string to DbDefinition object
            JSExternalDbDefinition db = new GsonBuilder().setPrettyPrinting().create().fromJson(jsonJSExternalDbDefinition, JSExternalDbDefinition.class);

            // Open database and execute the statement
            dbSqlite = JSMExternalDb.this.openDb(db.getPath(), db.isReadOnly(), db.isCreateIfNecessary());
            if(dbSqlite != null){
                // execSQL runs one statement with no result set. A write against a definition
                // opened read-only throws, and the call then returns false.
                dbSqlite.execSQL(sql);
                result = true;
            }
        } catch (Exception e) {
            printJsException(JSMExternalDb.this.getName(), "execSQL(String jsonJSExternalDbDefinition, String sql)", e);
            Logger.e(e);
        }

        // Close db
        try{
            // dbSqlite is null when the open failed; the resulting exception is ignored.
            dbSqlite.close();
        }catch(Exception ignored) {/* Do nothing */}

        return result;
    }
    /* Database - Function open | select | execSQL *****************************************************/





    /* GETTER method */
    public static final String getName(){
        // Used as the module label in error reports.
        return JSMExternalDb.class.getSimpleName();
    }
}
