// Stand-in of Minecraft's RegistryKeys (class_7924).
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_7145>> field_41250 = class_5321.method_29180(class_2960.method_60656("worldgen/world_preset"));
}
