package com.baidu.speech;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers messages to the modules: each target gets its messages one at a time, in the order
 * offered, on a pooled thread, holding the target's lock, so a module that blocks (a network
 * request) holds up only itself.
 * A message to a null target is dropped.
 */
public class EventManagerMessagePool {
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * Messages waiting per target; a target is present while a thread is delivering to it.
     */
    private static final Map<EventManager, ArrayDeque<Runnable>> queues = new HashMap<EventManager, ArrayDeque<Runnable>>();

    public static void offer(EventManager target, String name) {
        offer(target, name, null, null, 0, 0);
    }

    public static void offer(EventManager target, String name, JSONObject params, byte[] data, int offset, int length) {
        offer(target, null, name, params == null ? null : params.toString(), data, offset, length);
    }

    /**
     * A message from a sub-module is dropped when, by its delivery, the module no longer has the
     * target as its owner.
     */
    static void offer(final EventManager target, final EventManagerSubModuleBase sender, final String name,
                      final String params, final byte[] data, final int offset, final int length) {
        if (target == null) {
            return;
        }
        Runnable message = new Runnable() {
            @Override
            public void run() {
                synchronized (target) {
                    if (sender == null || sender.owner == target) {
                        target.send(name, params, data, offset, length);
                    }
                }
            }
        };
        synchronized (queues) {
            ArrayDeque<Runnable> queue = queues.get(target);
            if (queue != null) {
                queue.add(message);
                return;
            }
            queue = new ArrayDeque<Runnable>();
            queue.add(message);
            queues.put(target, queue);
        }
        threads.execute(new Runnable() {
            @Override
            public void run() {
                drain(target);
            }
        });
    }

    private static void drain(EventManager target) {
        while (true) {
            Runnable message;
            synchronized (queues) {
                ArrayDeque<Runnable> queue = queues.get(target);
                message = queue.poll();
                if (message == null) {
                    queues.remove(target);
                    return;
                }
            }
            try {
                message.run();
            } catch (RuntimeException e) {
                android.util.Log.w("EventManagerMessagePool", "message failed", e);
            }
        }
    }
}
