// Stand-in of Minecraft's Mouse (class_312): mouse motion turns the player.
package net.minecraft;

public class class_312 {
    /** updateMouse: applies a mouse movement to the player's look direction. */
    public void method_1606(double dx, double dy) {
        class_746 player = class_310.method_1551().field_1724;
        // No mouse sensitivity is applied here, unlike Minecraft.
        if (player != null && class_310.method_1551().field_1755 == null) player.method_5872(dx, dy);
    }
}
