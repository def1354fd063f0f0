/*
 * Starts a Node process on a temporary seed file and reads the port from its first stdout line. A
 * daemon thread then copies the rest of stdout to the log, and AppConfig's server URL is set.
 * close ends the process by closing its stdin, forces it after five seconds, and deletes the seed
 * file.
 */
package com.prirero.android;

import static org.junit.Assert.assertNotNull;

import com.prirero.android.api.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in server (stubs/server/server.js) on a seed the test writes, and points the app at it (the
 * server_url setting). Its log: target/stand-in-server.log.
 */
public final class StandInServer implements AutoCloseable {

    private final Process process;
    private final File seedFile;
    private final String baseUrl;

    private StandInServer(Process process, File seedFile, String baseUrl) {
        this.process = process;
        this.seedFile = seedFile;
        this.baseUrl = baseUrl;
    }

    /**
     * Starts the server on any free port with the seed (JSON, see stubs/server/server.js) and makes it the app's
     * server.
     */
    public static StandInServer start(String seedJson) throws IOException {
        File seed = File.createTempFile("stand-in-seed", ".json");
        Files.write(seed.toPath(), seedJson.getBytes(StandardCharsets.UTF_8));
        File log = new File("target/stand-in-server.log");
        // Port 0 lets the server choose a free port and report it on stdout; stderr is appended to
        // the same log.
        ProcessBuilder builder = new ProcessBuilder("node", "server.js", "0", seed.getAbsolutePath())
                .directory(new File("stubs/server"))
                .redirectError(ProcessBuilder.Redirect.appendTo(log));
        builder.environment().put("LOG_HTTP", "1");
        Process process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the first line; null means the process ended without printing, and the
        // assertion then fails the test.
        String line = out.readLine();
        assertNotNull("the stand-in server printed nothing; see " + log, line);
        String baseUrl = "http://127.0.0.1:" + line.replace("listening ", "").trim();
        // Keeps reading stdout so a full pipe does not stall the server; being a daemon, it does
        // not hold the JVM open.
        Thread drain = new Thread(() -> {
            try (Writer writer = new FileWriter(log, true)) {
                for (String l; (l = out.readLine()) != null; ) {
                    writer.write(l + "\n");
                }
            } catch (IOException ignored) {
                // the server ended
            }
        });
        drain.setDaemon(true);
        drain.start();
        AppConfig.setServerUrl(baseUrl);
        return new StandInServer(process, seed, baseUrl);
    }

    /**
     * http://127.0.0.1:PORT
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void close() {
        try {
            process.getOutputStream().close(); // the server exits when its stdin closes
            // A server that ignores its closed stdin for five seconds is destroyed instead.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroy();
            }
        } catch (IOException | InterruptedException e) {
            process.destroy();
        }
        // The seed is deleted whether the process ended by itself or was destroyed.
        seedFile.delete();
    }
}
