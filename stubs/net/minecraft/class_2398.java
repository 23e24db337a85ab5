// Stand-in of Minecraft's ParticleTypes (class_2398): a handful of particle types by id.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    /**
     * block and item take no block state or stack here, unlike Minecraft.
     */
    public static final class_2400 field_11201 = type("heart"), field_11240 = type("flame"), field_11217 = type("block"), field_11250 = type("elder_guardian"),
            field_11224 = type("note"), field_11204 = type("smoke"), field_11236 = type("explosion"), field_11220 = type("item"), field_11248 = type("enchant");

    private static class_2400 type(String path) { return ((standin.Registry<class_2396<?>>) class_7923.field_41180).register(class_2960.method_60656(path), new class_2400()); }
}
