package com.baidu.vrbrowser.appmodel.model.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives package install and removal broadcasts and passes the bare package name to every
 * registered listener.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {
    public interface PackageChangeListener {
        void onPackageAdded(String pkgName);

        void onPackageRemoved(String pkgName);
    }

    private final List<PackageChangeListener> observers;

    public AppBroadcastReceiver() {
        observers = new ArrayList<PackageChangeListener>();
    }

    /**
     * The offset 8 is the length of "package:", so "package:com.example.app" yields
     * "com.example.app".
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The repository singleton is always the first listener, and this call creates it if it
        // does not exist yet; it reads the download database, which the app's start opens, so it
        // is added at the first broadcast (one receiver may take several) rather than when made.
        if (observers.isEmpty()) {
            observers.add((PackageChangeListener)AppManager.getInstance());
        }
        // strip the "package:" prefix of the data string
        String packageName = intent.getDataString().substring(8);

        //is the new install
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            for (PackageChangeListener listener : observers) {
                listener.onPackageAdded(packageName);
            }
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            for (PackageChangeListener listener : observers) {
                listener.onPackageRemoved(packageName);
            }
        }
    }
}
