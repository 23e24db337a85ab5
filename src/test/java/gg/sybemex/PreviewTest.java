package gg.sybemex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The development preview automation, run as the start with its -D props in a child process (its properties are read once per JVM). */
class PreviewTest {
    @Test void hudPreviewRunsItsChecksWritesItsScreenshotAndExits(@TempDir Path dir) throws Exception {
        Path run = dir.resolve("run"), out = dir.resolve("out"), log = dir.resolve("log.txt");
        Files.createDirectories(run.resolve("config"));
        // The input checks drag the FPS element, so it is shown.
        Files.writeString(run.resolve("config/clay-client.json"), "{\"hud\":{\"fps\":{\"enabled\":true}}}");
        // The child uses this JVM's own java binary and class path.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Host file and trust store settings are passed on only when they are set here.
        for (String p : List.of("jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword")) if (System.getProperty(p) != null) command.add("-D" + p + "=" + System.getProperty(p));
        command.addAll(List.of("-Dfabric.development=true", "-Dclay.preview=hud", "-Dclay.preview.checks=true", "-Dclay.preview.output=" + out, "-Dclay.preview.exit=true",
                "-cp", System.getProperty("java.class.path"), "standin.Main", "--run", run.toString()));
        // Standard input stays open and silent: only clay.preview.exit ends the start.
        Process start = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // After 90 seconds the child is killed, and the run counts as failed.
        boolean exited = start.waitFor(90, TimeUnit.SECONDS);
        if (!exited) start.destroyForcibly();
        String text = Files.readString(log);
        // The whole log is the failure message, so a failed run shows everything the child
        // printed.
        assertTrue(exited && start.exitValue() == 0, text);
        assertTrue(text.contains("HUD preview input checks passed") && text.contains("Simple HUD controls passed"), text);
        // Files.size throws if the screenshot is absent, which also fails the test.
        assertTrue(Files.size(out.resolve("screenshots/rework-hud.png")) > 0);
    }
}
