/*
 * Maps OperationInfo objects to and from the OperationInfo SQLite table through greenDAO's
 * AbstractDao. Properties lists the 18 columns by ordinal. That ordinal must agree with the column
 * order in createTable, with the bind index (ordinal + 1) in bindValues, and with the cursor
 * offset (offset + ordinal) in both readEntity methods. The base class calls bindValues when it
 * inserts or updates, readKey and readEntity when it loads, and updateKeyAfterInsert after an
 * insert so the entity carries its new key.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table OperationInfo.
 */
public class OperationInfoDao extends AbstractDao<OperationInfo, Long> {

    /**
     * Used by the static createTable and dropTable methods as the quoted table name.
     */
    public static final String TABLENAME = "OperationInfo";

    /**
     * Properties of entity OperationInfo.<br/>
     * 可用于QueryBuilder，通过字段名查找映射的列名.
     */
    public static class Properties {
        /**
         * The key column is named opId and not upper-cased like the others; queries through
         * Properties.Id use that name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "opId");
        public final static Property OpType = new Property(1, int.class, "opType", false, "OP_TYPE");
        /**
         * The column name splits the 4 and G with an underscore, so raw SQL must use
         * DOWNLOAD_IN4_G exactly.
         */
        public final static Property DownloadIn4G = new Property(2, boolean.class, "downloadIn4G", false, "DOWNLOAD_IN4_G");
        public final static Property ShowedCountDaily = new Property(3, int.class, "showedCountDaily", false, "SHOWED_COUNT_DAILY");
        public final static Property CountDailyTotal = new Property(4, int.class, "countDailyTotal", false, "COUNT_DAILY_TOTAL");
        public final static Property ShowedCountTotal = new Property(5, int.class, "showedCountTotal", false, "SHOWED_COUNT_TOTAL");
        public final static Property CountTotal = new Property(6, int.class, "countTotal", false, "COUNT_TOTAL");
        public final static Property IntervalNumber = new Property(7, int.class, "intervalNumber", false, "INTERVAL_NUMBER");
        public final static Property LastStartNumber = new Property(8, int.class, "lastStartNumber", false, "LAST_START_NUMBER");
        /**
         * Date properties map to INTEGER columns holding epoch milliseconds.
         */
        public final static Property StartTime = new Property(9, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(10, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property Priority = new Property(11, int.class, "priority", false, "PRIORITY");
        public final static Property RelativeDay = new Property(12, int.class, "relativeDay", false, "RELATIVE_DAY");
        public final static Property Rule = new Property(13, String.class, "rule", false, "RULE");
        public final static Property Config = new Property(14, String.class, "config", false, "CONFIG");
        public final static Property ResStatus = new Property(15, short.class, "resStatus", false, "RES_STATUS");
        public final static Property OpStatus = new Property(16, short.class, "opStatus", false, "OP_STATUS");
        public final static Property PullTime = new Property(17, java.util.Date.class, "pullTime", false, "PULL_TIME");
    };


    /**
     * Builds a DAO with no session; the session-aware constructor below is the one DaoSession
     * uses.
     */
    public OperationInfoDao(DaoConfig config) {
        super(config);
    }
    
    public OperationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建数据库表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // opId is an INTEGER PRIMARY KEY and so aliases SQLite's rowid, which lets an insert with
        // a NULL key get a fresh id. CONFIG is the only other column without NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"OperationInfo\" (" + //
                "\"opId\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OP_TYPE\" INTEGER NOT NULL ," + // 1: opType
                "\"DOWNLOAD_IN4_G\" INTEGER NOT NULL ," + // 2: downloadIn4G
                "\"SHOWED_COUNT_DAILY\" INTEGER NOT NULL ," + // 3: showedCountDaily
                "\"COUNT_DAILY_TOTAL\" INTEGER NOT NULL ," + // 4: countDailyTotal
                "\"SHOWED_COUNT_TOTAL\" INTEGER NOT NULL ," + // 5: showedCountTotal
                "\"COUNT_TOTAL\" INTEGER NOT NULL ," + // 6: countTotal
                "\"INTERVAL_NUMBER\" INTEGER NOT NULL ," + // 7: intervalNumber
                "\"LAST_START_NUMBER\" INTEGER NOT NULL ," + // 8: lastStartNumber
                "\"START_TIME\" INTEGER NOT NULL ," + // 9: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 10: endTime
                "\"PRIORITY\" INTEGER NOT NULL ," + // 11: priority
                "\"RELATIVE_DAY\" INTEGER NOT NULL ," + // 12: relativeDay
                "\"RULE\" TEXT NOT NULL ," + // 13: rule
                "\"CONFIG\" TEXT," + // 14: config
                "\"RES_STATUS\" INTEGER NOT NULL ," + // 15: resStatus
                "\"OP_STATUS\" INTEGER NOT NULL ," + // 16: opStatus
                "\"PULL_TIME\" INTEGER NOT NULL );"); // 17: pullTime
    }

    /** 删除数据库表. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OperationInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OperationInfo entity) {
        // Clears earlier values, so a slot skipped below (id or config when null) binds as NULL
        // rather than keeping a value from a previously bound entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Binding no key lets SQLite assign the rowid; a set id writes that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOpType());
        // Example: true binds 1, false binds 0, which matches readEntity's != 0 test.
        stmt.bindLong(3, entity.getDownloadIn4G() ? 1L: 0L);
        stmt.bindLong(4, entity.getShowedCountDaily());
        stmt.bindLong(5, entity.getCountDailyTotal());
        stmt.bindLong(6, entity.getShowedCountTotal());
        stmt.bindLong(7, entity.getCountTotal());
        stmt.bindLong(8, entity.getIntervalNumber());
        stmt.bindLong(9, entity.getLastStartNumber());
        // Throws NullPointerException if startTime, endTime or pullTime is null, since each calls
        // getTime() directly.
        stmt.bindLong(10, entity.getStartTime().getTime());
        stmt.bindLong(11, entity.getEndTime().getTime());
        stmt.bindLong(12, entity.getPriority());
        stmt.bindLong(13, entity.getRelativeDay());
        // rule is bound without a null check; Android's bindString throws IllegalArgumentException
        // on a null value.
        stmt.bindString(14, entity.getRule());
 
        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(15, config);
        }
        stmt.bindLong(16, entity.getResStatus());
        stmt.bindLong(17, entity.getOpStatus());
        stmt.bindLong(18, entity.getPullTime().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key sits at
        // offset + 0; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** 将整行(包括所有列)取出，返回一个实体对象 */
    @Override
    public OperationInfo readEntity(Cursor cursor, int offset) {
        // Column i of the row is read at offset + i. Example: with offset 0, config is read at
        // index 14 and becomes null when that column is NULL, while any non-zero short at index 2
        // makes downloadIn4G true.
        OperationInfo entity = new OperationInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // opType
            cursor.getShort(offset + 2) != 0, // downloadIn4G
            cursor.getInt(offset + 3), // showedCountDaily
            cursor.getInt(offset + 4), // countDailyTotal
            cursor.getInt(offset + 5), // showedCountTotal
            cursor.getInt(offset + 6), // countTotal
            cursor.getInt(offset + 7), // intervalNumber
            cursor.getInt(offset + 8), // lastStartNumber
            new java.util.Date(cursor.getLong(offset + 9)), // startTime
            new java.util.Date(cursor.getLong(offset + 10)), // endTime
            cursor.getInt(offset + 11), // priority
            cursor.getInt(offset + 12), // relativeDay
            cursor.getString(offset + 13), // rule
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // config
            cursor.getShort(offset + 15), // resStatus
            cursor.getShort(offset + 16), // opStatus
            new java.util.Date(cursor.getLong(offset + 17)) // pullTime
        );
        return entity;
    }
     
    /** 将整行(包括所有列)取出，并使用setter方法设置到目标对象中 */
    @Override
    public void readEntity(Cursor cursor, OperationInfo entity, int offset) {
        // Same mapping as the constructor form above, but it overwrites an existing object in
        // place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOpType(cursor.getInt(offset + 1));
        entity.setDownloadIn4G(cursor.getShort(offset + 2) != 0);
        entity.setShowedCountDaily(cursor.getInt(offset + 3));
        entity.setCountDailyTotal(cursor.getInt(offset + 4));
        entity.setShowedCountTotal(cursor.getInt(offset + 5));
        entity.setCountTotal(cursor.getInt(offset + 6));
        entity.setIntervalNumber(cursor.getInt(offset + 7));
        entity.setLastStartNumber(cursor.getInt(offset + 8));
        entity.setStartTime(new java.util.Date(cursor.getLong(offset + 9)));
        entity.setEndTime(new java.util.Date(cursor.getLong(offset + 10)));
        entity.setPriority(cursor.getInt(offset + 11));
        entity.setRelativeDay(cursor.getInt(offset + 12));
        entity.setRule(cursor.getString(offset + 13));
        entity.setConfig(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setResStatus(cursor.getShort(offset + 15));
        entity.setOpStatus(cursor.getShort(offset + 16));
        entity.setPullTime(new java.util.Date(cursor.getLong(offset + 17)));
     }
    
    /** 插入单行之后，将新的rowId设为实体主键并返回 */
    @Override
    protected Long updateKeyAfterInsert(OperationInfo entity, long rowId) {
        // Because opId aliases the rowid, the rowid returned by the insert is the row's key, and
        // storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** 返回实体的主键, 实体为null时返回null */
    @Override
    public Long getKey(OperationInfo entity) {
        // Returns null for a null entity and also for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this table in place.
        return true;
    }
    
}
