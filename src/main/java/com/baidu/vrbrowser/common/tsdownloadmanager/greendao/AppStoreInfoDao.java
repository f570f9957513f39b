/*
 * Maps AppStoreInfo objects to the APP_STORE_INFO SQLite table for greenDAO. createTable and
 * dropTable manage the table itself. bindValues writes an entity into an insert or update
 * statement, and readKey and the two readEntity methods rebuild it from a cursor, all in the
 * column order given by Properties. Writing and reading must stay in step: changing a column means
 * updating Properties, createTable, bindValues and both readEntity methods together.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table APP_STORE_INFO.
 */
public class AppStoreInfoDao extends AbstractDao<AppStoreInfo, Long> {

    public static final String TABLENAME = "APP_STORE_INFO";

    /**
     * Properties of entity AppStoreInfo.<br/>
     * 可用于QueryBuilder，通过字段名查找映射的列名.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 match the cursor offsets used in readEntity; bindValues uses ordinal
         * plus one because statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Status = new Property(1, short.class, "status", false, "STATUS");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
        public final static Property DownloadedSize = new Property(3, long.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
    };

    public AppStoreInfoDao(DaoConfig config) {
        super(config);
    }

    public AppStoreInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建数据库表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the statement does nothing if the table already exists; with false, running
        // it a second time fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_STORE_INFO\" (" + //
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"STATUS\" INTEGER NOT NULL," + // 1: status
                "\"JSON\" TEXT," + // 2: json
                "\"DOWNLOADED_SIZE\" INTEGER NOT NULL," + // 3: downloadedSize
                "\"DATE\" INTEGER );"); // 4: date
    }

    /** 删除数据库表. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_STORE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppStoreInfo entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is stored
        // as NULL instead of a value left over from an earlier use of the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next rowid to the INTEGER
        // PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // status and downloadedSize are primitives, so they are always bound, which matches their
        // NOT NULL columns.
        stmt.bindLong(2, entity.getStatus());

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
        stmt.bindLong(4, entity.getDownloadedSize());

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds; for example, a Date one second after the epoch is
            // bound as 1000.
            stmt.bindLong(5, date.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code works
        // when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppStoreInfo readEntity(Cursor cursor, int offset) {
        // status and downloadedSize are read without isNull checks, relying on the NOT NULL
        // constraints from createTable.
        AppStoreInfo entity = new AppStoreInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
            cursor.getLong(offset + 3), // downloadedSize
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppStoreInfo entity, int offset) {
        // Fills an existing object in place instead of creating a new one, overwriting every
        // field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.getShort(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadedSize(cursor.getLong(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
    }

    @Override
    protected Long updateKeyAfterInsert(AppStoreInfo entity, long rowId) {
        // Writes the new row id back into the entity, so later updates and deletes of this object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppStoreInfo entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that AppStoreInfo objects may be changed in place, as
        // updateKeyAfterInsert and the three-argument readEntity do.
        return true;
    }
}
