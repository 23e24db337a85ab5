// Stand-in of Minecraft's LightmapTextureManager (class_765): brightness from the gamma option.
package net.minecraft;

public class class_765 {
    private float brightness;

    /** update */
    public void method_3313(float delta) { brightness = class_310.method_1551().field_1690.method_42473().method_41753().floatValue(); }
    public float brightness() { return brightness; }
}
