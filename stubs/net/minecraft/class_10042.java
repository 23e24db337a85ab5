// Stand-in of Minecraft's LivingEntityRenderState (class_10042).
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53446, field_53451, field_53453 = 1.0F;
    public boolean field_53460, field_53461;
    public class_1306 field_55303 = class_1306.field_6183;
}
