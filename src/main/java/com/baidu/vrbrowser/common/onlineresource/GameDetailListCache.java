/*
 * Keeps the game list in memory as a list of VideoDetailBean items addressed by index, and stores
 * it in a common file as Base64 text of its Gson JSON. init must run first, since it sets the file
 * name that load and save use. load reads, decodes and parses the file, then clears the list if
 * the data has expired. updateGameList merges pages fetched from the server, and save rewrites the
 * file. The inherited updated flag links them: load and updateGameList set it when the list
 * changes, and save clears it and skips writing while it is false.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.e.TimeLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GameDetailListCache extends OnlineResourceCaches.ResourceCache implements OnlineResourceCaches.CacheOperations {
    /**
     * Gson serializes this object as a whole, including the timestamp inherited from
     * ExpirableCache, so after a load expiry is measured from the last updateGameList call, even
     * across restarts.
     */
    public static class GameDetailData extends OnlineResourceCaches.ExpirableCache {
        private List<VideoDetailBean> games;

        public GameDetailData() {
        }
    }

    private static final String tag = "GameDetailListData";
    /**
     * Stays null until load parses a file or updateGameList is first called; every reader checks
     * for null.
     */
    private GameDetailData data;

    @Override
    public void init() {
        fileName = "gameDatailList.json";
    }

    @Override
    public void release() {
    }

    @Override
    public boolean load() {
        try {
            TimeLogger logger = new TimeLogger("[Cache] loadGamePageCache");
            if (!FileHelper.isCommonFileExist(fileName)) {
                Logger2.debug(tag, String.format("loadGamePageCache file is not exist!"));
                return false;
            }
            logger.addSplit("isExistCommonFile");
            String s = FileHelper.readFromCommonFile(fileName);
            // An empty file ends the load without parsing; a read or decode error reaches the
            // catch block instead.
            if (s.isEmpty()) {
                Logger2.debug(tag, String.format("loadGamePageCache json is null!"));
                return false;
            }
            logger.addSplit("readFromCommonFile");
            String jsonOriginal = Base64Utils.decode(s);
            if (jsonOriginal.isEmpty()) {
                Logger2.debug(tag, String.format("loadGamePageCache jsonOriginal is null!"));
                return false;
            }
            logger.addSplit("getFromBase64");
            Gson gson = new Gson();
            // The parsed data may still be null, in which case load returns true with nothing
            // cached.
            this.data = gson.fromJson(jsonOriginal, GameDetailData.class);
            logger.addSplit("fromJson");
            if (this.data != null) {
                // Assigned rather than ORed: after load the flag is true only when expired games
                // were just cleared, so the next save writes the now-empty list back to the file.
                updated = this.removeExpired();
                logger.addSplit("fiterExpiredData");
            }
            logger.dump();
            Logger2.debug(tag, String.format("loadGamePageCache finished!"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the file after any failure keeps a corrupt cache from failing the same way
            // on every later load.
            FileHelper.deleteFile(fileName);
            Logger2.error(tag, String.format("loadGamePageCache exception!"));
            return false;
        }
    }

    @Override
    public boolean save() {
        try {
            if (this.data == null) {
                Logger2.debug(tag, String.format("saveGamePageCache cache is null!"));
                return false;
            }
            // Skips writing when nothing changed since the last load or save.
            if (!updated) {
                Logger2.debug(tag, String.format("saveGamePageCache no updated!"));
                return false;
            }
            updated = false;
            TimeLogger logger = new TimeLogger("[Cache] saveGamePageCache");
            Gson gson = new Gson();
            String json = gson.toJson(this.data);
            if (json.isEmpty()) {
                Logger2.debug(tag, String.format("saveGamePageCache json is null!"));
                return false;
            }
            logger.addSplit("toJson");
            String jsonBase64 = Base64Utils.encode(json);
            if (json.isEmpty()) {
                Logger2.debug(tag, String.format("saveGamePageCache jsonBase64 is null!"));
                return false;
            }
            logger.addSplit("getToBase64");
            FileHelper.deleteFromCommonFile(fileName);
            logger.addSplit("deleteFromCommonFile");
            FileHelper.writeToCommonFile(fileName, jsonBase64);
            logger.addSplit("writeToCommonFile");
            logger.dump();
            Logger2.debug(tag, String.format("saveGamePageCache finished!"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(tag, String.format("saveGamePageCache exception!"));
            return false;
        }
    }

    @Override
    public boolean removeExpired() {
        // Clears the list but keeps the old timestamp. It reports true only when something was
        // removed, so an expired list that is already empty returns false and does not mark the
        // cache as changed.
        if (this.data != null && this.data.isExpired() && this.data.games != null && !this.data.games.isEmpty()) {
            this.data.games.clear();
            Logger2.debug(tag, String.format("GamePageCache cache expired!"));
            return true;
        }
        return false;
    }

    public boolean hasData() {
        return this.data != null && this.data.games != null && !this.data.games.isEmpty();
    }

    /**
     * Does not set the updated flag, so the cleared list reaches the file only if another change
     * sets the flag before save.
     */
    public boolean clearGames() {
        if (this.data != null && this.data.games != null && !this.data.games.isEmpty()) {
            this.data.games.clear();
            return true;
        }
        return false;
    }

    /**
     * Returns the cached items at indices start to start + limit - 1, cut at the end of the list
     * and skipping null entries. It returns null when there is no data or start is at or past the
     * end. Example: with 25 items, start 20 and limit 10 give indices 20 to 24, five items, while
     * start 25 gives null. start must not be negative, because index start is read directly.
     */
    public List<VideoDetailBean> getGameList(int start, int limit) {
        if (this.data != null && this.data.games != null && !this.data.games.isEmpty()) {
            int gameBeginIndex = start;
            int gameEndIndex = start + limit;
            if (this.data.games.size() <= gameBeginIndex) {
                return null;
            }
            List<VideoDetailBean> videoList = new ArrayList();
            int i = gameBeginIndex;
            while (i < gameEndIndex && i < this.data.games.size()) {
                VideoDetailBean videoDetailBean = this.data.games.get(i);
                if (videoDetailBean != null) {
                    videoList.add(videoDetailBean);
                    Logger2.debug(tag, String.format("[getGameDetailList] fetch data in cache:id=%d, name=%s", videoDetailBean.getId(), videoDetailBean.getName()));
                }
                ++i;
            }
            Logger2.debug(tag, String.format("[getGameDetailList], size=%d, total=%d", videoList.size(), this.data.games.size()));
            return videoList;
        }
        return null;
    }

    /**
     * Merges one server page that begins at index start into the cache and returns whether the
     * list changed; a null or empty page leaves everything untouched and returns false. The list
     * stays contiguous from index 0, so a page can only overwrite cached items or extend the list
     * at its end.
     */
    public boolean updateGameList(int start, int limit, List<VideoDetailBean> newGameList) {
        if (newGameList == null) {
            return false;
        }
        if (newGameList.isEmpty()) {
            return false;
        }
        Logger2.debug(tag, String.format("[updateGameDetailList] start."));
        boolean isUpdated = false;
        if (this.data == null) {
            this.data = new GameDetailData();
        }
        if (this.data.games == null) {
            this.data.games = new ArrayList<>();
        }
        int newSize = newGameList.size();
        int oldSize = this.data.games.size();
        if (oldSize == start) {
            // The page begins right at the end of the cache: append it
            this.data.games.addAll(oldSize, newGameList);
            isUpdated = true;
            for (VideoDetailBean newGame : newGameList) {
                if (newGame != null) {
                    Logger2.debug(tag, String.format("[updateGameDetailList] add new data in end:id=%d, name=%s", newGame.getId(), newGame.getName()));
                }
            }
        } else if (oldSize > start) {
            // A full page, or a short page whose end lines up with the cached end, is merged item
            // by item. Example: 30 cached, start 20, limit 10 and ten new items compare indices 20
            // to 29; with 25 cached, the same page compares 20 to 24 and appends the other five,
            // giving 30.
            if (newSize >= limit || oldSize == start + newSize) {
                // Replace changed items in place and append those past the cached end
                for (int i = 0; i < newSize; ++i) {
                    if (oldSize > start + i) {
                        VideoDetailBean oldGame = this.data.games.get(start + i);
                        VideoDetailBean newGame2 = newGameList.get(i);
                        // isSameVideo returns false when either side is null, so null items are
                        // always replaced and counted as a change.
                        if (!OnlineResourceComparer.isSameVideo(oldGame, newGame2)) {
                            this.data.games.set(start + i, newGame2);
                            isUpdated = true;
                            if (oldGame != null) {
                                Logger2.debug(tag, String.format("[updateGameDetailList] replace old data:id=%d, name=%s", oldGame.getId(), oldGame.getName()));
                            }
                        }
                    } else {
                        VideoDetailBean newGame2 = newGameList.get(i);
                        this.data.games.add(newGame2);
                        isUpdated = true;
                        if (newGame2 != null) {
                            Logger2.debug(tag, String.format("[updateGameDetailList] insert new data:id=%d, name=%s", newGame2.getId(), newGame2.getName()));
                        }
                    }
                }
            } else {
                // A short last page that no longer matches the cached tail: drop everything from start on
                for (int i = oldSize - 1; i >= start && i != -1; --i) {
                    this.data.games.remove(i);
                }
                for (int i = 0; i < newSize; ++i) {
                    VideoDetailBean newGame2 = newGameList.get(i);
                    this.data.games.add(newGameList.get(i));
                    if (newGame2 != null) {
                        Logger2.debug(tag, String.format("[updateGameDetailList] add new data in end by remove old:id=%d, name=%s", newGame2.getId(), newGame2.getName()));
                    }
                }
                isUpdated = true;
            }
        } else {
            // A start past the cached end would leave a gap, so the page is not stored and the
            // method returns false.
            Logger2.debug(tag, String.format("[updateGameDetailList] error:localSize=%d, start=%d", oldSize, start));
        }
        // The timestamp is refreshed on every call with a non-empty page, including calls that
        // changed nothing or were rejected, which pushes back expiry.
        this.data.markUpdated();
        // ORed so that a change still waiting for save is not lost when this call changes nothing.
        updated = updated || isUpdated;
        Logger2.debug(tag, String.format("[updateGameDetailList] end."));
        return isUpdated;
    }
}
