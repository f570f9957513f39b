/*
 * Ties a UnityEventReceiver to the lifecycle: init creates and registers one, and unInit
 * unregisters it and clears the field, so a second unInit does nothing.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.base.Lifecycle;

public class UnityModule implements Lifecycle {

    UnityEventReceiver worker;
    @Override
    public void init() {
        worker = new UnityEventReceiver();
        worker.register();
    }

    @Override
    public void unInit() {
        if (worker != null) {
            worker.unregister();
            worker = null;
        }
    }
}
