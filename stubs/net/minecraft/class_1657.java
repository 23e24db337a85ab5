// Stand-in of Minecraft's PlayerEntity (class_1657): profile, inventory (main hand = selected hotbar slot).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_11890 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public class_1703 field_7512 = new class_1703();

    public class_1657(GameProfile profile) { super(profile.id()); this.profile = profile; }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    @Override public class_1799 method_6118(class_1304 slot) { return slot == class_1304.field_6173 ? inventory.method_5438(inventory.field_7545) : super.method_6118(slot); }
    /**
     * Off hand and armour bypass the inventory here, whereas Minecraft's inventory slots 36-40
     * hold them.
     */
    @Override public void method_5673(class_1304 slot, class_1799 stack) { if (slot == class_1304.field_6173) inventory.method_5447(inventory.field_7545, stack); else super.method_5673(slot, stack); }
}
