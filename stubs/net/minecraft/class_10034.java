// Stand-in of Minecraft's BipedEntityRenderState (class_10034).
package net.minecraft;

public class class_10034 extends class_10042 {
    public boolean field_53411, field_53412, field_53413, field_53414;
}
