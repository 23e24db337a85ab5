// Stand-in of Minecraft's FeatureRendererContext (class_3883): the renderer whose model features draw on.
package net.minecraft;

public interface class_3883<S extends class_10017, M extends class_583<? super S>> {
    /** getModel */
    M method_4038();
}
