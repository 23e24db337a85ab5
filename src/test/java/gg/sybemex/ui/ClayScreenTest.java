package gg.sybemex.ui;

import gg.sybemex.SybeMex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_442;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The Clay menu's settings page: a 956x576 window at GUI scale 1 fits its 940x560 canvas at scale 1, 8 px in from the corner. */
class ClayScreenTest {
    @Test void aSettingsToggleFlipsAndSavesAndTheCloseButtonReturns(@TempDir Path run) throws Exception {
        System.setProperty("standin.width", "956");
        System.setProperty("standin.height", "576");
        Main host = Main.boot(run, "Tester", UUID.randomUUID());
        host.client().field_1690.method_42474().method_41748(1);
        host.client().method_15993();
        SybeMex.instance().config().reduceAnimations = true;
        host.client().method_1507(new ClayScreen(host.client().field_1755, "settings"));
        host.command("tick");
        boolean before = SybeMex.instance().config().hudEnabled;

        host.command("click " + (8 + 214 + 340) + " " + (8 + 206 + 22));
        assertNotEquals(before, SybeMex.instance().config().hudEnabled);
        assertTrue(Files.readString(run.resolve("config/clay-client.json")).contains("\"hudEnabled\": " + !before));
        host.command("click " + (8 + 214 + 340) + " " + (8 + 206 + 22));
        assertEquals(before, SybeMex.instance().config().hudEnabled);

        host.command("click " + (8 + 894 + 14) + " " + (8 + 20 + 14));
        assertInstanceOf(class_442.class, host.client().field_1755);
    }
}
