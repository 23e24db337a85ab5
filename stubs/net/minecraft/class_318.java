// Stand-in for Minecraft's ScreenshotRecorder (class_318): writes the framebuffer as PNG under <dir>/screenshots and reports later on the client thread.
package net.minecraft;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

public final class class_318 {
    private class_318() {}

    /** Writes the file now and hands the message to the callback through the client's task queue, as the game does after its write. */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer, int downscale, Consumer<class_2561> callback) {
        class_2561 message;
        try {
            Path file = write(gameDirectory.toPath(), fileName, framebuffer, downscale);
            message = class_2561.translatable("screenshot.success", "Saved screenshot as " + file.getFileName());
        } catch (IOException | RuntimeException failure) {
            message = class_2561.translatable("screenshot.failure", "Couldn't save screenshot: " + failure.getMessage());
        }
        class_2561 result = message;
        class_310.method_1551().execute(() -> callback.accept(result));
    }

    public static Path write(Path gameDirectory, String fileName, class_276 framebuffer, int downscale) throws IOException {
        Path dir = gameDirectory.resolve("screenshots");
        Files.createDirectories(dir);
        // Two shots in the same second get one name, and the later overwrites the earlier.
        // Minecraft appends a counter instead.
        String name = fileName != null ? fileName : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png";
        BufferedImage source = framebuffer.image();
        int step = Math.max(1, downscale);
        BufferedImage copy = new BufferedImage(source.getWidth() / step, source.getHeight() / step, BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(source.getScaledInstance(copy.getWidth(), copy.getHeight(), Image.SCALE_AREA_AVERAGING), 0, 0, null);
        Path file = dir.resolve(name);
        try (class_1011 image = class_1011.of(copy)) { image.writeTo(file); }
        return file;
    }
}
