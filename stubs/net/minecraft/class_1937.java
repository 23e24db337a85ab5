// Stand-in of Minecraft's World (class_1937): stored block states, time and weather.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    public long time = 6000L;
    public float rain, thunder;

    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, class_2246.field_10124.method_9564()); }
    public boolean method_8501(class_2338 pos, class_2680 state) { return !state.equals(blocks.put(pos, state)); }
    public long method_8532() { return time; }
    /**
     * tickDelta is ignored, whereas Minecraft blends the previous and current tick's rain level.
     */
    public float method_8430(float tickDelta) { return rain; }
    public float method_8478(float tickDelta) { return thunder; }
    public boolean method_8419() { return method_8430(1F) > 0.2F; }
    public boolean method_8546() { return method_8478(1F) > 0.9F; }
}
