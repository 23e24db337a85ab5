/*
 * Base screen that lays out its content on a fixed 940x560 canvas, scaled uniformly to fit the
 * window and centred. Subclasses draw between beginCanvas and endCanvas, which push and pop the
 * same matrix, so each begin must be paired with an end. While the screen opens, the canvas slides
 * up and the backdrop fades in. Mouse events are converted into canvas coordinates before the base
 * screen handles them, so child widgets work in canvas units.
 */
package gg.sybemex.ui.components;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public abstract class ClayPanelScreen extends class_437 {
    protected static final int CANVAS_WIDTH = 940;
    protected static final int CANVAS_HEIGHT = 560;
    protected float canvasScale = 1;
    protected float canvasX;
    protected float canvasY;
    /**
     * Start time for the opening animation, taken when the screen object is created.
     */
    private final long opened = System.nanoTime();

    protected ClayPanelScreen(class_2561 title) { super(title); }

    protected void beginCanvas(class_332 g, boolean reduced) {beginCanvas(g, reduced, true);}

    protected void beginCanvas(class_332 g, boolean reduced, boolean background) {
        // Fits the canvas inside the window less an 8-pixel margin per side, e.g. 480x270 gives
        // min(464/940, 254/560), about 0.454; the scale never drops below 0.1.
        canvasScale = Math.max(0.1f, Math.min((field_22789 - 16) / (float) CANVAS_WIDTH, (field_22790 - 16) / (float) CANVAS_HEIGHT));
        // Opening progress runs 0 to 1 over 280 ms along the ease-out curve, or is 1 at once when
        // animations are reduced.
        float open = reduced ? 1 : ClayAnimation.easeOut((System.nanoTime() - opened) / 280_000_000.0);
        canvasX = (field_22789 - CANVAS_WIDTH * canvasScale) / 2;
        // Until opening finishes, the canvas sits up to 12 canvas units lower, giving the slide-up
        // effect.
        canvasY = (field_22790 - CANVAS_HEIGHT * canvasScale) / 2 + (1 - open) * 12 * canvasScale;
        // Backdrop opacity grows to 180 of 255 as opening progresses.
        if (background) g.method_25294(0, 0, field_22789, field_22790, ((int) (180 * open) << 24) | 0x080A0F);
        g.method_51448().pushMatrix();
        g.method_51448().translate(canvasX, canvasY);
        g.method_51448().scale(canvasScale, canvasScale);
        if (background) {
            // The first panel, offset 5 units down and translucent, acts as a shadow under the
            // main panel.
            ClayTheme.panel(g, 0, 5, CANVAS_WIDTH, CANVAS_HEIGHT, 12, 0x70000000);
            ClayTheme.panel(g, 0, 0, CANVAS_WIDTH, CANVAS_HEIGHT, 12, ClayTheme.PANEL);
        }
    }

    protected void endCanvas(class_332 g) { g.method_51448().popMatrix(); }

    /**
     * Inverse of the translate and scale from beginCanvas; the result is only current once a frame
     * has called beginCanvas.
     */
    protected int localX(double x) { return (int) ((x - canvasX) / canvasScale); }
    protected int localY(double y) { return (int) ((y - canvasY) / canvasScale); }

    private class_11909 local(class_11909 event) {
        return new class_11909((event.comp_4798() - canvasX) / canvasScale, (event.comp_4799() - canvasY) / canvasScale, event.comp_4800());
    }
    @Override public boolean method_25402(class_11909 click, boolean doubled) { return super.method_25402(local(click), doubled); }
    @Override public boolean method_25406(class_11909 click) { return super.method_25406(local(click)); }
    /**
     * Drag deltas are divided by the scale too, so a drag keeps pace with the cursor on the
     * canvas.
     */
    @Override public boolean method_25403(class_11909 click, double deltaX, double deltaY) { return super.method_25403(local(click), deltaX / canvasScale, deltaY / canvasScale); }
    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) { return super.method_25401((x - canvasX) / canvasScale, (y - canvasY) / canvasScale, horizontal, vertical); }
    @Override public boolean method_25421() { return false; }
}
