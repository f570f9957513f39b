package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.base.Lifecycle;

public class UnityModule implements Lifecycle {

    UnityEventReceiver worker;
    @Override
    public void init() {
        worker = new UnityEventReceiver();
        worker.start();
    }

    @Override
    public void unInit() {
        if (worker != null) {
            worker.stop();
            worker = null;
        }
    }
}
