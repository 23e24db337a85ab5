// Stand-in of Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    public class_3222(GameProfile profile) { super(profile); }
}
