// Stand-in of Minecraft's DefaultSkinHelper (class_1068): a default skin chosen by the UUID.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public final class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private class_1068() {}

    /** getSkinTextures */
    public static class_8685 method_52854(GameProfile profile) {
        int index = Math.floorMod(profile.id().hashCode(), NAMES.length * 2);
        class_7920 model = index < NAMES.length ? class_7920.field_41122 : class_7920.field_41123;
        String path = "entity/player/" + (model == class_7920.field_41122 ? "slim/" : "wide/") + NAMES[index % NAMES.length];
        return new class_8685(new class_12079.class_10726(class_2960.method_60656(path), class_2960.method_60656("textures/" + path + ".png")), null, null, model, true);
    }
}
