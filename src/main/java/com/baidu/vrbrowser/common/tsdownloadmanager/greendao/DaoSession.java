/*
 * Builds one DAO per entity table over a shared SQLiteDatabase. Each DAO gets its own clone of a
 * configuration, taken from a map keyed by DAO class, with an identity scope of the requested type
 * set up on that clone. The DAOs are registered with the base session under their entity classes
 * so that session-level calls can find them. clear() empties all four identity scopes without
 * touching the database.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 维护Session中保持的identity scope，直到该session被清除。
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoInfoDaoConfig;
    private final DaoConfig appStoreInfoDaoConfig;
    private final DaoConfig bookMarkInfoDaoConfig;
    private final DaoConfig operationInfoDaoConfig;

    private final VideoInfoDao videoInfoDao;
    private final AppStoreInfoDao appStoreInfoDao;
    private final BookMarkInfoDao bookMarkInfoDao;
    private final OperationInfoDao operationInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so sessions built from the
        // same map do not share cached entities; if the map has no entry for the DAO class, get()
        // returns null and the clone call throws NullPointerException.
        videoInfoDaoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        // The scope is set up on each config before any DAO is built from it, so every DAO starts
        // with its cache in place.
        videoInfoDaoConfig.initIdentityScope(type);

        appStoreInfoDaoConfig = daoConfigMap.get(AppStoreInfoDao.class).clone();
        appStoreInfoDaoConfig.initIdentityScope(type);

        bookMarkInfoDaoConfig = daoConfigMap.get(BookMarkInfoDao.class).clone();
        bookMarkInfoDaoConfig.initIdentityScope(type);

        operationInfoDaoConfig = daoConfigMap.get(OperationInfoDao.class).clone();
        operationInfoDaoConfig.initIdentityScope(type);

        // Each DAO receives this session, which lets the base class reach the session from the
        // DAO.
        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);
        appStoreInfoDao = new AppStoreInfoDao(appStoreInfoDaoConfig, this);
        bookMarkInfoDao = new BookMarkInfoDao(bookMarkInfoDaoConfig, this);
        operationInfoDao = new OperationInfoDao(operationInfoDaoConfig, this);

        // Maps each entity class to its DAO in the base session, so generic session operations on
        // a VideoInfo, AppStoreInfo, BookMarkInfo or OperationInfo object go to the matching DAO.
        registerDao(VideoInfo.class, videoInfoDao);
        registerDao(AppStoreInfo.class, appStoreInfoDao);
        registerDao(BookMarkInfo.class, bookMarkInfoDao);
        registerDao(OperationInfo.class, operationInfoDao);
    }
    
    /**
     * Drops every cached entity in the four identity scopes; later loads read fresh objects from
     * the database, and already loaded objects stay as they are.
     */
    public void clear() {
        videoInfoDaoConfig.getIdentityScope().clear();
        appStoreInfoDaoConfig.getIdentityScope().clear();
        bookMarkInfoDaoConfig.getIdentityScope().clear();
        operationInfoDaoConfig.getIdentityScope().clear();
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

    public AppStoreInfoDao getAppStoreInfoDao() {
        return appStoreInfoDao;
    }

    public BookMarkInfoDao getBookMarkInfoDao() {
        return bookMarkInfoDao;
    }

    public OperationInfoDao getOperationInfoDao() {
        return operationInfoDao;
    }

}
