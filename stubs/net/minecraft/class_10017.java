// Stand-in of Minecraft's EntityRenderState (class_10017).
package net.minecraft;

public class class_10017 {
    public class_1299<?> field_58171;
    public float field_53328, field_53329, field_53330, field_53331;
    public boolean field_53333;
    public int field_61820;
    public class_2561 field_53337;
}
