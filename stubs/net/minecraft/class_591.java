// Stand-in of Minecraft's PlayerEntityModel (class_591): the player's parts, wide or slim arms.
package net.minecraft;

public class class_591 extends class_572<class_10055> {
    private final boolean slim;

    public class_591(class_630 root, boolean slim) { super(root); this.slim = slim; }

    public boolean slim() { return slim; }

    /** getTexturedModelData: the six player parts at the usual pivots, arms 3 or 4 pixels wide. */
    public static class_5609 method_32028(class_5605 dilation, boolean slim) {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        int arm = slim ? 3 : 4;
        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32097(-4, -8, -4, 8, 8, 8), class_5603.method_32090(0, 0, 0));
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32097(-4, 0, -2, 8, 12, 4), class_5603.method_32090(0, 0, 0));
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32097(-arm + 1, -2, -2, arm, 12, 4), class_5603.method_32090(-5, 2, 0));
        root.method_32117("left_arm", class_5606.method_32108().method_32101(32, 48).method_32097(-1, -2, -2, arm, 12, 4), class_5603.method_32090(5, 2, 0));
        root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32097(-2, 0, -2, 4, 12, 4), class_5603.method_32090(-1.9F, 12, 0));
        root.method_32117("left_leg", class_5606.method_32108().method_32101(16, 48).method_32097(-2, 0, -2, 4, 12, 4), class_5603.method_32090(1.9F, 12, 0));
        return data;
    }

    /** setAngles */
    public void method_62110(class_10055 state) { method_63514(); }
}
