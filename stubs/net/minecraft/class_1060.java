// Stand-in for Minecraft's TextureManager (class_1060): textures registered by id; destroying one closes and forgets it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public synchronized void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public synchronized void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }

    public synchronized class_1044 texture(class_2960 id) { return textures.get(id); }
}
