package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classes that manage databases (tables) for log storage
 */

public class NxDatabase extends SQLiteOpenHelper {
    /**
     * DB information
     */
    public static final String DATABASE_NAME = "nxlog";
    /**
     * Raising this value makes the helper run onUpgrade with the old value. Lowering it runs
     * onDowngrade, which wipes all data.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Table information.
     */
    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";

    /**
     * Tables of the removed funnel feature and of the summary logs.
     */
    private static final String TABLE_NAME_FUNNELS = "funnels";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";

    /**
     * Column Name Information
     */
    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";

    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";

    /**
     * Pragma queries used when configuring the database.
     */
    private static final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private static final String QUERY_PRAGMA_JOURNA = "PRAGMA journal_mode=";

    /**
     * Synchronous levels for the synchronous pragma.
     */
    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    /**
     * Journal modes for the journal_mode pragma.
     */
    interface JournalMode {
        String WAL = "WAL";
        String OFF = "OFF";
        String TRUNCATE = "TRUNCATE";
        String PERSIST = "PERSIST";
    }

    /**
     * Create a table that will be used for logging.
     * Regardless of the log type, the common information log_key and the contents of the log are stored together.
     * Each log stores its passing time relative to the base_time of its log_key.
     *
     */
    private final String QUERY_CREATE_LOG_TABLE =
            "CREATE TABLE " + TABLE_NAME_LOG + "("
            + COLUMN_LOGID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CONTENTS +" TEXT, "
            + COLUMN_PASSINGTIME +" INTEGER, "
            + COLUMN_LOG_KEY +" INTEGER, "
            + COLUMN_LOG_TYPE + " TEXT, "
            + COLUMN_IS_NXLOG_TYPE + " INTEGER, "
            + "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " +TABLE_NAME_LOG_COMMON_INFO+ " (" + COLUMN_LOG_KEY + ")"
            +");";
    /**
     * Create a table with log_key, base_time and time_sync values only.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO +
            "(" + COLUMN_LOG_KEY +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_BASETIME +" INTEGER, " +
            COLUMN_TIMESYNC +" INTEGER DEFAULT 0)";

    /**
     * A table for Summary log storage info.
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO +"("
            + COLUMN_LOG_TYPE + " TEXT, "
            + COLUMN_SUMMARY_TYPE + " INTEGER "
            +");";

    /**
     * Create the Sub Summary table that stores the summary begin time.
     */
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO +"("
                    + COLUMN_SUMMARY_BEGIN_TIME + " INTEGER "
                    +");";

    /**
     * Drop SQLite Table, %s = table name
     */
    private final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS '%s'";

    /**
     * Query the base time for the corresponding log_key, %d = log_key
     */
    private final String QUERY_SELECT_BASETIME =
            "SELECT "+COLUMN_BASETIME+
            " FROM "+TABLE_NAME_LOG_COMMON_INFO+
            " WHERE "+COLUMN_LOG_KEY+" = %d ";

    /**
     * Query the number of logs in the entire table.
     */
    private final String QUERY_SELECT_COUNT = "SELECT COUNT("+COLUMN_LOGID+") FROM "+TABLE_NAME_LOG;

    /**
     * Select the oldest log_key
     */
    private final String QUERY_SELECT_LOG_KEY =
            "SELECT "+COLUMN_LOG_KEY+" FROM "+TABLE_NAME_LOG_COMMON_INFO+
            " ORDER BY "+ COLUMN_LOG_KEY + " ASC LIMIT 1;";

    /**
     * Select the latest log_key
     */
    private final String QUERY_SELECT_LAST_LOG_KEY =
            "SELECT "+COLUMN_LOG_KEY+" FROM "+TABLE_NAME_LOG_COMMON_INFO +
            " ORDER BY "+ COLUMN_LOG_KEY + " DESC LIMIT 1";

    /**
     * Extract as many logs as the limit count.
     */
    private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT =
            "SELECT " + COLUMN_LOGID + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE
            + " FROM " + TABLE_NAME_LOG
            + " LIMIT %d;";

    /***
     * Query the contents (contents, passing_time, base_time, time_sync) of a log_key in log_id order.
     */
    private final String QUERY_SELECT_LOG =
            "SELECT "+TABLE_NAME_LOG+"."+COLUMN_LOGID+", "+TABLE_NAME_LOG+"."+COLUMN_CONTENTS+", "+TABLE_NAME_LOG+"."+COLUMN_PASSINGTIME+", "
            + TABLE_NAME_LOG+"." + COLUMN_LOG_TYPE + ", " + TABLE_NAME_LOG+"." + COLUMN_IS_NXLOG_TYPE + ", "
            + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_BASETIME +", "
            + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC+" FROM "
            + TABLE_NAME_LOG+" INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON "
            + TABLE_NAME_LOG+"."+COLUMN_LOG_KEY+" = "+TABLE_NAME_LOG_COMMON_INFO+"."+COLUMN_LOG_KEY +" WHERE "
            + TABLE_NAME_LOG_COMMON_INFO+"."+COLUMN_LOG_KEY +" = %d ORDER BY "
            + TABLE_NAME_LOG + "." + COLUMN_LOGID +" ASC LIMIT %d ;" ;

    /**
     * Selects the summarized recorded Table.
     */
    private final String QUERY_SELECT_SUMMARY_INFO =
            "SELECT " + COLUMN_LOG_TYPE + ", " +COLUMN_SUMMARY_TYPE
            + " FROM " + TABLE_NAME_SUMMARY_INFO;

    /**
     * Select the summary begin time.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME =
            "SELECT " + COLUMN_SUMMARY_BEGIN_TIME
            + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1";

    /**
     * Create a value of base time.
     */
    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE =
            "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO + " ( "+COLUMN_BASETIME + ") VALUES ( %d );";

    /**
     * Inserts information about the storage (content, pass time, log key, log type, nxlog key flag).
     * Content and log type are bound as arguments.
     */
    private final String QUERY_INSERT_LOG =
            "INSERT INTO "+TABLE_NAME_LOG+" ( "
            + COLUMN_CONTENTS + ", "
            + COLUMN_PASSINGTIME + ", "
            + COLUMN_LOG_KEY +", "
            + COLUMN_LOG_TYPE + ", "
            + COLUMN_IS_NXLOG_TYPE
            + ") VALUES ( ?, %d, %d, ?, %d );";

    /**
     * Adds a summary_info row. The log type is bound as an argument.
     */
    private final String QUERY_INSERT_SUMMARY_INFO =
            "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " ( "
            + COLUMN_LOG_TYPE + ", "
            + COLUMN_SUMMARY_TYPE + " ) VALUES ( ?, %d )";

    /**
     * Saving Data Time into Summary Sub Table.
     */
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME =
            "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO + " ( "
            + COLUMN_SUMMARY_BEGIN_TIME + " ) VALUES ( %d )";

    /**
     * Save Summary Bulk a INSERT Query to Save much data.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO =
            "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " VALUES %s;";

    /**
     * Update query that put time and synchronous time in corresponding basetime.
     */
    private final String QUERY_UPDATE_BASETIME_TIMESYNC =
            "UPDATE "+TABLE_NAME_LOG_COMMON_INFO+
            " SET "+COLUMN_BASETIME+" = %d, "+COLUMN_TIMESYNC+" = %d " +
            " WHERE "+COLUMN_LOG_KEY+" = %d;";

    /**
     * Update the Summary Begin Time in summary_sub_info table.
     */
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME =
            "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO + " SET "
            + COLUMN_SUMMARY_BEGIN_TIME + " = %d WHERE rowid = 1";

    /**
     * Delete Query that delete all rows from summary_info table.
     */
    private final String QUERY_DELETE_SUMMARY_INFO =
            "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;

    /**
     * The where part to perform the delete query on the DeleteTable.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY =
            COLUMN_LOG_KEY + " = %d";
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID =
            COLUMN_LOGID + " IN ( %s )";

    /**
     * The singleton instance of data storage.
     */
    private static NxDatabase instance;

    /**
     * Collects the loaded log ids.
     */
    private StringBuilder logIdCounterBuilder = new StringBuilder(2048);

    /**
     * log content information.
     */
    private StringBuilder logContentBuilder = new StringBuilder(40960);

    /**
     * Collection of NxLogType Save
     */
    private ArrayList<NxDatabaseLogData> loadedNxLogType = new ArrayList<>();

    /**
     * Writable database connection opened by connect().
     */
    private SQLiteDatabase dbConnection = null;

    /**
     * The log storage limit count.
     * Initial value = 1000.
     */
    private int storageLimitCount = 1000;

    /**
     * Private DB Constructor For Singleton Pattern.
     * It does not take any action other than to create an instance of the class.
     *
     */
    private NxDatabase(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    /**
     * Returns an instance of singleton pattern.
     *
     */
    public static NxDatabase getInstance(Context context) {
        if (context == null){
            // A null context yields null even when the instance already exists.
            return null;
        }
        if (instance == null) {
            // The instance is created once, with the first non-null context. Later calls ignore
            // their context.
            instance = new NxDatabase(context);
        }
        return instance;
    }

    /**
     * Getter of Limit, It is used to count log in database
     * @return Limit of Log Data
     */
    public int getStorageLimitCount() {
        return this.storageLimitCount;
    }

    /**
     * Setter of Limit, This function is reset storageLimitCount value.
     * @param newValue New limit Value
     */
    public void setStorageLimitCount(int newValue) {
        // Zero and negative values are ignored, and the previous limit stays.
        if (newValue <= 0){
            return;
        }
        this.storageLimitCount = newValue;
    }

    /**
     * Opens the writable database. It must be called before the other database operations.
     * @throws NxDatabaseException Exception of DB error. this exception is checked. try-catch required.
     */
    public void connect() throws NxDatabaseException {
        try {
            // Until this runs, dbConnection is null and every query method fails with an
            // NxDatabaseException wrapping the NullPointerException. getWritableDatabase also runs
            // onConfigure and, when needed, onCreate, onUpgrade or onDowngrade, so their uncaught
            // failures surface here.
            this.dbConnection = getWritableDatabase();
        }
        catch (Exception e) {
            NxLogcat.e("DB connection Exception :" + e.toString());
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
    }


    //////////////////////////  Override method  //////////////////////////////

    /**
     * Initialize the DB table when creating the DB.
     * @param db SQLiteDatabase instance.
     */
    public void onCreate(SQLiteDatabase db) {
        NxLogcat.i("DB tables are created.");
        // log_common_info is created before log, whose foreign key references it.
        db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        db.execSQL(QUERY_CREATE_LOG_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
    }

    /**
     * Before generating the DB table, sets the journal mode and synchronous level.
     * @param db SQLiteDatabase instance.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs each time the database is opened, before onCreate, onUpgrade or
        // onDowngrade. With the journal off SQLite writes no rollback journal, and with
        // synchronous off it does not wait for data to reach the disk.
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    /**
     * Migrates the tables of an older DB version.
     * @param db SQLiteDatabase instance.
     * @param oldVersion Information about database versions.
     * @param newVersion Current database version information.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.i("DB Upgrade, Old DB Version : "+oldVersion+", "+"Current DB version : " + DATABASE_VERSION);
        // Case 1 has no break and falls into case 2, so a database at version 1 only gets
        // addSummaryDB. Version 2 needs no step, and version 3 only drops the funnels table. Any
        // other old version, including 4 once DATABASE_VERSION is raised, falls to default and
        // changes nothing.
        switch (oldVersion) {
            case 1:
                addSummaryDB(db);
            case 2:
                break;
            case 3:
                removeFunnelDB(db);
                break;
            default:
                break;
        }

    }

    /**
     * If DB has been Downgraded, Wipes entirely and handles it.
     * Removes all tables in the DB and creates them again.
     * @param db SQLiteDatabase instance.
     * @param oldVersion Information about database versions.
     * @param newVersion Current database version information.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.i("DB downgrade, Old DB Version : "+oldVersion+", "+"Current DB version : " + DATABASE_VERSION);
        // Every table is dropped and recreated empty, so all stored logs and summaries are lost.
        removeAllTables(db);
        onCreate(db);
        // After the database is downgraded, sends an InternalStage log to inform the developer.
        NxInternalStage.getInstance().sendInternalStageLog(31,"The Database Downgrade is completed.");
    }

    /**
     * Drops the funnels table that is no longer used.
     */
    public void removeFunnelDB(SQLiteDatabase db) {
        NxLogcat.i("Sqlite table funnel Remove.");
        try{
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_FUNNELS));

        }catch (SQLException e){
            NxLogcat.e(e.toString());
        }
    }

    /**
     * Delete all tables used by the SDK.
     */
    public void removeAllTables(SQLiteDatabase db) {
        NxLogcat.w("Sqlite All table Remove.");
        try{
            // The drops share one try, so a failure stops the remaining drops. The log table is
            // dropped before log_common_info, the table its foreign key refers to.
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_FUNNELS));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_SUB_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG_COMMON_INFO));
        }catch (SQLException e){
            NxLogcat.e(e.toString());
        }
    }

    /**
     * Adds the summary tables and the log type columns when they don't exist yet.
     */
    public void addSummaryDB(SQLiteDatabase db) {
        try {
            // The presence of summary_info marks a database that is already migrated. Skipping the
            // ALTERs then matters because SQLite fails ADD COLUMN for a column that already
            // exists. Errors are logged and swallowed, so the upgrade goes on.
            Cursor cursor = db.rawQuery(String.format("SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'", TABLE_NAME_SUMMARY_INFO), null);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) { // table not exist
                    // Logs stored before this migration get NULL in both new columns.
                    db.execSQL("ALTER TABLE log ADD COLUMN log_type TEXT ");
                    db.execSQL("ALTER TABLE log ADD COLUMN is_nxlog_type INTEGER ");

                    db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
                    db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
                } else {
                    // Do Nothing
                }
            }
            finally {
                cursor.close();
            }
        } catch (Exception e){
            NxLogcat.e(e.getMessage());
        }
    }

    //////////////////////////  Journal mode / Synchronous (Full, Normal, Off)  /////////////////////////


    /**
     * Set DB JournalMode(WAL, OFF, TRUNCATE, PERSIST) by Pragma Query Excute.
     * @param db real SQLiteDatabase Instance
     * @param mode Journal Mode(WAL, OFF, TRUNCATE, PERSIST)
     */
    public void setJournalMode(SQLiteDatabase db, String mode) {
        try {
            Cursor cursor = db.rawQuery(QUERY_PRAGMA_JOURNA + mode, null);
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch (Exception e){
            NxLogcat.e(e.getMessage());
        }
    }

    /**
     * Set DB SyncLevel(0 ~ 3) by Pragma Query Excute. A level out of range 0-3 is only logged and ignored.
     * @param db real SQLiteDatabase Instance
     * @param level Sync Level Integer 0~3 (OFF, NORMAL, FULL, EXTRA)
     */
    public void setSynchronous(SQLiteDatabase db, int level){
        // Levels follow SQLite's synchronous values as listed in SyncLevel: 0 OFF, 1 NORMAL, 2
        // FULL, 3 EXTRA.
        if( level < 0 || level > 3){
            NxLogcat.w("Sqlite Sync level Out of range.");
            return;
        }
        // Unlike setJournalMode, a failure here is not caught. When called from onConfigure, it
        // reaches connect, which wraps it in an NxDatabaseException.
        db.execSQL(QUERY_PRAGMA_SYNC + level);
    }

    /**
     * Centrally handle errors of queries.
     * This statement is used only in the INSERT, DELETE, and UPDATE statements, not in the SELECT statement.
     * @param sqlQuery Complete query statement
     * @throws NxDatabaseException Database error exception
     */
    private void executeSqlQuery(String sqlQuery) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sqlQuery);
        } catch (Exception e) {
            NxLogcat.e("Exception "+e.toString()+", Query : "+sqlQuery);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
    }

    /**
     * Same as executeSqlQuery(String), with values bound to the '?' placeholders of the query.
     * @param sqlQuery Query statement with placeholders
     * @param bindArgs Values for the placeholders
     * @throws NxDatabaseException Database error exception
     */
    private void executeSqlQuery(String sqlQuery, Object[] bindArgs) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sqlQuery, bindArgs);
        } catch (Exception e) {
            NxLogcat.e("Exception "+e.toString()+", Query : "+sqlQuery);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
    }

    /**
     * Return the execution result of query as Cursor type.
     * @param sqlQuery Complete query statement
     * @return Cursor instance for the executed Query
     */
    private Cursor executeSqlQueryForCursor(String sqlQuery){
        Cursor cursor;
        // The caller owns the returned cursor and must close it. Exceptions here reach the caller
        // unwrapped.
        cursor = dbConnection.rawQuery(sqlQuery, null);
        return cursor;
    }




    /////////////////////////   DataBase Main Action   //////////////////////////

    /**
     * Queries the corresponding basetime in which the log_key is entered.
     * @param   logKey Primary Key for Log Search
     * @return Stating basetime
     * @return 0 if log_key is incorrect
     * @throws  NxDatabaseException Database error exception
     */
    synchronized public long getBaseTime(long logKey) throws NxDatabaseException{
        String sqlQuery = String.format(QUERY_SELECT_BASETIME, logKey);
        Cursor cursor ;
        long baseTime = 0;

        try {
            cursor = executeSqlQueryForCursor(sqlQuery);
            try {
                cursor.moveToFirst();
                // A missing key returns 0, which callers cannot tell apart from a stored base time
                // of 0.
                if(cursor.isAfterLast()){
                    //Do nothing
                } else {
                    baseTime = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : "+e.toString()+", Query : "+sqlQuery);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return baseTime;
    }

    /**
     * Queries the most recent Log key.
     * @return Most Recent Log key
     * @return 0 It returns 0 if there is no log_key.
     * @throws  NxDatabaseException Database error exception
     */
    synchronized public long getLatestLogKey() throws NxDatabaseException{
        long logKey = 0;
        try {
            Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_LAST_LOG_KEY);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    // Do nothing
                }
                else {
                    logKey = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : "+e.toString()+", Query : "+QUERY_SELECT_LAST_LOG_KEY);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return logKey;
    }

    /**
     * Queries the log_key at the oldest Log.
     * @return The log_key at the oldest point
     * @return 0 if there is no data in TABLE_NAME_LOG_COMMON_INFO
     * @throws  NxDatabaseException Database error exception
     */
    synchronized public long getOldestLogKey() throws NxDatabaseException{
        long logKey = 0;
        try {
            Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_LOG_KEY);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    // If the DB table has no rows, return 0
                }
                else {
                    logKey = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        catch(Exception e) {
            NxLogcat.e("Exception : "+e.toString()+", Query : "+QUERY_SELECT_LOG_KEY);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return logKey;
    }


    /**
     * Returns the number of rows in the log table.
     * @return Number of data in the table
     * @return 0 = Returns 0 if there is no data
     * @throws  NxDatabaseException Database error exception
     */
    synchronized public int getLogCount() throws NxDatabaseException{
        int count = 0;
        try {
            Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_COUNT);
            try {
                cursor.moveToFirst();
                // COUNT returns one row even for an empty table, so an empty log table gives 0
                // from that row.
                if (cursor.isAfterLast()) { // if it's failed
                    // return 0
                } else {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : "+e.toString()+", Query : "+QUERY_SELECT_COUNT);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return count;
    }

    /**
     * Returns the loaded log contents and clears the buffer.
     * @return log result data [{...},{...},...{...}]
     */
    public String getBulkLog() {
        // Save BulkLog data
        // Remove log buffer size to 0
        String logResultData = logContentBuilder.toString();
        // Reading clears the buffer, so a second call before the next load returns an empty
        // string.
        logContentBuilder.setLength(0);
        return logResultData;
    }

    /**
     * Returns the NxLog type data collected by the last loadNxLogInfo call.
     * @return list of NxLog type data
     */
    public List<NxDatabaseLogData> getBulkNxLogType(){
        // This is the field itself, not a copy.
        return loadedNxLogType;
    }

    /**
     * Returns the loaded log ids and clears the buffer.
     * @return Log ids 123456,123457,123458 ...
     */
    public String getLogIds(){
        String logIdResult = logIdCounterBuilder.toString();
        // Reading clears the buffer, so a second call before the next load returns an empty
        // string.
        logIdCounterBuilder.setLength(0);
        return logIdResult;
    }

    /**
     * Inserts basetime into log_common_info table to create a new log_key.
     * @throws NxDatabaseException Database Exception
     */
    synchronized public void insertBaseTimeAndCreateLogKey(long baseTime) throws NxDatabaseException{
        // log_key is AUTOINCREMENT, so the new row gets a key larger than any used before, even
        // deleted ones. getLatestLogKey then returns this key.
        String sqlQuery = String.format(QUERY_INSERT_COMMON_BASE_TIME_VALUE,baseTime);
        executeSqlQuery(sqlQuery);
    }

    /**
     * Insert the contents of a log (content, passing time of the previous time, current log_key, log type, nxlog key flag) into a log table.
     * @param   content contents of log
     * @param   logKey primary key for logs
     * @param   passingTime passing time from the basetime
     * @param   logType log type (auth, init, hello, logout, lifetime, user log ...)
     * @param   isNxLogType Check if log type is NxLogType
     * @throws NxDatabaseException Insert error exception
     */
    synchronized public void insertLog(String content, long logKey, long passingTime, String logType, boolean isNxLogType)
            throws NxDatabaseException{
            // passingTime, logKey and the flag are formatted into the query as numbers, with the
            // flag stored as 1 or 0. content and logType are bound to the two '?', so quotes in
            // them stay data.
            String sqlQuery = String.format(QUERY_INSERT_LOG,
                    passingTime,
                    logKey,
                    isNxLogType ? 1 : 0);
            executeSqlQuery(sqlQuery, new Object[]{content, logType});
    }

    /**
     * After synchronizing the time of the log with the time of the server, if the TimeSync is True, the BaseTime and TimeSync of log_common_info the corresponding log_key are all updated.
     * @param   baseTime basetime
     * @param   isSync flag of timesync
     * @param   logKey The primary key of the current log_common_info table
     * @throws NxDatabaseException Insert error exception
     */
    synchronized public void updateBaseTimeAndTimeSync(long baseTime, boolean isSync,long logKey)
            throws NxDatabaseException{
            String sqlQuery =  String.format(QUERY_UPDATE_BASETIME_TIMESYNC,
                    baseTime,
                    isSync?1:0,
                    logKey);
            // Log times are stored relative to base_time, so this shifts every log of the key.
            // Changing base_time from 1000 to 1500 moves a log with passing_time 250 from 1250 to
            // 1750. time_sync is stored as 1 or 0 and read back as true only for 1.
            executeSqlQuery(sqlQuery);
    }

    /**
     * Collect the logs stored in the order of log_Id as much as limitCount and return it.
     * @param logKey The primary key of the current log table
     * @param limitCount Log limit count
     * @return 0 is returned if there is no corresponding log.
     * @throws  NxDatabaseException Database Error Exception
     */
    synchronized public int loadNxLogInfo(long logKey, int limitCount) throws NxDatabaseException{
        try {
            String sqlQuery = String.format(QUERY_SELECT_LOG, logKey, limitCount) ;
            Cursor cursor = executeSqlQueryForCursor(sqlQuery);
            int rowCount;

            try {
                cursor.moveToFirst();
                // rowCount comes from the cursor, so it counts every joined row, including ones
                // skipped below. The LIMIT applies to these rows. Because of the INNER JOIN, logs
                // whose log_key has no log_common_info row never appear.
                rowCount = cursor.getCount();

                // If there is no data in the table of the corresponding logKey, it can all be read successfully
                // But there is no return data ( Data Size 0 )
                if (rowCount == 0){
                    // The buffers are not cleared on this path, so they keep whatever they held
                    // before.
                    return 0;
                }

                // Initialize the buffers before reading data.
                loadedNxLogType.clear();
                logIdCounterBuilder.setLength(0);
                logContentBuilder.setLength(0);
                logContentBuilder.append("[");

                while(!cursor.isAfterLast()){
                    long parsingLogId = cursor.getLong(0);
                    String parsingLogContent = cursor.getString(1);

                    // A row with null contents is skipped entirely. Its id is not added to the id
                    // list, yet it is still counted in the returned rowCount.
                    if (parsingLogContent == null){
                        cursor.moveToNext();
                        continue;
                    }

                    long parsingTime = cursor.getLong(2);
                    String parsingLogType = cursor.getString(3);
                    int needCheckNxLogType = cursor.getInt(4);
                    long parsingBaseTime = cursor.getLong(5);
                    boolean parsingTimeSync = cursor.getInt(6) == 1;

                    // The time and time sync placeholders of this log are searched from its start index.
                    int index = logContentBuilder.length();
                    logContentBuilder.append(parsingLogContent);
                    // Logs store their time relative to the base time of their log_key. For
                    // example, base_time 1000 with passing_time 250 is written as the time string
                    // for 1250.
                    fillInLogContents(index, logContentBuilder,parsingBaseTime + parsingTime, parsingTimeSync);
                    logContentBuilder.append(",");

                    // Append logId to plus logCounterBuilder
                    logIdCounterBuilder.append(parsingLogId + ",");

                    // Check this log type is NxLogType
                    if (needCheckNxLogType == 1) {
                        // These entries carry only the flag and the log type. No log id is set on
                        // them.
                        NxDatabaseLogData nxDatabaseLogData = new NxDatabaseLogData();
                        nxDatabaseLogData.setNxlogFlag(needCheckNxLogType);
                        nxDatabaseLogData.setLogType(parsingLogType);
                        loadedNxLogType.add(nxDatabaseLogData);
                    }

                    cursor.moveToNext();

                }
                // Replaces the last comma, so "12,13,14," becomes "12,13,14 ", a form
                // deleteLog(String) accepts.
                logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() -1, ' ');
                // Turns the comma after the last log into "]", so "[{a},{b}," becomes "[{a},{b}]".
                logContentBuilder.setCharAt(logContentBuilder.length() -1, ']');
            }
            finally {
                cursor.close();
            }
            return rowCount;
        }
        catch (Exception e) {
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
    }


    /**
     * Transfer a query to the SQLite DB to perform the delete operation.
     * @param tableName Name of the current table to be deleted.
     * @param whereQuery Complete where query to be applied
     * @return The number of deleted data
     * @throws  NxDatabaseException Database Error Exception
     */
    synchronized public int deleteSqlQuery(String tableName, String whereQuery) throws NxDatabaseException{
        int rowDeleted = 0;
        try {
            // Per SQLiteDatabase.delete, a null whereQuery deletes every row of the table.
            rowDeleted = dbConnection.delete(tableName,whereQuery,null);
        }
        catch (Exception e) {
            NxLogcat.e("Exception "+e.toString());
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return rowDeleted;
    }

    /**
     * Delete a log_common_info row that matches a log_key.
     * @param logKey Primary key in the DeleteTable
     * @return 'true' if one row was successfully deleted
     * @throws  NxDatabaseException Database error exception
     */
    synchronized public boolean deleteLogKey(long logKey) throws NxDatabaseException {
        // Check whether a single row has been successfully deleted or not
        int rowDeleted = deleteSqlQuery(
                        TABLE_NAME_LOG_COMMON_INFO,
                        String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey));
        // log_key is the primary key, so at most one row matches. false means the key was absent.
        return rowDeleted == 1;
    }

    /**
     * Delete the logs of the given data list from the log table.
     * @param dataList list of NxDatabaseLogData for delete log.
     * @return Number of rows to be deleted
     * @return 0 If the deletion was not successful or there are no logs to delete
     * @throws  NxDatabaseException Database error exception
     */
    public int deleteLog(List<NxDatabaseLogData> dataList) throws NxDatabaseException {
        if(dataList == null || dataList.isEmpty()){
            NxLogcat.w("delete DataList null or empty : "+dataList);
            return 0;
        }

        StringBuilder builder = new StringBuilder();
        for(NxDatabaseLogData data : dataList){
            builder.append(data.getLogId());
            builder.append(",");
        }
        // Replaces the last comma with a space, so ids 12 and 13 give "12,13 ".
        builder.setCharAt(builder.length() -1, ' ');

        return deleteLog(builder.toString());
    }

    /**
     * Delete the logs of the given log ids from the log table.
     * @param logId strings of LogId for delete log
     * @return Number of rows to be deleted
     * @return 0 If the deletion was not successful or there are no logs to delete
     * @throws  NxDatabaseException Database error exception
     */
    public int deleteLog(String logId) throws NxDatabaseException {
        // logId is placed inside IN ( ) as plain text, so it must be a comma-separated list of ids
        // such as "12,13,14 ".
        return deleteSqlQuery(TABLE_NAME_LOG,
                String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, logId));
    }

    /**
     * Save the summary log type and summary type in the DB.
     * @param logType Log type initialized according to the Summary log tag
     * @param summaryType Summary type (failed, requested, Sent, removed, etc.).
     * @throws  NxDatabaseException Database error exception
     */
    synchronized public void insertSummaryInfo(String logType, int summaryType) throws NxDatabaseException{
        String sqlQuery = String.format(QUERY_INSERT_SUMMARY_INFO,
                summaryType);
        // logType is bound to the '?'. Only the numeric summaryType is formatted into the text.
        executeSqlQuery(sqlQuery, new Object[]{logType});
    }

    /**
     * Collect the logs stored in the log table as much as limitCount and return it.
     * @param limitCount last log count
     * @return List Data, null if limitCount is 0 or less
     * @throws  NxDatabaseException Database Error Exception
     */
    synchronized public List<NxDatabaseLogData> getLogToDelete(int limitCount) throws NxDatabaseException{
        List<NxDatabaseLogData> result;

        // Just return if the limit is less than 0
        if (limitCount <= 0){
            // A non-positive limit gives null, not an empty list. An empty table gives an empty
            // list.
            NxLogcat.e("Delete count less than 0.");
            return null;
        }

        String sqlQuery = String.format(QUERY_SELECT_LOG_INFO_WITH_LIMIT, limitCount) ;

        try {
            Cursor cursor = executeSqlQueryForCursor(sqlQuery);
            try {
                cursor.moveToFirst();
                result = new ArrayList<>();
                while(!cursor.isAfterLast()){
                    NxDatabaseLogData logData = new NxDatabaseLogData();
                    long logId = cursor.getLong(0);
                    String logType = cursor.getString(1);
                    int nxlogFlag = cursor.getInt(2);
                    logData.setLogId(logId);
                    logData.setLogType(logType);
                    logData.setNxlogFlag(nxlogFlag);

                    result.add(logData);
                    cursor.moveToNext();
                }
            }
            finally {
                cursor.close();
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : "+e.toString()+", Query : "+sqlQuery);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return result;
    }

    /**
     * Queries the summary begin time.
     * @return 0 if there is no Begin Date Time data
     * @return last Begin Date Time data
     * @throws  NxDatabaseException Database Error Exception
     */
    synchronized public long getSummaryBeginTime() throws NxDatabaseException{
        long resultBeginTime = 0;

        try {
            // Only the row with rowid 1 is read, and updateSummaryBeginTime writes only that row.
            // An update changes nothing until insertSummaryBeginTime has added a first row, and
            // rows from later inserts are never read.
            Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_BEGIN_TIME);
            try {
                cursor.moveToFirst();
                if(cursor.isAfterLast()){
                    //Do nothing
                } else {
                    resultBeginTime = cursor.getLong(0);
                }
            }
            finally {
                cursor.close();
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : "+e.toString() + QUERY_SELECT_SUMMARY_BEGIN_TIME);
            throw new NxExceptionManager().createNxDatabaseException(e);
        }
        return resultBeginTime;
    }


    /**
     * Updates the summary begin time.
     */
    synchronized public void updateSummaryBeginTime(long beginTime) throws NxDatabaseException{

        String sqlQuery = String.format(QUERY_UPDATE_SUMMARY_BEGIN_TIME,
                beginTime);
        executeSqlQuery(sqlQuery);
    }

    /**
     * Saving Data Time into Summary Sub Table.
     */
    synchronized public void insertSummaryBeginTime(long beginTime) throws NxDatabaseException{

        String sqlQuery = String.format(QUERY_INSERT_SUMMARY_BEGIN_TIME,
                beginTime);
        executeSqlQuery(sqlQuery);
    }

    /**
     * Bulk insert to the summary_info table. in case of 500 count over, insert them separately in 500 count unit.
     */
    synchronized public void insertBulkSummaryInfo(List<NxDatabaseLogData> logList, int summaryType) throws NxDatabaseException {

        if (logList == null || logList.size() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        List<Object> bindArgs = new ArrayList<>();
        int dataCount = 0;

        for (NxDatabaseLogData nxDatabaseLogData : logList) {
            // Only entries whose flag is 1 are written. A list with none of them returns below
            // without running a query.
            if (nxDatabaseLogData.getNxlogFlag() == 1) {
                String logType = nxDatabaseLogData.getLogType();

                // Each row adds "(?,3)," when summaryType is 3. The bulk query names no columns,
                // so this relies on summary_info having exactly log_type and summary_type, in that
                // order.
                builder.append("(?,");
                builder.append(summaryType);
                builder.append("),");
                bindArgs.add(logType);
                dataCount++;

                // Each row adds one bound argument, so a chunk of 500 rows runs as one statement
                // with 500 parameters. For example, 1203 flagged rows are written as statements of
                // 500, 500 and 203 rows. No transaction wraps the chunks, so earlier chunks stay
                // inserted if a later one throws.
                if (dataCount >= 500) {
                    builder.setCharAt(builder.length() - 1, ' ');
                    String sqlQuery = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
                    executeSqlQuery(sqlQuery, bindArgs.toArray());
                    builder.setLength(0);
                    bindArgs.clear();
                    NxLogcat.i("Do insert Bulk Summary Log .. 500 count upper, dataCnt : "+dataCount);
                    dataCount = 0;
                }
            }
        }
        NxLogcat.i("Bulk insert dataCnt : "+dataCount);
        if (dataCount == 0){
            return;
        }
        // Turns "(?,3),(?,3)," into "(?,3),(?,3) " before it is placed after VALUES.
        builder.setCharAt(builder.length() - 1, ' ');

        String sqlQuery = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
        executeSqlQuery(sqlQuery, bindArgs.toArray());
    }

    /**
     * Reads and clears the summary info, counted per summary type and log type.
     * @return summary map, null if there is no summary info
     */
    synchronized public Map<String, Object> popSummaryInfo() throws NxDatabaseException{

        Map<String, Object> summary;
        Map<String, Integer> summaryMap_failed = new HashMap<>(); // 1
        Map<String, Integer> summaryMap_requested = new HashMap<>(); // 2
        Map<String, Integer> summaryMap_sent = new HashMap<>(); // 3
        Map<String, Integer> summaryMap_deleted = new HashMap<>(); // 4
        int total_failed = 0;
        int total_requested = 0;
        int total_sent = 0;
        int total_deleted = 0;
        try {
            // Pop query execute with transaction.
            dbConnection.beginTransaction();
            Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_INFO);
            try {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    String logType = cursor.getString(0);
                    int summaryType = cursor.getInt(1);

                    switch (summaryType){
                        case 1:
                            int failedCnt = summaryMap_failed.containsKey(logType) ? summaryMap_failed.get(logType) : 0;
                            summaryMap_failed.put(logType,failedCnt+1);
                            total_failed += 1;
                            break;
                        case 2:
                            int requestedCnt = summaryMap_requested.containsKey(logType) ? summaryMap_requested.get(logType) : 0;
                            summaryMap_requested.put(logType,requestedCnt+1);
                            total_requested += 1;
                            break;
                        case 3:
                            int sentCnt = summaryMap_sent.containsKey(logType) ? summaryMap_sent.get(logType) : 0;
                            summaryMap_sent.put(logType,sentCnt+1);
                            total_sent += 1;
                            break;
                        case 4:
                            int deleteCnt = summaryMap_deleted.containsKey(logType) ? summaryMap_deleted.get(logType) : 0;
                            summaryMap_deleted.put(logType,deleteCnt+1);
                            total_deleted += 1;
                            break;
                        default: break;
                    }

                    cursor.moveToNext();
                }
                // Rows whose summary type is outside 1 to 4 are deleted here without being
                // counted.
                executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);

                dbConnection.setTransactionSuccessful();
            }
            finally {
                cursor.close();
                dbConnection.endTransaction();
            }
        }
        catch (Exception e) {
            NxLogcat.e("Exception : "+e.getMessage());
            throw new NxExceptionManager().createNxDatabaseException(e);
        }

        summary = new HashMap<>();

        // 1. Failed
        checkAndSetSummary(summaryMap_failed,summary,"failed_messages",total_failed);

        // 2. Requested
        checkAndSetSummary(summaryMap_requested,summary,"requested_messages",total_requested);

        // 3. Sent
        checkAndSetSummary(summaryMap_sent,summary,"sent_messages",total_sent);

        // 4. Deleted
        checkAndSetSummary(summaryMap_deleted,summary,"deleted_messages",total_deleted);

        // Example: two "auth" rows of type 3 give {"sent_messages":
        // [{"typename":"auth","count":2}, {"typename":"total","count":2}]}. The method returns
        // null, not an empty map, when nothing was counted.
        return summary.isEmpty() ? null : summary;
    }


    /**
     * Check and set the summary value. it's depends on Summary Type.
     */
    public void checkAndSetSummary(Map<String, Integer> countMap,
                                   Map<String, Object> summary,
                                   String summaryKey,
                                   int totalCnt){

        // A summary type with no rows adds no key to summary.
        if(countMap.isEmpty()){
            return;
        }

        ArrayList<Map<String,Object>> messageList = new ArrayList<>();
        Set<String> typeKeySet = countMap.keySet();
        Iterator it = typeKeySet.iterator();
        // Entries follow HashMap iteration order, which is unspecified. Only the "total" entry has
        // a fixed place, last.
        while(it.hasNext()){
            String typeName = (String) it.next();
            int count = countMap.get(typeName);

            Map<String,Object> messageMap = new HashMap<>();
            messageMap.put("typename", typeName);
            messageMap.put("count", count);
            messageList.add(messageMap);
        }

        //Do and add total info map
        Map<String, Object> total;
        total = new HashMap<>();
        total.put("typename", "total");
        total.put("count", totalCnt);
        // The total is always appended. popSummaryInfo passes the sum of the counts for this
        // summary type.
        messageList.add(total);

        summary.put(summaryKey,messageList);
    }

    /**
     * Replaces the time and time sync placeholders in the log content.
     * @param index initial index position value
     * @param logContentBuilder builder holding the log content
     * @param time log time
     * @param timeSync time sync flag
     */
    public void fillInLogContents(int index, StringBuilder logContentBuilder, long time, boolean timeSync) {

        // The content must hold both placeholders at or after index. Otherwise indexOf returns -1,
        // replace throws StringIndexOutOfBoundsException, and loadNxLogInfo turns that into an
        // NxDatabaseException. Only the first occurrence of each placeholder is replaced.
        int yyyymmddStartIndex = logContentBuilder.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", index);
        logContentBuilder.replace(yyyymmddStartIndex,yyyymmddStartIndex + "YYYY-MM-DDTHH:MM:SS.SSSZ".length(),NxUtils.convertToTimeString(time));

        // This index is found after the date replacement, so it is correct whatever length the
        // time string has.
        int xxxIndex = logContentBuilder.indexOf("XXXXX", index);
        // timeSync is written as the text "true" or "false".
        logContentBuilder.replace(xxxIndex,xxxIndex + ("XXXXX").length(),String.valueOf(timeSync));
    }
}
