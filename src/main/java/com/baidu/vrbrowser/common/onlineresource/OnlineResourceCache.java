/*
 * Keeps three in-memory caches (video lists keyed by page and category, app lists, and game lists)
 * and gives each its own lock, so work on one kind never blocks the other two. initCaches creates
 * and inits all three, then schedules one background load from local files. flushCache schedules
 * background saves on the file-write pool. Every accessor checks its field for null under the
 * matching lock, so calls made before initCaches or after releaseCaches return false, null or -1
 * instead of failing. The background runnables take the same locks, so a cache released before
 * they run is simply skipped.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.message.CommonBase;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 在线资源本地数据的缓存管理
 * 包括内存缓存和本地文件缓存
 * 
 * 目前有三种数据：视频、游戏和应用。每种类型都有各自的锁
 * 见：VideoDetailListCache GameDetailListCache AppDetailCache
 */
public class OnlineResourceCache {
  /**
   * One lock per cache field: it guards both the field reference and every call made on that
   * cache, including the calls from the background read and write runnables.
   */
  private final Object videoLock = new Object();
  private final Object appLock = new Object();
  private final Object gameLock = new Object();
  private VideoDetailListCache videoCache;
  private AppDetailCache appCache;
  private GameDetailListCache gameCache;
  
  /**
   * <p>描述: 初始化缓存. </p>
   */
  public void initCaches() {
    synchronized (videoLock) {
      videoCache = new VideoDetailListCache();
      // init runs inside the same block as the assignment, so any other method that takes
      // videoLock only ever sees a cache that has already been initialised.
      videoCache.init();
    }
    
    synchronized (appLock) {
      appCache = new AppDetailCache();
      appCache.init();
    }
    
    synchronized (gameLock) {
      gameCache = new GameDetailListCache();
      gameCache.init();
    }
    
    // Runs only after all three caches exist, and on the file-read pool, so initCaches returns
    // before any file is read; lookups made in between see only what init left in each cache.
    loadCachesAsync();
  }
  
  /**
   * <p>描述: 释放缓存. </p>
   */
  public void releaseCaches() {
    synchronized (videoLock) {
      // The null check makes a repeated release, or one before initCaches, do nothing; nulling the
      // field is what every other method uses to treat the cache as gone.
      if (videoCache != null) {
        videoCache.release();
        videoCache = null;
      }
    }
    
    synchronized (appLock) {
      if (appCache != null) {
        appCache.release();
        appCache = null;
      }
    }
    
    synchronized (gameLock) {
      if (gameCache != null) {
        gameCache.release();
        gameCache = null;
      }
    }

  }
  
  /**
   * <p>描述: 是否有应用缓存. </p>
   */
  public boolean hasAppCache() {
    synchronized (appLock) {
      
      // Stays false when the cache is absent, so a released cache and an empty one give the same
      // answer.
      boolean hasCache = false;
      if (appCache != null) {
        hasCache = appCache.hasCachedData();
      }
      return hasCache;
    }
  }
  
  /**
   * <p>描述: 清空缓存的应用列表，返回是否清掉了内容. </p>
   */
  public boolean clearAppList() {
    synchronized (appLock) {
      boolean cleared = false;
      if (appCache != null) {
        cleared = appCache.clearCachedData();
      }
      return cleared;
    }
  }

  /**
   * <p>描述: 获取指定数量的缓存的应用列表. </p>
   */
  public List<AppDetailBean> getAppList(int start, int limit) {
    synchronized (appLock) {
      // Stays null when the app cache has not been created or has been released; otherwise the
      // result is whatever getAppDetails returns for the range.
      List<AppDetailBean> appList = null;
      if (appCache != null) {
        appList = appCache.getAppDetails(start, limit);
      }
      return appList;
    }
  }
  
  /**
   * <p>描述: 缓存应用列表. </p>
   */
  public boolean saveAppList(int start, int limit, List<AppDetailBean> newAppList) {
    synchronized (appLock) {
      boolean isSaved = false;
      if (appCache != null) {
        // The save only reaches memory here; nothing is written to disk until flushCache runs for
        // kAppList or kALL.
        isSaved = appCache.updateAppDetails(start, limit, newAppList);
      }
      return isSaved;
    }
  }
  
  public boolean hasGameCache() {
    synchronized (gameLock) {
      boolean hasCache = false;
      if (gameCache != null) {
        hasCache = gameCache.hasData();
      }
      return hasCache;
    }
  }
  
  public boolean clearGameList() {
    synchronized (gameLock) {
      boolean cleared = false;
      if (gameCache != null) {
        cleared = gameCache.clearGames();
      }
      return cleared;
    }
  }
  
  /**
   * Game entries use VideoDetailBean, the same bean type as the video lists, not AppDetailBean.
   */
  public List<VideoDetailBean> getGameList(int start, int limit) {
    synchronized (gameLock) {
      List<VideoDetailBean> gameList = null;
      if (gameCache != null) {
        gameList = gameCache.getGameList(start, limit);
      }
      return gameList;
    }
  }

  public boolean saveGameList(int start, int limit, List<VideoDetailBean> newVideoList) {
    synchronized (gameLock) {
      boolean isSaved = false;
      if (gameCache != null) {
        isSaved = gameCache.updateGameList(start, limit, newVideoList);
      }
      return isSaved;
    }
  }
  
  public boolean hasVideoList(String pageKey, String categoryKey) {
    synchronized (videoLock) {
      boolean hasValidList = false;
      if (videoCache != null) {
        // Video data is addressed by the pair of pageKey and categoryKey; the other video methods
        // take the same pair.
        hasValidList = videoCache.hasCategoryData(pageKey, categoryKey);
      }
      return hasValidList;
    }
  }
  
  public boolean clearVideoList(String pageKey, String categoryKey) {
    synchronized (videoLock) {
      boolean cleared = false;
      if (videoCache != null) {
        cleared = videoCache.clearCategoryData(pageKey, categoryKey);
      }
      return cleared;
    }
  }
  
  /**
   * <p>描述: 从缓存中获取视频数据. </p>
   */
  public List<VideoDetailBean> getVideoList(String pageKey, String categoryKey,
      int start, int limit) {
    synchronized (videoLock) {
      List<VideoDetailBean> videoList = null;
      if (videoCache != null) {
        videoList = videoCache.getDetailList(pageKey, categoryKey, start, limit);
      }
      return videoList;
    }
  }

  public boolean saveVideoList(String pageKey, String categoryKey, int start, int limit,
      List<VideoDetailBean> newVideoList) {
    synchronized (videoLock) {
      boolean isSaved = false;
      if (videoCache != null) {
        isSaved = videoCache.updateDetailList(pageKey, categoryKey, start, limit, newVideoList);
      }
      return isSaved;
    }
  }
  
  public int getVideoCount(String pageKey, String categoryKey) {
    synchronized (videoLock) {
      // -1 is returned only when no video cache exists; any other value comes from
      // getCategorySize.
      int videoCount = -1;
      if (videoCache != null) {
        videoCount = videoCache.getCategorySize(pageKey, categoryKey);
      }
      return videoCount;
    }
  }
  
  /**
   * <p>描述: 读取缓存数据. </p>
   */
  public void loadCachesAsync() {
    // Loads run one after another under their own locks, in the order video, app, game, so an app
    // read only has to wait while the app load itself holds appLock.
    Runnable localReadRunnable = new Runnable() {
      public void run() {
        synchronized (videoLock) {
          if (videoCache != null) {
            videoCache.load();
          }
        }
        
        synchronized (appLock) {
          if (appCache != null) {
            appCache.load();
          }
        }
        
        synchronized (gameLock) {
          if (gameCache != null) {
            gameCache.load();
          }
        }
      }
    };
    ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileRead, localReadRunnable);
  }
  
  /**
   * Every case only schedules a runnable on the file-write pool, so the method returns before
   * anything is written; saveSource is read only by the kALL case.
   */
  public void flushCache(OnlineResourceManager.CacheType cacheType,
      OnlineResourceManager.SaveSource saveSource) {
    switch (cacheType) {
      case kVideoList: {
        Runnable videoWriteRunnable = new Runnable() {
          public void run() {
            synchronized (videoLock) {
              if (videoCache != null) {
                videoCache.save();
              }
            }
          }
        };
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, videoWriteRunnable);
      }
      break;
      
      case kAppList: {
        Runnable appWriteRunnable = new Runnable() {
          public void run() {
            synchronized (appLock) {
              if (appCache != null) {
                appCache.save();
              }
            }
          }
        };
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, appWriteRunnable);
      }
      break;
      
      case kGameList: {
        Runnable gameWriteRunnable = new Runnable() {
          public void run() {
            synchronized (gameLock) {
              if (gameCache != null) {
                gameCache.save();
              }
            }
          }
        };
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, gameWriteRunnable);
      }
      break;
      
      case kALL: {
        Runnable writeRunnable = new Runnable() {
          public void run() {
            synchronized (videoLock) {
              if (videoCache != null) {
                videoCache.save();
              }
            }
            
            synchronized (appLock) {
              if (appCache != null) {
                appCache.save();
              }
            }
            
            synchronized (gameLock) {
              if (gameCache != null) {
                gameCache.save();
              }
            }
            
            // Posted only after all three saves have run and only for an app-exit save, so a
            // subscriber to CommonBase receives it once the writes have finished.
            if (saveSource == OnlineResourceManager.SaveSource.kAppExit) {
              EventBus.getDefault().post(new CommonBase());
            }
          }
        };
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, writeRunnable);
      }
      break;
      
      // Any other CacheType value schedules nothing.
      default:
        break;
    }
    
  }
  
  
}
