/*
 * Maps BookMarkInfo objects to the BOOK_MARK_INFO table for greenDAO. No column apart from the key
 * has a constraint, so bindValues checks each field for null before binding it, and both
 * readEntity methods test each cursor column with isNull before reading it. Properties,
 * createTable, bindValues and the readers all share one fixed column order, so a column that is
 * added or moved must be changed in all of them together.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BOOK_MARK_INFO.
 */
public class BookMarkInfoDao extends AbstractDao<BookMarkInfo, Long> {

    public static final String TABLENAME = "BOOK_MARK_INFO";

    /**
     * Properties of entity BookMarkInfo.<br/>
     * 可用于QueryBuilder，通过字段名查找映射的列名.
     */
    public static class Properties {
        /**
         * Ordinal n is read from cursor column offset plus n and written to statement parameter n
         * plus 1; for example, Order, ordinal 6, is read at offset + 6 and bound to parameter 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, Short.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Uri = new Property(3, String.class, "uri", false, "URI");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property IconPath = new Property(5, String.class, "iconPath", false, "ICON_PATH");
        /**
         * ORDER is an SQL keyword; createTable wraps every column name in double quotes, which
         * makes it usable as a column name.
         */
        public final static Property Order = new Property(6, Short.class, "order", false, "ORDER");
        public final static Property Date = new Property(7, java.util.Date.class, "date", false, "DATE");
        public final static Property Extra = new Property(8, String.class, "extra", false, "EXTRA");
    };

    public BookMarkInfoDao(DaoConfig config) {
        super(config);
    }

    public BookMarkInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建数据库表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, this fails if BOOK_MARK_INFO already exists; DaoMaster.OpenHelper passes
        // false because onCreate runs only for a newly created database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_MARK_INFO\" (" + //
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"URI\" TEXT," + // 3: uri
                "\"ICON_URL\" TEXT," + // 4: iconUrl
                "\"ICON_PATH\" TEXT," + // 5: iconPath
                "\"ORDER\" INTEGER," + // 6: order
                "\"DATE\" INTEGER," + // 7: date
                "\"EXTRA\" TEXT );"); // 8: extra
    }

    /** 删除数据库表. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_MARK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BookMarkInfo entity) {
        // Clearing resets all nine parameters to NULL, so any null field skipped below is stored
        // as NULL, and nothing carries over from an earlier entity bound to the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key NULL, so SQLite assigns a fresh rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Short type = entity.getType();
        if (type != null) {
            // The Short is widened to long for binding, and readEntity narrows it back with
            // getShort.
            stmt.bindLong(2, type);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(4, uri);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(6, iconPath);
        }

        Short order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(7, order);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds from getTime; readEntity rebuilds the Date from the
            // same number.
            stmt.bindLong(8, date.getTime());
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(9, extra);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookMarkInfo readEntity(Cursor cursor, int offset) {
        // Every column is null-checked because none except the key has a constraint, so a missing
        // name, uri or icon comes back as null.
        BookMarkInfo entity = new BookMarkInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uri
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconPath
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6), // order
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // date
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // extra
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookMarkInfo entity, int offset) {
        // Overwrites every field, including with null, so nothing from the object's earlier state
        // remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrder(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
        entity.setDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(BookMarkInfo entity, long rowId) {
        // After an insert with a null id, stores the new rowid on the bookmark, so later updates
        // and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookMarkInfo entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that BookMarkInfo objects may be changed in place, as the key write-back
        // and the three-argument readEntity do.
        return true;
    }
}
