/*
 * Keeps download and app-store state in a greenDAO database named "DataInfo" behind one eagerly
 * built singleton, and hands out the bookmark DAO and async session to other code. init must run
 * before any other method, since it opens the database and fills the static session fields and the
 * DAO fields. Inserts and updates are queued on the shared AsyncSession, while reads and deletes
 * go straight through the DAOs. Every write or delete method that takes isAsyncCall reposts itself
 * to AsyncTask with false, so the real work runs once, off the caller's thread. App rows are
 * grouped by status: 1, 4, 5 and 6 are active, 2 is downloaded and 3 is installed.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.AppStoreInfo;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.AppStoreInfoDao;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.BookMarkInfoDao;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.DaoMaster;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.DaoSession;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.VideoInfo;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.VideoInfoDao;
import com.baidu.vrbrowser.utils.AppManager;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.google.gson.Gson;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadDbManager {

    /**
     * Static and shared by every caller; all three stay null until init assigns them.
     */
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;
    private static AsyncSession asyncSession;
    /**
     * Built when the class loads, but unusable until init runs: before that the DAO fields are
     * null and any query throws NullPointerException.
     */
    private static DownloadDbManager instance = new DownloadDbManager();

    private VideoInfoDao videoInfoDao;
    private AppStoreInfoDao appStoreInfoDao;
    private BookMarkInfoDao bookMarkInfoDao;

    public static DownloadDbManager getInstance() {
        return instance;
    }

    private DownloadDbManager() {
    }

    /**
     * getWritableDatabase opens or creates the file on the calling thread, so onUpgrade or
     * onDowngrade below also run here when the stored schema version differs.
     */
    public void init() {
        DbOpenHelper helper = new DbOpenHelper(ProcessUtils.getAppContext(), "DataInfo", null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        asyncSession = daoSession.startAsyncSession();
        videoInfoDao = daoSession.getVideoInfoDao();
        appStoreInfoDao = daoSession.getAppStoreInfoDao();
        bookMarkInfoDao = daoSession.getBookMarkInfoDao();

        // Must stay after the DAO assignments, because the background sweep queries
        // appStoreInfoDao.
        cleanInvalidApps();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /*
     * 使DbOpenHelper继承OpenHelper
     */
    public static class DbOpenHelper extends DaoMaster.OpenHelper {

        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Only an old version of 4 changes the schema: createAllTables with true creates just the
         * tables that don't exist yet and leaves existing tables and rows alone. For any other old
         * version, such as 3, only the log line runs and the schema is left as it was.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);

            switch (oldVersion) {
                case 4:
                    DaoMaster.createAllTables(db, true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Dropping every table and then calling onCreate rebuilds an empty schema, so all stored
         * videos, apps and bookmarks are lost.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e("greenDAO", "Downgrade schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

    // 删除已不再安装的应用记录
    private void cleanInvalidApps() {
        // AsyncTask.execute(Runnable) posts to AsyncTask's default serial executor, so this sweep
        // and the reposted calls below run one at a time, in the order they were submitted.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<AppDetailBean> infoList = getInstalledAppList();
                if (infoList != null) {
                    for (AppDetailBean appDetailBean : infoList) {
                        if (appDetailBean != null) {
                            // Only status-3 rows are checked; the delete runs with false because
                            // this code is already on the background thread.
                            if (!AppManager.isAppInstalled(appDetailBean.getPkgName())) {
                                deleteAppInfo(appDetailBean.getId(), true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * With isAsyncCall true the same call is reposted with false; the work below then runs on the
     * background thread.
     */
    public void saveVideoInfo(final long videoId, final short videoStatus, final String videoInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    saveVideoInfo(videoId, videoStatus, videoInfoJson, false);
                }
            });
        } else {
            // A missing row goes down the insert path. A row already stored, whatever its status,
            // goes down the update path.
            if (!hasVideoInfo(videoId)) {
                // A new row starts with downloaded size 0, ftType 0 and the current date.
                // insertOrReplace keeps a second save for the same id from failing on the key even
                // if the first one is still queued and not yet written.
                asyncSession.insertOrReplace(new VideoInfo(Long.valueOf(videoId), videoStatus, videoInfoJson,0L, (short)0, new Date()));
            } else {
                long downloadSize = getVideoDownloadedSize(videoId);
                // The stored downloaded size is carried over, and updateVideoInfo also reloads the
                // date and ftType, so a re-save changes only the status and JSON. For example, a
                // row at 5000 bytes stays at 5000.
                updateVideoInfo(videoId, videoStatus, downloadSize, videoInfoJson, false);
            }
        }
    }

    /**
     * Same flow as saveVideoInfo, except that the caller's ftType is stored on insert and replaces
     * the stored one on update.
     */
    public void saveVideoInfoWithType(final long videoId, final short videoStatus, final short ftType, final String videoInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    saveVideoInfoWithType(videoId, videoStatus, ftType, videoInfoJson, false);
                }
            });
        } else {
            if (!hasVideoInfo(videoId)) {
                asyncSession.insertOrReplace(new VideoInfo(Long.valueOf(videoId), videoStatus, videoInfoJson,0L, ftType, new Date()));
            } else {
                long downloadSize = getVideoDownloadedSize(videoId);
                updateVideoInfoWithType(videoId, videoStatus, downloadSize, ftType, videoInfoJson, false);
            }
        }
    }

    /**
     * The update writes a whole VideoInfo, so the date and ftType are loaded first to keep them
     * from being overwritten with blanks. If no row exists, they come back as null and 0.
     */
    public void updateVideoInfo(final long videoId, final short videoStatus, final long downloadSize, final String videoInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateVideoInfo(videoId, videoStatus, downloadSize, videoInfoJson, false);
                }
            });
        } else {
            Date videoDate = getVideoDate(videoId);
            short ftType = getVideoFtType(videoId);
            asyncSession.update(new VideoInfo(Long.valueOf(videoId), videoStatus, videoInfoJson,downloadSize, ftType, videoDate));
        }
    }

    public void updateVideoInfoWithType(final long videoId, final short videoStatus, final long downloadSize, final short ftType, final String videoInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateVideoInfoWithType(videoId, videoStatus, downloadSize, ftType, videoInfoJson, false);
                }
            });
        } else {
            Date videoDate = getVideoDate(videoId);
            // Unlike updateVideoInfo, the ftType comes from the caller; only the date is kept from
            // the stored row.
            asyncSession.update(new VideoInfo(Long.valueOf(videoId), videoStatus, videoInfoJson,downloadSize, ftType, videoDate));
        }
    }

    public long getVideoCount() {
        return videoInfoDao.count();
    }

    /**
     * Looks the row up by primary key; it is true only when a row with this id exists.
     */
    public boolean hasVideoInfo(long videoId) {
        VideoInfo videoInfo = videoInfoDao.load(videoId);
        if (videoInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    public Date getVideoDate(long videoId) {
        VideoInfo videoInfo = videoInfoDao.load(videoId);
        return (videoInfo != null) ? videoInfo.getDate() : null;
    }

    /**
     * A missing row and a stored ftType of 0 both return 0, so callers can't tell them apart here.
     */
    public short getVideoFtType(long videoId) {
        VideoInfo videoInfo = videoInfoDao.load(videoId);
        return (videoInfo != null) ? videoInfo.getFtType() : (short) 0;
    }

    public short getVideoStatus(long videoId) {
        VideoInfo videoInfo = videoInfoDao.load(videoId);
        return (videoInfo != null) ? videoInfo.getStatus() : (short) 0;
    }

    /**
     * Returns 0 for a missing row, which is the size that saveVideoInfo's insert path starts from
     * anyway.
     */
    public long getVideoDownloadedSize(long videoId) {
        VideoInfo videoInfo = videoInfoDao.load(videoId);
        return (videoInfo != null) ? videoInfo.getDownloadedSize() : 0L;
    }

    /**
     * Deletes bypass the async session and run straight on the DAO.
     */
    public void deleteVideoInfo(final long videoId, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteVideoInfo(videoId, false);
                }
            });
        } else {
            videoInfoDao.deleteByKey(videoId);
        }
    }

    /**
     * Oldest first by date. The date is set once on insert and kept by every update, so this is
     * the order the videos were first saved.
     */
    public List<VideoInfo> getAllVideoInfos() {
        QueryBuilder<VideoInfo> qb = videoInfoDao.queryBuilder();
        qb.orderAsc(VideoInfoDao.Properties.Date);

        return qb.list();
    }

    /**
     * Unlike saveVideoInfo, there is no existence check and a plain insert is used, so saving an
     * id that already has a row collides with its key. Callers with an existing row use the update
     * methods.
     */
    public void saveAppInfo(final long appId, final short appStatus, final String appInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    saveAppInfo(appId, appStatus, appInfoJson, false);
                }
            });
        } else {
            asyncSession.insert(new AppStoreInfo(Long.valueOf(appId), appStatus, appInfoJson, 0L, new Date()));
        }
    }

    public void updateAppInfo(final long appId, final short appStatus, final String appInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAppInfo(appId, appStatus, appInfoJson, false);
                }
            });
        } else {
            // Status 3 resets the downloaded size to 0 and the date to now, so the installed list
            // orders apps by when they were marked installed. Every other status keeps the stored
            // size and date.
            if (appStatus == 3) {
                asyncSession.update(new AppStoreInfo(Long.valueOf(appId), appStatus, appInfoJson, 0L, new Date()));
            } else {
                asyncSession.update(new AppStoreInfo(Long.valueOf(appId), appStatus, appInfoJson, getAppDownloadedSize(appId), getAppDate(appId)));
            }
        }
    }

    /**
     * The caller gives the new size; only the date is reloaded, so progress updates don't change
     * the list order.
     */
    public void updateAppProgress(final long appId, final short appStatus, final long downloadSize, final String appInfoJson, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAppProgress(appId, appStatus, downloadSize, appInfoJson, false);
                }
            });
        } else {
            asyncSession.update(new AppStoreInfo(Long.valueOf(appId), appStatus, appInfoJson, downloadSize, getAppDate(appId)));
        }
    }

    public long getAppDownloadedSize(long appId) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(appId);
        return (appStoreInfo != null) ? appStoreInfo.getDownloadedSize() : 0L;
    }

    public Date getAppDate(long appId) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(appId);
        return (appStoreInfo != null) ? appStoreInfo.getDate() : null;
    }

    public short getAppStatus(long appId) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(appId);
        return (appStoreInfo != null) ? appStoreInfo.getStatus() : (short) 0;
    }

    /**
     * Parses the stored JSON with Gson; returns null when no row has this id.
     */
    public AppDetailBean getAppDetail(long appId) {
        AppStoreInfo appStoreInfo = appStoreInfoDao.load(appId);
        AppDetailBean appDetailBean = null;
        if (appStoreInfo != null) {
            Gson gson = new Gson();
            appDetailBean = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
        }

        return appDetailBean;
    }

    public void deleteAppInfo(final long appId, boolean isAsyncCall) {
        if (isAsyncCall) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteAppInfo(appId, false);
                }
            });
        } else {
            appStoreInfoDao.deleteByKey(appId);
        }
    }

    /**
     * Builds one list: active apps, then downloaded, then installed, each group newest first.
     * getActiveAppList returns a fresh ArrayList, so adding to it is allowed.
     */
    public List<AppDetailBean> getAllAppDetails() {
        List<AppDetailBean> appDetailBeanList = getActiveAppList();
        appDetailBeanList.addAll(getDownloadedAppList());
        appDetailBeanList.addAll(getInstalledAppList());

        return appDetailBeanList;
    }

    public List<AppDetailBean> getActiveAppList() {
        //降序
        QueryBuilder<AppStoreInfo> qb = appStoreInfoDao.queryBuilder();
        // Any of the four statuses counts as active.
        qb.whereOr(AppStoreInfoDao.Properties.Status.eq((short) 1), AppStoreInfoDao.Properties.Status.eq((short) 5),
                AppStoreInfoDao.Properties.Status.eq((short) 4), AppStoreInfoDao.Properties.Status.eq((short) 6));
        qb.orderDesc(AppStoreInfoDao.Properties.Date);
        List<AppStoreInfo> appList = qb.list();

        AppDetailBean appDetailBean = null;
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appList.size(); i++) {
            AppStoreInfo appStoreInfo = appList.get(i);
            if(appStoreInfo != null){
                // Gson returns null for a null JSON string, so the list can hold null entries;
                // cleanInvalidApps skips them.
                appDetailBean = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(appDetailBean);
            }
        }

        return appStoreShortInfoList;

    }


    public List<AppDetailBean> getDownloadedAppList() {
        //降序
        QueryBuilder<AppStoreInfo> qb = appStoreInfoDao.queryBuilder();
        // Only status 2, newest first.
        qb.where(AppStoreInfoDao.Properties.Status.eq((short) 2));
        qb.orderDesc(AppStoreInfoDao.Properties.Date);
        List<AppStoreInfo> appList = qb.list();

        AppDetailBean appDetailBean = null;
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appList.size(); i++) {
            AppStoreInfo appStoreInfo = appList.get(i);
            if(appStoreInfo != null){
                appDetailBean = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(appDetailBean);
            }

        }

        return appStoreShortInfoList;

    }


    public List<AppDetailBean> getInstalledAppList() {
        //降序
        QueryBuilder<AppStoreInfo> qb = appStoreInfoDao.queryBuilder();
        // Only status 3; cleanInvalidApps reads this list to find apps that are no longer
        // installed.
        qb.where(AppStoreInfoDao.Properties.Status.eq((short) 3));
        qb.orderDesc(AppStoreInfoDao.Properties.Date);
        List<AppStoreInfo> appList = qb.list();

        AppDetailBean appDetailBean = null;
        List<AppDetailBean> appStoreShortInfoList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < appList.size(); i++) {
            AppStoreInfo appStoreInfo = appList.get(i);
            if(appStoreInfo != null){
                appDetailBean = gson.fromJson(appStoreInfo.getJson(), AppDetailBean.class);
                appStoreShortInfoList.add(appDetailBean);
            }
        }

        return appStoreShortInfoList;
    }

    /**
     * Serializes the installed list as a JSON array; with no installed rows it gives "[]".
     */
    public String getInstalledAppListJson(){
        Gson gson = new Gson();
        return gson.toJson(getInstalledAppList());
    }

    /**
     * Null until init has run.
     */
    public BookMarkInfoDao getBookMarkInfoDao() {
        return bookMarkInfoDao;
    }

    /**
     * Static, so other code can queue writes on the same session this class uses; it is null
     * before init.
     */
    public static AsyncSession getAsyncSession() {
        return asyncSession;
    }
}
