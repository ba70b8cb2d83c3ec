/*
 * Keeps a history of decoded barcodes in a local SQLite table, one row per symbology, text and
 * time blob. open must run before any other method, because it creates the helper and sets db.
 * insertRow caps the table at MAX_COUNT by deleting one row before each insert once the cap is
 * reached. selectRows hands out a cursor over every row, which the caller must close.
 */
package pelvatia.kdc.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;

class KDCSWDecoderDB {
    private static final String DATABASE_NAME = "SWDecode.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Row cap: at 1000 rows insertRow removes one row first, so the count stays at 1000.
     */
    private static final int MAX_COUNT = 1000;
    private SQLiteDatabase db;
    private WeakReference<Context> wrContext;
    private DatabaseHelper dbHelper;

    KDCSWDecoderDB(Context context){
        wrContext = new WeakReference<>(context);
    }

    KDCSWDecoderDB open() throws SQLException {
        Context context = wrContext.get();
        dbHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = dbHelper.getWritableDatabase();

        return this;
    }

    void close(){
        db.close();
    }

    long insertRow(int symbology, String barcode, byte[] time){
        // Reaching this point means the table holds at least MAX_COUNT rows, so deleteFirstRow
        // always finds a row to remove.
        if (count() >= MAX_COUNT){
            deleteFirstRow();
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseHelper.SYMBOLOGY, symbology);
        initialValues.put(DatabaseHelper.BARCODE, barcode);
        initialValues.put(DatabaseHelper.TIME, time);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.insert(DatabaseHelper.TABLE_NAME, null, initialValues);
    }

    Cursor selectRows(){
        return db.query(DatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
    }

    void deleteAllRows(){
        db.delete(DatabaseHelper.TABLE_NAME, null, null);
    }

    int count(){
        return (int)DatabaseUtils.queryNumEntries(db, DatabaseHelper.TABLE_NAME);
    }

    /**
     * Removes the first row returned by an unordered query and deletes it by its id. Because the
     * query has no ORDER BY, the row chosen depends on SQLite's scan order.
     */
    private void deleteFirstRow(){
        Cursor cursor = db.query(DatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        int column = cursor.getColumnIndex(DatabaseHelper.ID);
        int id =  cursor.getInt(column);
        db.delete(DatabaseHelper.TABLE_NAME, DatabaseHelper.ID + "=" + id, null);
        cursor.close();
    }

    class DatabaseHelper extends SQLiteOpenHelper {
        final static String TABLE_NAME = "swdecoder_table";
        final static String ID = "id";
        final static String SYMBOLOGY = "symbology";
        final static String BARCODE = "barcode";
        final static String TIME = "time";

        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(context, name, factory, version, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With AUTOINCREMENT, ids keep rising and are not reused after rows are deleted.
            String sb = " CREATE TABLE " + TABLE_NAME + " ( " +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SYMBOLOGY + " INTEGER, " +
                    BARCODE + " TEXT, " +
                    TIME + " BLOB"
                    + " ) ";
            db.execSQL(sb);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data: it drops the table and rebuilds it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

}
