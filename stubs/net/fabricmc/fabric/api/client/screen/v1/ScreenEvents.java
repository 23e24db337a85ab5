// Stand-in for Fabric's ScreenEvents: AFTER_INIT for every screen; afterRender, afterTick and remove per screen, renewed at each init.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Only the after-side events exist here, while Fabric's ScreenEvents also offers BEFORE_INIT,
 * beforeRender and beforeTick.
 */
public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
    });

    public static Event<AfterRender> afterRender(class_437 screen) {
        return screen.fabricEvent(AfterRender.class, () -> EventFactory.createArrayBacked(AfterRender.class, listeners -> (s, context, mouseX, mouseY, delta) -> {
            for (AfterRender listener : listeners) listener.afterRender(s, context, mouseX, mouseY, delta);
        }));
    }

    public static Event<AfterTick> afterTick(class_437 screen) {
        return screen.fabricEvent(AfterTick.class, () -> EventFactory.createArrayBacked(AfterTick.class, listeners -> s -> {
            for (AfterTick listener : listeners) listener.afterTick(s);
        }));
    }

    public static Event<Remove> remove(class_437 screen) {
        return screen.fabricEvent(Remove.class, () -> EventFactory.createArrayBacked(Remove.class, listeners -> s -> {
            for (Remove listener : listeners) listener.onRemove(s);
        }));
    }

    @FunctionalInterface public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }
    @FunctionalInterface public interface AfterRender { void afterRender(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta); }
    @FunctionalInterface public interface AfterTick { void afterTick(class_437 screen); }
    @FunctionalInterface public interface Remove { void onRemove(class_437 screen); }
}
