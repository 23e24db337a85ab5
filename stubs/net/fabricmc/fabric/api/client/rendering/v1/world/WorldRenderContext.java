// Stand-in of Fabric API's WorldRenderContext: the matrices and a vertex consumer provider that counts what is emitted.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public final class WorldRenderContext {
    private final class_4587 matrices = new class_4587();
    /** Vertices emitted per layer name in this frame. */
    public final Map<String, Integer> vertices = new LinkedHashMap<>();
    private final class_4597 consumers = layer -> new class_4588() {
        @Override public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) { vertices.merge(layer.name(), 1, Integer::sum); return this; }
        @Override public class_4588 method_39415(int argb) { return this; }
        @Override public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; }
        @Override public class_4588 method_75298(float width) { return this; }
    };

    public class_4587 matrices() { return matrices; }
    public class_4597 consumers() { return consumers; }
}
