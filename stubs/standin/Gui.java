// Stand-in host for the GUI: draws frames into the framebuffer, routes keys, text and mouse to the open screen, dumps and screenshots.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_9779;

public final class Gui {
    private static final class_9779 TICK_COUNTER = new class_9779() {};
    private static double mouseX = -1, mouseY = -1;
    private static List<String> lastText = List.of();

    private Gui() {}

    /** One frame: the world (renderWorld) while one is loaded; the HUD elements while a world is loaded and no screen is open, else the screen and its afterRender listeners. */
    public static void frame(class_310 client) {
        class_276 framebuffer = client.method_1522();
        BufferedImage image = framebuffer.image();
        Graphics2D clear = image.createGraphics();
        clear.setColor(Color.BLACK);
        clear.fillRect(0, 0, image.getWidth(), image.getHeight());
        clear.dispose();
        class_332 context = new class_332(image, image.getWidth() / (float) client.method_22683().method_4486());
        try {
            if (client.field_1687 != null) client.field_1773.method_3188();
            class_437 screen = client.field_1755;
            int mx = (int) mouseX, my = (int) mouseY;
            if (screen != null) {
                screen.renderWithTooltip(context, mx, my, 1.0f);
                ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mx, my, 1.0f);
            } else if (client.field_1687 != null) {
                for (HudElement element : HudElementRegistry.elements()) element.render(context, TICK_COUNTER);
            }
        } finally {
            lastText = List.copyOf(context.texts());
            context.dispose();
        }
    }

    /** The open screen, the text drawn in the last frame and the screen's widgets with label, bounds and state. */
    public static String dump(class_310 client) {
        List<String> lines = new ArrayList<>();
        class_437 screen = client.field_1755;
        lines.add("screen: " + (screen == null ? "none" : name(screen)));
        for (String text : lastText) lines.add("text: " + text);
        if (screen != null) for (class_364 child : screen.method_25396()) {
            if (!(child instanceof class_339 widget)) continue;
            lines.add("widget: " + name(widget) + " \"" + widget.method_25369().getString() + "\" " + widget.method_46426() + "," + widget.method_46427()
                    + " " + widget.method_25368() + "x" + widget.method_25364() + " " + (widget.field_22763 ? "active" : "inactive")
                    + (widget.field_22764 ? "" : " hidden") + (widget.method_25370() ? " focused" : ""));
        }
        return String.join("\n", lines);
    }

    private static String name(Object object) {
        String name = object.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** A key press goes to the open screen unless an allowKeyPress listener refuses it; returns whether a screen was open to take it. */
    public static boolean key(class_310 client, int key, int scancode, int modifiers, boolean press) {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        // A release reaches no screen here, while Minecraft passes it to the screen's keyReleased.
        if (!press) return true;
        class_11908 input = new class_11908(key, scancode, modifiers);
        if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, input)) screen.method_25404(input);
        return true;
    }

    /** Typed characters go to the open screen, which hands them to its focused element. */
    public static void type(class_310 client, String text) {
        for (char chr : text.toCharArray()) {
            class_437 screen = client.field_1755;
            if (screen != null) screen.charTyped(chr);
        }
    }

    /**
     * Mouse input at GUI coordinates: press, release, drag (from x,y by dx,dy; the event carries the new position) and scroll
     * (dy is the wheel amount). Each first passes the screen's Fabric allow event.
     */
    public static void mouse(class_310 client, String action, double x, double y, int button, double dx, double dy) {
        class_437 screen = client.field_1755;
        mouseX = action.equals("drag") ? x + dx : x;
        mouseY = action.equals("drag") ? y + dy : y;
        if (screen == null) return;
        class_11909 click = new class_11909(mouseX, mouseY, new class_11910(button, 0));
        switch (action) {
            case "press" -> { if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) screen.method_25402(click, false); }
            case "release" -> { if (ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, click)) screen.method_25406(click); }
            case "drag" -> { if (ScreenMouseEvents.allowMouseDrag(screen).invoker().allowMouseDrag(screen, click, dx, dy)) screen.method_25403(click, dx, dy); }
            // Horizontal scroll is always zero here, unlike Minecraft, which passes the horizontal
            // wheel amount too.
            case "scroll" -> { if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0, dy)) screen.method_25401(x, y, 0, dy); }
            default -> throw new IllegalArgumentException("Unknown mouse action: " + action);
        }
    }

    /** Draws a fresh frame and writes it to <game dir>/screenshots/<name>.png. */
    public static void screenshot(class_310 client, String name) {
        frame(client);
        try {
            Path file = class_318.write(client.field_1697.toPath(), name + ".png", client.method_1522(), 1);
            Log.out("[screenshot] " + file);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
