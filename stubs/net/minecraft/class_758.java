// Stand-in of Minecraft's fog renderer (class_758): a fog buffer per fog type, empty when fog is off.
package net.minecraft;

public class class_758 {
    public record Slice(Object buffer) {}
    static boolean field_54018 = true;
    private final Object emptyBuffer = new Object(), fogBuffer = new Object();

    /** The fog buffer for this type, or the empty one while fog is off. */
    public Slice method_71109(class_4596 type) { return new Slice(field_54018 ? fogBuffer : emptyBuffer); }

    public enum class_4596 { field_60101, field_60102 }
}
