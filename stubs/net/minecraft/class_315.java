// Stand-in of Minecraft's GameOptions (class_315): key bindings and the few options the mod sets; write() saves <run>/options.txt.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60656("movement")), GAMEPLAY = class_304.class_11900.method_74698(class_2960.method_60656("gameplay"));
    public final class_304 field_1894 = key("key.forward", 87, MOVEMENT), field_1913 = key("key.left", 65, MOVEMENT), field_1881 = key("key.back", 83, MOVEMENT),
            field_1849 = key("key.right", 68, MOVEMENT), field_1903 = key("key.jump", 32, MOVEMENT), field_1832 = key("key.sneak", 340, MOVEMENT),
            field_1867 = key("key.sprint", 341, MOVEMENT);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, GAMEPLAY), field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, GAMEPLAY);
    /** allKeys */
    public class_304[] field_1839 = {field_1894, field_1913, field_1881, field_1849, field_1903, field_1832, field_1867, field_1886, field_1904};
    public boolean field_1837 = true, field_1842;
    public class_1157 field_1875 = class_1157.field_5650;
    private final class_7172<Integer> guiScale = new class_7172<>("guiScale", 0), viewDistance = new class_7172<>("renderDistance", 12), simulationDistance = new class_7172<>("simulationDistance", 12);
    private final class_7172<Double> gamma = new class_7172<>("gamma", 0.5);
    private class_5498 perspective = class_5498.field_26664;
    private final Path file;
    private final Map<String, String> saved = new HashMap<>();

    public class_315(Path runDir) {
        file = runDir.resolve("options.txt");
        try { if (Files.isRegularFile(file)) for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) { int i = line.indexOf(':'); if (i > 0) saved.put(line.substring(0, i), line.substring(i + 1)); } }
        catch (IOException ignored) { }
        if (saved.containsKey("guiScale")) try { guiScale.method_41748(Integer.parseInt(saved.get("guiScale"))); } catch (NumberFormatException ignored) { }
        for (class_304 binding : field_1839) load(binding);
    }

    private static class_304 key(String id, int code, class_304.class_11900 category) { return new class_304(id, class_3675.class_307.field_1668, code, category); }

    /** Adds a binding (Fabric's KeyBindingHelper) and applies its saved key. */
    public void add(class_304 binding) {
        field_1839 = Arrays.copyOf(field_1839, field_1839.length + 1);
        field_1839[field_1839.length - 1] = binding;
        load(binding);
    }

    private void load(class_304 binding) {
        String key = saved.get("key_" + binding.method_1431());
        if (key != null) binding.method_1422(class_3675.method_10668(key));
    }

    /** getPerspective */
    public class_5498 method_31044() { return perspective; }
    /** setPerspective */
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
    /** getGuiScale */
    public class_7172<Integer> method_42474() { return guiScale; }
    /** getGamma */
    public class_7172<Double> method_42473() { return gamma; }
    /** getViewDistance */
    public class_7172<Integer> method_42503() { return viewDistance; }
    /** getSimulationDistance */
    public class_7172<Integer> method_42510() { return simulationDistance; }

    /** write: saves the GUI scale and every key binding to options.txt. */
    public void method_1640() {
        List<String> lines = new ArrayList<>();
        lines.add("guiScale:" + guiScale.method_41753());
        for (class_304 binding : field_1839) lines.add("key_" + binding.method_1431() + ":" + binding.method_1428());
        try { Files.createDirectories(file.getParent()); Files.write(file, lines, StandardCharsets.UTF_8); }
        catch (IOException error) { System.err.println("[options] could not save " + file + ": " + error.getMessage()); }
        for (String line : lines) { int i = line.indexOf(':'); saved.put(line.substring(0, i), line.substring(i + 1)); }
    }
}
