// Stand-in of Minecraft's ModelPart (class_630): pivot and rotation values, cuboids and children; no drawing.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

public final class class_630 {
    public float field_3657, field_3656, field_3655, field_3654, field_3675, field_3674;
    public boolean field_3665 = true;
    public final List<class_5606.Cuboid> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.field_27701;

    class_630(List<class_5606.Cuboid> cuboids, Map<String, class_630> children) { this.cuboids = cuboids; this.children = children; }

    /** getChild */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
    public Map<String, class_630> children() { return children; }
    /** setTransform */
    public void method_33425(class_5603 t) { field_3657 = t.x(); field_3656 = t.y(); field_3655 = t.z(); field_3654 = t.pitch(); field_3675 = t.yaw(); field_3674 = t.roll(); }
    /** setDefaultTransform */
    public void method_41923(class_5603 t) { defaultTransform = t; }
    /** resetTransform, with the children */
    public void method_41924() { method_33425(defaultTransform); children.values().forEach(class_630::method_41924); }
    /** rotate: moves the matrices to this part's pivot (in 1/16 block) and turns them by its rotation. */
    public void method_22703(class_4587 matrices) {
        matrices.method_22904(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
    }
}
