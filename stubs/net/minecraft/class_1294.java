// Stand-in of Minecraft's StatusEffects (class_1294): the effects the mod and the join command use.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    /**
     * Names are fixed literal text here; Minecraft's effect names are translatable.
     */
    public static final class_6880<class_1291> field_5904 = effect("speed", "Tempo"), field_5924 = effect("regeneration", "Regeneration"),
            field_5919 = effect("blindness", "Blindheit"), field_38092 = effect("darkness", "Dunkelheit");

    private static class_6880<class_1291> effect(String path, String name) {
        return class_6880.of(new class_5321<>(class_2960.method_60656("mob_effect"), class_2960.method_60656(path)), new class_1291(name));
    }
}
