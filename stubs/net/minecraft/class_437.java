// Stand-in for Minecraft's Screen (class_437): children and drawables, focus, input dispatch, Escape, Fabric's per-screen events.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;

public abstract class class_437 implements class_4069, class_4068 {
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private final Map<Class<?>, Event<?>> fabricEvents = new HashMap<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.title = title;
        // Unlike Minecraft, where the client and text renderer stay null until init, this stub
        // fills them when the screen is constructed.
        this.field_22787 = class_310.method_1551();
        this.field_22793 = field_22787 == null ? null : field_22787.field_1772;
    }

    public class_2561 method_25440() { return title; }

    /** Fabric's per-screen event of the given kind, made on first use after each init. */
    @SuppressWarnings("unchecked")
    public <T> Event<T> fabricEvent(Class<T> kind, Supplier<Event<T>> factory) {
        return (Event<T>) fabricEvents.computeIfAbsent(kind, k -> factory.get());
    }

    /** Drops the per-screen events, clears the children and focus, runs init, then fires AFTER_INIT. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        fabricEvents.clear();
        children.clear();
        drawables.clear();
        method_25395(null);
        dragging = false;
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_41843() { method_25423(field_22787, field_22789, field_22790); }

    protected void method_25426() {}
    public void method_25393() {}
    public void method_25432() {}
    public boolean method_25421() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void method_25419() { field_22787.method_1507(null); }

    public <T extends class_364 & class_4068> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    public void removeChild(class_364 element) {
        children.remove(element);
        drawables.remove(element);
        if (focused == element) method_25395(null);
    }

    @Override public List<? extends class_364> method_25396() { return children; }
    @Override public class_364 method_25399() { return focused; }

    @Override public void method_25395(class_364 element) {
        if (element == focused) return;
        if (focused != null) focused.method_25365(false);
        if (element != null) element.method_25365(true);
        focused = element;
    }

    @Override public void method_25365(boolean value) {}
    @Override public boolean method_25370() { return true; }

    /** The first child that takes the click gets the focus, and a left click starts a drag for it. */
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : List.copyOf(children)) {
            if (!child.method_25402(click, doubled)) continue;
            if (children.contains(child)) {
                method_25395(child);
                if (click.method_74245() == 0) dragging = true;
            }
            return true;
        }
        return false;
    }

    @Override public boolean method_25406(class_11909 click) {
        boolean wasDragging = dragging;
        if (click.method_74245() == 0) dragging = false;
        return wasDragging && focused != null && focused.method_25406(click);
    }

    @Override public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return dragging && click.method_74245() == 0 && focused != null && focused.method_25403(click, deltaX, deltaY);
    }

    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) {
        for (class_364 child : List.copyOf(children))
            if (child.method_25405(x, y) && child.method_25401(x, y, horizontal, vertical)) return true;
        return false;
    }

    /** Escape closes the screen; otherwise the focused child gets the key, and Tab moves the focus among the usable widgets. */
    @Override public boolean method_25404(class_11908 key) {
        if (key.method_74231() && shouldCloseOnEsc()) {
            method_25419();
            return true;
        }
        if (focused != null && focused.method_25404(key)) return true;
        // Only Tab moves the focus in this stub; Minecraft's screens also move it with the arrow
        // keys.
        if (key.comp_4795() == 258) {
            List<class_339> usable = children.stream().filter(e -> e instanceof class_339 w && w.field_22763 && w.field_22764).map(e -> (class_339) e).toList();
            if (usable.isEmpty()) return false;
            int index = usable.indexOf(focused);
            int next = index < 0 ? (key.hasShift() ? usable.size() - 1 : 0) : Math.floorMod(index + (key.hasShift() ? -1 : 1), usable.size());
            method_25395(usable.get(next));
            return true;
        }
        return false;
    }

    @Override public boolean charTyped(char chr) { return focused != null && focused.charTyped(chr); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** What the game draws for a screen each frame: background, the screen, then the tooltip of the hovered widget. */
    public void renderWithTooltip(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        method_25394(context, mouseX, mouseY, delta);
        for (class_364 child : children)
            if (child instanceof class_339 widget && widget.field_22764 && widget.method_49606() && widget.tooltip() != null) {
                List<class_5481> lines = field_22793.method_1728(widget.tooltip().text(), 170);
                int width = 0;
                for (class_5481 line : lines) width = Math.max(width, field_22793.width(line));
                int x = Math.min(mouseX + 12, field_22789 - width - 8), y = Math.max(4, mouseY - 12);
                context.method_25294(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
                for (int i = 0; i < lines.size(); i++) context.method_51430(field_22793, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
                break;
            }
    }

    /** In a world: blur and the dark in-game backdrop; otherwise a plain stand-in for the panorama. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787.field_1687 != null) {
            method_57734(context);
            method_52752(context);
        } else {
            context.fillGradient(0, 0, field_22789, field_22790, 0xFF33415A, 0xFF1A2130);
            method_57734(context);
        }
    }

    /** Blur is not drawn by the stand-in. */
    protected void method_57734(class_332 context) {}

    public void method_52752(class_332 context) { context.fillGradient(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010); }
}
