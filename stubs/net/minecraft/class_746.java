// Stand-in of Minecraft's ClientPlayerEntity (class_746): the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) { super(world, profile); field_3944 = networkHandler; }
}
