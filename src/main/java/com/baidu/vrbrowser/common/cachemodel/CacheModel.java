/*
 * Loads a list of beans of one class from a file holding a JSON array, and keeps the last text
 * read or written in memory. loadData tries the memory copy first and answers synchronously;
 * otherwise it reads the file on the shared thread pool and answers on the UI thread.
 * saveToLocalFile serializes beans back to the same file and refreshes the memory copy. A null
 * save path turns caching off, and listeners then receive a null list. Subclasses supply the bean
 * class and path and call loadData and saveToLocalFile.
 */
package com.baidu.vrbrowser.common.cachemodel;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/*
 * cache data model, load from file cache.
 */
public abstract class CacheModel extends BaseDataModel {

    protected static final String TAG = "CacheModel";

    protected TypeToken typeToken;

    protected Class beanClass;

    protected String json = null;

    protected String savePath;

    /**
     * Raw JSON text shared by the preload, file-load and save paths; when it is null or empty,
     * loadData falls back to reading the file.
     */
    protected String memCache = null;

    protected boolean cacheEnabled = true;

    /**
     * A null path disables all file reads and writes for this model.
     */
    public CacheModel(TypeToken typeToken, Class clazz, String savePath) {
        this.typeToken = typeToken;
        this.beanClass = clazz;
        this.savePath = savePath;
        if (this.savePath == null) {
            cacheEnabled = false;
        }
    }

    public void setJson(String json) {
        this.json = json;
    }

    public abstract static class PreloadCallback {
        public abstract void onPreloaded();
    }

    /**
     * Does nothing when caching is off. The callback runs on the worker thread right after the
     * read, even when the file was missing or empty and memCache is still empty.
     */
    public void preloadToMemCache(final PreloadCallback listener) {
        if (cacheEnabled) {
            new AsyncTask<Void, String, Void>() {
                protected Void doInBackground(Void... params) {
                    memCache = FileHelper.readFromCommonFile(savePath);
                    if (listener != null) {
                        listener.onPreloaded();
                    }
                    Logger2.debug(TAG, String.format("preLoadLocalFileToMemCache success %s", memCache));
                    return null;
                }
            }.executeOnExecutor(ThreadPoolService.EXECUTOR, new Void[] {});
        }
    }

    /**
     * 缓存
     */
    protected boolean loadFromMemCache(List<ModelListener> dataModelListenerList) {
        boolean ret = false;

        // The text is parsed on every hit, so each load returns new bean objects; listeners are
        // called on the caller's thread before this returns true.
        if (!TextUtils.isEmpty(memCache)) {
            Logger2.debug(TAG, String.format("load data from men %s", memCache));
            List dataList = parseJson(memCache);
            if (dataModelListenerList != null) {
                for (ModelListener listener : dataModelListenerList) {
                    if (listener != null) {
                        listener.onLoaded(this, null, dataList);
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * 读取本地文件
     */
    protected void loadFromLocalFile(final List<ModelListener> dataModelListenerList) {
        new AsyncTask<Void, Integer, List>() {

            // On non-empty text this fills memCache, so the next load is served from memory, and
            // returns the parsed list; a missing or empty file gives null.
            protected List loadInBackground(Void... params) {
                synchronized (this) {
                    List dataList = null;
                    String tempStr = FileHelper.readFromCommonFile(savePath);
                    if (tempStr != null && !tempStr.isEmpty()) {
                        Logger2.debug(TAG, String.format("save %s to mem cache %s", savePath, tempStr));
                        memCache = tempStr;
                        dataList = parseJson(tempStr);
                    } else {
                        Logger2.debug(TAG, "load data from local file returns null");
                    }
                    return dataList;
                }
            }

            protected void deliverResult(List dataList) {
                if (dataModelListenerList != null) {
                    for (ModelListener listener : dataModelListenerList) {
                        if (listener != null) {
                            listener.onLoaded(CacheModel.this, null, dataList);
                        }
                    }
                }
            }

            @Override
            protected List doInBackground(Void... params) {
                return loadInBackground(params);
            }

            // onPostExecute runs on the UI thread, so listeners get the result there; a missing or
            // empty file delivers a null list.
            protected void onPostExecute(List result) {
                deliverResult(result);
            }
        }.executeOnExecutor(ThreadPoolService.EXECUTOR, new Void[] {});
    }

    protected void saveToLocalFile(final List beans) {
        // A null or empty list writes nothing, so it cannot clear an existing file or memCache.
        if (cacheEnabled && beans != null && beans.size() > 0) {
            Logger2.debug(TAG, String.format("save data to local file %s", beans.toString()));
            ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        // The old file is deleted before the new text is written, and memCache
                        // takes the new text before the write begins.
                        FileHelper.deleteFromCommonFile(savePath);
                        Gson gson = new Gson();
                        JsonArray jsonArray = new JsonArray();
                        for (int i = 0; i < beans.size(); i++) {
                            jsonArray.add(gson.toJsonTree(beans.get(i)));
                        }
                        String strJsonArray = jsonArray.toString();
                        memCache = strJsonArray;
                        FileHelper.writeToCommonFile(savePath, strJsonArray);
                    }
                }
            });
        }
    }

    /**
     * Expects a top-level JSON array of objects; Gson throws if the text is not an array or an
     * element is not an object. For example, text holding an array of two objects yields a
     * two-element list of beanClass instances.
     */
    private List parseJson(String json) {
        Gson gson = new Gson();

        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.parse(json).getAsJsonArray();

        List dataList = new ArrayList();
        for (int i = 0; i < Jarray.size(); i++) {
            JsonObject Jobject = Jarray.get(i).getAsJsonObject();
            Object object = gson.fromJson(Jobject, beanClass);
            dataList.add(object);
        }

        Logger2.debug(TAG, String.format("parseJson success %s", dataList.toString()));
        return dataList;
    }


    /**
     * Callers pass one listener, which is wrapped in a list so the three delivery paths share one
     * loop; a null listener is skipped.
     */
    protected void loadData(ModelListener listener) {
        List<ModelListener> dataModelListenerList = new ArrayList<ModelListener>(1);
        dataModelListenerList.add(listener);

        // file cache disabled, notify listeners without data
        if (!cacheEnabled) {
            for (ModelListener iterator : dataModelListenerList) {
                if (iterator != null) {
                    iterator.onLoaded(this, null, null);
                }
            }
            return;
        }

        // load from memory cache
        if (loadFromMemCache(dataModelListenerList)) return;

        Logger2.debug(TAG, "load data from men cache fail");
        // load from local file
        loadFromLocalFile(dataModelListenerList);
    }

}
