// Stand-in of Minecraft's PlayerListEntry (class_640): one tab-list row.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final int latency;

    public class_640(GameProfile profile, int latency) { this.profile = profile; this.latency = latency; }

    public GameProfile method_2966() { return profile; }
    public int method_2959() { return latency; }
    /** getSkinTextures */
    public class_8685 method_52810() { return class_310.method_1551().method_1582().method_73544(profile, true).get(); }
}
