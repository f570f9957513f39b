package standin;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in server once per JVM on a data folder a test writes, and waits for callbacks.
 */
public final class TestServer {
    /** Each Robolectric sandbox (another config, e.g. instrumented packages) loads this class anew: the JVM's one
     * server is kept in the system properties */
    private static final String SERVER = ContentServer.class.getName();

    public static synchronized void serve(File dataDir) throws Exception {
        Object server = System.getProperties().get(SERVER);
        if (server == null) {
            ContentServer started = new ContentServer(dataDir);
            started.start();
            System.getProperties().put(SERVER, started);
        } else {
            server.getClass().getMethod("setDataDir", File.class).invoke(server, dataDir);
        }
    }

    public static void write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until done is true (10 s at most) */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
