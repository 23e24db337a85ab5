// Stand-in of Minecraft's ShaderLoader (class_10151): post effects by id, registered by whoever defines them.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_10151 {
    private final Map<class_2960, class_279> effects = new ConcurrentHashMap<>();

    public void define(class_2960 id, class_279 effect) { effects.put(id, effect); }

    /** loadPostEffect: the effect defined under this id, or null. */
    public class_279 method_62941(class_2960 id, Set<class_2960> targets) { return effects.get(id); }
}
