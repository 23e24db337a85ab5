// Stand-in of Minecraft's LightmapTextureManager (class_765): exists for the mod's mixin to name.
package net.minecraft;

public class class_765 {
    /** update: no lightmap texture here, so nothing to refresh. */
    public void method_3313(float delta) { }
}
