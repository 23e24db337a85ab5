// Stand-in of Minecraft's ModelPartBuilder (class_5606): cuboids with texture offsets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    public record Cuboid(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ) {}
    final List<Cuboid> cuboids = new ArrayList<>();
    private int u, v;

    /** create */
    public static class_5606 method_32108() { return new class_5606(); }
    /** uv */
    public class_5606 method_32101(int u, int v) { this.u = u; this.v = v; return this; }
    /** cuboid */
    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) { cuboids.add(new Cuboid(u, v, x, y, z, sizeX, sizeY, sizeZ)); return this; }
}
