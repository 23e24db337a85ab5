// Stand-in of Minecraft's EntityModel (class_583).
package net.minecraft;

public abstract class class_583<S extends class_10017> extends class_3879 {
    protected class_583(class_630 root) { super(root); }

    /** setAngles */
    public void method_2819(S state) { method_63514(); }
}
