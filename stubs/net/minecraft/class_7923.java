// Stand-in of Minecraft's Registries (class_7923): blocks, items and particle types.
package net.minecraft;

import standin.Registry;

public final class class_7923 {
    private class_7923() {}

    /**
     * Blocks and items both default to air here, as in Minecraft.
     */
    public static final class_7922<class_2248> field_41175 = new Registry<>(class_2960.method_60656("air"), () -> class_2246.field_10124);
    public static final class_7922<class_1792> field_41178 = new Registry<>(class_2960.method_60656("air"), () -> class_2246.field_10124);
    public static final class_2378<class_2396<?>> field_41180 = new Registry<>(null, () -> class_2398.field_11201);
}
