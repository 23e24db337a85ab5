// Stand-in of Minecraft's ModelPartData (class_5610): a part's cuboids, transform and named children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final List<class_5606.Cuboid> cuboids;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_5606.Cuboid> cuboids, class_5603 transform) { this.cuboids = cuboids; this.transform = transform; }

    /** addChild */
    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(List.copyOf(builder.cuboids), transform);
        // A repeated name replaces the child and drops that child's children here, while Minecraft
        // copies them onto the new one.
        children.put(name, child);
        return child;
    }

    class_630 create() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((name, data) -> parts.put(name, data.create()));
        class_630 part = new class_630(cuboids, parts);
        part.method_33425(transform);
        part.method_41923(transform);
        return part;
    }
}
