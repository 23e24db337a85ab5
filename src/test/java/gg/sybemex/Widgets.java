package gg.sybemex;

import gg.sybemex.ui.components.ClayPanelScreen;

import java.util.List;

import net.minecraft.class_339;

import standin.Main;

/** Test helper: clicks what the open screen shows, as a player does; a Clay screen's 940x560 canvas is mapped into the window as the screen draws it. */
public final class Widgets {
    private Widgets() {}

    /** The open screen's shown, active widgets with this label, in the screen's order. */
    public static List<class_339> shown(Main host, String label) {
        // Hidden or inactive widgets are left out, so n counts only what a player could click.
        return host.client().field_1755.method_25396().stream().filter(e -> e instanceof class_339 w && w.field_22764 && w.field_22763 && w.method_25369().getString().equals(label)).map(e -> (class_339) e).toList();
    }

    public static String click(Main host, String label) { return click(host, label, 0); }

    /** Clicks the middle of the n-th shown, active widget with this label; gives what the click printed. */
    public static String click(Main host, String label, int n) {
        List<class_339> found = shown(host, label);
        // The failure message carries a dump of the open screen.
        if (found.size() <= n) throw new AssertionError("no widget " + label + "\n" + host.command("dump"));
        class_339 w = found.get(n);
        // The middle of the widget: x 10 and width 40 give 30.
        return click(host, w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0);
    }

    /** Clicks a point of the open screen: on a Clay screen a point of its canvas. */
    public static String click(Main host, double x, double y) {
        double[] p = window(host, x, y);
        return host.command("click " + p[0] + " " + p[1]);
    }

    /** The window point of a point on the open screen. */
    public static double[] window(Main host, double x, double y) {
        // Other screens already draw in window points, so the point passes through unchanged.
        if (!(host.client().field_1755 instanceof ClayPanelScreen screen)) return new double[] {x, y};
        float canvasX = field(screen, "canvasX"), canvasY = field(screen, "canvasY"), scale = field(screen, "canvasScale");
        // Example: canvasX 100, scale 0.5 and x 200 give 200.
        return new double[] {canvasX + x * scale, canvasY + y * scale};
    }

    /** The colour drawn at this point of the open screen in the last frame. */
    public static int pixel(Main host, double x, double y) {
        double[] p = window(host, x, y);
        var frame = host.client().method_1522().image();
        // Frame pixels per screen unit: a frame 1708 wide over a screen 854 wide gives 2.
        double scale = frame.getWidth() / (double) host.client().field_1755.field_22789;
        return frame.getRGB((int) (p[0] * scale), (int) (p[1] * scale));
    }

    private static float field(ClayPanelScreen screen, String name) {
        // A renamed field fails the test as an AssertionError.
        try { var f = ClayPanelScreen.class.getDeclaredField(name); f.setAccessible(true); return f.getFloat(screen); }
        catch (ReflectiveOperationException missing) { throw new AssertionError(missing); }
    }
}
