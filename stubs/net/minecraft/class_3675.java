// Stand-in of Minecraft's InputUtil (class_3675): input types and keys by GLFW code.
package net.minecraft;

import java.util.Locale;
import java.util.Map;

public final class class_3675 {
    private class_3675() {}

    /** The "no key" key. */
    public static final class_306 field_16237 = new class_306(class_307.field_1668, -1);

    /** isKeyPressed: the raw held state of a keyboard key, also while a screen is open. */
    public static boolean method_15987(class_1041 window, int key) { return standin.Keys.isHeld(key); }

    /** fromTranslationKey: parses what class_306.method_1441 returns. */
    public static class_306 method_10668(String translationKey) {
        for (class_307 type : class_307.values()) {
            String prefix = type.prefix + ".";
            if (translationKey.startsWith(prefix)) {
                String rest = translationKey.substring(prefix.length());
                if (rest.equals("unknown")) return field_16237;
                if (type == class_307.field_1668 && rest.length() == 1) return type.method_1447(Character.toUpperCase(rest.charAt(0)));
                for (var entry : NAMES.entrySet()) if (entry.getValue().toLowerCase(Locale.ROOT).replace(' ', '.').equals(rest)) return type.method_1447(entry.getKey());
                try { return type.method_1447(Integer.parseInt(rest)); } catch (NumberFormatException ignored) { }
            }
        }
        return field_16237;
    }

    private static final Map<Integer, String> NAMES = Map.ofEntries(
            Map.entry(32, "Space"), Map.entry(256, "Escape"), Map.entry(257, "Enter"), Map.entry(258, "Tab"), Map.entry(259, "Backspace"),
            Map.entry(260, "Insert"), Map.entry(261, "Delete"), Map.entry(262, "Right Arrow"), Map.entry(263, "Left Arrow"), Map.entry(264, "Down Arrow"),
            Map.entry(265, "Up Arrow"), Map.entry(280, "Caps Lock"), Map.entry(340, "Left Shift"), Map.entry(341, "Left Control"), Map.entry(342, "Left Alt"),
            Map.entry(344, "Right Shift"), Map.entry(345, "Right Control"), Map.entry(346, "Right Alt"));

    public enum class_307 {
        field_1668("key.keyboard"), field_1671("scancode"), field_1672("key.mouse");

        private final String prefix;

        class_307(String prefix) { this.prefix = prefix; }

        /** createFromCode */
        public class_306 method_1447(int code) { return new class_306(this, code); }
    }

    public record class_306(class_307 type, int code) {
        /** getCode */
        public int method_1444() { return code; }
        /** getCategory (the input type) */
        public class_307 method_1442() { return type; }
        /** getTranslationKey */
        public String method_1441() {
            if (code < 0) return type.prefix + ".unknown";
            String name = NAMES.get(code);
            return type.prefix + "." + (type == class_307.field_1668 && name != null ? name.toLowerCase(Locale.ROOT).replace(' ', '.') : type == class_307.field_1668 && code >= 32 && code < 127 ? String.valueOf((char) Character.toLowerCase(code)) : Integer.toString(code));
        }
        /** getLocalizedText */
        public class_2561 method_27445() {
            String name;
            if (code < 0) name = "Nicht belegt";
            else if (type == class_307.field_1672) name = "Maustaste " + (code + 1);
            else if (NAMES.containsKey(code)) name = NAMES.get(code);
            else if (code >= 33 && code < 127) name = String.valueOf((char) code);
            else if (code >= 290 && code <= 314) name = "F" + (code - 289);
            else name = "Taste " + code;
            return class_2561.method_43470(name);
        }
    }
}
