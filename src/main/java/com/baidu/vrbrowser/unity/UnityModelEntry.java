/*
 * Keeps one lazily created entry object that owns the app's UnityDataSource. getInstance builds it
 * with double-checked locking. init creates the data source through getDataSource and sets the
 * initialized flag, and unInit clears the flag, shuts the data source down and drops it. Each
 * instance method locks on the entry, so the flag and the data source change together.
 */
package com.baidu.vrbrowser.unity;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.unity.datasource.UnityDataSource;
import com.baidu.vrbrowser.unity.datasource.UnityDataSourceImpl;

public class UnityModelEntry {
    private final String tag = getClass().getSimpleName();
    private boolean initialized = false;
    private UnityDataSource dataSource;

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked first check also sees a
     * fully constructed object.
     */
    private static volatile UnityModelEntry instance;

    public static UnityModelEntry getInstance() {
        if (instance == null) {
            synchronized (UnityModelEntry.class) {
                if (instance == null) {
                    instance = new UnityModelEntry();
                }
            }
        }

        return instance;
    }

    public void init() {
        synchronized (this) {
            if (initialized) {
                return;
            }
            Logger2.debug(tag, "modelentry-AppMessengerService begin.");
            getDataSource();//init menssenger service
            initialized = true;
            Logger2.debug(tag, "modelentry-AppMessengerService end.");
        }
    }

    public void unInit() {
        synchronized (this) {
            if (!initialized) {
                return;
            }
            initialized = false;
            Logger2.debug(tag, "modelentry-unInit begin.");

            if (dataSource != null) {
                dataSource.unInit();
                dataSource = null;
            }

            Logger2.debug(tag, "modelentry-unInit end.");
        }

    }

    /**
     * Creates and initializes the data source on first use even if init was never called, and
     * leaves the initialized flag untouched; after unInit the next call builds a new one.
     */
    public UnityDataSource getDataSource() {
        synchronized (this) {
            if (dataSource == null) {
                dataSource = new UnityDataSourceImpl();
                dataSource.init();
            }

            return dataSource;
        }
    }

}
