// Stand-in of Minecraft's Camera (class_4184): the focused entity and the fluid the camera is in.
package net.minecraft;

public class class_4184 {
    class_1297 field_18711;

    /** the camera position: the focused entity's eye position. */
    public class_243 method_71156() { return field_18711 == null ? new class_243(0, 0, 0) : new class_243(field_18711.method_23317(), field_18711.method_23318() + field_18711.method_5751(), field_18711.method_23321()); }
    /** getSubmersionType: from the block at the focused entity's eyes. */
    public class_5636 method_19334() {
        class_310 client = class_310.method_1551();
        if (field_18711 == null || client.field_1687 == null) return class_5636.NONE;
        var block = client.field_1687.method_8320(class_2338.method_49637(field_18711.method_23317(), field_18711.method_23318() + field_18711.method_5751(), field_18711.method_23321())).method_26204();
        // Waterlogged blocks and powder snow give NONE here, unlike Minecraft.
        return block == class_2246.field_10382 ? class_5636.WATER : block == class_2246.field_10164 ? class_5636.LAVA : class_5636.NONE;
    }
}
