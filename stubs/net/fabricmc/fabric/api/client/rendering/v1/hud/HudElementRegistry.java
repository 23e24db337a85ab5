// Stand-in for Fabric's HudElementRegistry: elements added last are drawn last, in order, while a world is loaded.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static synchronized void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element already registered: " + id);
    }

    public static synchronized List<HudElement> elements() { return List.copyOf(ELEMENTS.values()); }
}
