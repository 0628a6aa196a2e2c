package com.bralevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the server stand-in from stubs/server on the port that R.string.server_url names.
 */
public class StubServer {
    private static final File LOG = new File("target/server.log");
    private static Process process;

    public static void start(boolean verify) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/server/server.py");
        if (verify) {
            builder.command().add("--verify");
        }
        process = builder.redirectErrorStream(true).redirectOutput(LOG).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 18080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
    }

    public static void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** The check code that the server last sent as an SMS. */
    public static String lastSms() throws Exception {
        List<String> lines = Files.readAllLines(LOG.toPath());
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("SMS to")) {
                return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    /** Runs what background work posts to the main thread until done says so. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
