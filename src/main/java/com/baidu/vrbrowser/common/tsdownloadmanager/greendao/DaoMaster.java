/*
 * Ties the four DAOs to one SQLiteDatabase at schema version 5. The static methods create or drop
 * all four tables in a fixed order, OpenHelper creates them when Android first creates the
 * database file, and each DaoMaster instance registers the same four DAO classes so that
 * newSession can hand their configs to a DaoSession.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when an existing database has a lower
     * version; OpenHelper is abstract and leaves onUpgrade to subclasses.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        VideoInfoDao.createTable(db, ifNotExists);
        AppStoreInfoDao.createTable(db, ifNotExists);
        BookMarkInfoDao.createTable(db, ifNotExists);
        OperationInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Drops the tables in the same order createAllTables creates them; no table references
        // another, so the order does not matter.
        VideoInfoDao.dropTable(db, ifExists);
        AppStoreInfoDao.dropTable(db, ifExists);
        BookMarkInfoDao.dropTable(db, ifExists);
        OperationInfoDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Uses false because onCreate runs only on a brand-new database, where no table exists
            // yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds that DAO's config into daoConfigMap, which both newSession
        // methods pass on.
        registerDaoClass(VideoInfoDao.class);
        registerDaoClass(AppStoreInfoDao.class);
        registerDaoClass(BookMarkInfoDao.class);
        registerDaoClass(OperationInfoDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope makes the session return the same object for the same key
        // while the session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
