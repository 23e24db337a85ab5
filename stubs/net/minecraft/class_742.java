// Stand-in of Minecraft's AbstractClientPlayerEntity (class_742): a player in the client world with its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public final class_638 field_17892;

    public class_742(class_638 world, GameProfile profile) { super(profile); field_17892 = world; }

    /** getSkinTextures: from the tab-list entry when there is one, else the default skin. */
    public class_8685 method_52814() {
        class_310 client = class_310.method_1551();
        class_640 entry = client == null || client.method_1562() == null ? null : client.method_1562().method_2871(method_5667());
        return entry != null ? entry.method_52810() : class_1068.method_52854(method_7334());
    }
}
