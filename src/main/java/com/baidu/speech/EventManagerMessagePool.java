package com.baidu.speech;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers messages between the modules one at a time, in the order offered, on one worker
 * thread. A message to a null target is dropped.
 */
public class EventManagerMessagePool {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void offer(EventManager target, String name) {
        offer(target, name, null, null, 0, 0);
    }

    public static void offer(final EventManager target, final String name, JSONObject params,
                             final byte[] data, final int offset, final int length) {
        if (target == null) {
            return;
        }
        final String strParams = params == null ? null : params.toString();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                target.send(name, strParams, data, offset, length);
            }
        });
    }
}
