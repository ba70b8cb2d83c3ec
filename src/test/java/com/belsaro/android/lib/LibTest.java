package com.belsaro.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.db.SQLiteDatabaseHook;
import com.belsaro.android.lib.db.SQLiteOpenHelper;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.android.lib.util.Partition;
import com.belsaro.mdc.android.model.IncludedLibFile;
import com.belsaro.mdc.android.network.model.RespError;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library pieces the jobs rest on: Gson models, the DAO layer over the (stand-in) SQLCipher
 * database, GZIP blocks of the sync protocol and the 512 KiB upload partitioning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    // ---- JSONModel ----

    @Test
    public void jsonModelRoundTripOmitsNulls() {
        String json = new IncludedLibFile("lib.js", null, "1700000000000").toJson();
        assertFalse(json.contains("source"));
        IncludedLibFile back = JSONModel.fromJson(json, IncludedLibFile.class);
        assertEquals("lib.js", back.getFilename());
        assertNull(back.getSource());
        assertEquals(1700000000000L, back.getDate_ts());

        RespError err = RespError.fromJson(JsonParser.parseString("{\"status\":\"ERR_GENERAL\",\"message\":\"m\"}").getAsJsonObject(), RespError.class);
        assertEquals("ERR_GENERAL", err.getStatus());
        assertNull(RespError.fromJson("", RespError.class));
    }

    // ---- DB layer through the SQLCipher stand-in ----

    /** A DAO of table t(id INT, name VARCHAR) as the app's DAOs are written on DAO2. */
    private static class DAOT extends DAO2 {
        DAOT(SQLiteDatabase db) {
            super(db, new DAOTableDesc(1, "t", "id,name", "modified"));
        }

        @Override
        protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
            return new StringBuilder("INSERT OR REPLACE INTO t (id, name) VALUES (?, ?)");
        }

        @Override
        public int massiveInsertOrReplaceRecord(Object obj, boolean closeAfterExec) throws Exception {
            String[] r = (String[]) obj;
            DAOStatement st = getMassiveInsertOrReplaceStatement();
            st.setInt(1, Integer.parseInt(r[0]));
            st.setString(2, r[1]);
            return executeMassiveInsertOrReplaceSQL();
        }

        @Override
        protected List getRecord() throws Exception {
            return executeQuerySQL(DAOStatement.prepareStatement("SELECT id, name FROM t ORDER BY id"));
        }

        @Override
        protected Object getRecordFromResultSet(DAOResultset rs) {
            return rs.getInt("id") + ":" + rs.getString("name");
        }

        @Override
        public int insertRecord(Object obj, boolean closeAfterExec) throws Exception {
            return massiveInsertOrReplaceRecord(obj, closeAfterExec);
        }

        @Override
        public int updateRecord(Object obj, boolean closeAfterExec) {
            return 0;
        }

        @Override
        public int deleteRecord(Object obj) {
            return 0;
        }

        List records() throws Exception {
            return getRecord();
        }
    }

    @Test
    public void openHelperWithPasswordRunsHookAndDaoInsertSelect() throws Exception {
        final List<String> calls = new ArrayList<>();
        SQLiteOpenHelper helper = new SQLiteOpenHelper(ctx, "lib_test.db", "secret", 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                calls.add("create");
                database.execSQL("CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase(new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
                calls.add("preKey");
                // what AppDb's SQLCipher 3 hook sends: pragmas plain SQLite ignores
                database.rawQuery("PRAGMA kdf_iter=1000;", new String[0]).close();
            }

            @Override
            public void postKey(SQLiteDatabase database) {
                calls.add("postKey");
            }
        });
        assertEquals(Arrays.asList("preKey", "postKey", "create"), calls);

        DAOT dao = new DAOT(db);
        dao.insertRecord(new String[]{"2", "b"}, false);
        dao.insertRecord(new String[]{"1", "a"}, false);
        dao.insertRecord(new String[]{"2", "B"}, false);
        assertEquals(Arrays.asList("1:a", "2:B"), dao.records());
        assertEquals(2, dao.getRecordCount());
        dao.close();
        db.close();
    }

    @Test
    public void encryptCopiesPlainDatabaseAndDeletesIt() throws Exception {
        File plain = ctx.getDatabasePath("plain.db");
        File enc = ctx.getDatabasePath("enc.db");
        plain.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx, plain.getPath(), "",
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
        db.execSQL("CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(20))");
        db.execSQL("INSERT INTO t VALUES (?, ?)", new Object[]{7, "x'y"});
        db.close();

        assertTrue(SQLiteDatabase.encrypt(ctx, plain, enc, "p'wd"));
        assertFalse(plain.exists());
        assertFalse(SQLiteDatabase.encrypt(ctx, plain, enc, "p'wd"));

        SQLiteDatabase opened = SQLiteDatabase.openDatabase(ctx, enc.getPath(), "p'wd",
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        Cursor c = opened.rawQuery("SELECT name FROM t WHERE id = ?", new String[]{"7"});
        assertTrue(c.moveToFirst());
        assertEquals("x'y", c.getString(0));
        c.close();
        opened.close();
    }

    // ---- sync protocol helpers ----

    @Test
    public void gzipRoundTripAndBadInput() throws Exception {
        String text = "UPSERT|tabgen|1|\u00e8\u00e0|" + new String(new char[2000]).replace('\0', 'x');
        byte[] packed = GZipUtils.compress(text);
        assertTrue(packed.length < text.length());
        assertEquals(text, new String(GZipUtils.uncompress(packed), StandardCharsets.UTF_8));
        try {
            GZipUtils.uncompress("not gzip".getBytes(StandardCharsets.UTF_8));
            throw new AssertionError("expected an IOException");
        } catch (java.io.IOException expected) {
            // not a GZIP stream
        }
    }

    @Test
    public void partitionSplitsIntoChunksWithShortLast() {
        List<Byte> bytes = new ArrayList<>();
        for (int i = 0; i < 10; i++) bytes.add((byte) i);
        Partition<Byte> p = Partition.ofSize(bytes, 4);
        assertEquals(3, p.size());
        assertEquals(Arrays.asList((byte) 4, (byte) 5, (byte) 6, (byte) 7), p.get(1));
        assertEquals(2, p.get(2).size());
        assertEquals(0, Partition.ofSize(new ArrayList<Byte>(), 4).size());
    }
}
