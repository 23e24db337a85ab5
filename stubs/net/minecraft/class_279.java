// Stand-in of Minecraft's PostEffectProcessor (class_279): its passes; implements the mod's accessor as its mixin would.
package net.minecraft;

import gg.sybemex.mixin.PostEffectProcessorAccessor;
import java.nio.ByteOrder;
import java.util.List;

public class class_279 implements PostEffectProcessorAccessor {
    public static final class_2960 field_53104 = class_2960.method_60656("main");
    private final List<class_283> field_1497;
    private static String drawn = "";

    public class_279(List<class_283> passes) { field_1497 = passes; }

    /** render: no GPU here, so nothing is drawn; prints the first value of each pass's uniform buffers whenever they change. */
    public void method_1258(class_276 framebuffer, class_9922 allocator) {
        StringBuilder line = new StringBuilder("[post effect]");
        for (class_283 pass : field_1497) pass.clay$uniformBuffers().forEach((name, buffer) -> line.append(' ').append(name).append('=').append(buffer.data().order(ByteOrder.nativeOrder()).getFloat(0)));
        if (!line.toString().equals(drawn)) standin.Log.out(drawn = line.toString());
    }
    @Override public List<class_283> clay$passes() { return field_1497; }
}
