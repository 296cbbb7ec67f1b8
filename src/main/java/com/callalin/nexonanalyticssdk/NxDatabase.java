/*
 * Stores analytics logs, per-type summary counters and funnel names in a local SQLite database
 * behind one shared SQLiteOpenHelper, which create builds and getInstance returns. Logs are
 * grouped under a log key row in log_common_info that holds a base time. Each log row stores a
 * passing time offset, which is added to that base time when logs are loaded. Sending follows a
 * fixed order: loadNxLogInfo fills shared builders with a bracketed, comma-separated batch and the
 * matching ids, then getBulkLog, getLogIds and getBulkNxLogType hand them out, and deleteLog
 * removes the rows by id. Summary rows are counted and drained by popSummaryInfo.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so instances come only from create, and every caller shares the
 * helper held in the static database field.
 */
class NxDatabase extends SQLiteOpenHelper {
    /*
     * table name
     */
    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    private static final String TABLE_NAME_FUNNELS = "funnels";

    /*
     * All columns
     */
    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_FUNNEL_ID = "funnel_id";
    private static final String COLUMN_FUNNEL_NAME = "funnel_name";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";

    /**
     * create reassigns this field on every call, so a second create replaces the helper that
     * getInstance returns from then on.
     */
    private static NxDatabase database;

    public final static String DATABASE_NAME = "nxlog";
    /**
     * onUpgrade handles old versions 1 and 2 only, so raising this value needs a matching case
     * there.
     */
    private final static int DATABASE_VERSION = 3;

    /**
     * These values are stored in is_nxlog_type. Only rows holding IS_NXLOG feed loadedNxLogType
     * and the Object[] branch of insertBulkSummaryInfo.
     */
    public final static int IS_NOT_NXLOG = 0;
    public final static int IS_NXLOG = 1;

    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNA = "PRAGMA journal_mode=";
    /**
     * Each log row points at one log_common_info row through log_key, and passing_time is an
     * offset from that row's base_time.
     */
    private final String QUERY_CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME_LOG + "("
            + COLUMN_LOGID          + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CONTENTS       + " TEXT, "
            + COLUMN_PASSINGTIME    + " INTEGER, "
            + COLUMN_LOG_KEY        + " INTEGER, "
            + COLUMN_LOG_TYPE       + " TEXT, "
            + COLUMN_IS_NXLOG_TYPE  + " INTEGER, "
            + "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " + TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY + ")" + ");";
    /**
     * time_sync defaults to 0 because insertBaseTime sets only base_time.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO + "("
            + COLUMN_LOG_KEY    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_BASETIME   + " INTEGER, "
            + COLUMN_TIMESYNC   + " INTEGER DEFAULT 0" + ")";
    /**
     * summary_info has no key column, so every counted event is its own row. popSummaryInfo reads
     * summary_type 1 as failed, 2 as requested, 3 as sent and 4 as deleted.
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO + "("
            + COLUMN_LOG_TYPE + " TEXT" + ", "
            + COLUMN_SUMMARY_TYPE + " INTEGER" + " );";
    /**
     * summary_sub_info is read and updated only at rowid 1.
     */
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO + "("
            + COLUMN_SUMMARY_BEGIN_TIME + " INTEGER" + " );";

    private final String QUERY_CREATE_FUNNELS_TABLE = "CREATE TABLE " + TABLE_NAME_FUNNELS + " ( "
            + COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FUNNEL_NAME + " TEXT "  + " );";


    private final String QUERY_SELECT_SUMMARY_INFO = "SELECT " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE
            + " FROM " +   TABLE_NAME_SUMMARY_INFO;
    /**
     * The log type is bound as a parameter, and the summary type is formatted in through %d.
     */
    private final String QUERY_INSERT_SUMMARY_INFO
            = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " ( "
            + COLUMN_LOG_TYPE + ", "
            + COLUMN_SUMMARY_TYPE +" ) VALUES ( ?, %d )";
    /**
     * The %s receives tuples such as ('a',2),('b',2). They rely on summary_info's column order of
     * log_type, then summary_type.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " VALUES %s;";
    /**
     * The oldest key is the smallest log_key still present in log_common_info.
     */
    private final String QUERY_SELECT_LOG_KEY = "SELECT " + COLUMN_LOG_KEY + " FROM " +  TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME ="SELECT " + COLUMN_SUMMARY_BEGIN_TIME + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = " +1;
    private final String QUERY_SELECT_FUNNEL_NAMES = "SELECT " + COLUMN_FUNNEL_NAME + " FROM " + TABLE_NAME_FUNNELS;

    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO + " ( " + COLUMN_SUMMARY_BEGIN_TIME + " ) VALUES ( %d )";
    private final String QUERY_INSERT_FUNNEL_NAME = "INSERT INTO " + TABLE_NAME_FUNNELS + " ( " + COLUMN_FUNNEL_NAME + " ) VALUES ( ? )";

    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO + " SET " + COLUMN_SUMMARY_BEGIN_TIME + " = %d" + " WHERE "+ "rowid" + " = " +1;

    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM " +   TABLE_NAME_SUMMARY_INFO;
    private final String QUERY_SELECT_COUNT = "SELECT COUNT(" + COLUMN_LOGID +  ") FROM " + TABLE_NAME_LOG;

    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE
            = "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO + " ( " + COLUMN_BASETIME + ") VALUES ( %d );";

    /**
     * LAST_INSERT_ROWID reports the most recent insert on this connection, whichever table it went
     * to.
     */
    private final String QUERY_SELECT_LAST_INSERT_ROWID = "SELECT " + "LAST_INSERT_ROWID();";
    /**
     * contents and log_type are bound as parameters. passing_time, log_key and the 0/1 flag are
     * formatted in with %d.
     */
    private final String QUERY_INSERT_LOG
            = "INSERT INTO "          + TABLE_NAME_LOG + " ( "
            + COLUMN_CONTENTS         + ", "
            + COLUMN_PASSINGTIME      + ", "
            + COLUMN_LOG_KEY          + ", "
            + COLUMN_LOG_TYPE         + ", "
            + COLUMN_IS_NXLOG_TYPE    + ") VALUES ( ?, %d, %d, ?, %d );";
    /**
     * There is no ORDER BY, so the first count rows come in whatever order SQLite returns them.
     */
    private final String QUERY_SELECT_LOG_TO_DELETE
            = "SELECT " + COLUMN_LOGID                      + ", "
            + COLUMN_LOG_TYPE                               + ", "
            + COLUMN_IS_NXLOG_TYPE                          + " FROM " + TABLE_NAME_LOG + " LIMIT %d;";
    /**
     * The join brings base_time and time_sync onto each log row for a single key. Rows are ordered
     * by log_id and capped by the LIMIT.
     */
    private final String QUERY_SELECT_LOG
            = "SELECT " + TABLE_NAME_LOG + "." + COLUMN_LOGID           + ", "
            + TABLE_NAME_LOG + "." + COLUMN_CONTENTS                    + ", "
            + TABLE_NAME_LOG + "." + COLUMN_PASSINGTIME                 + ", "
            + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE                    + ", "
            + TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE               + ", "
            + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_BASETIME        + ", "
            + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC        + " FROM " + TABLE_NAME_LOG
            + " INNER JOIN "     + TABLE_NAME_LOG_COMMON_INFO
            + " ON "          + TABLE_NAME_LOG + "." + COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY
            + " WHERE "          + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY +" = %d"
            + " ORDER BY "    + TABLE_NAME_LOG + "." + COLUMN_LOGID + " ASC"
            + " LIMIT %d ;";
    private final String QUERY_SELECT_BASETIME = "SELECT " + COLUMN_BASETIME + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " + COLUMN_LOG_KEY + " = %d ";
    private final String QUERY_UPDATE_BASETIME_TIMESYNC
            = "UPDATE " + TABLE_NAME_LOG_COMMON_INFO
            + " SET " + COLUMN_BASETIME + " = %d" + ", "
            + COLUMN_TIMESYNC + " = %d "
            + " WHERE " + COLUMN_LOG_KEY + " = %d;";

    /**
     * These three strings are WHERE clauses passed to SQLiteDatabase.delete. The %s receives a
     * comma-separated id list.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = COLUMN_LOG_KEY + " = %d";
    private final String QUERY_DELETE_BULK_LOG_IN_LOGID = COLUMN_LOGID + " IN ( %s );";
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = COLUMN_LOGID + " IN ( %s )";

    /**
     * The default is 1000 until setStorageLimitCount changes it.
     */
    private int storageLimitCount = 1000;
    /**
     * These three fields carry state from loadNxLogInfo to getLogIds, getBulkLog and
     * getBulkNxLogType.
     */
    private StringBuilder logIdCounterBuilder;
    private StringBuilder logContentBuilder;
    private ArrayList<String> loadedNxLogType;

    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        logIdCounterBuilder = new StringBuilder(2048);
        logContentBuilder = new StringBuilder(40960);
        loadedNxLogType = new ArrayList<String>();
    }

    /**
     * Creates the shared database instance.
     */
    public static void create(Context context) {
        database = new NxDatabase(context);
    }

    /**
     * Returns null, with only a warning, when create has not run yet, so callers must check the
     * result.
     */
    static NxDatabase getInstance() {
        if(database == null) {
            NxLogcat.w("You must create Nxdatabase!");
            return null;
        }

        return database;
    }

    interface JournalMode {
        String TRUNCATE = "TRUNCATE";
        String PERSIST = "PERSIST";
        String WAL = "WAL";
        String OFF = "OFF";
    }

    /**
     * The numbers 0 to 3 match SQLite's synchronous levels OFF, NORMAL, FULL and EXTRA.
     */
    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        setDatabaseMode(db);
    }

    public void setDatabaseMode(SQLiteDatabase db) {
        // Journal mode OFF and synchronous OFF make writes skip the rollback journal and stop
        // waiting for disk sync.
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    public void setJournalMode(SQLiteDatabase db, String journal_mode) {
        Cursor c  = db.rawQuery(QUERY_PRAGMA_JOURNA + journal_mode, null);
        c.moveToNext();
        NxLogcat.i("Database journal mode : " + journal_mode);
        c.close();
    }

    public void setSynchronous(SQLiteDatabase db, int level) {
        if(level > 3 || level < 0) {
            NxLogcat.w("Sqlite Sync level Out of range.");
        }
        Cursor c  = db.rawQuery(QUERY_PRAGMA_SYNC + level, null);
        c.moveToNext();
        NxLogcat.i("Sqlite Sync level : " + level);
        c.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // log_common_info is created before log because log declares a foreign key to it.
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
            db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
        } catch (SQLException e) {
            NxLogcat.e("NxDatabase onCreate : " + e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.d("Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        // Upgrading from 1 adds the summary tables and the funnels table, and upgrading from 2
        // adds only funnels. Any other old version makes no change.
        switch(oldVersion) {
            case 1:
                addSummaryDB(db);
                addFunnelDB(db);
                break;
            case 2:
                addFunnelDB(db);
                break;
        }
    }

    public void addFunnelDB(SQLiteDatabase db) {
        db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
    }

    public void addSummaryDB(SQLiteDatabase db) {
        // If summary_info already exists, the method returns before the ALTER TABLE statements,
        // which would otherwise fail on the already-added columns.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name ='summary_info'", null);
        try {
            if (c.moveToFirst()) {
                String col = c.getString(0);
                if (col!= null && col.equals("summary_info"))
                    return;
            }
        } finally {
            c.close();
        }

        // Rows that already exist get NULL in the new columns, so they are never counted as
        // IS_NXLOG.
        db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN " + COLUMN_LOG_TYPE +" TEXT ");
        db.execSQL("ALTER TABLE " + TABLE_NAME_LOG + " ADD COLUMN " + COLUMN_IS_NXLOG_TYPE +" INTEGER ");
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
    }

    /**
     * Returns null when summary_info is empty. Otherwise it returns a map holding a key only for
     * each category that had rows.
     */
    public Map<String, Object> popSummaryInfo() {
        Map<String, Object> result;
        Map<String, Integer> failedList;
        Map<String, Integer> requestedList;
        Map<String, Integer> sentList;
        Map<String, Integer> deletedList;
        int failCount = 0;
        int requestCount = 0;
        int sentCount = 0;
        int deleteCount = 0;

        result = null;
        failedList = new HashMap<String, Integer>();
        requestedList = new HashMap<String, Integer>();
        sentList = new HashMap<String, Integer>();
        deletedList = new HashMap<String, Integer>();

        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            // Reading and deleting share one transaction, so the rows that are counted are the
            // rows that are removed.
            db.beginTransaction();
            c = db.rawQuery(QUERY_SELECT_SUMMARY_INFO, null);
            c.moveToFirst();
            // This early return still runs the finally block, which closes the cursor and ends the
            // transaction.
            if(c.isAfterLast()) return result;

            Integer num = 0;
            while(!c.isAfterLast()){
                String getEventName = c.getString(0);
                // Example: the rows (click,1), (click,1) and (view,3) give failedList {click=2}
                // with failCount 2, and sentList {view=1} with sentCount 1. Any other summary_type
                // is skipped but still deleted.
                switch (c.getInt(1)) {
                    case 1:
                        if(failedList.containsKey(getEventName)) {
                            num = failedList.get(getEventName);
                        } else {
                            num = 0;
                        }

                        failedList.put(getEventName, ++num);
                        ++failCount;
                        break;
                    case 2:
                        if(requestedList.containsKey(getEventName)) {
                            num = requestedList.get(getEventName);
                        } else {
                            num = 0;
                        }

                        requestedList.put(getEventName, ++num);
                        ++requestCount;
                        break;
                    case 3:
                        if(sentList.containsKey(getEventName)) {
                            num = sentList.get(getEventName);
                        } else {
                            num = 0;
                        }

                        sentList.put(getEventName, ++num);
                        ++sentCount;
                        break;
                    case 4:
                        if(deletedList.containsKey(getEventName)) {
                            num = deletedList.get(getEventName);
                        } else {
                            num = 0;
                        }

                        deletedList.put(getEventName, ++num);
                        ++deleteCount;
                        break;
                }

                c.moveToNext();
            }

            db.execSQL(QUERY_DELETE_SUMMARY_INFO);
        } catch (SQLException e) {
            NxLogcat.e("popSummaryInfo : " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // The result is built from whatever was counted before the finally block, including when
        // the SQLException branch ran.
        result = new HashMap<String, Object>();
        checkAndSetSummary(failedList, result, "failed_messages", failCount);
        checkAndSetSummary(requestedList, result, "requested_messages", requestCount);
        checkAndSetSummary(sentList, result, "sent_messages", sentCount);
        checkAndSetSummary(deletedList, result, "deleted_messages", deleteCount);

        return result;
    }

    /**
     * Under key, adds one {typename, count} map per log type, followed by a final {typename
     * "total", count total} entry. For example, failed_messages becomes [{click,2},{total,2}].
     * Type order follows HashMap iteration, and the key is left out when the list is empty.
     */
    public void checkAndSetSummary(Map<String, Integer> list, Map<String, Object> result, String key, int total) {
        if(!list.isEmpty()) {
            ArrayList<Map<String, Object>> resultList;
            resultList = new ArrayList<Map<String, Object>>();
            Map<String, Object> item;
            for(String name : list.keySet()) {
                int count = list.get(name);

                item = new HashMap<String, Object>();
                item.put("typename", name);
                item.put("count", count);

                resultList.add(item);
            }

            item = new HashMap<String, Object>();
            item.put("typename", "total");
            item.put("count", total);
            resultList.add(item);

            result.put(key, resultList);
        }
    }

    /**
     * Each element is either an Object[] shaped like the ones from selectLogToDelete ({log_id,
     * log_type, is_nxlog_type}) or a String. Object[] entries without IS_NXLOG are skipped, and
     * String entries are always added.
     */
    public <T> void insertBulkSummaryInfo(List<T> log_types, int summaryType) {
        if(log_types.size() == 0) return;

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder valueBuilder = new StringBuilder();


        String logType;
        int requestNum = 0;
        for(T log_type : log_types) {
            logType = null;

            if(log_type instanceof Object[]) {
                Object[] objArr = (Object[])log_type;
                if((Integer) objArr[2] != IS_NXLOG) {
                    continue;
                }

                ++requestNum;
                logType = (String) objArr[1];
            } else if(log_type instanceof String) {
                logType = (String) log_type;
            }

            // quotes are doubled so the type stays a single SQL string literal
            String escapedType = logType == null ? null : logType.replace("'", "''");
            // For the types a and b with summaryType 2, this builds "('a',2),('b',2),".
            valueBuilder.append("('").append(escapedType).append("',").append(summaryType).append(")").append(",");
        }

        // log_type 전체가 Object[]면서, is_nxlog_type이 모두 0일때만 등록을 생략 할 수 있다.
        if(log_types.get(0) instanceof Object[] && requestNum == 0) {
            return;
        }

        // The builder ends with a comma here, and that comma is overwritten with a space before
        // the query is formatted.
        valueBuilder.setCharAt(valueBuilder.length() - 1, ' ');

        String query = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, valueBuilder.toString());
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            NxLogcat.e("insertBulkSummaryInfo : " + e.getMessage());
        }
    }

    /**
     * Inserts one summary row for log_type with the given category.
     */
    public void insertSummaryInfo(String log_type, int summaryType) {
        SQLiteDatabase db = getWritableDatabase();

        String query = String.format(QUERY_INSERT_SUMMARY_INFO, summaryType);
        try {
            db.execSQL(query, new Object[] { log_type });
        } catch (SQLException e) {
            NxLogcat.e("insertSummaryInfo : " + e.getMessage());
        }
    }

    /**
     * Returns false only if the insert throws. funnel_name has no unique constraint, so repeated
     * names are stored again.
     */
    public boolean insertFunnelName(String funnelName) {
        boolean result = true;

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(QUERY_INSERT_FUNNEL_NAME, new Object[] { funnelName });
        } catch (SQLException e) {
            NxLogcat.e("insert FunnelName : " + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Passes every stored funnel name, in query order, to NxLogInfo.checkAndSetFunnelName.
     */
    public void loadFunnelNames() {
        Cursor c = getReadableDatabase().rawQuery(QUERY_SELECT_FUNNEL_NAMES, null);
        try{
            c.moveToFirst();
            while(!c.isAfterLast()) {
                NxLogInfo.checkAndSetFunnelName(c.getString(0));
                c.moveToNext();
            }

        } finally {
            c.close();
        }
    }

    /**
     * Returns 0 when summary_sub_info has no row at rowid 1.
     */
    public long getSummaryBeginTime() {
        long result;

        result = 0;

        Cursor c = getReadableDatabase().rawQuery(QUERY_SELECT_SUMMARY_BEGIN_TIME, null);
        try {
            c.moveToFirst();
            if(!c.isAfterLast()) result = c.getLong(0);
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Returns 0 when log_common_info is empty. AUTOINCREMENT keys start at 1, so 0 never names a
     * real key. The value is read with getInt and widened to long.
     */
    public long getOldestLogKey() {
        long logKey;

        Cursor c = getReadableDatabase().rawQuery(QUERY_SELECT_LOG_KEY, null);
        try {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                logKey =  c.getInt(0);
            } else {
                logKey =  0;
            }
        } finally {
            c.close();
        }

        return logKey;
    }

    /**
     * Each call adds a row, but only the row at rowid 1 is read or updated later.
     */
    public void insertSummaryBeginTime(long summaryBeginTime) {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(QUERY_INSERT_SUMMARY_BEGIN_TIME, summaryBeginTime);
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            NxLogcat.e("insertSummaryBeginTime : " + e.getMessage());
        }
    }

    public void updateSummaryBeginTime(long summaryBeginTime) {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(QUERY_UPDATE_SUMMARY_BEGIN_TIME, summaryBeginTime);
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            NxLogcat.e("updateSummaryBeginTime : " + e.getMessage());
        }
    }

    /**
     * A limit of 0 is ignored and the previous value kept. Any other value, including a negative
     * one, is stored.
     */
    public void setStorageLimitCount(int limit) {
        if(limit == 0) return;

        storageLimitCount = limit;
    }

    public int getStorageLimitCount() {
        return storageLimitCount;
    }

    /**
     * Returns the key just created only when called right after insertBaseTime, before any other
     * insert on the connection.
     */
    public long getLatestLogKey(){
        Cursor c = getReadableDatabase().rawQuery(QUERY_SELECT_LAST_INSERT_ROWID, null);
        try{
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * The key must exist: with no matching row, getLong is called on an empty cursor and throws.
     */
    public long getBaseTime(long logKey) {
        Cursor c = getReadableDatabase().rawQuery(String.format(QUERY_SELECT_BASETIME, logKey), null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Creates a new log key row. AUTOINCREMENT assigns the key, and getLatestLogKey reads it back.
     */
    public void insertBaseTime(long baseTime) {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime);

        try {
            db.execSQL(query);
        } catch (SQLException e) {
            NxLogcat.e("insertBaseTime : " + e.getMessage());
        }
    }

    /**
     * Overwrites both the base time and the time_sync value of one key's row.
     */
    public void updateBaseTimeAndTimeSync(long baseTime, int timeSync,long logKey) {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(QUERY_UPDATE_BASETIME_TIMESYNC, baseTime, timeSync, logKey);

        try {
            db.execSQL(query);
        } catch (SQLException e) {
            NxLogcat.e("updateBaseTimeAndTimeSync : " + e.getMessage());
        }
    }

    /**
     * Synchronized on the instance; no other method in this class is. passingTime is stored as an
     * offset from the key's base time.
     */
    synchronized public void insertLog(String contents, long logKey, long passingTime, String logType, boolean isNxlog) {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(QUERY_INSERT_LOG, passingTime, logKey, isNxlog ? IS_NXLOG : IS_NOT_NXLOG);
        try {
            db.execSQL(query, new Object[] { contents, logType });
        } catch (SQLException e) {
            NxLogcat.e("insertLog : " + e.getMessage());
        }
    }

    /**
     * Counts log rows under every key, not just one.
     */
    public int getLogCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(QUERY_SELECT_COUNT, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        return count;
    }

    /**
     * Returns the number of rows loaded, at most maxLogCount, and leaves every builder untouched
     * when there are none. logContentBuilder is not cleared here, so getBulkLog must run between
     * loads or the batches pile up in one string.
     */
    public int loadNxLogInfo(long logKey, int maxLogCount) {
        long baseTime;
        long passingTime;
        long logID;
        String logType;
        int timeSync;
        int isNxlogType;
        String content;


        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(String.format(QUERY_SELECT_LOG, logKey, maxLogCount), null);
        // getCount runs the query, so the row count is known before the cursor is walked.
        int cursorCount = c.getCount();

        try {
            c.moveToFirst();
            if(cursorCount == 0) return  0;

            loadedNxLogType.clear();
            logIdCounterBuilder.setLength(0);
            logContentBuilder.append("[");
            while (!c.isAfterLast()) {

                logID = c.getLong(0);
                content = c.getString(1);
                passingTime = c.getLong(2);
                logType = c.getString(3);
                isNxlogType = c.getInt(4);
                baseTime = c.getLong(5);
                timeSync = c.getInt(6);

                int beginLogIndex = logContentBuilder.length();
                logContentBuilder.append(content);
                // The stored offset becomes an absolute time; for example, a base of 1700000 plus
                // a passing time of 250 gives 1700250.
                baseTime += passingTime;
                // NxUtils.completeLog receives the builder, the index where this row's content
                // starts, the summed time and timeSync. The builder it returns replaces the field.
                logContentBuilder = NxUtils.completeLog(logContentBuilder, beginLogIndex, baseTime, timeSync);
                logContentBuilder.append(",");
                // Ids collect as "5,6,7," and the trailing comma becomes a space below.
                logIdCounterBuilder.append(logID + ",");

                if(isNxlogType == IS_NXLOG)
                    loadedNxLogType.add(logType);

                c.moveToNext();
            }

            // Both trailing commas are overwritten with spaces, so a two-row batch reads "[a,b ]".
            logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');
            logContentBuilder.setCharAt(logContentBuilder.length() - 1, ' ');
            logContentBuilder.append("]");

        } finally {
            c.close();
        }

        return cursorCount;
    }

    /**
     * Returns the ids from the last load and clears them. The result fits the IN list that
     * deleteLog(String) builds.
     */
    public String getLogIds() {
        String log_ids = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);
        return log_ids;
    }

    /**
     * Returns up to count rows, each as {Long log_id, String log_type, Integer is_nxlog_type}.
     * This is the shape that insertBulkSummaryInfo and deleteLog(List) read.
     */
    public List<Object[]> selectLogToDelete(int count) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(String.format(QUERY_SELECT_LOG_TO_DELETE, count), null);
        List<Object[]> result = new ArrayList<Object[]>();

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Object[] log_info = new Object[3];

                log_info[0] = c.getLong(0);  //log_id
                log_info[1] = c.getString(1); //log_type
                log_info[2] = c.getInt(2); //is_nxlog_type

                c.moveToNext();
                result.add(log_info);
            }

        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Returns the batch from the last load and clears the builder for the next load.
     */
    public String getBulkLog() {
        String log = logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return log;
    }

    /**
     * Returns the live list, which the next loadNxLogInfo call clears, so callers keep a copy if
     * they need it longer.
     */
    public List<String> getBulkNxLogType() {
        return loadedNxLogType;
    }

    /**
     * log_ids is placed into the IN clause as given. The return value is the number of rows
     * deleted.
     */
    public long deleteLog(String log_ids) {
        SQLiteDatabase db = getWritableDatabase();
        String query = String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, log_ids);
        return db.delete(TABLE_NAME_LOG, query, null);
    }

    /**
     * delLogs must be non-empty: with no entries the builder stays empty and setCharAt at index -1
     * throws. Only index 0 of each array is used.
     */
    public long deleteLog(List<Object[]> delLogs) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder builder = new StringBuilder();

        for(Object[] info : delLogs) {
            builder.append(info[0]).append(",");
        }
        builder.setCharAt(builder.length() -1, ' ');

        return db.delete(TABLE_NAME_LOG, String.format(QUERY_DELETE_BULK_LOG_IN_LOGID, builder.toString()), null);
    }

    /**
     * Removes only the log_common_info row; log rows with this key are not deleted here. Returns
     * true when a row was removed.
     */
    public boolean deleteLogKey(long logKey) {
        SQLiteDatabase db = getWritableDatabase();
        NxLogcat.d("delete logKey Number : " + logKey);
        long num = db.delete(TABLE_NAME_LOG_COMMON_INFO, String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey), null);
        return num > 0;
    }
}
