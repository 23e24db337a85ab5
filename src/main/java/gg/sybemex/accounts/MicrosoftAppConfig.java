/*
 * Works out which Microsoft client id sign-in uses, with "" meaning none is usable. Order: the
 * clay.microsoft.clientId system property, then the CLAY_MICROSOFT_CLIENT_ID environment variable,
 * then a settings file. On first run that file is created holding the bundled resource's value.
 * validClientId is also the check used by StoredAccount and AccountManager.microsoftConfigured.
 */
package gg.sybemex.accounts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gg.sybemex.accounts.auth.MinecraftJavaAuthenticator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

/** Resolves the Microsoft app identifier; symlinked settings files are rejected. */
public final class MicrosoftAppConfig {
    public static final String DEFAULT_CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID";

    private MicrosoftAppConfig() {
    }

    /**
     * Accepts the placeholder constant and the launcher title id (MinecraftJavaAuthenticator.CLIENT_ID),
     * otherwise only a canonical non-nil UUID in either case.
     */
    public static boolean validClientId(String value) {
        if (value == null) {
            return false;
        }
        if (DEFAULT_CLIENT_ID.equals(value) || MinecraftJavaAuthenticator.CLIENT_ID.equals(value)) {
            return true;
        }
        try {
            // The comparison ignores case, so uppercase input is accepted even though
            // UUID.toString prints lowercase. The nil UUID is rejected.
            return UUID.fromString(value).toString().equalsIgnoreCase(value)
                && !value.equals("00000000-0000-0000-0000-000000000000");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String load(Path file) throws IOException {
        // The environment variable serves only as the default for the system property, so a set
        // property wins.
        String override = System.getProperty(
            "clay.microsoft.clientId",
            System.getenv().getOrDefault("CLAY_MICROSOFT_CLIENT_ID", "")
        );
        if (!override.isBlank()) {
            // An invalid override gives "" instead of falling back to the file.
            return validClientId(override.trim()) ? override.trim() : "";
        }

        // The bundled resource takes precedence over the default constant.
        String packaged = bundled();

        // CREATE_NEW throws if the file appears between the exists check and the write, and the
        // caller receives that IOException.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.writeString(
                file,
                "{\n  \"clientId\": \"" + packaged + "\"\n}\n",
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE_NEW
            );
            return packaged;
        }
        // Symbolic links and files larger than 16 KiB are rejected before any reading.
        if (Files.isSymbolicLink(file) || Files.size(file) > 16 * 1024L) {
            throw new IOException("Invalid Microsoft application settings");
        }
        try {
            JsonObject object = JsonParser.parseString(Files.readString(
                file,
                StandardCharsets.UTF_8
            )).getAsJsonObject();
            String value = object.has("clientId") ? object.get("clientId").getAsString().trim() : "";
            // A missing or blank clientId falls back to the bundled value, and an invalid one
            // gives "".
            return value.isBlank() ? packaged : validClientId(value) ? value : "";
        } catch (RuntimeException e) {
            throw new IOException("Invalid Microsoft application settings");
        }
    }

    /**
     * A missing resource yields the placeholder constant. An oversized, unreadable or malformed
     * one yields "". Reading one byte past 16 KiB is how oversize is detected.
     */
    private static String bundled() {
        try (var stream = MicrosoftAppConfig.class.getResourceAsStream("/sybemex.microsoft.json")) {
            if (stream == null) {
                return DEFAULT_CLIENT_ID;
            }
            byte[] bytes = stream.readNBytes(16 * 1024 + 1);
            if (bytes.length > 16 * 1024) {
                return "";
            }
            String value = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8))
                .getAsJsonObject()
                .get("clientId")
                .getAsString();
            return value.isBlank() ? DEFAULT_CLIENT_ID : validClientId(value) ? value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
