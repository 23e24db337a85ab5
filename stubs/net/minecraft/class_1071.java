// Stand-in of Minecraft's PlayerSkinProvider (class_1071): no skin server, so every profile gets its default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;

public class class_1071 {
    /** supplySkinTextures */
    public Supplier<class_8685> method_73544(GameProfile profile, boolean requireSecure) {
        // requireSecure is ignored and no textures are fetched, unlike Minecraft.
        class_8685 skin = class_1068.method_52854(profile);
        return () -> skin;
    }
}
