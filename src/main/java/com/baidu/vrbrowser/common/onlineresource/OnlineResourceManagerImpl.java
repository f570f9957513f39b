/*
 * Implements OnlineResourceManager over a network source (remoteSource) and a local cache wrapper
 * (localCache), both created in init and dropped in unInit. Most methods only forward to the
 * remote source after checking it with Preconditions.checkNotNull. The paged video, app and game
 * loaders choose their path by RequestConfig type. kNormal serves the cache when it is good
 * enough, kDefault posts the cache first and then checks the server in the background, and
 * kRefresh always asks the server. Server pages go to the callback first and are then written into
 * the local cache. Cached pages reach the callback on the main thread through postCacheData.
 */
package com.baidu.vrbrowser.common.onlineresource;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线资源管理器的实现类
 * 它有两个成员 remoteSource localCache
 * 对于列表请求，优先加载本地数据，如果远程数据有更新，则刷新本地数据
 * 如果本地无数据，则等待获取到远程数据
 * 
 */
public class OnlineResourceManagerImpl implements OnlineResourceManager {
  private static final String LOG_TAG = "OnlineResourceManagerImpl";
  /**
   * Created in init and set to null in unInit; each method that uses it checks it with
   * Preconditions.checkNotNull first.
   */
  private OnlineResourceService remoteSource;
  private OnlineResourceWrapper localCache;
  
  @Override
  public void init() {
    remoteSource = new OnlineResourceService();
    remoteSource.initParams();
    
    localCache = new OnlineResourceWrapper();
    // Opened once here; unInit closes it and drops the reference, after which any cache-backed
    // call fails its precondition check.
    localCache.open();
  }

  @Override
  public void unInit() {
    if (remoteSource != null) {
      remoteSource.reset();
      remoteSource = null;
    }
    if (localCache != null) {
      localCache.close();
      localCache = null;
    }
  }

  /**
   * 加载线上数据
   */
  @Override
  public void loadObject(String url, DataCallback cb) {
    // The check stops a call made before init or after unInit at this point, instead of inside the
    // service.
    Preconditions.checkNotNull(remoteSource);
    remoteSource.requestJson(url, cb);
  }
  
  @Override
  public Request fetchTypedList(String url, Type type, ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    return remoteSource.requestList(url, type, cb);
  }
  
  @Override
  public Request requestTypedList(String url, Type type, ListCallback cb) {
    // Same arguments as fetchTypedList but sent through remoteSource.postList rather than
    // requestList; both return the Request so the caller can keep a handle to it.
    Preconditions.checkNotNull(remoteSource);
    return remoteSource.postList(url, type, cb);
  }

  @Override
  public void loadAll(ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    // Forwards straight to remoteSource.getGlassParams with no local cache involved.
    remoteSource.getGlassParams(cb);
  }

  @Override
  public void refreshAll(ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    // Forwards to remoteSource.getHotWords; nothing is read from or written to localCache.
    remoteSource.getHotWords(cb);
  }
  
  @Override
  public Request fetchList(String url, ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    return remoteSource.getFeedDetailList(url, cb);
  }
  
  @Override
  public Request fetchObject(String url, DataCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    return remoteSource.getFeedDetail(url, cb);
  }

  /**
   * 加载单个视频
   */
  @Override
  public void loadItem(int videoId, DataCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getVideoDetail(videoId, cb);
  }
  
  /**
   * 加载相关视频列表。若supply为0，先检查端上配置是否开启，若关闭，则不加载
   * 若不是supply为0，则不需检查端上配置，直接加载相关视频
   */
  @Override
  public void loadCategory(int videoId, ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    // The OPEN_VIDEO_RECOMMEND preference is read only when SupplyHelper reports supply type zero,
    // and it defaults to true when unset; if it is false, cb.onError runs at once and no request
    // is sent.
    if (SupplyHelper.isSupplyTypeZero()) {
      boolean open = PreferenceHelper.getInstance().getBooleanOrDefault(
          AppPaths.PreferenceKeys.OPEN_VIDEO_RECOMMEND, true);
      if (!open) {
        cb.onError("OpenVideoRecommend Error-Config is Close!");
        return;
      }
    }
    remoteSource.getVideoRecommendList(videoId, cb);
  }
  
  /**
   * 加载分类视频列表，支持分页
   * 先判断有无本地缓存，如果有，则加载本地缓存，再判断是否需要更新，如果无则直接加载远程数据，返回后再缓存 
   */
  @Override
  public void loadPagedList(String pageKey, String categoryKey, int start, int limit,
      RequestConfig config, ListCallback cb) {
    // A null config or callback makes the call return silently, with no log line and no callback.
    if (config == null) {
      return;
    }
    
    if (cb == null) {
      return;
    }
    
    Logger2.debug(LOG_TAG, String.format(
        "[getVideoDetailListWithStartAndLimit], page=%s, category=%s, start=%d, limit=%d, RequestConfig=%d",
        pageKey, categoryKey, start, limit, config.type.ordinal()));
    String categoryTag = CommonModelEntry.getInstance()
        .getVideoListConfig().getCategoryDebugInfo(pageKey, categoryKey);
    String tagName = String.format("VideoList Request Start %s", categoryTag);
    TimeLogHelper.logTimestamp(tagName);
    
    switch (config.type) {
      case kNormal: {
        // 先加载本地数据，如果无本地数据，则等待加载远程数据
        Preconditions.checkNotNull(localCache);
        List<VideoDetailBean> videoDetailListCache = localCache.getCategoryList(pageKey, categoryKey, start, limit);
        if (videoDetailListCache != null) {
          
          // A full page (size equal to limit) is served from cache, and so is a short page when
          // offline. For example, with limit 20 and 12 cached items, a live network refetches from
          // the server, while offline the same 12 items are posted as they are.
          if (videoDetailListCache.size() == limit || !NetworkUtils.isNetworkConnected()) {
            postCacheData(videoDetailListCache, cb);
          } else {
            refreshVideoDetailList(pageKey, categoryKey, start, limit, config, cb);
          }
        } else {
          refreshVideoDetailList(pageKey, categoryKey, start, limit, config, cb);
        }
        
      }
      break;
      
      case kDefault: {
        // 先加载本地数据，并同时加载远程数据
        Preconditions.checkNotNull(localCache);
        // In this path cb can be called twice: once with the cached list and again with the server
        // list if the two differ.
        List<VideoDetailBean> videoDetailListCache = localCache.getCategoryList(pageKey, categoryKey, start, limit);
        if (videoDetailListCache != null) {
          postCacheData(videoDetailListCache, cb);
          
          if (NetworkUtils.isNetworkConnected()) {
            Preconditions.checkNotNull(remoteSource);
            remoteSource.getCategoryVideos(pageKey, categoryKey, start, limit,
                new ListCallback<VideoDetailBean>() {

              @Override
              public void onSuccess(List<VideoDetailBean> response) {
                // A null or empty server list, like a server error below, is ignored, so the
                // cached list already posted stays the only result.
                if (response != null && !response.isEmpty()) {
                  
                  // 检查是否需要更新缓存
                  if (!OnlineResourceComparer.isSameVideoList(videoDetailListCache, response)) {
                    if (cb != null) {
                      cb.onSuccess(response);
                      Preconditions.checkNotNull(localCache);
                      // removeCategory runs before updateCategoryList, the same order the kRefresh
                      // path uses in refreshVideoDetailList.
                      localCache.removeCategory(pageKey, categoryKey);
                      localCache.updateCategoryList(pageKey, categoryKey, start, limit, response);
                    }
                  }
                  
                }
              }

              @Override
              public void onError(String error) {                
              }
              
            });
          }
        } else {
          refreshVideoDetailList(pageKey, categoryKey, start, limit, config, cb);
        }
      }
      break;
      
      case kRefresh: {
        refreshVideoDetailList(pageKey, categoryKey, start, limit, config, cb);
      }
      break;
    }
  }
  
  /**
   * Fetches one page from the server and passes it to cb before storing it, so cb sees the data
   * before the cache write starts. The page is stored only when cb is non-null. For kRefresh the
   * category is removed first, while kNormal and kDefault write the page into whatever the
   * category already holds.
   */
  private void refreshVideoDetailList(final String pageKey, final String categoryKey, final int start,
      final int limit, final RequestConfig config, final ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getCategoryVideos(pageKey, categoryKey, start, limit, new ListCallback<VideoDetailBean>() {

      @Override
      public void onSuccess(List<VideoDetailBean> response) {
        if (cb != null) {
          Logger2.debug(LOG_TAG, String.format(
              "[refreshVideoDetailList], response count=%d", response.size()));
          cb.onSuccess(response);
          Preconditions.checkNotNull(localCache);
          if (config.type == RequestConfig.RequestType.kRefresh) {
            localCache.removeCategory(pageKey, categoryKey);
          }
          localCache.updateCategoryList(pageKey, categoryKey, start, limit, response);
        }
      }

      @Override
      public void onError(String error) {
        // On error only cb is told; the local cache is left as it was.
        if (cb != null) {
          cb.onError(error);
        }
      }
      
    });
  }
  
  /**
   * <p>描述: 加载视频总量. </p>
   * 加载视频总量，先加载远程数据，如果远程加载失败，再加载本地数据
   */
  @Override
  public void loadItemWithKey(String pageName, String category,
      final DataCallback cb) {
      // The server count is tried first, and the locally cached count is used only when that
      // request fails.
      Preconditions.checkNotNull(remoteSource);
      remoteSource.getVideoTagListSize(pageName, category, new DataCallback<JSONObject>() {

        @Override
        public void onSuccess(JSONObject response) {
          if (cb != null) {
            cb.onSuccess(response);
          }
        }

        @Override
        public void onError(String error) {
          if (cb != null) {
            // 远程加载失败时，则从本地加载
            Preconditions.checkNotNull(localCache);
            int cached = localCache.getCategoryCount(pageName, category);
            // A cached count of zero or less counts as no data, so the original server error is
            // passed on; for example, 35 cached videos produce a JSON object with data set to 35,
            // delivered through onSuccess.
            if (cached > 0) {
              JSONObject resultJson = new JSONObject();
              try {
                resultJson.putOpt("data", cached);
              } catch (JSONException e) {
                // If putOpt throws, the stack trace is printed and resultJson is still passed to
                // onSuccess, without the data key.
                e.printStackTrace();
              }
              cb.onSuccess(resultJson);
            } else {
              cb.onError(error);
            }
          }
        }
      });
  }

  @Override
  public void getSearchSuggest(String key, DataCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getSearchSuggest(key, cb);
  }
  
  @Override
  public void getScreenSize(String type, DataCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getScreenSize(type, cb);
  }

  /**
   * 根据id加载单个应用的详情
   */
  @Override
  public void refreshItem(int appId, DataCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getAppDetail(appId, cb);
  }

  /**
   * 加载分页应用数据
   */
  @Override
  public void loadPage(final int start, final int limit, final RequestConfig config, final ListCallback cb) {
    if (config == null) {
      return;
    }
    
    if (cb == null) {
      return;
    }
    
    Logger2.debug(LOG_TAG, String.format(
        "[getAppDetailListlWithStartAndLimit], start=%d, limit=%d, RequestConfig=%d",
        start, limit, config.type.ordinal()));
    TimeLogHelper.logTimestamp("AppList Request Start");
    
    switch (config.type) {
      case kNormal: {
        Preconditions.checkNotNull(localCache);
        // Unlike the video and game loaders, kNormal serves any non-null cached app list whatever
        // its size and whatever the network state.
        List<AppDetailBean> appDetailListCache = localCache.getAppList(start, limit);
        if (appDetailListCache != null) {
          postCacheData(appDetailListCache, cb);
        } else {
          refreshAppDetailList(start, limit, config, cb);
        }
        
      }
      break;

      case kDefault: {
        // 先加载本地数据，并同时加载远程数据
        Preconditions.checkNotNull(localCache);
        final List<AppDetailBean> appDetailListCache = localCache.getAppList(start, limit);
        if (appDetailListCache != null) {
          postCacheData(appDetailListCache, cb);
          
          // The background check runs only while a network is connected; offline, the cached list
          // posted above is the only result.
          if (NetworkUtils.isNetworkConnected()) {
            Preconditions.checkNotNull(remoteSource);
            remoteSource.getAppDetailList(start, limit, new ListCallback<AppDetailBean>() {

              @Override
              public void onSuccess(List<AppDetailBean> response) {
                if (response != null && !response.isEmpty()) {
                  // A differing remote app list is not passed to cb or stored. It only triggers
                  // config.listener.onComplete, which leaves the next step to the listener.
                  if (!OnlineResourceComparer.isSameAppList(appDetailListCache, response)) {
                    if (config != null && config.listener != null) {
                      config.listener.onComplete();
                    }
                  }
                }
              }
              
              @Override
              public void onError(String error) {
                
              }
              
            });
          }
        } else {
          refreshAppDetailList(start, limit, config, cb);
        }
      }
      break;
      
      case kRefresh: {
        // localCache is checked before the request is sent, so a missing cache fails here and not
        // later in the response callback.
        Preconditions.checkNotNull(localCache);
        refreshAppDetailList(start, limit, config, cb);
      }
      break;
    }
  }
  
  /**
   * 切换到主线程向上回传数据
   * @param response
   * @param cb
   */
  private void postCacheData(final List<?> response, final ListCallback cb) {
    // On the main thread the callback runs at once, before the calling loader returns; from any
    // other thread it is posted to the main looper and runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      if (cb != null) {
        Logger2.debug(LOG_TAG, String.format(
            "[postCacheData], response count=%d", response.size()));
        cb.onSuccess(response);
      }
    } else {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      mainHandler.post(new Runnable() {
        public void run() {
          if (cb != null) {
            Logger2.debug(LOG_TAG, String.format(
                "[postCacheData], response count=%d", response.size()));
            cb.onSuccess(response);
          }
        }
      });
    }
  }
  
  /**
   * Mirrors refreshVideoDetailList for apps: cb gets the server page first, then the page is
   * stored with updateAppList, and only when cb is non-null. Errors reach cb and leave the cache
   * untouched.
   */
  private void refreshAppDetailList(final int start, final int limit, final RequestConfig config,
      final ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getAppDetailList(start, limit, new ListCallback<AppDetailBean>() {
      @Override
      public void onSuccess(List<AppDetailBean> response) {
        if (cb != null) {
          Logger2.debug(LOG_TAG, String.format(
              "[refreshAppDetailList], response count=%d", response.size()));
          cb.onSuccess(response);
          
          Preconditions.checkNotNull(localCache);
          // On refresh the cached app list is cleared first, so it then holds only the new
          // page.
          if (config.type == RequestConfig.RequestType.kRefresh) {
            localCache.clearAppList();
          }

          Preconditions.checkNotNull(localCache);
          localCache.updateAppList(start, limit, response);
        }
      }

      @Override
      public void onError(String error) {
        if (cb != null) {
          cb.onError(error);
        }
      }

    });
  }

  /**
   * 加载分页游戏数据
   */
  @Override
  public void refreshPage(int start, int limit, RequestConfig config, final ListCallback cb) {
    if (config == null) {
      return;
    }
    
    if (cb == null) {
      return;
    }
    
    Logger2.debug(LOG_TAG, String.format(
        "[getGameDetailListlWithStartAndLimit], start=%d, limit=%d, RequestConfig=%d",
        start, limit, config.type.ordinal()));
    TimeLogHelper.logTimestamp("GameList Request Start");
    
    switch (config.type) {
      case kNormal: {
        Preconditions.checkNotNull(localCache);
        List<VideoDetailBean> gameDetailListCache = localCache.getGameList(start, limit);
        if (gameDetailListCache != null) {
          
          // Same size-or-offline rule as the video kNormal path; for example, with limit 10 and 10
          // cached games, the cache is served and no request is made.
          if (gameDetailListCache.size() == limit || !NetworkUtils.isNetworkConnected()) {
            postCacheData(gameDetailListCache, cb);
          } else {
            refreshGameDetailList(start, limit, config, cb);
          }
        } else {
          refreshGameDetailList(start, limit, config, cb);
        }
        
      }
      break;

      case kDefault: {
        // 先加载本地数据，并同时加载远程数据
        Preconditions.checkNotNull(localCache);
        final List<VideoDetailBean> gameDetailListCache = localCache.getGameList(start, limit);
        if (gameDetailListCache != null) {
          postCacheData(gameDetailListCache, cb);
          
          if (NetworkUtils.isNetworkConnected()) {
            Preconditions.checkNotNull(remoteSource);
            remoteSource.getGameDetailList(start, limit, new ListCallback<VideoDetailBean>() {

              @Override
              public void onSuccess(List<VideoDetailBean> response) {
                if (response != null && !response.isEmpty()) {
                  
                  if (!OnlineResourceComparer.isSameVideoList(gameDetailListCache, response)) {
                    if (cb != null) {
                      cb.onSuccess(response);
                      
                      Preconditions.checkNotNull(localCache);
                      // A differing server list replaces the cached games: clearGameList runs on
                      // every such update here, whereas refreshGameDetailList clears only for
                      // kRefresh.
                      localCache.clearGameList();
                      localCache.updateGameList(start, limit, response);
                    }
                  }
                }
              }
              
              @Override
              public void onError(String error) {
              }
              
            });
          }
        } else {
          refreshGameDetailList(start, limit, config, cb);
        }
      }
      break;

      case kRefresh: {
        Preconditions.checkNotNull(localCache);
        refreshGameDetailList(start, limit, config, cb);
      }
      break;
    }
  }

  /**
   * Fetches a game page and gives it to cb before writing the cache. kRefresh clears the cached
   * game list before the page is stored. Nothing is stored when cb is null, and errors only reach
   * cb.
   */
  private void refreshGameDetailList(final int start, final int limit, final RequestConfig config,
      final ListCallback cb) {
    Preconditions.checkNotNull(remoteSource);
    remoteSource.getGameDetailList(start, limit, new ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                if (cb != null) {
                  Logger2.debug(LOG_TAG, String.format(
                      "[refreshGameDetailList], response count=%d", response.size()));
                  cb.onSuccess(response);
                    Preconditions.checkNotNull(localCache);
                    if (config.type == RequestConfig.RequestType.kRefresh) {
                        localCache.clearGameList();
                    }

                    Preconditions.checkNotNull(localCache);
                    localCache.updateGameList(start, limit, response);
                }
            }

            @Override
            public void onError(String error) {
                if (cb != null) {
                    cb.onError(error);
                }
            }

        });
  }
  
  /**
   * 加载feed流
   */
  @Override
  public void loadFromJson(org.json.JSONObject jsonRequest, DataCallback cb) {
    TimeLogHelper.logTimestamp("Feeds Request Start");
    Preconditions.checkNotNull(remoteSource);
    // The JSON request body goes to remoteSource.getMainFeeds as it is; feed results are not
    // cached here.
    remoteSource.getMainFeeds(jsonRequest, cb);
  }

  /**
   * 根据 CacheType 将缓存数据写入本地
   */
  @Override
  public void saveCache(CacheType type, SaveSource source) {
    Preconditions.checkNotNull(localCache);
    // Passes the type and source to localCache.saveWithSource unchanged; this method does no
    // writing itself.
    localCache.saveWithSource(type, source);
    
  }

  /**
   * 检查是否有本地缓存的应用
   */
  @Override
  public boolean hasCache() {
    Preconditions.checkNotNull(localCache);
    // Reports on app data only; the video and game caches are not consulted.
    return localCache.hasAppCache();
  }

  @Override
  public boolean clearGameList() {
    Preconditions.checkNotNull(localCache);
    return localCache.clearGameList();
  }

  /**
   * 检查是否有本地数据缓存
   */
  @Override
  public boolean isCached(String pageKey, String categoryKey) {
    Preconditions.checkNotNull(localCache);
    // Answers from the local cache alone, without any network request.
    return localCache.hasCategoryList(pageKey, categoryKey);
  }
  
}
