// Stand-in of Minecraft's BlockRenderManager (class_776).
package net.minecraft;

public class class_776 {
    private final class_773 models = new class_773();

    /** getModels */
    public class_773 method_3351() { return models; }
}
