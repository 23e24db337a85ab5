// Stand-in of Fabric API's WorldRenderEvents: BEFORE_DEBUG_RENDER, fired by standin.Main each frame while a world is loaded.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = EventFactory.createArrayBacked(DebugRender.class,
            listeners -> context -> { for (var listener : listeners) listener.beforeDebugRender(context); });

    @FunctionalInterface public interface DebugRender { void beforeDebugRender(WorldRenderContext context); }
}
