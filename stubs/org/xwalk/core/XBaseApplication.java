package org.xwalk.core;

import android.app.Application;

/**
 * Stand-in for the forked Crosswalk's process hooks (org.xwalk.core.XBaseApplication, not served).
 * The engine here is the platform WebView, which needs no process set-up: the hooks only keep the
 * application the engine runs in.
 */
public class XBaseApplication {
    private static Application sApplication;

    public static void onCreate(Application application) {
        sApplication = application;
    }

    public static void onTerminate(Application application) {
        if (sApplication == application) {
            sApplication = null;
        }
    }

    public static Application getApplication() {
        return sApplication;
    }
}
