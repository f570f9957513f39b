/*
 * Minimal HTTP/1.1 file server on the loopback address. start opens the ServerSocket and runs an
 * accept loop on a cached thread pool, and each accepted socket is served on another pool thread,
 * so requests run in parallel. serve reads the request line and headers, resolves the path under
 * the current rootDir, then writes headers and either the whole file or one byte range. rootDir is
 * volatile, so setRootDir applies to the next request without a restart; start and stop are
 * synchronized so they do not overlap.
 */
package com.baidu.vrbrowser.utils.hlsserver;

import com.baidu.sw.library.utils.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线视频的本地 HTTP 服务：在 127.0.0.1 上把根目录（已缓存视频的保存目录）下的
 * m3u8 和 ts 文件提供给播放器，地址形如 http://127.0.0.1:8083/{id}/{ftType}/{file}。
 * 支持 GET/HEAD 和 Range: bytes=a-b；根目录之外的路径一律 404。
 */
public class HlsServer {
    private static final String TAG = "HlsServer";

    private final int port;
    private volatile File rootDir;
    private ServerSocket serverSocket;
    private ExecutorService executor;

    public HlsServer(int port, File rootDir) {
        this.port = port;
        this.rootDir = rootDir;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    public File getRootDir() {
        return rootDir;
    }

    public synchronized boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    public synchronized void start() throws IOException {
        if (isRunning()) {
            return;
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool();
        // The loop captures this socket rather than the field, because stop sets the field to null
        // while the loop may still be running.
        final ServerSocket socket = serverSocket;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (IOException e) {
                        // 关闭时 accept 抛出，循环结束
                    }
                }
            }
        });
        Logger2.debug(TAG, "hls server started on port " + port);
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
            // Closing the socket first makes the blocked accept throw, which ends the loop;
            // shutdownNow then stops the pool from taking new work.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Headers end at the first empty line; only Range is kept, matched without regard to
            // case, and a later Range line replaces an earlier one.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                writeHeader(out, "405 Method Not Allowed", "text/plain", 0, null);
                return;
            }
            File file = resolve(parts[1]);
            if (file == null) {
                writeHeader(out, "404 Not Found", "text/plain", 0, null);
                return;
            }
            long length = file.length();
            long from = 0;
            long to = length - 1;
            String status = "200 OK";
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-", -1);
                // For a 1000-byte file: "bytes=100-199" gives 100..199, "bytes=100-" gives
                // 100..999, "bytes=-300" gives 700..999 and "bytes=-2000" clamps to 0..999.
                // Malformed values throw and are only logged below.
                from = bounds[0].isEmpty() ? Math.max(0, length - Long.parseLong(bounds[1])) : Long.parseLong(bounds[0]);
                if (!bounds[0].isEmpty() && !bounds[1].isEmpty()) {
                    to = Math.min(to, Long.parseLong(bounds[1]));
                }
                // A start past the end, such as "bytes=1200-" on 1000 bytes, gets 416. An empty
                // file has to = -1, so any range on it gets 416.
                if (from > to) {
                    writeHeader(out, "416 Range Not Satisfiable", "text/plain", 0, "bytes */" + length);
                    return;
                }
                status = "206 Partial Content";
            }
            // Content-Length is to - from + 1 for both full and partial replies; HEAD receives the
            // same headers but no body.
            writeHeader(out, status, contentType(file.getName()), to - from + 1,
                    status.startsWith("206") ? "bytes " + from + "-" + to + "/" + length : null);
            if (parts[0].equals("GET")) {
                copy(file, from, to - from + 1, out);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            Logger2.error(TAG, "serve error: " + e);
        }
    }

    /**
     * 只接受根目录下已存在的普通文件，否则返回 null
     */
    private File resolve(String rawPath) throws IOException {
        File root = rootDir;
        int query = rawPath.indexOf('?');
        // The query string is dropped before decoding, and URLDecoder also turns '+' into a space.
        String path = URLDecoder.decode(query < 0 ? rawPath : rawPath.substring(0, query), "UTF-8");
        if (root == null) {
            return null;
        }
        String base = root.getCanonicalPath();
        // Canonicalizing resolves ".." and symbolic links, so the prefix test against the root's
        // canonical path plus a separator rejects paths outside the root as well as the root
        // itself.
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(base + File.separator) || !file.isFile()) {
            return null;
        }
        return file;
    }

    private static String contentType(String name) {
        if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        }
        if (name.endsWith(".ts")) {
            return "video/mp2t";
        }
        return "application/octet-stream";
    }

    private static void writeHeader(OutputStream out, String status, String type, long length, String contentRange) throws IOException {
        StringBuilder header = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) {
            header.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        // Each header line ends in CRLF and one extra CRLF closes the block, encoded as
        // ISO-8859-1.
        out.write(header.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(File file, long from, long count, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            long skipped = 0;
            while (skipped < from) {
                // skip may return fewer bytes than asked, so it loops; a non-positive result ends
                // the copy without writing any body bytes.
                long n = in.skip(from - skipped);
                if (n <= 0) {
                    return;
                }
                skipped += n;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            // Each read asks for at most the remaining count, so nothing past 'to' is sent; the
            // loop also stops if the file ends early.
            while (count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1) {
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }
}
