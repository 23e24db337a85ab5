// Stand-in of Minecraft's VertexConsumer (class_4588).
package net.minecraft;

public interface class_4588 {
    /** vertex */
    class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z);
    /** color */
    class_4588 method_39415(int argb);
    /** normal */
    class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z);
    /** line width */
    class_4588 method_75298(float width);
}
