/*
 * Checks that ModuleSettings.sanitize repairs out-of-range numbers, unknown names, item and
 * particle ids and the old chatMessages list in place, so the fields read afterwards hold only
 * usable values.
 */
package gg.sybemex.modules;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ModuleSettingsTest {
    /**
     * Each expected value is traced from its input: NaN saturation comes back as 1.25, zoom 50 and
     * block range 1 both come back as 8, and time -1000 comes back as 23000 (-1000 + 24000). A
     * colour whose top byte is zero gets 0xff there. " Diamond " becomes minecraft:diamond and
     * merges with the duplicate. "bad item!" is dropped. FLAME gains the minecraft: prefix.
     */
    @Test void sanitizeClampsAndNormalises() {
        ModuleSettings settings = new ModuleSettings();
        settings.saturation = Double.NaN; settings.zoomFactor = 50; settings.timeOfDay = -1000; settings.weather = "SNOW";
        settings.blockRange = 1; settings.highlightColor = 0x009ccbe0;
        settings.highlightedItems = new ArrayList<>(List.of(" Diamond ", "minecraft:diamond", "bad item!"));
        settings.hiddenParticles = Set.of("FLAME");
        settings.sanitize();
        assertEquals(1.25, settings.saturation);
        assertEquals(8, settings.zoomFactor);
        assertEquals(23000, settings.timeOfDay);
        assertEquals("CLEAR", settings.weather);
        assertEquals(8, settings.blockRange);
        assertEquals(0xff9ccbe0, settings.highlightColor);
        assertEquals(List.of("minecraft:diamond"), settings.highlightedItems);
        assertEquals(Set.of("minecraft:diamond"), settings.itemStyles.keySet());
        assertEquals(Set.of("minecraft:flame"), settings.hiddenParticles);
    }

    /**
     * Sanitizing twice proves the migration runs once: the first run moves non-blank messages into
     * chatShortcuts without the § sign and sets chatMessages to null, so the second run has
     * nothing to add.
     */
    @Test void legacyChatMessagesMigrateOnce() {
        ModuleSettings settings = new ModuleSettings();
        settings.chatMessages = new ArrayList<>(List.of("hi §ctheré", " ", "/spawn"));
        settings.sanitize();
        settings.sanitize();
        assertEquals(List.of("hi ctheré", "/spawn"), settings.chatShortcuts.stream().map(row -> row.message).toList());
        assertNull(settings.chatMessages);
    }
}
