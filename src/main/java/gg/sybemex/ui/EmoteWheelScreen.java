/*
 * Draws eight emote slots on an ellipse and lets the player trigger or reassign the emote in each
 * slot. Slot codes live in the shared config array that slots() returns. The render pass reads
 * that array for labels, and the click handler rewrites it on right-click before saving the
 * config. A left-click or the number keys 1 to 8 go through perform(), which checks the slot,
 * ownership and world before closing the screen and playing the emote. Hover state is recomputed
 * every frame, and the click handler repeats the same geometry so both agree on which box was hit.
 */
package gg.sybemex.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.cosmetics.EmoteType;
import gg.sybemex.ui.components.ClayPanelScreen;
import gg.sybemex.ui.components.ClayTheme;

import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public final class EmoteWheelScreen extends ClayPanelScreen {
    /**
     * Index of the slot under the cursor, or -1 when there is none; rewritten on each render and
     * each click.
     */
    private int selected = -1;
    /**
     * Hint from the last refused action or failed reassignment; an empty string hides it.
     */
    private String message = "";

    public EmoteWheelScreen() {
        super(class_2561.method_43470("Clay Emote-Wheel"));
    }

    private String[] slots() {
        var config = SybeMex.instance().config();
        // A missing or wrongly sized array is replaced with the default layout of five emotes and
        // three empty slots, so every index from 0 to 7 is valid. The array itself is returned, so
        // writes through slots()[i] change the config directly.
        if (config.emoteWheel == null || config.emoteWheel.length != 8) {
            config.emoteWheel = new String[]{"WAVE", "TPOSE", "CHEER", "DANCE", "MINI", "", "", ""};
        }
        return config.emoteWheel;
    }

    private boolean owned(String code) {
        // An emote counts as owned only when a catalog item with that code is available and
        // carries an emote.
        return SybeMex.instance().cosmetics().catalog().stream()
            .anyMatch(item -> item.available() && item.emote().isPresent() && item.code().equals(code));
    }

    private void perform(int index) {
        // A null slot is treated like an empty one.
        String code = Objects.toString(slots()[index], "");
        if (code.isBlank()) { message = "Rechtsklick: Slot belegen"; return; }
        if (!owned(code)) { message = "Erst im Cosmetic-Shop kaufen"; return; }
        if (field_22787.field_1687 == null) { message = "Emotes nur in einer Welt"; return; }
        // The screen is closed with method_1507(null) before the emote is played with the client.
        field_22787.method_1507(null);
        SybeMex.instance().cosmetics().playCode(field_22787, code);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        SybeMex clay = SybeMex.instance();
        beginCanvas(context, clay.config().reduceAnimations, false);
        int mx = localX(mouseX), my = localY(mouseY); selected = -1;
        for (int index = 0; index < 8; index++) {
            // Slots start at the top (-π/2) and step 45° clockwise in screen space. Each 180×44
            // box sits on an ellipse around (470, 310) with radii 240 and 160. For slot 0, cos 0
            // and sin -1 give x = 470 - 90 = 380 and yTop = 310 - 160 - 25 = 125; slot 2 at angle
            // 0 gives x = 620 and yTop = 285.
            double angle = -Math.PI / 2 + index * Math.PI / 4;
            int x = 470 + (int) (Math.cos(angle) * 240) - 90, yTop = 310 + (int) (Math.sin(angle) * 160) - 25;
            boolean hover = mx >= x && mx < x + 180 && my >= yTop && my < yTop + 44; if (hover) selected = index;
            ClayTheme.panel(context, x, yTop, 180, 44, 8, hover ? ClayTheme.SURFACE : ClayTheme.BG);
            String slotCode = Objects.toString(slots()[index], "");
            // The label is the catalog item's name for the code, else the parsed emote label, else
            // the "Slot belegen" prompt when neither matches.
            String label = clay.cosmetics().catalog().stream().filter(item -> item.code().equals(slotCode)).map(item -> item.name()).findFirst().orElseGet(() -> EmoteType.parse(slotCode).map(emote -> emote.label).orElse("Slot belegen"));
            if (!Objects.toString(slots()[index], "").isBlank() && !owned(slots()[index])) label += " · Shop";
            // The 1-based number matches the key that triggers the slot in method_25404.
            ClayTheme.trim(context, (index + 1) + " · " + label, x + 12, yTop + 18, 156, hover ? ClayTheme.ACCENT : ClayTheme.TEXT);
        }
        // The hint of the last failed action stands in the middle of the wheel.
        if (!message.isEmpty()) ClayTheme.trim(context, message, 390, 306, 160, ClayTheme.MUTED);
        endCanvas(context);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        selected = -1;
        // Uses the same geometry as the render pass, so the hit box matches what was drawn.
        int mx = localX(click.comp_4798()), my = localY(click.comp_4799());
        for (int index = 0; index < 8; index++) {
            double angle = -Math.PI / 2 + index * Math.PI / 4;
            int x = 470 + (int) (Math.cos(angle) * 240) - 90, yTop = 310 + (int) (Math.sin(angle) * 160) - 25;
            if (mx >= x && mx < x + 180 && my >= yTop && my < yTop + 44) selected = index;
        }
        // Clicks outside every slot are still consumed.
        if (selected < 0) return true;
        var clay = SybeMex.instance();
        // Right-click cycles the slot through "" followed by every available emote code. With ["",
        // "WAVE", "DANCE"], WAVE (index 1) becomes DANCE, DANCE wraps to "", and a code missing
        // from the list (indexOf -1) also lands on "".
        if (click.method_74245() == 1) {
            var available = new ArrayList<String>(); available.add("");
            clay.cosmetics().catalog().stream().filter(item -> item.available() && item.emote().isPresent()).forEach(item -> available.add(item.code()));
            if (available.size() == 1) { message = "Keine Emotes im Inventar"; return true; }
            message = ""; int next = (available.indexOf(slots()[selected]) + 1) % available.size(); slots()[selected] = available.get(next);
            clay.saveConfig(); return true;
        }
        if (click.method_74245() == 0) perform(selected);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // The number keys 1 to 8 have consecutive GLFW codes, so subtracting GLFW_KEY_1 gives slot
        // indices 0 to 7; other keys fall through to the base class.
        int index = key.comp_4795() - GLFW.GLFW_KEY_1;
        if (index >= 0 && index < 8) { perform(index); return true; }
        return super.method_25404(key);
    }

    /**
     * These empty overrides turn the inherited drawing hooks into no-ops.
     */
    @Override public void method_25420(class_332 context, int mx, int my, float delta) {}
    @Override protected void method_57734(class_332 context) {}
    @Override public void method_52752(class_332 context) {}
    /**
     * Closing passes null to method_1507 instead of returning to a parent screen.
     */
    @Override public void method_25419() { field_22787.method_1507(null); }
}
