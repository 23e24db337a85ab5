package gg.sybemex.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.ui.components.ClayTextField;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_339;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The HUD editor as a player uses it: a 1920x1200 window at GUI scale 2 is 960x600, where the editor's UI scale is 1. */
class HudEditorScreenTest {
    static Main host;

    static void click(class_339 widget) {
        host.command("click " + (widget.method_46426() + widget.method_25368() / 2) + " " + (widget.method_46427() + widget.method_25364() / 2));
    }

    static List<class_339> shown() {
        return host.client().field_1755.method_25396().stream().filter(e -> e instanceof class_339 w && w.field_22764).map(e -> (class_339) e).toList();
    }

    @Test void searchAndPickAnElementThenEscapeSavesAndReturns(@TempDir Path run) throws Exception {
        System.setProperty("standin.width", "1920");
        System.setProperty("standin.height", "1200");
        host = Main.boot(run, "Tester", UUID.randomUUID());
        host.client().field_1690.method_42474().method_41748(2);
        host.client().method_15993();
        host.client().method_1507(new HudEditorScreen(host.client().field_1755));

        click(shown().stream().filter(w -> w instanceof ClayTextField).findFirst().orElseThrow());
        host.command("type fps");
        assertEquals(List.of("+ FPS"), shown().stream().map(w -> w.method_25369().getString()).filter(label -> label.startsWith("+ ") || label.startsWith("• ")).toList());

        click(shown().stream().filter(w -> w.method_25369().getString().equals("+ FPS")).findFirst().orElseThrow());
        assertTrue(SybeMex.instance().config().hud.get("fps").enabled);
        assertTrue(host.command("dump").contains("text: FPS"), "the inspector shows the picked element");

        host.command("key 256");
        assertInstanceOf(class_442.class, host.client().field_1755);
        assertTrue(Files.readString(run.resolve("config/clay-client.json")).matches("(?s).*\"fps\":\\s*\\{\\s*\"enabled\":\\s*true.*"));
    }
}
