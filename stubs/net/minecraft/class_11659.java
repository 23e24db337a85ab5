// Stand-in of Minecraft's render command queue (class_11659): keeps what is submitted, draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11659 {
    public record Submitted(class_630 part, class_1921 layer, int light, int overlay, int color) {}
    public final List<Submitted> submitted = new ArrayList<>();

    /** submitModelPart */
    public void method_73492(class_630 part, class_4587 matrices, class_1921 layer, int light, int overlay, Object sprite, int color, Object crumbling) {
        // Matrices, sprite and crumbling are dropped and nothing is drawn.
        submitted.add(new Submitted(part, layer, light, overlay, color));
    }
}
