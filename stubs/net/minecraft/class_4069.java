// Stand-in for Minecraft's ParentElement (class_4069): children and the focused one.
package net.minecraft;

import java.util.List;

/**
 * Unlike Minecraft, this stub has no defaults that pass input on to the children.
 */
public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();
    class_364 method_25399();
    void method_25395(class_364 focused);
}
