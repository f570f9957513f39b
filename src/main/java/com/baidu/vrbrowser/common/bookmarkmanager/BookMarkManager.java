/*
 * Keeps an in-memory list of bookmark rows that mirrors a greenDAO table, and writes each change
 * through to the database. The singleton loads all rows once when it is built. After that the list
 * serves lookups, paging and duplicate checks, while inserts, updates and deletes are sent to the
 * database off the calling thread. Adding a bookmark that has an icon URL first downloads the
 * icon, stores it as an image file and only then records the row. Without a URL, or when the
 * download fails, a shared default icon file is used instead. Ids are handed out locally from
 * lastId, not by the database.
 */
package com.baidu.vrbrowser.common.bookmarkmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.BookMarkInfo;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.BookMarkInfoDao;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.ProcessUtils;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookMarkManager {

    public static enum Type {
        URL_TYPE, // 普通URL 类型
        DETAIL_PAGE_TYPE,
        ITEM_TYPE_MAX,
    }

    private final BookMarkInfoDao bookMarkDao;
    private final AsyncSession asyncSession;
    /**
     * Filled once from the database and afterwards changed only by this class. At load it is in id
     * order; later additions are appended in the order their icon downloads finish.
     */
    private List<BookMarkInfo> bookMarks;
    /**
     * Highest id seen or handed out; each add increments it before use. With an empty table it
     * stays 1, so the first bookmark gets id 2. With stored ids 3 and 7, the next bookmark gets id
     * 8.
     */
    private long lastId;
    /**
     * Drawable resource id used to create the default icon file; it is 0 until setDefaultIconRes
     * is called.
     */
    private int defaultIconRes;
    /**
     * URIs whose icon download is still running. They are not yet in bookMarks, so this list stops
     * the same URI from being added twice in that window.
     */
    private final List<String> pendingUris = new ArrayList<>();

    private static volatile BookMarkManager instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads. The first call runs the database load on the calling thread.
     */
    public static BookMarkManager getInstance() {
        if (instance == null) {
            synchronized (BookMarkManager.class) {
                if (instance == null) {
                    instance = new BookMarkManager();
                }
            }
        }
        return instance;
    }

    private BookMarkManager() {
        bookMarkDao = DownloadDbManager.getInstance().getBookMarkInfoDao();
        asyncSession = DownloadDbManager.getInstance().getAsyncSession();
        defaultIconRes = 0;
        lastId = 1;
        // The DAO must be assigned before this call, because the load queries through bookMarkDao.
        loadBookMarks();
    }

    public void setDefaultIconRes(Integer defaultIconRes) {
        this.defaultIconRes = defaultIconRes;
    }

    /**
     * 默认图标文件不存在时，用已设置的默认图标资源生成该文件
     */
    public void saveDefaultIcon(Integer defaultIconRes) {
        // Decodes the resource id stored by setDefaultIconRes and writes it through saveIconFile
        // under the name bookmarkdefaulticon. Nothing is written once a file exists at the default
        // icon path.
        File file = new File(AppPaths.BOOKMARK_DEFAULT_ICON_PATH);
        if (!file.exists()) {
            Bitmap bimapDefaultIcon = BitmapFactory.decodeResource(ProcessUtils.getAppContext()
                    .getResources(), this.defaultIconRes);
            saveIconFile(bimapDefaultIcon, "bookmarkdefaulticon");
        }
    }


    /**
     * This relies on queryAllBookMarks sorting by id ascending, so the last entry holds the
     * largest id. The rows are copied into a list that can grow, since greenDAO answers an empty
     * table with an immutable empty list.
     */
    private void loadBookMarks() {
        bookMarks = new ArrayList<>(queryAllBookMarks());
        if (bookMarks == null) {
            bookMarks = new ArrayList<>();
        }

        // With no rows, or a last row without an id, lastId keeps its previous value, which is 1
        // after construction.
        if (bookMarks.size() != 0 && bookMarks.get(bookMarks.size() - 1).getId() != null)
            lastId = bookMarks.get(bookMarks.size() - 1).getId();
    }

    public List<BookMarkInfo> getBookMarks() {
        // Returns the live list, so callers see later changes and share it with the manager.
        return bookMarks;
    }
    /**
     * 获取书签的包含数量
     */
    public int getCount() {
        return bookMarks.size();
    }

    /**
     * 返回书签中指定范围的数据
     * @param begin 起始位置
     * @param end 终止位置
     */
    public List<BookMarkInfo> getRange(int begin,int end) {
        // A begin at or past the size returns null rather than an empty list, and end is clamped
        // to the size. With 5 bookmarks, getRange(2, 10) gives items 2 to 4 and getRange(5, 8)
        // gives null. begin must not exceed end. The result is a subList view backed by bookMarks.
        if (bookMarks.size() > begin) {
            if (bookMarks.size() > end) {
                return bookMarks.subList(begin, end);
            } else {
                return bookMarks.subList(begin, bookMarks.size());
            }
        }
        return null;
    }
    
    /**
     * Callback for addBookMarkWithCallback. onError is optional to override, and nothing in this
     * class calls it.
     */
    public static abstract class BookMarkCallback {
        public abstract void onSuccess(BookMarkInfo info);
        public void onError(String message) {}
    }

    /**
     * 添加书签，可以直接添加已经设置好返回的iconUrl的info
     */
    public boolean addBookMarkWithCallback(final BookMarkInfo info, final BookMarkCallback callback) {
        // Returns false without changes when the URI is already stored or its download is still
        // running. Otherwise the id is taken from lastId at once, so later adds get distinct ids
        // even before this one finishes.
        if (!containsUri(info.getUri()) && !pendingUris.contains(info.getUri())) {
            if (info.getIconUrl() != null) {
                lastId = lastId + 1;
                info.setId(lastId);
                // The URI stays pending until one of the two download callbacks removes it.
                pendingUris.add(info.getUri());
                // 异步执行loadurl
                RequestManager.getInstance().loadBitmap(info.getIconUrl(),
                new RequestManager.ResultCallback<Bitmap>() {
                    @Override
                    public void onSuccess2(Bitmap response) {
                        // 缓存图片并更新数据库
                        String name = System.currentTimeMillis() + ".png";
                        // saveIconFile returns "" for a null bitmap and null when writing fails;
                        // either value is stored as the icon path.
                        String path = saveIconFile(response, name);
                        info.setIconPath(path);
                        pendingUris.remove(info.getUri());
                        // With async false the insert goes straight to the AsyncSession queue.
                        // Here the row is saved before it is appended to the list and the callback
                        // runs.
                        saveBookMarkRecord(info, false);
                        bookMarks.add(info);
                        if (callback != null) callback.onSuccess(info);
                    }

                    @Override
                    public void onError2(String message) {
                        super.onError2(message);
                        // 网络失败时使用默认图标地址
                        saveDefaultIcon(defaultIconRes);
                        info.setIconPath(AppPaths.BOOKMARK_DEFAULT_ICON_PATH);
                        pendingUris.remove(info.getUri());
                        saveBookMarkRecord(info, false);
                        bookMarks.add(info);
                        if (callback != null) callback.onSuccess(info);
                    }
                });
            } else {
                // 备用方案
                saveDefaultIcon(defaultIconRes);
                // Without an icon URL the bookmark is stored at once with the default icon, and
                // the callback is not called on this path.
                lastId = lastId + 1;
                info.setId(lastId);
                info.setIconPath(AppPaths.BOOKMARK_DEFAULT_ICON_PATH);
                saveBookMarkRecord(info, true);
                bookMarks.add(info);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same duplicate checks and id assignment as addBookMarkWithCallback, but takes no
     * callback. The row is appended before the save, and each save first hops through AsyncTask. A
     * downloaded icon is saved under the bare timestamp, with no .png suffix.
     */
    public boolean addBookMark(final BookMarkInfo info) {
        if (!containsUri(info.getUri()) && !pendingUris.contains(info.getUri())) {
            if (info.getIconUrl() != null) {
                lastId = lastId + 1;
                info.setId(lastId);
                pendingUris.add(info.getUri());
                // 异步执行loadurl
                RequestManager.getInstance().loadBitmap(info.getIconUrl(),
                        new RequestManager.ResultCallback<Bitmap>() {
                    @Override
                    public void onSuccess2(Bitmap response) {
                        // 缓存图片并更新数据库
                        long timeNow = System.currentTimeMillis();
                        String name = timeNow + "";
                        String path = saveIconFile(response, name);
                        info.setIconPath(path);
                        pendingUris.remove(info.getUri());
                        bookMarks.add(info);
                        saveBookMarkRecord(info, true);
                    }

                    @Override
                    public void onError2(String message) {
                        super.onError2(message);
                        // 请求网络失败时使用默认图标地址
                        saveDefaultIcon(defaultIconRes);
                        info.setIconPath(AppPaths.BOOKMARK_DEFAULT_ICON_PATH);
                        pendingUris.remove(info.getUri());
                        bookMarks.add(info);
                        saveBookMarkRecord(info, true);
                    }
                });
            } else {
                // 备用方案
                saveDefaultIcon(defaultIconRes);
                lastId = lastId + 1;
                info.setId(lastId);
                info.setIconPath(AppPaths.BOOKMARK_DEFAULT_ICON_PATH);
                bookMarks.add(info);
                saveBookMarkRecord(info, true);
            }
            return true;
        }
        return false;
    }

    public void updateBookMark(BookMarkInfo info) {
        // The id must be non-null, because containsId takes a primitive long. An id that is not in
        // the list is cleared, so the row is inserted with no preset key. bookMarks is not changed
        // on either path.
        if (!containsId(info.getId())) {
            info.setId(null);
           saveBookMarkRecord(info, true);
        } else {
            updateBookMarkRecord(info, true);
        }
    }

    public void clearBookMarks() {
        // Each delete is queued as its own background task before the list is emptied. Icon files
        // stay on disk, unlike in removeBookMark.
        for (BookMarkInfo info : bookMarks) {
            deleteBookMarkById(info.getId(), true);
        }
        bookMarks.clear();
    }

    public void removeBookMark(Long id) {
        // Deletes the icon file unless it is the shared default, then drops the row from the list
        // and from the database. A null or unknown id changes nothing.
        for (BookMarkInfo info : bookMarks) {
            if (id != null && id.equals(info.getId())) {
                // 移除相应的缓存文件
                String iconPath = info.getIconPath();
                if (iconPath != null && !iconPath.equals(AppPaths.BOOKMARK_DEFAULT_ICON_PATH)) {
                    FileHelper.deleteFile(iconPath);
                }
                bookMarks.remove(info);
                deleteBookMarkById(id, true);
                // The break is required: continuing a for-each loop after removing from the list
                // would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Scans only the in-memory list, so rows written to the table by other code are not seen.
     */
    public boolean containsUri(String uri) {
        for (BookMarkInfo info : bookMarks) {
            if (info.getUri().equals(uri))
                return true;
        }
        return false;
    }

    public boolean containsId(long id) {
        for (BookMarkInfo info : bookMarks) {
            if (info.getId().equals(id))
                return true;
        }
        return false;
    }

    public BookMarkInfo findByUri(String uri) {
        for (BookMarkInfo info : bookMarks) {
            if (info.getUri().equals(uri))
                return info;
        }
        return null;
    }

    private BookMarkInfo findById(Long id) {
        for (BookMarkInfo info : bookMarks) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }
    /**
     * With async true, the call only moves to AsyncTask's background executor and recurses with
     * false. With false, the insert is handed to the AsyncSession, so the caller does not wait for
     * it to complete.
     */
    private void saveBookMarkRecord(final BookMarkInfo bookMark, boolean async) {
        if (async)
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    saveBookMarkRecord(bookMark, false);
                }
            });
        else
            asyncSession.insert(bookMark);
    }

    /**
     * Uses the same two-step dispatch as saveBookMarkRecord, ending in an AsyncSession update.
     */
    private void updateBookMarkRecord(final BookMarkInfo bookMark,boolean async) {
        if (async)
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateBookMarkRecord(bookMark, false);
                }
            });
        else
            asyncSession.update(bookMark);
    }

    private long countInDb() {
        return bookMarkDao.count();
    }

    private BookMarkInfo loadBookMarkById(long id) {
        return bookMarkDao.load(id);
    }

    private List<BookMarkInfo> queryByUri(String uri) {
        QueryBuilder<BookMarkInfo> qb = bookMarkDao.queryBuilder();
        List<BookMarkInfo> bookMarkList = qb.where(BookMarkInfoDao.Properties.Uri.eq(uri)).list();
        return bookMarkList;
    }

    /**
     * Unlike insert and update, the non-async branch deletes directly through the DAO on the
     * current thread.
     */
    private void deleteBookMarkById(final long id, boolean async) {
        if (async) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    deleteBookMarkById(id, false);
                }
            });
        } else
            bookMarkDao.deleteByKey(id);
    }

    private List<BookMarkInfo> queryAllBookMarks() {
        QueryBuilder<BookMarkInfo> qb  = bookMarkDao.queryBuilder();
        // Id is ordered first, so date only decides the order between rows that share an id.
        qb.orderAsc(BookMarkInfoDao.Properties.Id)
                .orderAsc(BookMarkInfoDao.Properties.Date);
        return qb.list();
    }

    /**
     * Returns the written file's path, "" for a null bitmap, or null when the file cannot be
     * opened or written. A null or empty name becomes the current time in milliseconds plus .png.
     * The icon directory is created on first use, and an existing file with the same name is
     * overwritten.
     */
    private String saveIconFile(Bitmap bmp, String fileName) {
        if (bmp == null) {
            return "";
        }
        String iconPath = null;
        if (fileName == null || fileName.length() == 0) {
            fileName = System.currentTimeMillis()+".png";
        }
        ProcessUtils.getAppContext();
        File appDir = new File(AppPaths.BOOKMARK_ICON_DIR.getAbsolutePath());
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 does not affect the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return iconPath;
        } catch (IOException e) {
            e.printStackTrace();
            return iconPath;
        }
        return file.getPath();
    }

}
