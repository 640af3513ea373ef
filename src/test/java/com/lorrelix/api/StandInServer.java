package com.lorrelix.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * Runs the server stand-in (stubs/server/LorrelixServer.java) on a free loopback port over the
 * given data folder, and points the app's requests at it while it runs.
 */
public final class StandInServer implements AutoCloseable {

    private final Process process;

    public StandInServer(File data) throws IOException {
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, new File("stubs/server/LorrelixServer.java").getAbsolutePath(),
                data.getAbsolutePath(), "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("server stand-in did not start: " + line);
        }
        System.setProperty(ApiClient.SERVER_PROPERTY, line.substring("listening ".length()));
    }

    /** Runs the main looper until the answer is there (the request runs on an Rx io thread), at most 10 s. */
    public static <T> T awaitOnMainLooper(Supplier<T> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        T value;
        while ((value = answer.get()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value;
    }

    @Override
    public void close() {
        System.clearProperty(ApiClient.SERVER_PROPERTY);
        process.destroy();
    }
}
