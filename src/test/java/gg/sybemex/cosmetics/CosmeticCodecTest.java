/*
 * Checks how CosmeticCodec parses catalog items and active emotes from Gson trees.
 */
package gg.sybemex.cosmetics;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class CosmeticCodecTest {
    private static final String ID = "00000000-0000-0000-0000-000000000001";

    private static CosmeticItem item(String kind, String slot, String model) {
        return CosmeticCodec.item(JsonParser.parseString("{\"id\":\"" + ID + "\",\"code\":\"CAP\",\"name\":\"Cap\",\"kind\":\"" + kind + "\",\"slot\":\"" + slot
                + "\",\"model\":\"" + model + "\",\"requiredRole\":null,\"available\":true}").getAsJsonObject());
    }

    /**
     * A mismatched slot or model yields null, while an unparseable id throws.
     */
    @Test void accessoryKeptOnlyInItsOwnSlot() {
        assertNotNull(item("ACCESSORY", "HAT", "CAP"));
        assertNull(item("ACCESSORY", "GLASSES", "CAP"));
        assertNull(item("ACCESSORY", "HAT", "DYNAMIC"));
        assertThrows(IllegalArgumentException.class, () -> CosmeticCodec.item(JsonParser.parseString("{\"id\":\"nope\"}").getAsJsonObject()));
    }

    @Test void emoteShiftedOntoLocalClockAndExpired() {
        String json = "{\"code\":\"WAVE\",\"startedAt\":\"2026-01-01T00:00:00Z\",\"expiresAt\":\"2026-01-01T00:00:05Z\",\"serverTime\":\"2026-01-01T00:00:01Z\"}";
        // The server clock reads 1 s after the start, so the start maps to 10_000 - 1_000 = 9_000
        // on the local clock.
        EmotePlayback playback = CosmeticCodec.emote(JsonParser.parseString(json), 10_000);
        assertNotNull(playback);
        assertEquals(EmoteType.WAVE, playback.type());
        assertEquals(9_000, playback.startedAt());
        // Moving the expiry to ten minutes after the start makes the emote last longer than the
        // emote itself, so it is rejected.
        assertNull(CosmeticCodec.emote(JsonParser.parseString(json.replace("00:00:05", "00:10:00")), 10_000), "longer than the emote");
        // Without serverTime the local clock, 10 s after the start, is already past the 5 s
        // expiry.
        assertNull(CosmeticCodec.emote(JsonParser.parseString(json.replaceAll(",\"serverTime\".*}", "}")), java.time.Instant.parse("2026-01-01T00:00:10Z").toEpochMilli()), "expired");
    }
}
