// Stand-in for Fabric's ScreenMouseEvents: per-screen allow events; the input is dropped unless every listener allows it.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/**
 * Only the allow events exist here, while Fabric's ScreenMouseEvents also offers before and after
 * events for clicks, releases, drags and scrolls.
 */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return screen.fabricEvent(AllowMouseClick.class, () -> EventFactory.createArrayBacked(AllowMouseClick.class, listeners -> (s, click) -> {
            for (AllowMouseClick listener : listeners) if (!listener.allowMouseClick(s, click)) return false;
            return true;
        }));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return screen.fabricEvent(AllowMouseRelease.class, () -> EventFactory.createArrayBacked(AllowMouseRelease.class, listeners -> (s, click) -> {
            for (AllowMouseRelease listener : listeners) if (!listener.allowMouseRelease(s, click)) return false;
            return true;
        }));
    }

    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return screen.fabricEvent(AllowMouseDrag.class, () -> EventFactory.createArrayBacked(AllowMouseDrag.class, listeners -> (s, click, dx, dy) -> {
            for (AllowMouseDrag listener : listeners) if (!listener.allowMouseDrag(s, click, dx, dy)) return false;
            return true;
        }));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return screen.fabricEvent(AllowMouseScroll.class, () -> EventFactory.createArrayBacked(AllowMouseScroll.class, listeners -> (s, x, y, h, v) -> {
            for (AllowMouseScroll listener : listeners) if (!listener.allowMouseScroll(s, x, y, h, v)) return false;
            return true;
        }));
    }

    @FunctionalInterface public interface AllowMouseClick { boolean allowMouseClick(class_437 screen, class_11909 click); }
    @FunctionalInterface public interface AllowMouseRelease { boolean allowMouseRelease(class_437 screen, class_11909 click); }
    @FunctionalInterface public interface AllowMouseDrag { boolean allowMouseDrag(class_437 screen, class_11909 click, double horizontalAmount, double verticalAmount); }
    @FunctionalInterface public interface AllowMouseScroll { boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount); }
}
