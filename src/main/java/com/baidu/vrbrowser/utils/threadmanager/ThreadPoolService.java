/*
 * Gives shared static executors for background work: one cached pool for general tasks and two
 * single-thread queues. Reads run one at a time, and writes run one at a time in submission order.
 */
package com.baidu.vrbrowser.utils.threadmanager;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程：文件读、文件写各一条单线程队列（写入按提交顺序），另有一个通用线程池
 */
public class ThreadPoolService {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final ExecutorService FILE_READ = Executors.newSingleThreadExecutor();
    private static final ExecutorService FILE_WRITE = Executors.newSingleThreadExecutor();

    public enum ThreadType {
        kFileRead,
        kFileWrite,
    }

    /**
     * Any type other than kFileRead goes to the write queue; reads and writes use separate
     * threads, so a read can overlap a write.
     */
    public static void execute(ThreadType type, Runnable runnable) {
        (type == ThreadType.kFileRead ? FILE_READ : FILE_WRITE).execute(runnable);
    }

    /**
     * 在后台执行 runnable，完成后在主线程执行 callback（可为 null）
     */
    public static class RunnableTask extends AsyncTask<Void, Void, Void> {
        private final Runnable runnable;
        private final Runnable callback;

        public RunnableTask(Runnable runnable, Runnable callback) {
            this.runnable = runnable;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            runnable.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // callback is optional; a null one just skips the main-thread step.
            if (callback != null) {
                callback.run();
            }
        }
    }
}
