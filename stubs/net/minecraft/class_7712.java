// Stand-in of Minecraft's DataConfiguration (class_7712).
package net.minecraft;

public final class class_7712 {
    public static final class_7712 field_40260 = new class_7712();
}
