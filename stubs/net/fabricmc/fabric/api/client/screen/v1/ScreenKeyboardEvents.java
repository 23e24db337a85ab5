// Stand-in for Fabric's ScreenKeyboardEvents: the per-screen allowKeyPress event; the key is dropped unless every listener allows it.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_11908;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return screen.fabricEvent(AllowKeyPress.class, () -> EventFactory.createArrayBacked(AllowKeyPress.class, listeners -> (s, key) -> {
            for (AllowKeyPress listener : listeners) if (!listener.allowKeyPress(s, key)) return false;
            return true;
        }));
    }

    @FunctionalInterface public interface AllowKeyPress { boolean allowKeyPress(class_437 screen, class_11908 key); }
}
