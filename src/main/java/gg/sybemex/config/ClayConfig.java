/*
 * Holds the client's persisted settings and converts them to and from pretty-printed JSON with
 * Gson. load returns defaults when the file is absent, but throws IOException for an oversized,
 * unparsable or inconsistent file instead of replacing it. For recoverable problems it repairs
 * fields in place: nulls, unknown emote slots, surplus notification cursors and out-of-range HUD
 * values. save checks both endpoints, writes a sibling temporary file and moves it over the
 * target. It is synchronized on the instance.
 */
package gg.sybemex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import gg.sybemex.core.FriendEvents;
import gg.sybemex.modules.ModuleSettings;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ClayConfig {
    /**
     * Shared by load and save; Gson instances hold no per-call state, so one can serve both.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public String apiUrl = "https://api.product.example";
    public String websiteUrl = "https://product.example";
    public String clientToken = "";
    public String clientTokenOrigin = "";
    public String minecraftUuid = "";
    public boolean fullbright = false;
    public ModuleSettings modules = new ModuleSettings();
    /**
     * Exactly eight slots; load restores this default array when the stored one is null or not
     * length 8. It also clears any slot that is neither a listed name, "" nor a CUSTOM_ name.
     */
    public String[] emoteWheel = {"WAVE", "TPOSE", "CHEER", "DANCE", "MINI", "", "", ""};
    public boolean capesEnabled = true;
    public boolean ownCapeEnabled = true;
    public boolean otherCapesEnabled = true;
    public boolean hudEnabled = true;
    public boolean reduceAnimations = false;
    /**
     * Volatile so a change made on one thread is seen by readers on other threads without locking.
     */
    public volatile boolean discordRichPresence = true;
    /**
     * Entries with a null value are dropped by load, and every remaining entry is passed through
     * HudPosition.sanitize.
     */
    public Map<String, HudPosition> hud = new LinkedHashMap<>();
    public Map<String, FriendEvents.Cursor> friendNotificationCursors = new LinkedHashMap<>();

    public static URI validateEndpoint(String value) {
        final URI uri;
        try {
            uri = URI.create(value);
        } catch (RuntimeException error) {
            // URI.create throws on bad syntax and on null input; both become the same
            // IllegalArgumentException.
            throw new IllegalArgumentException("Ungültige API-Adresse");
        }
        String host = uri.getHost();
        // java.net.URI reports an IPv6 literal host with its brackets, so both the bracketed and
        // bare forms are compared.
        boolean local = "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)
            || "[::1]".equals(host) || "::1".equals(host);
        // && binds tighter than ||, so the scheme test reads "https, or (local and http)"; a null
        // host also covers inputs such as opaque URIs.
        if (host == null || uri.getUserInfo() != null || uri.getFragment() != null || uri.getQuery() != null
            || !("https".equals(uri.getScheme()) || local && "http".equals(uri.getScheme()))
            || !uri.getPath().isEmpty() && !uri.getPath().equals("/")) {
            throw new IllegalArgumentException("HTTPS verwenden; HTTP ist nur für localhost erlaubt. Keine Pfade oder Zugangsdaten.");
        }
        return uri;
    }

    /**
     * Any parse or validation failure surfaces as IOException and leaves the file on disk
     * untouched.
     */
    public static ClayConfig load(Path path) throws IOException {
        if (!Files.exists(path)) return new ClayConfig();
        // The size is checked before reading, so a file over 256 KiB is never loaded into memory.
        if (Files.size(path) > 256 * 1024) {
            throw new IOException("Clay-Konfiguration ist zu groß; Originaldatei bleibt erhalten.");
        }
        try {
            ClayConfig config = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), ClayConfig.class);
            // Gson yields null for empty or whitespace-only input; that is treated as a parse
            // error rather than as defaults.
            if (config == null) throw new JsonParseException("empty config");
            validateEndpoint(config.apiUrl);
            validateEndpoint(config.websiteUrl);
            if (config.modules == null) config.modules = new ModuleSettings();
            config.modules.sanitize();
            Map<String, FriendEvents.Cursor> cursors = new LinkedHashMap<>();
            if (config.friendNotificationCursors != null) config.friendNotificationCursors.forEach((id, cursor) -> {
                // Keeps at most eight cursors, in the map's iteration order, whose keys are
                // non-null and under 250 characters; the rest are dropped silently.
                if (id != null && id.length() < 250 && cursor != null && cursors.size() < 8) {
                    cursor.sanitize();
                    cursors.put(id, cursor);
                }
            });
            config.friendNotificationCursors = cursors;
            if (config.emoteWheel == null || config.emoteWheel.length != 8) config.emoteWheel = new ClayConfig().emoteWheel;
            for (int i = 0; i < 8; i++) {
                // Parsed as null OR (not a listed name AND not CUSTOM_ pattern): "CUSTOM_JUMP" is
                // kept, while "custom_jump" or a 31-character suffix becomes "".
                if (config.emoteWheel[i] == null
                    || !Set.of("", "WAVE", "TPOSE", "CHEER", "DANCE", "MINI").contains(config.emoteWheel[i])
                    && !config.emoteWheel[i].matches("CUSTOM_[A-Z0-9_]{1,30}")) {
                    config.emoteWheel[i] = "";
                }
            }
            if (config.hud == null) config.hud = new LinkedHashMap<>();
            if (config.clientToken == null) config.clientToken = "";
            if (config.minecraftUuid == null) config.minecraftUuid = "";
            // A non-empty token must be exactly 43 characters from A–Z, a–z, 0–9, '_' and '-'.
            if (!config.clientToken.isEmpty() && !config.clientToken.matches("[A-Za-z0-9_-]{43}")) {
                throw new IllegalArgumentException("Ungültiges Clay-Token");
            }
            // UUID.fromString throws IllegalArgumentException for malformed text, which the catch
            // below turns into IOException. The round-trip also rejects non-canonical spellings
            // such as uppercase hex.
            if (!config.minecraftUuid.isEmpty() && !UUID.fromString(config.minecraftUuid).toString().equals(config.minecraftUuid)) {
                throw new IllegalArgumentException("Ungültige Minecraft-UUID");
            }
            // The token and the UUID must be both set or both empty; one without the other is
            // rejected.
            if (config.clientToken.isEmpty() != config.minecraftUuid.isEmpty()) {
                throw new IllegalArgumentException("Unvollständige Clay-Sitzung");
            }
            // Null values are removed first because the next line calls sanitize on every value.
            config.hud.entrySet().removeIf(entry -> entry.getValue() == null);
            config.hud.values().forEach(HudPosition::sanitize);
            return config;
        } catch (JsonParseException | IllegalArgumentException error) {
            throw new IOException("Clay-Konfiguration ist ungültig; Originaldatei bleibt erhalten.", error);
        }
    }

    public synchronized void save(Path path) throws IOException {
        validateEndpoint(apiUrl);
        validateEndpoint(websiteUrl);
        // createDirectories does nothing when the parent already exists; the absolute path
        // guarantees a parent for a bare file name.
        Files.createDirectories(path.toAbsolutePath().getParent());
        // For example, "clay.json" is written first as "clay.json.tmp" in the same directory, so
        // the move stays on one filesystem.
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(
            temporary, GSON.toJson(this), StandardCharsets.UTF_8,
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING
        );
        // Permissions are tightened while the content is still under the temporary name, and
        // applied again to the target after the move.
        restrictPermissions(temporary);
        try {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        }
        restrictPermissions(path);
    }

    /**
     * Limits the file to owner read and write. Filesystems without POSIX attributes throw
     * UnsupportedOperationException, which is ignored, so the file keeps its default permissions
     * there.
     */
    private static void restrictPermissions(Path path) throws IOException {
        try {
            Files.setPosixFilePermissions(
                path, Set.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE)
            );
        } catch (UnsupportedOperationException ignored) {}
    }

    /**
     * Placement and styling of one HUD element, stored under a string key in ClayConfig.hud.
     */
    public static final class HudPosition {
        public boolean enabled = false;
        public double x = .02;
        public double y = .05;
        public double scale = 1;
        public int color = 0xFFE9EDF5;
        public int background = 0xDB171921;
        public int accent = 0xFFB2BCC9;
        public String style = "MODERN";
        public int padding = 6;
        public int radius = 5;
        public int spacing = 4;
        public double textScale = 1;
        public boolean showLabel = true;
        public boolean durabilityPercent = true;
        public boolean outline = false;
        public String layout = "HORIZONTAL";
        public String alignment = "LEFT";

        /**
         * Clamps finite doubles and resets NaN or infinite ones to their defaults; for example,
         * scale 5 becomes 3 and a NaN scale becomes 1. Integer sizes are clamped, so padding 0
         * becomes 2, and a null or unknown style, layout or alignment is reset. The color fields
         * are not checked.
         */
        public void sanitize() {
            x = finiteClamp(x, 0, 1, .02);
            y = finiteClamp(y, 0, 1, .05);
            scale = finiteClamp(scale, .5, 3, 1);
            textScale = finiteClamp(textScale, .75, 1.75, 1);
            padding = Math.clamp(padding, 2, 16);
            radius = Math.clamp(radius, 0, 14);
            spacing = Math.clamp(spacing, 1, 12);
            if (!Set.of("MINIMAL", "MODERN", "MINECRAFT", "GLASS").contains(style == null ? "" : style)) style = "MODERN";
            if (!Set.of("HORIZONTAL", "VERTICAL").contains(layout == null ? "" : layout)) layout = "HORIZONTAL";
            if (!Set.of("LEFT", "CENTER", "RIGHT").contains(alignment == null ? "" : alignment)) alignment = "LEFT";
        }

        private static double finiteClamp(double value, double min, double max, double fallback) {
            return Double.isFinite(value) ? Math.clamp(value, min, max) : fallback;
        }
    }
}
