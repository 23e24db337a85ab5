/*
 * Turns key presses into module state and per-tick actions. tick drains each module key's presses
 * into toggle plus a config save, then updates the shared FreelookState from the freelook key and
 * the player's view. Next it sends chat shortcuts on the tick their key goes down, and finally
 * ticks the block highlights. enabled and toggle map a module id to its boolean in the config,
 * while fov and brightness let rendering apply zoom and fullbright. The bind and conflict methods
 * edit and check module keys and chat shortcut keys, writing the options or the config after each
 * change.
 */
package gg.sybemex.modules;

import gg.sybemex.SybeMex;
import gg.sybemex.config.ClayConfig;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_11908;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7172;

import org.lwjgl.glfw.GLFW;

/**
 * Module key bindings and the per-tick work of the modules: toggling by key, freelook, zoom and
 * chat shortcuts. Module ids are the ModuleSettings field names, plus "fullbright" for
 * ClayConfig.fullbright.
 */
public final class ClientModules {
    /**
     * Ids that get a registered module key, in this order. Zoom is not listed because it has its
     * own binding. The LinkedHashMap below keeps this order when iterated.
     */
    private static final String[] KEYED = {"freelook", "noFog", "timeChanger", "weatherChanger", "fullbright", "itemHighlighter", "chatKeybinds",
        "clearFluids", "lowFire", "noHurtCam", "particles", "blockHighlighter", "focusHighlighter", "colorSaturation"};
    private final ClayConfig config;
    private final class_304 zoom;
    private final Map<String, class_304> keys = new LinkedHashMap<>();
    private final FreelookState freelook = new FreelookState();
    /**
     * Ids of chat shortcuts whose key was down on the previous tick; a shortcut fires only when
     * its id is newly added here.
     */
    private final Set<String> heldShortcuts = new HashSet<>();
    final BlockHighlights highlights = new BlockHighlights();

    public ClientModules(ClayConfig config, class_304.class_11900 category) {
        this.config = config;
        zoom = KeyBindingHelper.registerKeyBinding(new class_304("key.sybemex.zoom", class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, category));
        // Freelook is held with Left Alt by default; the other module keys start unbound.
        for (String id : KEYED) keys.put(id, KeyBindingHelper.registerKeyBinding(new class_304("key.sybemex." + id, class_3675.class_307.field_1668, id.equals("freelook") ? GLFW.GLFW_KEY_LEFT_ALT : -1, category)));
        highlights.register(config);
    }

    public void tick(class_310 client) {
        for (var entry : keys.entrySet()) {
            if (entry.getKey().equals("freelook")) continue;
            // The loop runs once for each true result of method_1436, so each one toggles the
            // module and saves the config at once. Freelook is skipped above because it acts while
            // held, not as a toggle.
            while (entry.getValue().method_1436()) { toggle(entry.getKey()); SybeMex.instance().saveConfig(); }
        }
        var player = client.field_1724;
        // With no player the key counts as released and zero yaw and pitch are passed; hold copies
        // the view only when freelook goes from off to on.
        freelook.hold(config.modules.freelook && player != null && keys.get("freelook").method_1434(), player == null ? 0 : player.method_36454(), player == null ? 0 : player.method_36455());
        // A shortcut fires on the tick its key goes down, so holding it sends once; a key already
        // down when a world or screen changes does not fire.
        boolean live = config.modules.chatKeybinds && client.field_1687 != null && client.field_1755 == null && client.method_1562() != null;
        for (var row : config.modules.chatShortcuts) {
            boolean down = row.keyCode != -1 && class_3675.method_15987(client.method_22683(), row.keyCode);
            // An unbound row (keyCode -1) never counts as down, so it never fires and its held
            // mark is dropped.
            if (!down) heldShortcuts.remove(row.id);
            else if (heldShortcuts.add(row.id) && live && !row.message.isBlank()) {
                // A leading slash marks a command: "/spawn" goes out as the command "spawn"
                // through method_45730, and any other text goes out as a chat message.
                if (row.message.startsWith("/")) client.method_1562().method_45730(row.message.substring(1));
                else client.method_1562().method_45729(row.message);
            }
        }
        highlights.tick(client, config.modules);
    }

    public boolean enabled(String id) {
        var m = config.modules;
        return switch (id) {
            case "fullbright" -> config.fullbright; case "freelook" -> m.freelook; case "noFog" -> m.noFog; case "timeChanger" -> m.timeChanger;
            case "weatherChanger" -> m.weatherChanger; case "itemHighlighter" -> m.itemHighlighter; case "chatKeybinds" -> m.chatKeybinds;
            case "clearFluids" -> m.clearFluids; case "lowFire" -> m.lowFire; case "noHurtCam" -> m.noHurtCam; case "particles" -> m.particles;
            case "blockHighlighter" -> m.blockHighlighter; case "focusHighlighter" -> m.focusHighlighter; case "colorSaturation" -> m.colorSaturation;
            // Only the fourteen KEYED ids are known; "zoom" or any other id throws here.
            default -> throw new IllegalArgumentException("Unknown module " + id);
        };
    }

    /** Does not save; callers save the config. */
    public void toggle(String id) {
        // enabled runs first and throws for an unknown id, so the switch's default branch is
        // reached only by "colorSaturation".
        var m = config.modules; boolean on = !enabled(id);
        switch (id) {
            case "fullbright" -> config.fullbright = on; case "freelook" -> m.freelook = on; case "noFog" -> m.noFog = on; case "timeChanger" -> m.timeChanger = on;
            case "weatherChanger" -> m.weatherChanger = on; case "itemHighlighter" -> m.itemHighlighter = on; case "chatKeybinds" -> m.chatKeybinds = on;
            case "clearFluids" -> m.clearFluids = on; case "lowFire" -> m.lowFire = on; case "noHurtCam" -> m.noHurtCam = on; case "particles" -> m.particles = on;
            case "blockHighlighter" -> m.blockHighlighter = on; case "focusHighlighter" -> m.focusHighlighter = on; default -> m.colorSaturation = on;
        }
    }

    public FreelookState freelook() { return freelook; }

    /** Zoom divides the field of view while it is on and its key is held. */
    public float fov(float fov) { return config.modules.zoom && zoom.method_1434() ? fov / (float) config.modules.zoomFactor : fov; }

    /**
     * Fullbright raises the brightness the lightmap reads from the gamma option, without
     * changing the option itself (FullbrightMixin).
     */
    public Object brightness(class_7172<?> option, Object value) {
        // The option is matched by identity against method_42473 of the current options. Any other
        // option, or fullbright being off, returns value unchanged.
        return config.fullbright && option == class_310.method_1551().field_1690.method_42473() ? (Object) 16.0 : value;
    }

    public class_304 zoomKey() { return zoom; }

    public class_304 moduleKey(String id) {
        var key = keys.get(id);
        // Only KEYED ids have module keys; the zoom binding comes from zoomKey instead.
        if (key == null) throw new IllegalArgumentException("Unknown module " + id);
        return key;
    }

    /** Delete or Backspace unbinds; the options are written so that the binding lasts. */
    public void bind(class_304 binding, class_11908 input) {
        // Delete and Backspace store key code -1, leaving the binding unbound; any other key binds
        // its own code.
        binding.method_1422(class_3675.class_307.field_1668.method_1447(unbinds(input) ? -1 : input.comp_4795()));
        class_304.method_1426();
        class_310.method_1551().field_1690.method_1640();
    }

    public boolean conflicts(class_304 binding) {
        var key = KeyBindingHelper.getBoundKeyOf(binding);
        // An unbound binding never conflicts, not even with other unbound ones.
        if (key.method_1444() == -1) return false;
        // The bound key is compared with every binding in the options list except this one, then
        // with every bound chat shortcut. A module key on the same key as a shortcut therefore
        // counts as a conflict.
        for (var other : class_310.method_1551().field_1690.field_1839) if (other != binding && KeyBindingHelper.getBoundKeyOf(other).equals(key)) return true;
        return config.modules.chatShortcuts.stream().anyMatch(row -> row.keyCode != -1 && class_3675.class_307.field_1668.method_1447(row.keyCode).equals(key));
    }

    public void bindShortcut(ModuleSettings.ChatShortcut row, class_11908 input) {
        row.keyCode = unbinds(input) ? -1 : input.comp_4795();
        row.sanitize();
        // Unlike toggle, this method saves the config itself.
        SybeMex.instance().saveConfig();
    }

    public boolean shortcutConflicts(ModuleSettings.ChatShortcut row) {
        if (row.keyCode == -1) return false;
        var key = class_3675.class_307.field_1668.method_1447(row.keyCode);
        // The row is not a key binding, so every binding in the options list is checked; among the
        // shortcuts only the row itself is left out, by identity.
        for (var other : class_310.method_1551().field_1690.field_1839) if (KeyBindingHelper.getBoundKeyOf(other).equals(key)) return true;
        return config.modules.chatShortcuts.stream().anyMatch(other -> other != row && other.keyCode == row.keyCode);
    }

    public String shortcutLabel(ModuleSettings.ChatShortcut row) {
        // An unbound row shows the prompt text instead of a key name.
        return row.keyCode == -1 ? "Taste wählen" : class_3675.class_307.field_1668.method_1447(row.keyCode).method_27445().getString();
    }

    /**
     * Delete and Backspace are the unbind keys for both module keys and chat shortcuts.
     */
    private static boolean unbinds(class_11908 input) { return input.comp_4795() == GLFW.GLFW_KEY_DELETE || input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE; }
}
