/*
 * Manages the app's one SQLite database as a lazily built singleton. getInstance() constructs it,
 * and the constructor opens the file through the inner DbOpenHelper. That helper either creates
 * all 31 tables and 3 indexes on a new file, or replays numbered migration steps on an older one
 * up to DATABASE_VERSION. The public DAOTableDesc constants give DAO code an id, table name,
 * column list and modification column for 29 of those tables. Each open turns on write-ahead
 * logging and writes getPassword() to an internal file. Other methods close the handle after the
 * DAOs, encrypt the file and reopen, export a compressed copy to Downloads, and run VACUUM.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.belsaro.android.lib.db.DAOTableDesc;
import com.belsaro.android.lib.db.SQLiteDatabase;
import com.belsaro.android.lib.db.SQLiteDatabaseHook;
import com.belsaro.android.lib.db.SQLiteOpenHelper;
import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.mdc.android.advancedfeatures.crypto.MD5;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.store.dao.ADAOFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * The constructor is private, so instances come only from getInstance(). close() drops the cached
 * instance, and the next getInstance() builds a new object and opens the file again.
 */
public class AppDb {

	private static final String TAG = "APP_DB";

	// Indici dei descrittori di tabella
	private static int TABLE_DESC_ID = 0;

	// Descrittori delle tabelle
	public final static DAOTableDesc TABLE_ANSWERS = new DAOTableDesc(++TABLE_DESC_ID,"answers"," dttime,val,idd,idgr,idq,sendstatus,modified","modified");
	/**
	 * Static fields initialize in textual order, so TABLE_DESC_ID starts at 0 and each
	 * ++TABLE_DESC_ID hands out the next id by position: answers gets 1, answersext 2,
	 * answersgroups 3, and so on down to tabbars at 29. Moving or inserting a descriptor renumbers
	 * every one after it. Each column list names the columns of the matching CREATE statement in
	 * DbOpenHelper, and the last argument names the table's modified column.
	 */
	public final static DAOTableDesc TABLE_ANSWERSEXT = new DAOTableDesc(++TABLE_DESC_ID,"answersext"," keyval,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,idd,idgr,idq,progressivo,sendstatus,modified","modified");
	public final static DAOTableDesc TABLE_ANSWERSGROUPS = new DAOTableDesc(++TABLE_DESC_ID,"answersgroups"," dttimeend,dttimestart,idgr,idq,location,custom1,custom2,custom3,custom4,custom5,sendstatus,modified","modified");
	public final static DAOTableDesc TABLE_ANSWERSEXTRA = new DAOTableDesc(++TABLE_DESC_ID,"answersextra","keyval,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,idd,idgr,idq,progressivo,sendstatus,modified","modified");
	public final static DAOTableDesc TABLE_CALENDAREVENTS = new DAOTableDesc(++TABLE_DESC_ID,"calendarevents","color,custom1,custom2,custom3,custom4,custom5,description,endmillis,eventkey,idi,reckey,sourcereckey,sourcetabname,startmillis,tabname,title,deleted,flag1,flag2,flag3,idd,idq,idri,progressivo,sendstatus,modified","modified");
	public final static DAOTableDesc TABLE_ACTIONLOG = new DAOTableDesc(++TABLE_DESC_ID,"actionlog","action,millis,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,sendstatus,modified","modified");
	public final static DAOTableDesc TABLE_MAGICDATA = new DAOTableDesc(++TABLE_DESC_ID,"magicdata","data,memo,idprogr,idd,idgr,idq,sendstatus,modified","modified");

	/**
	 * Every descriptor above this line lists sendstatus, matching the tables that the version 32
	 * step gives that column. None from here down has it.
	 */
	public final static DAOTableDesc TABLE_ANSWERSITEMS = new DAOTableDesc(++TABLE_DESC_ID,"answersitems"," descrizione,varreturn,idi,idri,itemorder,modified","modified");
	public final static DAOTableDesc TABLE_CONFIGTABLE = new DAOTableDesc(++TABLE_DESC_ID,"configtable"," paramname,paramvalue,modified","modified");
	public final static DAOTableDesc TABLE_QUESTIONNAIRES = new DAOTableDesc(++TABLE_DESC_ID,"questionnaires"," descrizione,lang,enable,idq,modified","modified");
	public final static DAOTableDesc TABLE_QUESTIONNAIRESEXT = new DAOTableDesc(++TABLE_DESC_ID,"questionnairesext"," flag4,flag5,img,flag1,flag2,flag3,idq,modified","modified");
	public final static DAOTableDesc TABLE_QUESTIONNAIRESGROUPS = new DAOTableDesc(++TABLE_DESC_ID,"questionnairesgroups","descrizione,flag4,flag5,idqlist,img,flag1,flag2,flag3,idqg,modified","modified");
	public final static DAOTableDesc TABLE_QUESTIONNAIRESDRAFTS = new DAOTableDesc(++TABLE_DESC_ID,"questionnairesdrafts","custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,datetime,descrizione,iddr,idq,modified","modified");
	/**
	 * The CREATE statement declares condizioneP1, azioneP1 and similar columns in mixed case.
	 * SQLite matches column names without regard to case, so these lowercase names refer to the
	 * same columns.
	 */
	public final static DAOTableDesc TABLE_QUESTIONS = new DAOTableDesc(++TABLE_DESC_ID,"questions"," azione,azioneelse,azioneelsep1,azioneelsep2,azionep1,azionep2,condizione,condizionep1,condizionep2,condizioneval,descrizione,valdef,custom1,custom2,custom3,custom4,custom5,idd,idq,idri,qorder,required,tipo,modified","modified");
	public final static DAOTableDesc TABLE_QUESTIONSEXT = new DAOTableDesc(++TABLE_DESC_ID,"questionsext","data01,data02,data03,data04,data05,idd,idq,type,modified","modified");
	public final static DAOTableDesc TABLE_QUESTIONSACTIONS = new DAOTableDesc(++TABLE_DESC_ID,"questionsactions","action,actionp1,actionp2,custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,descrizione,img,ida,idd,idq,modified","modified");
	public final static DAOTableDesc TABLE_TABGEN = new DAOTableDesc(++TABLE_DESC_ID,"tabgen"," reckey,tabname,val01,val02,val03,val04,val05,val06,val07,val08,val09,val10,val11,val12,val13,val14,val15,val16,val17,val18,val19,val20,modified","modified");
	/**
	 * Every column of tabgens1 carries the s1_ prefix, so its modified column is s1_modified
	 * rather than modified.
	 */
	public final static DAOTableDesc TABLE_TABGEN_FIRST_SEGMENT = new DAOTableDesc(++TABLE_DESC_ID,"tabgens1"," s1_reckey,s1_rectype,s1_tabname,s1_isupdated,s1_val01,s1_val02,s1_val03,s1_val04,s1_val05,s1_val06,s1_val07,s1_val08,s1_val09,s1_val10,s1_downloadsync,s1_modified","s1_modified");
	public final static DAOTableDesc TABLE_TABGENACQ = new DAOTableDesc(++TABLE_DESC_ID,"tabgenacq","custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,descrizione,acqorder,idacq,idgracq,readonly,tipo,modified","modified");
	public final static DAOTableDesc TABLE_TABGENDEF = new DAOTableDesc(++TABLE_DESC_ID,"tabgendef"," descval01,descval02,descval03,descval04,descval05,descval06,descval07,descval08,descval09,descval10,descval11,descval12,descval13,descval14,descval15,descval16,descval17,descval18,descval19,descval20,flag4,flag5,tabdesc,tabname,flag1,flag2,flag3,idxvalkey,modified","modified");
	public final static DAOTableDesc TABLE_TABGENEXT = new DAOTableDesc(++TABLE_DESC_ID,"tabgenext"," defvalue,flag4,flag5,reckey,tabname,flag1,flag2,flag3,idd,modified","modified");
	public final static DAOTableDesc TABLE_TABGEN_LOCAL_SORTORDER = new DAOTableDesc(++TABLE_DESC_ID,"tabgen_local_sortorder","ls_reckey,ls_tabname,ls_idd,ls_idq,ls_sortorder,modified","modified");
	public final static DAOTableDesc TABLE_UID = new DAOTableDesc(++TABLE_DESC_ID,"uid"," uidname,uid,modified","modified");
	public final static DAOTableDesc TABLE_TRANSLATIONS = new DAOTableDesc(++TABLE_DESC_ID,"translations","custom1,custom2,custom3,custom4,custom5,lang,translation,id,idt,idk,tipo,modified","modified");
	public final static DAOTableDesc TABLE_SCRIPTS = new DAOTableDesc(++TABLE_DESC_ID,"scripts","custom1,custom2,custom3,custom4,custom5,script,idd,idq,idref,type,modified","modified");
	public final static DAOTableDesc TABLE_PARAMTABLE = new DAOTableDesc(++TABLE_DESC_ID,"paramtable","custom1,custom2,custom3,custom4,custom5,paramcategory,paramname,paramvalue,custom6,custom7,custom8,custom10,custom9,modified","modified");
	public final static DAOTableDesc TABLE_NOTIFICATIONHISTORY = new DAOTableDesc(++TABLE_DESC_ID,"notificationhistory","custom1,custom2,custom3,custom4,custom5,dttime,message,modified","modified");
	public final static DAOTableDesc TABLE_DCPERSISTENCE = new DAOTableDesc(++TABLE_DESC_ID,"dcpersistence","data,pkey,ptype,modified","modified");
	public final static DAOTableDesc TABLE_TABBARS = new DAOTableDesc(++TABLE_DESC_ID,"tabbars","custom1,custom10,custom2,custom3,custom4,custom5,custom6,custom7,custom8,custom9,img,tabname,idt,idtb,modified","modified");

	// Nome base del database
	private static final String PLAIN_DATABASE_PREFIX_NAME = "mdcdb";
	private static final String ENCRYPT_DATABASE_PREFIX_NAME = "c" + PLAIN_DATABASE_PREFIX_NAME;
	private static final String DATABASE_SUFFIX_NAME = "db";

	// Nome del database in chiaro e criptato, non variare
	public final static String PLAIN_DATABASE_NAME = PLAIN_DATABASE_PREFIX_NAME  + "." + DATABASE_SUFFIX_NAME;
	/**
	 * These resolve to mdcdb.db and cmdcdb.db. encrypt() reads the first and writes the second
	 * inside the app's databases directory, and backup() copies whichever one getDatabaseName()
	 * returns.
	 */
	public final static String ENCRYPT_DATABASE_NAME = ENCRYPT_DATABASE_PREFIX_NAME + "." + DATABASE_SUFFIX_NAME;

	// Versione database n.ro progressivo
	private static final int DATABASE_VERSION = 33;

	// Prefisso su backup del database
	private static final String BACKUP_DATABASE_PREFIX_NAME = "bkp_" + PLAIN_DATABASE_PREFIX_NAME;
	private static final boolean BACKUP_DB = false;

	//##################################################################################
	//###                                SINGLETON MANAGEMENT                        ###
	//##################################################################################
	private static AppDb instance = null;

	// Hook per la compatibilita con i database SQLCipher 3
	private static final SQLiteDatabaseHook sqlCipher3DbHook = new SQLiteDatabaseHook() {
		@Override
		public void preKey(SQLiteDatabase database) {
			Cursor cursor = database.rawQuery("PRAGMA kdf_iter=1000;", new String[0]);
			if (cursor != null) {
				cursor.close();
			}
			Cursor cursor1 = database.rawQuery("PRAGMA cipher_default_kdf_iter=1000;", new String[0]);
			if (cursor1 != null) {
				cursor1.close();
			}
			Cursor cursor2 = database.rawQuery("PRAGMA cipher_page_size = 4096;", new String[0]);
			if (cursor2 != null) {
				cursor2.close();
			}
		}

		@Override
		public void postKey(SQLiteDatabase database) {
			Cursor cursor = database.rawQuery("PRAGMA cipher_compatibility=3;", new String[0]);
			if (cursor != null) {
				cursor.close();
			}
		}
	};

	private Context mContext = null;
	/**
	 * The open handle shared by every method here. open() assigns it and _close() closes it
	 * without clearing the field.
	 */
	private SQLiteDatabase mSqLiteDb = null;

	/* La classe DbOpenHelper deve essere utilizzata all'interno di un costrutto try/catch */
	private class DbOpenHelper extends SQLiteOpenHelper {

		//##################################################################################
		//###                                SQL STATEMENT                               ###
		//##################################################################################
		// Queries
		private static final String UUID_CREATE = "CREATE TABLE IF NOT EXISTS uid(uidname VARCHAR(30),uid INT,modified INT,PRIMARY KEY\t(uidname))";
		/**
		 * Every CREATE statement below except TABBARS_CREATE uses IF NOT EXISTS, so running it
		 * against an existing table does nothing. onCreate runs them all, and onUpgrade reruns
		 * those for tables introduced by later versions. SQLite stores VARCHAR(n) as text and does
		 * not enforce the length.
		 */
		private static final String UUID_TABLENAME = "uid";
		private static final String QUESTIONNAIRES_CREATE = "CREATE TABLE IF NOT EXISTS questionnaires(idq INT,descrizione VARCHAR(250),lang VARCHAR(10),enable INT,modified INT,PRIMARY KEY\t(idq))";
		private static final String QUESTIONNAIRES_TABLENAME = "questionnaires";
		private static final String QUESTIONNAIRESEXT_CREATE = "CREATE TABLE IF NOT EXISTS questionnairesext(idq INT,img TEXT,flag1 INT,flag2 INT,flag3 INT,flag4 VARCHAR(250),flag5 VARCHAR(250),modified INT,PRIMARY KEY\t(idq))";
		private static final String QUESTIONNAIRESEXT_TABLENAME = "questionnairesext";
		private static final String QUESTIONNAIRESDRAFTS_CREATE = "CREATE TABLE IF NOT EXISTS questionnairesdrafts(idq INT NOT NULL,iddr INT NOT NULL,datetime VARCHAR(14),descrizione VARCHAR(250),custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY (iddr,idq))";
		private static final String QUESTIONNAIRESDRAFTS_TABLENAME = "questionnairesdrafts";
		private static final String QUESTIONNAIRESGROUPS_CREATE = "CREATE TABLE IF NOT EXISTS questionnairesgroups(idqg INT NOT NULL,descrizione VARCHAR(250),img TEXT,idqlist VARCHAR(400),flag1 INT,flag2 INT,flag3 INT,flag4 VARCHAR(250),flag5 VARCHAR(250),modified INT DEFAULT 0,PRIMARY KEY (idqg))";
		private static final String QUESTIONNAIRESGROUPS_TABLENAME = "questionnairesgroups";
		private static final String QUESTIONNAIRESGROUPS_DROP = "DROP TABLE " + QUESTIONNAIRESGROUPS_TABLENAME;
		/**
		 * The custom1 to custom5 columns here are also added by the ALTER statements below. Only
		 * the version 31 step runs those ALTERs, on files older than version 31. There, if a
		 * column already exists, SQLite rejects the ALTER and the error is logged.
		 */
		private static final String QUESTIONS_CREATE = "CREATE TABLE IF NOT EXISTS questions(idq INT,idd INT,descrizione VARCHAR(250),tipo INT,idri INT,qorder INT,valdef VARCHAR(250),required INT,condizioneval VARCHAR(15),condizione VARCHAR(100),condizioneP1 VARCHAR(50),condizioneP2 VARCHAR(50),azione VARCHAR(10),azioneelse VARCHAR(10),azioneP1 VARCHAR(50),azioneP2 VARCHAR(50),azioneelseP1 VARCHAR(50),azioneelseP2 VARCHAR(50),custom1 TEXT,custom2 TEXT,custom3 TEXT,custom4 TEXT,custom5 TEXT,modified INT,PRIMARY KEY\t(idq,idd))";
		private static final String QUESTIONS_ADD_CUSTOM1 = "ALTER TABLE questions ADD COLUMN custom1 TEXT";
		private static final String QUESTIONS_ADD_CUSTOM2 = "ALTER TABLE questions ADD COLUMN custom2 TEXT";
		private static final String QUESTIONS_ADD_CUSTOM3 = "ALTER TABLE questions ADD COLUMN custom3 TEXT";
		private static final String QUESTIONS_ADD_CUSTOM4 = "ALTER TABLE questions ADD COLUMN custom4 TEXT";
		private static final String QUESTIONS_ADD_CUSTOM5 = "ALTER TABLE questions ADD COLUMN custom5 TEXT";
		private static final String QUESTIONS_TABLENAME = "questions";
		private static final String QUESTIONSEXT_CREATE = "CREATE TABLE IF NOT EXISTS questionsext(idq INT NOT NULL,idd INT NOT NULL,type INT NOT NULL,data01 TEXT,data02 TEXT,data03 TEXT,data04 TEXT,data05 TEXT,modified INT DEFAULT 0,PRIMARY KEY (idd,idq,type))";
		private static final String QUESTIONSEXT_TABLENAME = "questionsext";
		private static final String ANSWERS_CREATE = "CREATE TABLE IF NOT EXISTS answers(idq INT,idgr INT,idd INT,val VARCHAR(450),dttime VARCHAR(14),sendstatus INT,modified INT,PRIMARY KEY\t(idq,idgr,idd))";
		/**
		 * Each *_ADD_SENDSTATUS statement runs only in the version 32 step. On a table whose
		 * CREATE already included sendstatus, SQLite raises a duplicate column error, which that
		 * step logs and passes over.
		 */
		private static final String ANSWERS_ADD_SENDSTATUS = "ALTER TABLE answers ADD COLUMN sendstatus INT";
		private static final String ANSWERS_TABLENAME = "answers";
		private static final String ANSWERSGROUPS_CREATE = "CREATE TABLE IF NOT EXISTS answersgroups(idq INT,idgr INT,dttimestart VARCHAR(14),dttimeend VARCHAR(14),location VARCHAR(250),custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),sendstatus INT,modified INT,PRIMARY KEY (idq,idgr))";
		private static final String ANSWERSGROUPS_ADD_SENDSTATUS = "ALTER TABLE answersgroups ADD COLUMN sendstatus INT";
		private static final String ANSWERSGROUPS_ADD_C_LOCATION = "ALTER TABLE answersgroups ADD COLUMN location VARCHAR(250)";
		private static final String ANSWERSGROUPS_ADD_C_CUSTOM1 = "ALTER TABLE answersgroups ADD COLUMN custom1 VARCHAR(50)";
		private static final String ANSWERSGROUPS_ADD_C_CUSTOM2 = "ALTER TABLE answersgroups ADD COLUMN custom2 VARCHAR(50)";
		private static final String ANSWERSGROUPS_ADD_C_CUSTOM3 = "ALTER TABLE answersgroups ADD COLUMN custom3 VARCHAR(50)";
		private static final String ANSWERSGROUPS_ADD_C_CUSTOM4 = "ALTER TABLE answersgroups ADD COLUMN custom4 VARCHAR(50)";
		private static final String ANSWERSGROUPS_ADD_C_CUSTOM5 = "ALTER TABLE answersgroups ADD COLUMN custom5 VARCHAR(50)";
		private static final String ANSWERSGROUPS_TABLENAME = "answersgroups";
		private static final String ANSWERSEXT_CREATE = "CREATE TABLE IF NOT EXISTS answersext(idq INT,idd INT,idgr INT,progressivo INT,keyval VARCHAR(255),val01 VARCHAR(255),val02 VARCHAR(255),val03 VARCHAR(255),val04 VARCHAR(255),val05 VARCHAR(255),val06 VARCHAR(255),val07 VARCHAR(255),val08 VARCHAR(255),val09 VARCHAR(255),val10 VARCHAR(255),sendstatus INT,modified INT,PRIMARY KEY (idq,idd,idgr,progressivo))";
		private static final String ANSWERSEXT_ADD_SENDSTATUS = "ALTER TABLE answersext ADD COLUMN sendstatus INT";
		private static final String ANSWERSEXT_TABLENAME = "answersext";
		private static final String ANSWERSEXTRA_CREATE = "CREATE TABLE IF NOT EXISTS answersextra(idq INT,idd INT,idgr INT,progressivo INT,keyval VARCHAR(255),val01 VARCHAR(255),val02 VARCHAR(255),val03 VARCHAR(255),val04 VARCHAR(255),val05 VARCHAR(255),val06 VARCHAR(255),val07 VARCHAR(255),val08 VARCHAR(255),val09 VARCHAR(255),val10 VARCHAR(255),sendstatus INT,modified INT,PRIMARY KEY (idq,idd,idgr,progressivo))";
		private static final String ANSWERSEXTRA_ADD_SENDSTATUS = "ALTER TABLE answersextra ADD COLUMN sendstatus INT";
		private static final String ANSWERSEXTRA_TABLENAME = "answersextra";
		private static final String ANSWERSITEMS_CREATE = "CREATE TABLE IF NOT EXISTS answersitems(idri INT,idi INT,itemorder INT,varreturn VARCHAR(10),descrizione VARCHAR(255),modified INT,PRIMARY KEY (idri,idi))";
		private static final String ANSWERSITEMS_TABLENAME = "answersitems";
		private static final String TABGEN_CREATE = "CREATE TABLE IF NOT EXISTS tabgen(tabname VARCHAR(20),reckey VARCHAR(100),val01 VARCHAR(100),val02 VARCHAR(100),val03 VARCHAR(100),val04 VARCHAR(100),val05 VARCHAR(100),val06 VARCHAR(100),val07 VARCHAR(100),val08 VARCHAR(100),val09 VARCHAR(100),val10 VARCHAR(100),val11 VARCHAR(100),val12 VARCHAR(100),val13 VARCHAR(100),val14 VARCHAR(100),val15 VARCHAR(100),val16 VARCHAR(100),val17 VARCHAR(100),val18 VARCHAR(100),val19 VARCHAR(100),val20 VARCHAR(100),modified INT,PRIMARY KEY\t(tabname,reckey))";
		/**
		 * Lets SQLite use an index for lookups that filter on tabname alone, or on tabname
		 * together with val01.
		 */
		private static final String TABGEN_INDEX_01 = "CREATE INDEX IF NOT EXISTS tabgen_01 ON tabgen(tabname,val01)";
		private static final String TABGEN_TABLENAME = "tabgen";
		/**
		 * The key includes s1_rectype, so one (s1_tabname, s1_reckey) pair may hold one row per
		 * record type. s1_downloadsync is in this CREATE and is also added by the version 30 step.
		 */
		private static final String TABGENS1_CREATE = "CREATE TABLE IF NOT EXISTS tabgens1(s1_tabname VARCHAR(20),s1_reckey VARCHAR(100),s1_rectype VARCHAR(20),s1_isupdated INT,s1_val01 VARCHAR(255),s1_val02 VARCHAR(255),s1_val03 VARCHAR(255),s1_val04 VARCHAR(255),s1_val05 VARCHAR(155),s1_val06 VARCHAR(100),s1_val07 VARCHAR(100),s1_val08 VARCHAR(100),s1_val09 VARCHAR(100),s1_val10 VARCHAR(100),s1_downloadsync INT,s1_modified INT,PRIMARY KEY\t(s1_tabname,s1_reckey,s1_rectype))";
		private static final String TABGENS1_ADD_C_DOWLOADSYNC = "ALTER TABLE tabgens1 ADD COLUMN s1_downloadsync INT";
		private static final String TABGENS1_TABLENAME = "tabgens1";
		private static final String TABGENEXT_CREATE = "CREATE TABLE IF NOT EXISTS tabgenext(tabname VARCHAR(20),reckey VARCHAR(100),defvalue VARCHAR(250),idd INT,flag1 INT,flag2 INT,flag3 INT,flag4 VARCHAR(250),flag5 VARCHAR(250),modified INT,PRIMARY KEY\t(tabname,reckey,idd))";
		/**
		 * Both indexes are on tabgenext. IF NOT EXISTS checks only the index name, so renaming
		 * either one would build a second copy on files that already have it.
		 */
		private static final String TABGENEXT_INDEX_1 = "CREATE INDEX IF NOT EXISTS tabgendef_1 ON tabgenext(tabname,idd)";
		private static final String TABGENEXT_INDEX_2 = "CREATE INDEX IF NOT EXISTS tabgendef_2 ON tabgenext(tabname,reckey)";
		private static final String TABGENEXT_TABLENAME = "tabgenext";
		/**
		 * The DROP statements carry no IF EXISTS, so dropping a table that is not there throws. In
		 * onUpgrade each drop has its own try/catch, so the create that follows still runs.
		 */
		private static final String TABGENEXT_DROP = "DROP TABLE " + TABGENEXT_TABLENAME;
		private static final String TABGENACQ_CREATE = "CREATE TABLE IF NOT EXISTS tabgenacq(idgracq INT NOT NULL,idacq INT NOT NULL,acqorder INT,descrizione VARCHAR(255),tipo INT,custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),readonly INT,modified INT DEFAULT 0,PRIMARY KEY (idacq,idgracq))";
		private static final String TABGENACQ_TABLENAME = "tabgenacq";
		private static final String TABGENACQ_DROP = "DROP TABLE " + TABGENACQ_TABLENAME;
		private static final String TABGENDEF_CREATE = "CREATE TABLE IF NOT EXISTS tabgendef(tabname VARCHAR(20),tabdesc VARCHAR(30),idxvalkey INT,descval01 VARCHAR(30),descval02 VARCHAR(30),descval03 VARCHAR(30),descval04 VARCHAR(30),descval05 VARCHAR(30),descval06 VARCHAR(30),descval07 VARCHAR(30),descval08 VARCHAR(30),descval09 VARCHAR(30),descval10 VARCHAR(30),descval11 VARCHAR(30),descval12 VARCHAR(30),descval13 VARCHAR(30),descval14 VARCHAR(30),descval15 VARCHAR(30),descval16 VARCHAR(30),descval17 VARCHAR(30),descval18 VARCHAR(30),descval19 VARCHAR(30),descval20 VARCHAR(30),flag1 INT,flag2 INT,flag3 INT,flag4 VARCHAR(255),flag5 VARCHAR(255),modified INT,PRIMARY KEY\t(tabname))";
		private static final String TABGENDEF_TABLENAME = "tabgendef";
		private static final String TABGEN_LOCAL_SORTORDER_CREATE = "CREATE TABLE IF NOT EXISTS tabgen_local_sortorder(ls_tabname VARCHAR(20) NOT NULL,ls_reckey VARCHAR(100) NOT NULL,ls_idq INT NOT NULL,ls_idd INT NOT NULL,ls_sortorder INT NOT NULL,modified INT DEFAULT 0,PRIMARY KEY(ls_idd,ls_idq,ls_reckey,ls_tabname))";
		private static final String TABGEN_LOCAL_SORTORDER_TABLENAME = "tabgen_local_sortorder";
		private static final String CONFIG_CREATE = "CREATE TABLE IF NOT EXISTS configtable(paramname VARCHAR(50),paramvalue VARCHAR(255),modified INT,PRIMARY KEY\t(paramname))";
		private static final String CONFIG_TABLENAME = "configtable";
		/**
		 * gpstracker and filetosend are created and migrated here but have no DAOTableDesc
		 * constant in this class.
		 */
		private static final String GPSTRACKER_CREATE = "CREATE TABLE IF NOT EXISTS gpstracker(millis VARCHAR(20),latitude DOUBLE,longitude DOUBLE,distance DOUBLE,altitude DOUBLE,speed DOUBLE,direction DOUBLE,sendstatus INT,modified INT,PRIMARY KEY\t(millis))";
		private static final String GPSTRACKER_ADD_SENDSTATUS = "ALTER TABLE gpstracker ADD COLUMN sendstatus INT";
		private static final String GPSTRACKER_TABLENAME = "gpstracker";
		private static final String FILETOSEND_CREATE = "CREATE TABLE IF NOT EXISTS filetosend(idgr INT NOT NULL,idq INT NOT NULL,idd INT NOT NULL,progressivo INT NOT NULL,filepath VARCHAR(250),filetype INT,modified INT DEFAULT 0,PRIMARY KEY (idd,idgr,idq,progressivo))";
		private static final String FILETOSEND_TABLENAME = "filetosend";
		private static final String FILETOSEND_DROP = "DROP TABLE " + FILETOSEND_TABLENAME;
		private static final String TRANSLATIONS_CREATE = "CREATE TABLE IF NOT EXISTS translations(id INT NOT NULL,idt INT NOT NULL,idk VARCHAR(50) NOT NULL,tipo INT NOT NULL,lang VARCHAR(50) NOT NULL,translation VARCHAR(255),custom1 VARCHAR(255),custom2 VARCHAR(255),custom3 VARCHAR(255),custom4 VARCHAR(255),custom5 VARCHAR(255),modified INT,PRIMARY KEY(id,idt,idk,lang,tipo))";
		private static final String TRANSLATIONS_TABLENAME = "translations";
		private static final String TRANSLATIONS_TABLENAME_OLD = TRANSLATIONS_TABLENAME + "_OLD";
		private static final String SCRIPTS_CREATE = "CREATE TABLE IF NOT EXISTS scripts(idq INT NOT NULL,idd INT NOT NULL,type INT NOT NULL,idref INT NOT NULL,script TEXT,custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY (idd,idq,idref,type))";
		private static final String SCRIPTS_TABLENAME = "scripts";
		private static final String SCRIPTS_DROP = "DROP TABLE " + SCRIPTS_TABLENAME;
		private static final String PARAMTABLE_CREATE = "CREATE TABLE IF NOT EXISTS paramtable(paramcategory VARCHAR(50) NOT NULL,paramname VARCHAR(250) NOT NULL,paramvalue VARCHAR(250),custom1 VARCHAR(250),custom2 VARCHAR(250),custom3 VARCHAR(250),custom4 VARCHAR(250),custom5 VARCHAR(250),custom6 LONG,custom7 LONG,custom8 LONG,custom9 DOUBLE,custom10 DOUBLE,modified INT DEFAULT 0,PRIMARY KEY (paramcategory,paramname))";
		private static final String PARAMTABLE_TABLENAME = "paramtable";
		private static final String CALENDAREVENTS_CREATE = "CREATE TABLE IF NOT EXISTS calendarevents(eventkey VARCHAR(50) NOT NULL,progressivo INT NOT NULL DEFAULT 0,deleted INT NOT NULL,sourcetabname VARCHAR(50),sourcereckey VARCHAR(50),reckey VARCHAR(50),tabname VARCHAR(50),idri INT,idi VARCHAR(255),title VARCHAR(50),description TEXT,idd INT,idq INT,startmillis VARCHAR(50),endmillis VARCHAR(50),color VARCHAR(50),custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),flag1 INT,flag2 INT,flag3 INT,sendstatus INT,modified INT DEFAULT 0,PRIMARY KEY (eventkey))";
		private static final String CALENDAREVENTS_ADD_SENDSTATUS = "ALTER TABLE calendarevents ADD COLUMN sendstatus INT";
		private static final String CALENDAREVENTS_DROP = "DROP TABLE calendarevents";
		private static final String CALENDAREVENTS_TABLENAME = "calendarevents";
		private static final String QUESTIONSACTIONS_CREATE = "CREATE TABLE IF NOT EXISTS questionsactions(idq INT NOT NULL,idd INT NOT NULL,ida INT NOT NULL,action VARCHAR(50) NOT NULL,actionp1 VARCHAR(50),actionp2 VARCHAR(50),descrizione VARCHAR(50) NOT NULL,img TEXT,custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY (ida,idd,idq))";
		private static final String QUESTIONSACTIONS_TABLENAME = "questionsactions";
		private static final String NOTIFICATIONHISTORY_CREATE = "CREATE TABLE IF NOT EXISTS notificationhistory(dttime VARCHAR(14) NOT NULL,message VARCHAR(1000),custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY (dttime))";
		private static final String NOTIFICATIONHISTORY_TABLENAME = "notificationhistory";
		private static final String ACTIONLOG_CREATE = "CREATE TABLE IF NOT EXISTS actionlog(millis VARCHAR(20) NOT NULL,action VARCHAR(100) NOT NULL,val01 VARCHAR(100),val02 VARCHAR(100),val03 VARCHAR(100),val04 VARCHAR(100),val05 VARCHAR(100),val06 VARCHAR(100),val07 VARCHAR(100),val08 VARCHAR(100),val09 VARCHAR(100),val10 VARCHAR(100),sendstatus INT,modified INT DEFAULT 0,PRIMARY KEY(action,millis))";
		private static final String ACTIONLOG_ADD_SENDSTATUS = "ALTER TABLE actionlog ADD COLUMN sendstatus INT";
		private static final String ACTIONLOG_TABLENAME = "actionlog";
		private static final String DCPERSISTENCE_CREATE = "CREATE TABLE IF NOT EXISTS dcpersistence(ptype VARCHAR(100) NOT NULL,pkey VARCHAR(250) NOT NULL,data TEXT,modified INT DEFAULT 0,PRIMARY KEY (pkey,ptype))";
		private static final String DCPERSISTENCE_TRUNCATE = "DELETE FROM dcpersistence";
		private static final String DCPERSISTENCE_TABLENAME = "dcpersistence";
		/**
		 * Declaring idprogr as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid. An insert
		 * that leaves idprogr out therefore gets the next free id automatically.
		 */
		private static final String MAGICDATA_CREATE = "CREATE TABLE IF NOT EXISTS magicdata(idprogr INTEGER PRIMARY KEY,idgr INT,idq INT,idd INT,memo VARCHAR(200),data TEXT,sendstatus INT,modified INT DEFAULT 0)";
		private static final String MAGICDATA_ADD_SENDSTATUS = "ALTER TABLE magicdata ADD COLUMN sendstatus INT";
		private static final String MAGICDATA_TABLENAME = "magicdata";
		/**
		 * This CREATE has no IF NOT EXISTS, so it throws if tabbars already exists. In the version
		 * 29 step that error is caught and logged.
		 */
		private static final String TABBARS_CREATE = "CREATE TABLE tabbars(idtb INT NOT NULL,idt INT NOT NULL,tabname VARCHAR(50) NOT NULL,img TEXT,custom1 VARCHAR(50),custom2 VARCHAR(50),custom3 VARCHAR(50),custom4 VARCHAR(50),custom5 VARCHAR(50),custom6 VARCHAR(50),custom7 VARCHAR(50),custom8 VARCHAR(50),custom9 VARCHAR(50),custom10 VARCHAR(50),modified INT DEFAULT 0,PRIMARY KEY (idt,idtb))";
		private static final String TABBARS_TABLENAME = "tabbars";

		/**
		 * The file name follows isEncryptedDb(), and getPassword() is called only when that
		 * returns true. Both calls go through AppDb.this, which requires this helper to be a
		 * non-static inner class.
		 */
		DbOpenHelper(Context context) {
			super(context, AppDb.this.getDatabaseName(), AppDb.this.isEncryptedDb() ? AppDb.this.getPassword() : "", DATABASE_VERSION);
		}

		/**
		 * As with SQLiteOpenHelper, getWritableDatabase is where onCreate or onUpgrade run.
		 * Nothing here catches its exceptions, so they propagate to open().
		 */
		public SQLiteDatabase openDataBase() {
			SQLiteDatabase db = null;
			db = getWritableDatabase();
			return db;
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
		}

		/**
		 * Builds the current schema directly on a file that has none, so no onUpgrade step applies
		 * to a fresh install. There is no per-statement try/catch here. Any failure leaves through
		 * getWritableDatabase, open() and the constructor, and getInstance() then returns null. A
		 * new table needs its CREATE both here and in a new onUpgrade block, with DATABASE_VERSION
		 * raised to that block's threshold.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.d(TAG, "onCreate");
			Logger.d(ANSWERS_CREATE);
			Logger.d(ANSWERSEXT_CREATE);
			Logger.d(ANSWERSGROUPS_CREATE);
			Logger.d(ANSWERSITEMS_CREATE);
			Logger.d(CONFIG_CREATE);
			Logger.d(GPSTRACKER_CREATE);
			Logger.d(QUESTIONNAIRES_CREATE);
			Logger.d(QUESTIONNAIRESEXT_CREATE);
			Logger.d(QUESTIONNAIRESGROUPS_CREATE);
			Logger.d(QUESTIONNAIRESDRAFTS_CREATE);
			Logger.d(QUESTIONS_CREATE);
			Logger.d(QUESTIONSEXT_CREATE);
			Logger.d(QUESTIONSACTIONS_CREATE);
			Logger.d(TABGEN_CREATE);
			Logger.d(TABGENS1_CREATE);
			Logger.d(TABGENDEF_CREATE);
			Logger.d(TABGENEXT_CREATE);
			Logger.d(TABGENACQ_CREATE);
			Logger.d(TABGEN_LOCAL_SORTORDER_CREATE);
			Logger.d(FILETOSEND_CREATE);
			Logger.d(UUID_CREATE);
			Logger.d(TRANSLATIONS_CREATE);
			Logger.d(SCRIPTS_CREATE);
			Logger.d(PARAMTABLE_CREATE);
			Logger.d(CALENDAREVENTS_CREATE);
			Logger.d(NOTIFICATIONHISTORY_CREATE);
			Logger.d(ANSWERSEXTRA_CREATE);
			Logger.d(ACTIONLOG_CREATE);
			Logger.d(DCPERSISTENCE_CREATE);
			Logger.d(MAGICDATA_CREATE);
			Logger.d(TABBARS_CREATE);
			// Execution follows the logged order, except that each index is created right after
			// its table. tabgen_01 follows tabgen, and the two tabgenext indexes follow tabgenext,
			// since an index needs its table first.
			db.execSQL(ANSWERS_CREATE);
			db.execSQL(ANSWERSEXT_CREATE);
			db.execSQL(ANSWERSGROUPS_CREATE);
			db.execSQL(ANSWERSITEMS_CREATE);
			db.execSQL(CONFIG_CREATE);
			db.execSQL(GPSTRACKER_CREATE);
			db.execSQL(QUESTIONNAIRES_CREATE);
			db.execSQL(QUESTIONNAIRESEXT_CREATE);
			db.execSQL(QUESTIONNAIRESGROUPS_CREATE);
			db.execSQL(QUESTIONNAIRESDRAFTS_CREATE);
			db.execSQL(QUESTIONS_CREATE);
			db.execSQL(QUESTIONSEXT_CREATE);
			db.execSQL(QUESTIONSACTIONS_CREATE);
			db.execSQL(TABGEN_CREATE);
			db.execSQL(TABGEN_INDEX_01);
			db.execSQL(TABGENS1_CREATE);
			db.execSQL(TABGENDEF_CREATE);
			db.execSQL(TABGENEXT_CREATE);
			db.execSQL(TABGENEXT_INDEX_1);
			db.execSQL(TABGENEXT_INDEX_2);
			db.execSQL(TABGENACQ_CREATE);
			db.execSQL(TABGEN_LOCAL_SORTORDER_CREATE);
			db.execSQL(FILETOSEND_CREATE);
			db.execSQL(UUID_CREATE);
			db.execSQL(TRANSLATIONS_CREATE);
			db.execSQL(SCRIPTS_CREATE);
			db.execSQL(PARAMTABLE_CREATE);
			db.execSQL(CALENDAREVENTS_CREATE);
			db.execSQL(NOTIFICATIONHISTORY_CREATE);
			db.execSQL(ANSWERSEXTRA_CREATE);
			db.execSQL(ACTIONLOG_CREATE);
			db.execSQL(DCPERSISTENCE_CREATE);
			db.execSQL(MAGICDATA_CREATE);
			db.execSQL(TABBARS_CREATE);
			Logger.d(TAG, "onCreate done.");
		}

		/**
		 * Each block runs when oldVersion is below its threshold, in ascending order, so one call
		 * replays every step the file missed. For example, oldVersion 28 runs the blocks for 29,
		 * 30, 31, 32 and 33: tabbars is created, s1_downloadsync and the questions custom columns
		 * are added, sendstatus is added to eight tables, and dcpersistence is emptied. Thresholds
		 * 4, 12, 17 to 19, 27 and 28 have no block. Every statement has its own try/catch, so a
		 * failure is logged and the next statement still runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Gestione operazioni di upgrade del database da versione corrente (oldVersion) a versione successiva (newVersion)
			if (oldVersion < 2) {
				try {
					Logger.d(TAG, "onUpgrade " + TABGENS1_CREATE);
					db.execSQL(TABGENS1_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Dropping and recreating tabgenext discards all its rows. The two statements have
			// separate try blocks, so if the table is absent the failed DROP is logged and the
			// CREATE still runs.
			if (oldVersion < 3) {
				try {
					Logger.d(TAG, "onUpgrade " + TABGENEXT_DROP);
					db.execSQL(TABGENEXT_DROP);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + TABGENEXT_CREATE);
					db.execSQL(TABGENEXT_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Besides creating questionnairesgroups, this step rebuilds tabgenacq empty and adds
			// three indexes. The indexes use IF NOT EXISTS, so files that already have them keep
			// them unchanged.
			if (oldVersion < 5) {
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONNAIRESGROUPS_CREATE);
					db.execSQL(QUESTIONNAIRESGROUPS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + TABGENACQ_DROP);
					db.execSQL(TABGENACQ_DROP);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + TABGENACQ_CREATE);
					db.execSQL(TABGENACQ_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + TABGENEXT_INDEX_1);
					db.execSQL(TABGENEXT_INDEX_1);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + TABGENEXT_INDEX_2);
					db.execSQL(TABGENEXT_INDEX_2);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + TABGEN_INDEX_01);
					db.execSQL(TABGEN_INDEX_01);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 6) {
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONNAIRESDRAFTS_CREATE);
					db.execSQL(QUESTIONNAIRESDRAFTS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONSACTIONS_CREATE);
					db.execSQL(QUESTIONSACTIONS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 7) {
				try {
					Logger.d(TAG, "onUpgrade " + TRANSLATIONS_CREATE);
					db.execSQL(TRANSLATIONS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 8) {
				try {
					Logger.d(TAG, "onUpgrade " + SCRIPTS_CREATE);
					db.execSQL(SCRIPTS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 9) {
				try {
					Logger.d(TAG, "onUpgrade " + FILETOSEND_CREATE);
					db.execSQL(FILETOSEND_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 10) {

				try {
					Logger.d(TAG, "onUpgrade " + PARAMTABLE_CREATE);
					db.execSQL(PARAMTABLE_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 11) {
				try {
					Logger.d(TAG, "onUpgrade " + CALENDAREVENTS_CREATE);
					db.execSQL(CALENDAREVENTS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Drops calendarevents together with its rows and recreates it. With oldVersion 10,
			// the step for 11 creates the table and this step then drops and recreates it, leaving
			// one empty table on the current schema. Files at version 11 or 12 lose their events.
			if (oldVersion < 13) {
				try {
					Logger.d(TAG, "onUpgrade " + CALENDAREVENTS_DROP);
					db.execSQL(CALENDAREVENTS_DROP);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + CALENDAREVENTS_CREATE);
					db.execSQL(CALENDAREVENTS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Same pattern for scripts. Below version 8 the table is first created by the step for
			// 8, then rebuilt here. Files from version 8 to 13 lose their existing rows.
			if (oldVersion < 14) {
				try {
					Logger.d(TAG, "onUpgrade " + SCRIPTS_DROP);
					db.execSQL(SCRIPTS_DROP);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + SCRIPTS_CREATE);
					db.execSQL(SCRIPTS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 15) {
				try {
					Logger.d(TAG, "onUpgrade " + FILETOSEND_DROP);
					db.execSQL(FILETOSEND_DROP);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + FILETOSEND_CREATE);
					db.execSQL(FILETOSEND_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 16) {
				try {
					Logger.d(TAG, "onUpgrade " + NOTIFICATIONHISTORY_CREATE);
					db.execSQL(NOTIFICATIONHISTORY_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 20) {
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSEXTRA_CREATE);
					db.execSQL(ANSWERSEXTRA_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 21) {
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONSEXT_CREATE);
					db.execSQL(QUESTIONSEXT_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 22) {
				try {
					Logger.d(TAG, "onUpgrade " + TABGEN_LOCAL_SORTORDER_CREATE);
					db.execSQL(TABGEN_LOCAL_SORTORDER_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 23) {
				try {
					Logger.d(TAG, "onUpgrade " + ACTIONLOG_CREATE);
					db.execSQL(ACTIONLOG_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Six ALTER statements in separate try blocks, so a column that already exists fails
			// only its own statement and the remaining columns are still added.
			if (oldVersion < 24) {
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_C_LOCATION);
					db.execSQL(ANSWERSGROUPS_ADD_C_LOCATION);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_C_CUSTOM1);
					db.execSQL(ANSWERSGROUPS_ADD_C_CUSTOM1);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_C_CUSTOM2);
					db.execSQL(ANSWERSGROUPS_ADD_C_CUSTOM2);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_C_CUSTOM3);
					db.execSQL(ANSWERSGROUPS_ADD_C_CUSTOM3);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_C_CUSTOM4);
					db.execSQL(ANSWERSGROUPS_ADD_C_CUSTOM4);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_C_CUSTOM5);
					db.execSQL(ANSWERSGROUPS_ADD_C_CUSTOM5);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// The four statements share one try block, so a failure stops the rest of the rebuild.
			// If the RENAME succeeds and a later statement throws before the copy completes, the
			// error is logged and the rows stay in translations_OLD. The copy fills idk with an
			// empty string literal for every row, because the new idk column is NOT NULL and part
			// of the primary key.
			if (oldVersion < 25) {
				try {
					Logger.d(TAG, "onUpgrade ALTER TABLE " + TRANSLATIONS_TABLENAME + " RENAME TO " + TRANSLATIONS_TABLENAME_OLD);
					db.execSQL("ALTER TABLE " + TRANSLATIONS_TABLENAME + " RENAME TO " + TRANSLATIONS_TABLENAME_OLD);
					Logger.d(TAG, "onUpgrade " + TRANSLATIONS_CREATE);
					db.execSQL(TRANSLATIONS_CREATE);
					String sql1 = "INSERT INTO translations (id, idt, idk, tipo, lang, translation, custom1, custom2, custom3, custom4, custom5, modified) SELECT id, idt, '', tipo, lang, translation, custom1, custom2, custom3, custom4, custom5, modified FROM " + TRANSLATIONS_TABLENAME_OLD;
					Logger.d(TAG, "onUpgrade " + sql1);
					db.execSQL(sql1);
					Logger.d(TAG, "onUpgrade DROP TABLE " + TRANSLATIONS_TABLENAME_OLD);
					db.execSQL("DROP TABLE " + TRANSLATIONS_TABLENAME_OLD);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 26) {
				try {
					Logger.d(TAG, "onUpgrade " + DCPERSISTENCE_CREATE);
					db.execSQL(DCPERSISTENCE_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + MAGICDATA_CREATE);
					db.execSQL(MAGICDATA_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 29) {
				try {
					Logger.d(TAG, "onUpgrade " + TABBARS_CREATE);
					db.execSQL(TABBARS_CREATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// With oldVersion 1, the version 2 step has just created tabgens1 from the current
			// CREATE, which already includes s1_downloadsync. In that case this ALTER fails with a
			// duplicate column error that is only logged.
			if (oldVersion < 30) {
				try {
					Logger.d(TAG, "onUpgrade " + TABGENS1_ADD_C_DOWLOADSYNC);
					db.execSQL(TABGENS1_ADD_C_DOWLOADSYNC);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (oldVersion < 31) {
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONS_ADD_CUSTOM1);
					db.execSQL(QUESTIONS_ADD_CUSTOM1);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONS_ADD_CUSTOM2);
					db.execSQL(QUESTIONS_ADD_CUSTOM2);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONS_ADD_CUSTOM3);
					db.execSQL(QUESTIONS_ADD_CUSTOM3);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONS_ADD_CUSTOM4);
					db.execSQL(QUESTIONS_ADD_CUSTOM4);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + QUESTIONS_ADD_CUSTOM5);
					db.execSQL(QUESTIONS_ADD_CUSTOM5);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Adds sendstatus to eight tables, one try block each. A table created earlier in this
			// same upgrade already has the column. With oldVersion 19, the steps for 20, 23 and 26
			// create answersextra, actionlog and magicdata including sendstatus, so their ALTERs
			// fail and are logged while the other statements still run.
			if (oldVersion < 32) {
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERS_ADD_SENDSTATUS);
					db.execSQL(ANSWERS_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSEXT_ADD_SENDSTATUS);
					db.execSQL(ANSWERSEXT_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSGROUPS_ADD_SENDSTATUS);
					db.execSQL(ANSWERSGROUPS_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ANSWERSEXTRA_ADD_SENDSTATUS);
					db.execSQL(ANSWERSEXTRA_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + CALENDAREVENTS_ADD_SENDSTATUS);
					db.execSQL(CALENDAREVENTS_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + ACTIONLOG_ADD_SENDSTATUS);
					db.execSQL(ACTIONLOG_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + GPSTRACKER_ADD_SENDSTATUS);
					db.execSQL(GPSTRACKER_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
				try {
					Logger.d(TAG, "onUpgrade " + MAGICDATA_ADD_SENDSTATUS);
					db.execSQL(MAGICDATA_ADD_SENDSTATUS);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			// Deletes every row of dcpersistence but keeps the table. For files below version 26,
			// that step has just created the table empty, so nothing is removed.
			if (oldVersion < 33) {
				try {
					Logger.d(TAG, "onUpgrade " + DCPERSISTENCE_TRUNCATE);
					db.execSQL(DCPERSISTENCE_TRUNCATE);
				} catch (Exception e) {
					Logger.e(e);
				}
			}

			if (oldVersion < newVersion) {
				AppDb.this.vacuum();
			}

			Logger.d(TAG, "onUpgrade form version: " + oldVersion + " to: " + newVersion);
		}
	}

	//##################################################################################
	//###                                 CONSTRUCTOR                                ###
	//##################################################################################
	private AppDb(Context mContext) throws Exception {
		// Stored before _init() because open() hands it to DbOpenHelper. pwdFile is already set
		// here, since instance field initializers run before the constructor body. Its initializer
		// calls App.getInstance(), so the App instance must exist before any AppDb is built.
		this.mContext = mContext;
		_init(true);
	}

	/* Restituisce null se il database non puo essere aperto */
	public static AppDb getInstance() {
		// On failure the exception is logged, instance stays null and null is returned, so the
		// next call tries to open the database again.
		if (instance == null) {
			try {
				instance = new AppDb(App.getInstance());
			} catch (Exception e) {
				Logger.d(TAG, "getInstance() failed.");
				Logger.e(e);
			}
		}
		return instance;
	}

	//##################################################################################
	//###                                   INIT, CLOSE                              ###
	//##################################################################################
	private void _init(boolean recreateDb) throws Exception {
		// recreateDb only chooses the word in the log line; opening works the same for true and
		// false.
		open();
		Logger.d(TAG, "_init " + ((recreateDb) ? "Created" : "Initialized") + " succesfuly.");
	}

	/**
	 * Builds a fresh DbOpenHelper on each call, so the name and password follow isEncryptedDb() at
	 * that moment. Exceptions from opening propagate. From the constructor they make getInstance()
	 * return null; from encrypt() they are logged.
	 */
	private void open() throws Exception {
		mSqLiteDb = new DbOpenHelper(mContext).openDataBase();
		// In write-ahead logging mode, commits go to a separate log file before reaching the main
		// file, which is why backup() forces a checkpoint before copying.
		mSqLiteDb.enableWriteAheadLogging();
		// Runs only after a successful open. Once the file exists, getPassword() reads it back, so
		// the same value is rewritten on every later open and stays stable across launches.
		savePassword();
		Logger.d(TAG, "open");
	}

	// Password salvata in chiaro nei file interni dell'app
	private final File pwdFile = new File(App.getInstance().getFilesDir(), "encryptdb.data");

	/**
	 * Returns the whole file content as the password, or null when the file does not exist or
	 * reading fails. A read error is logged.
	 */
	private String loadPassword() {
        String pwd = null;
		try {
			if (pwdFile.exists()) {
				pwd = FileUtils.readFileToString(pwdFile, StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			Logger.e(e);
		}
        return pwd;
	}

	/**
	 * An IOException is logged and otherwise ignored, so open() still completes when the file
	 * cannot be written.
	 */
	private void savePassword() {
	    try {
            FileUtils.write(pwdFile,  getPassword(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

	/**
	 * Prefers the stored value. Only when loadPassword() returns null does it derive one, by
	 * hashing the Firebase installation id with MD5.toMD5. Any failure there is logged and the
	 * method returns null.
	 */
	private String getPassword() {

        String val;

        // Carico la password da file (non criptato)
        val = loadPassword();
        if (val == null) {
            // Genero password
			try {
				// Tasks.await blocks the calling thread until the installation id task completes,
				// and throws if the task fails. Catching Throwable turns every such failure into a
				// null result.
				val = MD5.toMD5(Tasks.await(FirebaseInstallations.getInstance().getId()));
			} catch (Throwable e) {
				Logger.e(e);
				val = null;
			}

        }

        return val;
    }

	/**
	 * Closes the DAOs and the handle and clears the cached singleton, so the next getInstance()
	 * reopens the file.
	 */
	public void close() {
		_close(true);
	}

	/**
	 * mDaoFactory stays null until getDAOFactory() has been called once, hence the check. A failed
	 * close is logged with its message only. encrypt() passes false so the singleton survives
	 * while the file is rewritten.
	 */
	private void _close(boolean setNullOnInstance) {
		// Closes all daos databases before closing the parent database
		if (this.mDaoFactory != null) {
			this.mDaoFactory.closeAll();
		}
		try {
			mSqLiteDb.close();
		} catch (Exception e) {
			Logger.d(TAG, "close db error message: " + e.getMessage());
		}

		// Azzero l'istanza del riferimento
		if (setNullOnInstance) {
			instance = null;
		}

		Logger.d(TAG, "close");
	}

    //##################################################################################
	//###                               GETTER, SETTER                               ###
	//##################################################################################

	public String getDatabaseName() {
		String n;
		if (isEncryptedDb()){
			n = ENCRYPT_DATABASE_NAME;
		}else{
			n = PLAIN_DATABASE_NAME;
		}
		Logger.d(TAG, "getDatabaseName " + n);
		return n;
	}

	/**
	 * Returns the constant false. getDatabaseName() therefore yields mdcdb.db and DbOpenHelper
	 * never calls getPassword(), while savePassword() still calls it on each open.
	 */
	public boolean isEncryptedDb() {
		Logger.d(TAG, "isEncryptedDb false");
		return false;
	}

	////////////////
	// Criptatura database
	///////////////
	public void encrypt() {
		// Cripta il database corrente
		try {
			// Closes all daos databases before closing the parent database
			_close(false); // No setup instance = null
			File unencryptedPath = mContext.getDatabasePath(PLAIN_DATABASE_NAME);
			File encryptedPath = mContext.getDatabasePath(ENCRYPT_DATABASE_NAME);
			// Hands the plain source file, the encrypted target file and getPassword() to the
			// library's encrypt call.
			SQLiteDatabase.encrypt(mContext, unencryptedPath, encryptedPath, getPassword());

			// open() picks the file via getDatabaseName(), builds a new helper and reassigns
			// mSqLiteDb.
			open();

			Logger.d(TAG, "encrypt done");


		} catch (Exception e) {
			// Any failure, including one from open(), is only logged. If it happens after
			// _close(false), mSqLiteDb stays closed and the cached instance still points at this
			// object.
			Logger.e(e);
		}
	}

	public SQLiteDatabase getSqliteDb() {
		return mSqLiteDb;
	}

	//##################################################################################
	//###                               DAO INSTANCE MANAGMENT                       ###
	//##################################################################################
	private DAOFactory mDaoFactory = null;

	/**
	 * Created on first use and then reused for the life of this AppDb. _close() calls closeAll()
	 * on it but keeps the same object.
	 */
	public DAOFactory getDAOFactory() {
		// Lazy Initalization
		if (this.mDaoFactory == null) {
			this.mDaoFactory = new DAOFactory();
		}
		return this.mDaoFactory;
	}

	/**
	 * Adds nothing to ADAOFactory. Its package-private constructor means code outside this package
	 * obtains the factory only through getDAOFactory().
	 */
	public class DAOFactory extends ADAOFactory {
		DAOFactory() {
			super();
		}
	}

	//##################################################################################
	//###                               BACKUP, RESTORE FILE                         ###
	//##################################################################################

	public void clearBackup() {
		Logger.d(TAG, "clearBackup");
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mdc/backup");
		if (f.exists()) {
			// listFiles() returns null when the path is not a directory or cannot be read, and the
			// loop is then skipped.
			File[] files = f.listFiles();
			if (files != null) {
				for (int x = 0; x < files.length; x++) {
					// Only direct children are deleted, and the results are ignored. A
					// subdirectory that still holds files stays, and the directory delete below
					// then fails without notice.
					files[x].delete();
				}
			}
			f.delete();
		}
	}

	/**
	 * Checkpoints the WAL and copies the database file into Downloads/mdc/backup under a
	 * timestamped name. It writes a compressed copy beside it with .zip appended, deletes the
	 * uncompressed copy and returns the compressed file's path. It returns null when the folder
	 * cannot be made, the database file is missing, or any step throws.
	 */
	public String backup() {
		Logger.d(TAG, "backup");
		// The pattern has one-second resolution, so two calls in the same second produce the same
		// file name and the later copy overwrites the earlier one.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd-HHmmss");

		String DATABASE_NAME = getDatabaseName();
		File currentDB = new File(Environment.getDataDirectory() + "/data/" + App.getInstance().getPackageName() + "/databases/" + DATABASE_NAME);
		File richiestePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mdc/backup");

		if ((richiestePath.exists() || richiestePath.mkdirs()) && currentDB.exists()) {
			File backupDbPath = new File(richiestePath, BACKUP_DATABASE_PREFIX_NAME + "_" + s.format(new Date()) + "." + DATABASE_SUFFIX_NAME);
			try {
				// The boolean result is ignored; copyFile below writes the file whether or not it
				// already existed.
				backupDbPath.createNewFile();
				// wal_checkpoint(FULL) moves committed pages from the write-ahead log into the
				// main file, so copying only that file still captures recent writes. moveToFirst
				// reads the result row before the cursor is closed.
				Cursor cp = mSqLiteDb.rawQuery("PRAGMA wal_checkpoint(FULL);", new String[0]);
				if (cp != null) {
					cp.moveToFirst();
					cp.close();
				}
				FileUtils.copyFile(currentDB, backupDbPath);
				File zipFile = new File(backupDbPath.getAbsolutePath() + ".zip");
				zipFile(backupDbPath, zipFile);
				// forceDelete throws if the file cannot be removed. Control then goes to the catch
				// and the method returns null, even though the compressed file was written.
				FileUtils.forceDelete(backupDbPath);
				return zipFile.getAbsolutePath();
			} catch (Exception ex) {
				Logger.e(ex);
			}
		}
		return null;
	}

	/**
	 * Reads the whole input into memory and compresses it with GZipUtils.compress, so memory use
	 * grows with database size. false makes writeByteArrayToFile overwrite rather than append.
	 */
	private void zipFile(File inFile, File outFile) throws Exception {
		byte[] inBytes = FileUtils.readFileToByteArray(inFile);
		byte[] outBytes = GZipUtils.compress(inBytes);
		FileUtils.writeByteArrayToFile(outFile, outBytes, false);
	}

	//##################################################################################
	//###                            VACUUM, OTTIMIZE DATABASE                       ###
	//##################################################################################

	public void vacuum() {
		// VACUUM rewrites the whole database file to drop free pages, so it needs room for a
		// temporary copy. A failure is logged and not passed to the caller.
		Logger.d(TAG, "vacuum", false);
		try {
			mSqLiteDb.execSQL("VACUUM");
			Logger.d(TAG, "vacuum done", false);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

}
