/*
 * Checks how ClayConfig loads, saves and validates, using files in a JUnit temporary folder: a
 * missing file yields defaults that save and reload, unreadable files throw without being
 * rewritten, and bad emote wheel entries are repaired on load.
 */
package gg.sybemex.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClayConfigTest {
    @TempDir Path dir;

    @Test void missingFileGivesDefaultsAndSaveReadsBack() throws IOException {
        Path file = dir.resolve("clay-client.json");
        ClayConfig config = ClayConfig.load(file);
        assertTrue(config.hudEnabled);
        config.hudEnabled = false;
        config.save(file);
        assertFalse(ClayConfig.load(file).hudEnabled);
    }

    @Test void brokenFilesThrowAndStayUntouched() throws IOException {
        Path file = dir.resolve("clay-client.json");
        // The last text is one character over 256 KiB, 262,145 in all, next to an empty file,
        // malformed JSON and a too-short token.
        for (String text : new String[] {"", "{not json", "{\"clientToken\":\"short\",\"minecraftUuid\":\"\"}", "x".repeat(256 * 1024 + 1)}) {
            Files.writeString(file, text);
            assertThrows(IOException.class, () -> ClayConfig.load(file));
            // The rejected file must keep its exact text, so a failed load leaves it as written.
            assertEquals(text, Files.readString(file));
        }
    }

    @Test void httpOnlyForLoopback() {
        assertDoesNotThrow(() -> ClayConfig.validateEndpoint("http://127.0.0.1:8080"));
        assertDoesNotThrow(() -> ClayConfig.validateEndpoint("https://api.example.org/"));
        // Rejected in turn: plain http off loopback, a path, user info, a query, and a string that
        // is no URL at all.
        for (String bad : new String[] {"http://api.example.org", "https://api.example.org/v1", "https://u@api.example.org", "https://api.example.org?q=1", "::"})
            assertThrows(IllegalArgumentException.class, () -> ClayConfig.validateEndpoint(bad), bad);
    }

    @Test void badWheelSlotIsCleared() throws IOException {
        Path file = dir.resolve("clay-client.json");
        Files.writeString(file, "{\"emoteWheel\":[\"WAVE\",\"BOGUS\",\"CUSTOM_X1\",\"\",\"\",\"\",\"\",null]}");
        // Of the eight slots, the unknown code and the null become empty strings while the known
        // codes stay in place.
        assertArrayEquals(new String[] {"WAVE", "", "CUSTOM_X1", "", "", "", "", ""}, ClayConfig.load(file).emoteWheel);
        Files.writeString(file, "{\"emoteWheel\":[\"WAVE\"]}");
        // A wheel of the wrong length is replaced whole by a fresh config's default wheel.
        assertArrayEquals(new ClayConfig().emoteWheel, ClayConfig.load(file).emoteWheel);
    }
}
