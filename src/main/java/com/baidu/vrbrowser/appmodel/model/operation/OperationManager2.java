/*
 * Serves OperationInfo records from a static id-keyed cache in front of a greenDAO table. Every
 * write updates the cache and then the database, either directly or through the AsyncSession when
 * needAsync is set. init must run before other calls, because it creates the DAO, the async
 * session, the cache and the removed-id list. Deleted ids are kept in removedIds so that
 * getOperationInfo reports them as absent, even while an async delete is still pending. Saving the
 * same id again clears that mark.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.DaoSession;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.OperationInfo;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.OperationInfoDao;
import com.baidu.vrbrowser.utils.FileHelper;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OperationManager2 {

    private OperationInfoDao operationInfoDao;
    /**
     * Both session fields are static and assigned only by init.
     */
    private static DaoSession daoSession;
    private static AsyncSession asyncSession;

    private static volatile OperationManager2 instance;
    private static final String TAG = "OperationManager";

    /**
     * Guarded by synchronized(this) on the singleton. It holds the same objects the update methods
     * mutate, so the cached and saved states stay aligned.
     */
    private static HashMap<Long, OperationInfo> cache;
    /**
     * A plain list of boxed ids, read with contains, so each check scans the whole list.
     */
    private static List<Long> removedIds;

    private OperationManager2() {
    }

    /**
     * Double-checked locking. The volatile field lets threads that skip the lock see a fully built
     * instance.
     */
    public static OperationManager2 getInstance() {
        if (instance == null) {
            synchronized (OperationManager2.class) {
                if (instance == null) {
                    instance = new OperationManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Calling this again creates an empty cache and removed-id list, so earlier cached entries and
     * delete marks are dropped.
     */
    public void init() {
        daoSession = DownloadDbManager.getInstance().getDaoSession();
        operationInfoDao = daoSession.getOperationInfoDao();
        asyncSession = daoSession.startAsyncSession();

        cache = new HashMap<Long, OperationInfo>();
        removedIds = new ArrayList<Long>();
    }

    /**
     * Returns true when an existing record was updated and false when a new one was inserted.
     */
    public boolean saveOperationInfo(OperationInfo op, boolean needAsync) {
        boolean isCacheUpdateCase = false;

        long opId = op.getId();
        // 之前被删除过的id重新保存时，从删除列表中移除
        Boolean isRemoved = isRemoved(opId);
        if (isRemoved) {
            Logger2.debug(TAG, "replaceOperationInfoToCache opId:" + opId + " bDeleted:" + isRemoved + "need removeOperationIdFromList");
            removeRemovedId(opId);
        }

        OperationInfo oldOp = getOperationInfo(opId);
        if (oldOp != null) {
            Logger2.debug(TAG, "replaceOperationInfoToCache opId:" + opId + " exist need update");
            isCacheUpdateCase = true;

            /* 保留原有的展示计数 */
            op.setShowedCountDaily(oldOp.getShowedCountDaily());
            op.setShowedCountTotal(oldOp.getShowedCountTotal());
            op.setLastStartNumber(oldOp.getLastStartNumber());

            if (needAsync) {
                asyncSession.update(op);
            } else {
                operationInfoDao.update(op);
            }
        } else {
            Logger2.debug(TAG, "replaceOperationInfoToCache opId:" + opId + " not exist need insert");
            if (needAsync) {
                asyncSession.insert(op);
            } else {
                operationInfoDao.insert(op);
            }
        }

        // The cache holds op itself, so later changes made to op by the caller are visible through
        // lookups.
        cacheOperationInfo(op.getId(), op);

        Logger2.debug(TAG, "replaceOperationInfoToCache opId:" + opId + " ready");

        return isCacheUpdateCase;
    }

    public OperationInfo getOperationInfo(long opId) {
        OperationInfo info = null;

        // 已删除的id不再查询
        Boolean isRemoved = isRemoved(opId);
        if (isRemoved) {
            return null;
        }

        info = findCachedInfo(opId);

        // 如果MAP中没找到，则去数据库中查询
        if (info == null) {
            info = operationInfoDao.load(opId);
            // A null load is cached too, but a null entry reads like a miss, so the next call
            // queries the database again.
            cacheOperationInfo(opId, info);
        }

        if (info == null) {
            Logger2.error(TAG, "queryOperationInfoFromCache info == null opId:" + opId);
        }
        return info;
    }

    public short getResStatus(long opId) {
        OperationInfo info = getOperationInfo(opId);
        // A missing record reports status 0.
        return (info != null) ? info.getResStatus() : (short) 0;
    }

    public Boolean isDownloadIn4G(long opId) {
        OperationInfo info = getOperationInfo(opId);
        return (info != null) ? info.getDownloadIn4G() : false;
    }

    // 根据op_type从数据库中查询
    public List<OperationInfo> queryOperationInfosByType(int opType) {
        // Results are ordered by priority and then pull time, both ascending. Each loaded row
        // replaces any cached object for its id.
        QueryBuilder<OperationInfo> qb = operationInfoDao.queryBuilder();
        qb.where(OperationInfoDao.Properties.OpType.eq(opType));
        qb.orderAsc(OperationInfoDao.Properties.Priority);
        qb.orderAsc(OperationInfoDao.Properties.PullTime);

        List<OperationInfo> operations = qb.list();
        for (int i = 0; i < operations.size(); ++i) {
            OperationInfo operation = operations.get(i);
            cacheOperationInfo(operation.getId(), operation);
        }

        return operations;
    }

    public List<OperationInfo> queryAllOperationInfos() {
        QueryBuilder<OperationInfo> qb = operationInfoDao.queryBuilder();
        // Unfiltered and unordered. As with the typed query, every row loaded refreshes the cache.
        List<OperationInfo> operations = qb.list();
        for (int i = 0; i < operations.size(); ++i) {
            OperationInfo operation = operations.get(i);
            cacheOperationInfo(operation.getId(), operation);
        }

        return operations;
    }

    public void deleteOperationInfo(long opId, boolean needAsync) {
        OperationInfo info = getOperationInfo(opId);
        if (info != null) {
            // The id is marked before the delete is issued, so lookups made while an async delete
            // is queued return null.
            addRemovedId(opId);
            if (needAsync) {
                asyncSession.delete(info);
            } else {
                operationInfoDao.deleteByKey(opId);
            }
            removeCachedInfo(opId);

            // The operation's files are deleted through FileHelper, keyed by the id as a string.
            FileHelper.deleteTypedFile(2, Long.toString(opId));

            Logger2.debug(TAG, "deleteOperationInfoFromCache opId:" + opId + " ready");

        } else {
            Logger2.error(TAG, "deleteOperationInfoFromCache Cache not exist opId:" + opId);
        }
    }

    public void updateShowedInfo(long opId, int currentStartupNum, boolean needAsync) {
        OperationInfo info = getOperationInfo(opId);
        if (info != null) {
            // Each call adds one to both counters. For example, total 4 and daily 1 become 5 and
            // 2, and the current startup number is recorded.
            int showedCountTotal = info.getShowedCountTotal() + 1;
            info.setShowedCountTotal(showedCountTotal);
            int showedCountDaily = info.getShowedCountDaily() + 1;
            info.setShowedCountDaily(showedCountDaily);
            info.setLastStartNumber(currentStartupNum);

            Logger2.debug(TAG, "updateShowedInfoToCache showedCountTotal:" + showedCountTotal + " showedCountDaily:" + showedCountDaily + " opId:" + info.getId());

            cacheOperationInfo(opId, info);
            if (needAsync) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    public void resetDailyShowCount(boolean isAsync) {
        final SQLiteDatabase db = operationInfoDao.getDatabase();
        // The cache is zeroed first, so readers see zero counts at once even while the async SQL
        // is still waiting on the AsyncTask pool.
        resetCachedDailyCounts();

        if (isAsync) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // A bulk update with no WHERE clause, so the daily count and last start number
                    // are reset on every row.
                    db.execSQL("update OperationInfo set SHOWED_COUNT_DAILY = ?, LAST_START_NUMBER = ?",
                            new String[]{"0", "0"});
                }
            });
        } else {
            db.execSQL("update OperationInfo set SHOWED_COUNT_DAILY = ?, LAST_START_NUMBER = ?",
                    new String[]{"0", "0"});
        }
    }

    /**
     * updateOpStatus and updateConfig follow the same pattern. A missing record is ignored, and
     * nothing is written.
     */
    public void updateResStatus(long id, short resStatus, boolean needAsync) {
        OperationInfo info = getOperationInfo(id);
        if (info != null) {
            info.setResStatus(resStatus);
            cacheOperationInfo(id, info);
            if (needAsync) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    public void updateOpStatus(long id, short opStatus, boolean needAsync) {
        OperationInfo info = getOperationInfo(id);
        if (info != null) {
            info.setOpStatus(opStatus);
            cacheOperationInfo(id, info);
            if (needAsync) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    public void updateConfig(long id, String config, boolean needAsync) {
        OperationInfo info = getOperationInfo(id);
        if (info != null) {
            info.setConfig(config);
            cacheOperationInfo(id, info);
            if (needAsync) {
                asyncSession.update(info);
            } else {
                operationInfoDao.update(info);
            }
        }
    }

    public void cacheOperationInfo(long opId, OperationInfo info) {
        synchronized (this) {
            // Before init the cache is null, so this does nothing.
            if (cache != null) {
                cache.put(opId, info);
            }
        }
    }

    /***************************** MAP CACHE ************************************/
    private OperationInfo findCachedInfo(long opId) {
        OperationInfo info = null;

        synchronized (this) {
            if (cache != null) {
                info = cache.get(opId);
            }
        }

        // A miss logs which code asked, using the stack trace.
        if (info == null) {
            logCallerTrace("getOperationInfoFromMap info == null opId:" + opId);
        }

        return info;
    }

    private void removeCachedInfo(long opId) {
        synchronized (this) {
            if (cache != null) {
                cache.remove(opId);
            }
        }
    }

    private void resetCachedDailyCounts() {
        synchronized (this) {
            if (cache != null) {
                // Entries are changed in place; the put stores the same object back under the same
                // key.
                for (Long id : cache.keySet()) {
                    OperationInfo info = cache.get(id);
                    if (info == null) {
                        continue;
                    }
                    info.setShowedCountDaily(0);
                    info.setLastStartNumber(0);
                    cache.put(id, info);
                }
            }
        }
    }

    private void addRemovedId(long opId) {
        if (removedIds != null && !removedIds.contains(opId)) {
            removedIds.add(opId);
        }
    }

    private void removeRemovedId(long opId) {
        if (removedIds != null && removedIds.contains(opId)) {
            // opId is a long, which cannot convert to int, so this call resolves to remove(Object)
            // and removes by value, not by index.
            removedIds.remove(opId);
        }
    }

    private boolean isRemoved(long opId) {
        boolean ret = false;
        if (removedIds != null && removedIds.contains(opId)) {
            ret = true;
        }

        return ret;
    }

    private void logCallerTrace(String msg) {

        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        /* traces[4], traces[5]: callers further up the stack */
        if (traces.length > 6) {
            Logger2.error(TAG, String.format("%s/%d-%s/%d %s",
                traces[4].getMethodName(), traces[4].getLineNumber(),
                traces[5].getMethodName(), traces[5].getLineNumber(),
                msg));
        }
    }
}
