// Stand-in of Minecraft's KeyBinding (class_304): a bound key whose presses are counted from the input.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final class_11900 category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey; this.category = category;
        defaultKey = boundKey = type.method_1447(code);
        synchronized (ALL) { ALL.add(this); }
    }

    /** isPressed */
    public boolean method_1434() { return pressed; }
    /** wasPressed: takes one counted press. */
    public boolean method_1436() { if (timesPressed == 0) return false; timesPressed--; return true; }
    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() { return boundKey.method_27445(); }
    /** getTranslationKey */
    public String method_1431() { return translationKey; }
    /** getCategory */
    public class_11900 method_1423() { return category; }
    /** getDefaultKey */
    public class_3675.class_306 method_1429() { return defaultKey; }
    /** The bound key. */
    public class_3675.class_306 boundKey() { return boundKey; }
    /** setBoundKey; call method_1426 afterwards, as the game does. */
    public void method_1422(class_3675.class_306 key) { boundKey = key; }
    /** isUnbound */
    public boolean method_1415() { return boundKey.code() < 0; }
    /** equals: bound to the same key. */
    public boolean method_1435(class_304 other) { return boundKey.equals(other.boundKey); }
    /** getBoundKeyTranslationKey */
    public String method_1428() { return boundKey.method_1441(); }
    /** setPressed */
    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** updateKeysByCode: nothing is cached by code here, so bindings act on their bound key at once. */
    public static void method_1426() { }
    /** onKeyPressed: counts a press for every binding on this key. */
    public static void method_1420(class_3675.class_306 key) { for (class_304 binding : all()) if (binding.boundKey.equals(key)) binding.timesPressed++; }
    /** setKeyPressed */
    public static void method_1416(class_3675.class_306 key, boolean pressed) { for (class_304 binding : all()) if (binding.boundKey.equals(key)) binding.pressed = pressed; }
    /** unpressAll */
    public static void method_1437() { for (class_304 binding : all()) { binding.pressed = false; binding.timesPressed = 0; } }

    private static List<class_304> all() { synchronized (ALL) { return List.copyOf(ALL); } }

    public record class_11900(class_2960 id) {
        /** create: a key category under this id. */
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
