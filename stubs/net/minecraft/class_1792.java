// Stand-in of Minecraft's Item (class_1792): a name, a stack size and a durability.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final String name;
    private final int maxDamage;

    public class_1792(String name, int maxDamage) { this.name = name; this.maxDamage = maxDamage; }

    /** getName */
    public class_2561 method_63680() { return class_2561.method_43470(name); }
    public int maxDamage() { return maxDamage; }
    @Override public class_1792 method_8389() { return this; }
}
