// Stand-in for Minecraft's atlas ids (class_10725): only what the mod calls.
package net.minecraft;

public final class class_10725 {
    public static final class_2960 field_56385 = class_2960.method_60656("gui");
    private class_10725() {}
}
