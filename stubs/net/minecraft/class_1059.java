// Stand-in for Minecraft's SpriteAtlasTexture (class_1059): the atlas ids the mod names.
package net.minecraft;

public final class class_1059 {
    public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/particles.png");
    public static final class_2960 field_64467 = class_2960.method_60656("textures/atlas/items.png");
    private class_1059() {}
}
