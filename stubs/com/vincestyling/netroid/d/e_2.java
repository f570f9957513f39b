// Stand-in for Netroid's FileDownloader (com.vincestyling.netroid, not served), under its short
// names: a(path, url, listener) = add, a() = clearAll. At most `parallel` files download at once;
// the others wait. A file is written to path + ".tmp" and renamed when complete; a paused or
// failed download resumes from the bytes already written (HTTP Range).
package com.vincestyling.netroid.d;

import android.os.Handler;
import android.os.Looper;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.g_2;
import com.vincestyling.netroid.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads run on a fixed thread pool of its own, sized by parallel, so the queue passed in is
 * never used, whereas FileDownloader hands each download to that RequestQueue.
 */
public class e_2 {
    private final ExecutorService pool;
    private final List<a_2> controllers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public e_2(l queue, int parallel) {
        pool = Executors.newFixedThreadPool(parallel);
    }

    /** add: queues the download and returns its controller */
    public synchronized a_2 a(String path, String url, g_2<Void> listener) {
        a_2 controller = new a_2(path, url, listener);
        controllers.add(controller);
        controller.schedule();
        return controller;
    }

    /** clearAll: discards every download */
    public synchronized void a() {
        for (a_2 controller : controllers) {
            controller.e();
        }
        controllers.clear();
    }

    /**
     * DownloadController: a() = status (0 waiting, 1 running, 2 paused, 3 done, 4 discarded or
     * failed), c() = pause, d() = resume, e() = discard.
     */
    public class a_2 implements Runnable {
        private final String path;
        private final String url;
        private final g_2<Void> listener;
        private volatile int status;
        private Thread worker;

        a_2(String path, String url, g_2<Void> listener) {
            this.path = path;
            this.url = url;
            this.listener = listener;
        }

        public int a() {
            return status;
        }

        public boolean c() {
            if (status != 0 && status != 1) {
                return false;
            }
            status = 2;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b();
                }
            });
            return true;
        }

        public boolean d() {
            if (status != 2) {
                return false;
            }
            schedule();
            return true;
        }

        public boolean e() {
            if (status >= 3) {
                return false;
            }
            status = 4;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b();
                }
            });
            return true;
        }

        void schedule() {
            status = 0;
            File tmp = new File(path + ".tmp");
            progress(0, tmp.length());
            pool.execute(this);
        }

        @Override
        public void run() {
            synchronized (this) {
                if (status != 0) {
                    return;
                }
                status = 1;
                worker = Thread.currentThread();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a();
                }
            });
            File tmp = new File(path + ".tmp");
            HttpURLConnection conn = null;
            try {
                if (tmp.getParentFile() != null) {
                    tmp.getParentFile().mkdirs();
                }
                long done = tmp.length();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    throw new NetroidError("HTTP " + code + " " + url);
                }
                boolean append = code == 206;
                if (!append) {
                    done = 0;
                }
                long total = conn.getContentLengthLong() < 0 ? -1 : done + conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream();
                     FileOutputStream out = new FileOutputStream(tmp, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        synchronized (this) {
                            if (!current()) {
                                return;
                            }
                            out.write(buffer, 0, n);
                        }
                        done += n;
                        progress(total, done);
                    }
                }
                synchronized (this) {
                    if (!current()) {
                        return;
                    }
                    File target = new File(path);
                    target.delete();
                    if (!tmp.renameTo(target)) {
                        throw new NetroidError("can't rename " + tmp);
                    }
                    status = 3;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a((Void) null);
                        listener.c();
                    }
                });
            } catch (final Exception e) {
                synchronized (this) {
                    if (!current()) {
                        return;
                    }
                    status = 4;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(e instanceof NetroidError ? (NetroidError) e : new NetroidError(e));
                        listener.c();
                    }
                });
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /** False once a pause, a discard or a later run (after a resume) has taken over from this run */
        private boolean current() {
            return status == 1 && worker == Thread.currentThread();
        }

        private void progress(final long total, final long done) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(total, done);
                }
            });
        }

        private void post(Runnable r) {
            if (listener != null) {
                mainHandler.post(r);
            }
        }
    }
}
