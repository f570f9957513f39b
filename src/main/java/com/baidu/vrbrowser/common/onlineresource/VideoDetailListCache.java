/*
 * Keeps lists of video detail beans grouped by page key and then by category key, and stores them
 * in one file as Gson JSON encoded with Base64. load reads and decodes that file, parses it into
 * the cache, and drops expired categories. save writes it back only when the inherited updated
 * flag is set. The readers (hasCategoryData, getDetailList, getCategorySize) and the writers
 * (clearCategoryData, updateDetailList) all locate a category through findCategoryCache.
 * updateDetailList first calls ensureCategoryCache, so a page or category seen for the first time
 * is created before new data is merged into it.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.e.TimeLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoDetailListCache extends OnlineResourceCaches.ResourceCache implements
        OnlineResourceCaches.CacheOperations {
    private static final String logTag = "VideoDetailListData";

    /**
     * Root object that Gson reads and writes; each page key maps to an ordered list of categories,
     * and removeExpired checks expiry on those categories, not on this root.
     */
    public static class CacheData extends OnlineResourceCaches.ExpirableCache {
        // keyed by page key
        private Map<String, List<VideoCategoryCache>> categoryMap;
    }

    /**
     * One category inside a page; positions in videoList are the absolute indexes that
     * getDetailList and updateDetailList take as beginIndex.
     */
    public static class VideoCategoryCache extends OnlineResourceCaches.ExpirableCache {
        private String categoryKey;
        private List<VideoDetailBean> videoList;
    }

    /**
     * Stays null until load parses a non-null object or ensureCategoryCache creates one; every
     * method here checks for null before using it.
     */
    private CacheData cache;

    @Override
    public void init() {
        // load and save read and write the file name set here, so init has to run before either of
        // them.
        fileName = "videoDatailList_v2.json";
    }

    @Override
    public void release() {

    }

    /**
     * Returns false for a missing or empty file; any exception, such as a malformed file, deletes
     * the file and returns false. A JSON literal null still returns true, with cache left null.
     */
    @Override
    public boolean load() {
        boolean success = false;
        try {
            final String pageName = "[Cache] loadVideoPageCache";
            TimeLogger logger = new TimeLogger(pageName);

            if (!FileHelper.isCommonFileExist(fileName)) {
                Logger2.debug(logTag, String.format("loadVideoPageCache file is not exist!"));
                return false;
            } else {
                logger.addSplit("isExistCommonFile");
            }

            String json = FileHelper.readFromCommonFile(fileName);

            if (json.isEmpty()) {
                Logger2.debug(logTag, String.format("loadVideoPageCache json is null!"));
                return false;
            } else {
                logger.addSplit("readFromCommonFile");
            }

            String jsonOriginal = Base64Utils.decode(json);
            if (jsonOriginal.isEmpty()) {
                Logger2.debug(logTag, String.format("loadVideoPageCache jsonOriginal is null!"));
                return false;
            } else {
                logger.addSplit("getFromBase64");
            }

            Gson gson = new Gson();
            // Gson fills the private fields through reflection, so the JSON field names must match
            // categoryMap, categoryKey and videoList.
            cache = gson.fromJson(jsonOriginal, CacheData.class);

            logger.addSplit("fromJson");

            if (cache != null) {
                // Overwrites the flag with the prune result, so categories removed here are
                // written on the next save even if no other change follows.
                updated = removeExpired();
                logger.addSplit("fiterExpiredData");
            }

            logger.dump();
            success = true;

            Logger2.debug(logTag, String.format("loadVideoPageCache finished!"));
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes the unreadable file so the next load does not fail on it again.
            FileHelper.deleteFile(fileName);
            Logger2.error(logTag, String.format("loadVideoPageCache exception!"));
        }

        return success;
    }

    @Override
    public boolean save() {
        boolean success = false;
        try {
            if (cache == null) {
                Logger2.debug(logTag, String.format("saveVideoPageCache cache is null!"));
                return false;
            }

            if (!updated) {
                Logger2.debug(logTag, String.format("saveVideoPageCache no updated!"));
                return false;
            } else {
                // The flag is cleared before encoding, so if a later step throws, save returns
                // false with the flag already cleared.
                updated = false;
            }

            final String pageName = "[Cache] saveVideoPageCache";
            TimeLogger logger = new TimeLogger(pageName);

            Gson gson = new Gson();

            String json = gson.toJson(cache);
            if (json.isEmpty()) {
                Logger2.debug(logTag, String.format("saveVideoPageCache json is null!"));
                return false;
            } else {
                logger.addSplit("toJson");
            }

            String jsonBase64 = Base64Utils.encode(json);
            if (jsonBase64.isEmpty()) {
                Logger2.debug(logTag, String.format("saveVideoPageCache jsonBase64 is null!"));
                return false;
            } else {
                logger.addSplit("getToBase64");
            }

            String fileName = this.fileName;
            // The old file is deleted before the new content is written under the same name.
            FileHelper.deleteFromCommonFile(fileName);
            logger.addSplit("deleteFromCommonFile");

            FileHelper.writeToCommonFile(fileName, jsonBase64);
            logger.addSplit("writeToCommonFile");

            logger.dump();
            success = true;

            Logger2.debug(logTag, String.format("saveVideoPageCache finished!"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(logTag, String.format("saveVideoPageCache exception!"));
        }

        return success;
    }

    /**
     * Removes expired category entries but keeps page keys and empty lists in the map; returns
     * whether anything was removed.
     */
    @Override
    public boolean removeExpired() {
        boolean bUpdated = false;

        if (cache == null) {
            return bUpdated;
        }

        if (cache.categoryMap != null) {

            Iterator<Map.Entry<String, List<VideoCategoryCache>>> it =
                    cache.categoryMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, List<VideoCategoryCache>> entry = it.next();

                List<VideoCategoryCache> videoCategoryList = entry.getValue();
                if (videoCategoryList == null || videoCategoryList.isEmpty()) {
                    continue;
                }

                VideoCategoryCache videoCategoryCache;
                // Walks backward so removing index i does not shift an entry that is still to be
                // checked. For example, with three entries where index 1 has expired, i=2 is
                // checked, then index 1 is removed, then i=0 is checked.
                for (int i = videoCategoryList.size() - 1; i >= 0; i--) {
                    videoCategoryCache = videoCategoryList.get(i);
                    if (videoCategoryCache != null && videoCategoryCache.isExpired()) {
                        videoCategoryList.remove(i);
                        bUpdated = true;

                        Logger2.debug(logTag,
                                String.format("VideoPageCache cache expired, pageKey=%s, categoryKey=%s",
                                        entry.getKey(), videoCategoryCache.categoryKey));
                    }
                }
            }
        }

        return bUpdated;
    }

    /**
     * True only when the category exists and holds at least one entry.
     */
    public boolean hasCategoryData(String pageKey, String categoryKey) {
        VideoCategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);
        if (videoCategoryCache != null
                && videoCategoryCache.videoList != null && !videoCategoryCache.videoList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Empties the list but keeps the category entry, and does not touch the updated flag, so this
     * change alone does not make save write.
     */
    public boolean clearCategoryData(String pageKey, String categoryKey) {
        boolean result = false;

        VideoCategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);
        if (videoCategoryCache != null
                && videoCategoryCache.videoList != null && !videoCategoryCache.videoList.isEmpty()) {
            videoCategoryCache.videoList.clear();
            result = true;
        }

        return result;
    }

    /**
     * Returns null when the category is missing or empty, or when beginIndex is at or past its
     * end. Otherwise it returns up to size entries from beginIndex and skips null entries.
     * Example: 25 stored, beginIndex 20, size 10 gives lastIndex 30; the loop runs i=20..24 and
     * returns 5 beans. A size of 0 returns an empty list, not null.
     */
    public List<VideoDetailBean> getDetailList(String pageKey, String categoryKey, int beginIndex, int size) {
        List<VideoDetailBean> list = null;

        VideoCategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);
        if (videoCategoryCache == null) {
            return list;
        }

        if (videoCategoryCache.videoList == null || videoCategoryCache.videoList.isEmpty()) {
            return list;
        }

        int lastIndex = beginIndex + size;
        if (videoCategoryCache.videoList.size() <= beginIndex) {
            return list;
        }

        list = new ArrayList<VideoDetailBean>();
        VideoDetailBean v;
        for (int i = beginIndex; i < lastIndex && i < videoCategoryCache.videoList.size(); i++) {
            v = videoCategoryCache.videoList.get(i);
            if (v != null) {
                list.add(v);

                Logger2.debug(logTag, String.format("[getVideoDetailListWithPageType] fetch data in cache:" +
                                "pageKey=%s, categoryKey=%s, id=%d, name=%s", pageKey, categoryKey, v.getId(), v.getName()));
            }
        }

        Logger2.debug(logTag, String.format("[getVideoDetailListWithPageType], pageKey=%s, categoryKey=%s, size=%d, total=%d",
                pageKey, categoryKey, list.size(), videoCategoryCache.videoList.size()));

        return list;
    }

    /**
     * Returns -1 for both a missing category and an empty one.
     */
    public int getCategorySize(String pageKey, String categoryKey) {
        VideoCategoryCache videoCategoryCache = findCategoryCache(pageKey, categoryKey);

        if (videoCategoryCache != null
                && videoCategoryCache.videoList != null && !videoCategoryCache.videoList.isEmpty()) {

            return videoCategoryCache.videoList.size();
        }

        return -1;
    }

    /**
     * Merges one fetched page of results into the stored list at beginIndex and returns whether
     * the list changed. An empty or null fetch returns false before anything is created.
     */
    public boolean updateDetailList(String pageKey, String categoryKey, int beginIndex, int size, List<VideoDetailBean> list) {
        boolean update = false;

        if (list == null || list.isEmpty()) {
            return update;
        }

        Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] start:pageKey=%s, categoryKey=%s", pageKey, categoryKey));

        ensureCategoryCache(pageKey, categoryKey);

        VideoCategoryCache loaclCategoryInfo = findCategoryCache(pageKey, categoryKey);

        if (loaclCategoryInfo == null || loaclCategoryInfo.videoList == null) {
            return update;
        }

        int netSize = list.size();

        int localSize = loaclCategoryInfo.videoList.size();
        // Case 1: the fetched page starts exactly at the stored end, so it is appended. Example:
        // 20 stored, beginIndex 20, 10 fetched gives 30.
        if (localSize == beginIndex) {
            // 在末端新插入数据
            loaclCategoryInfo.videoList.addAll(localSize, list);
            update = true;

            // log
            VideoDetailBean v;
            for (int i = 0; i < list.size(); i++) {
                v = list.get(i);
                if (v != null) {
                    Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] add new data in end:" +
                            "pageKey=%s, categoryKey=%s, id=%d, name=%s", pageKey, categoryKey, v.getId(), v.getName()));
                }
            }
        } else if (localSize > beginIndex) {

            // Case 2: the page came back shorter than requested, and the stored end does not line
            // up with the new end. Everything from beginIndex on is removed and the fetched page
            // is appended. Example: 30 stored, beginIndex 20, size 10, 5 fetched; 25 is not 30, so
            // indexes 29 down to 20 are removed and 5 are added, giving 25.
            if (netSize < size && localSize != (beginIndex + netSize)) {
                // 替换旧的数据（已经到末端），并在末端新增数据
                for (int i = localSize - 1; i >= beginIndex; i--) {
                    if (i == -1) {
                        break;
                    }

                    loaclCategoryInfo.videoList.remove(i);
                }

                VideoDetailBean newDetailBean;
                for (int i = 0; i < netSize; i++) {
                    newDetailBean = list.get(i);
                    loaclCategoryInfo.videoList.add(list.get(i));

                    if (newDetailBean != null) {
                        Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] add new data in end by remove old:" +
                                "pageKey=%s, categoryKey=%s, id=%d, name=%s", pageKey, categoryKey, newDetailBean.getId(), newDetailBean.getName()));
                    }
                }

                update = true;
            } else {
                // Case 3: compare position by position, and append once past the stored end.
                // Example: 25 stored, beginIndex 20, 10 fetched; i=0..4 compare indexes 20..24 and
                // i=5..9 append, giving 35. Each append lands at index beginIndex+i, because the
                // list has grown to exactly that size.
                VideoDetailBean oldDetailBean;
                VideoDetailBean newDetailBean;
                for (int i = 0; i < netSize; i++) {
                    if (localSize > beginIndex + i) {
                        oldDetailBean = loaclCategoryInfo.videoList.get(beginIndex + i);
                        newDetailBean = list.get(i);

                        // Entries that isSameVideo treats as equal keep the stored object and do
                        // not count as a change.
                        if (!OnlineResourceComparer.isSameVideo(oldDetailBean, newDetailBean)) {
                            loaclCategoryInfo.videoList.set(beginIndex + i, newDetailBean);
                            update = true;

                            if (oldDetailBean != null) {
                                Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] replace old data:" +
                                        "pageKey=%s, categoryKey=%s, id=%d, name=%s", pageKey, categoryKey, oldDetailBean.getId(), oldDetailBean.getName()));
                            }
                        }
                    } else {
                        newDetailBean = list.get(i);
                        loaclCategoryInfo.videoList.add(newDetailBean);
                        update = true;
                        if (newDetailBean != null) {
                            Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] insert new data:" +
                                    "pageKey=%s, categoryKey=%s, id=%d, name=%s", pageKey, categoryKey, newDetailBean.getId(), newDetailBean.getName()));
                        }
                    }
                }
            }
        } else {
            // Case 4: beginIndex is past the stored end, which would leave a gap, so the fetch is
            // only logged and nothing is stored.
            Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] error:pageKey=%s, categoryKey=%s, localSize=%d, start=%d",
                    pageKey, categoryKey, localSize, beginIndex));
        }

        // Runs whether or not anything changed, including the gap case.
        loaclCategoryInfo.markUpdated();
        cache.markUpdated();

        // The flag is only ever set here, so a call that changes nothing keeps earlier unsaved
        // changes marked.
        updated = updated || update;

        Logger2.debug(logTag, String.format("[updateVideoDetailListWithPageType] end:pageKey=%s, categoryKey=%s", pageKey, categoryKey));

        return update;
    }

    /**
     * Linear scan of the page's list that returns the first entry whose categoryKey matches, or
     * null when the cache, map, page or category is absent.
     */
    private VideoCategoryCache findCategoryCache(String pageKey, String categoryKey) {
        if (cache == null || cache.categoryMap == null) {
            return null;
        }

        if (cache.categoryMap.containsKey(pageKey)) {
            List<VideoCategoryCache> videoCategoryList = cache.categoryMap.get(pageKey);
            if (videoCategoryList != null) {
                VideoCategoryCache c;
                for (int i = 0; i < videoCategoryList.size(); i++) {
                    c = videoCategoryList.get(i);
                    if (c != null && c.categoryKey.equals(categoryKey)) {
                        return c;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Creates whatever is missing along the path (root object, map, page list, category with an
     * empty videoList) without setting the updated flag. It adds a category only when no entry
     * with that key exists, so repeated calls create no duplicates.
     */
    private void ensureCategoryCache(String pageKey, String categoryKey) {
        if (cache == null) {
            cache = new CacheData();
        }

        if (cache.categoryMap == null) {
            cache.categoryMap = new HashMap<String, List<VideoCategoryCache>>();
        }

        if (cache.categoryMap.containsKey(pageKey)) {
            List<VideoCategoryCache> videoCategoryList = cache.categoryMap.get(pageKey);
            boolean hasCategory = false;
            for (VideoCategoryCache c : videoCategoryList) {
                if (c.categoryKey.equals(categoryKey)) {
                    hasCategory = true;
                    break;
                }
            }

            if (!hasCategory) {
                VideoCategoryCache c = new VideoCategoryCache();
                c.categoryKey = categoryKey;
                c.videoList = new ArrayList<VideoDetailBean>();

                videoCategoryList.add(c);
            }
        } else {
            VideoCategoryCache c = new VideoCategoryCache();
            c.categoryKey = categoryKey;
            c.videoList = new ArrayList<VideoDetailBean>();

            List<VideoCategoryCache> videoCategoryList = new ArrayList<VideoCategoryCache>();
            videoCategoryList.add(c);

            cache.categoryMap.put(pageKey, videoCategoryList);
        }
    }

}
