// Stand-in of Minecraft's PlayerEntityRenderer (class_1007): the player model (wide or slim) and its features.
package net.minecraft;

public class class_1007 extends class_922<class_11890, class_10055, class_591> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(new class_591(class_5607.method_32110(class_591.method_32028(class_5605.field_27715, slim), 64, 64).method_32109(), slim));
    }
}
