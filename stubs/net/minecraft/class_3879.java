// Stand-in of Minecraft's Model (class_3879): a root part.
package net.minecraft;

public abstract class class_3879 {
    protected final class_630 root;

    protected class_3879(class_630 root) { this.root = root; }

    /** getRootPart */
    public class_630 method_63512() { return root; }
    /** resetTransforms */
    public void method_63514() { root.method_41924(); }
}
