// Stand-in of Minecraft's Item (class_1792): a name, a stack size and a durability.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final String name;
    private final int maxCount, maxDamage;

    public class_1792(String name, int maxCount, int maxDamage) { this.name = name; this.maxCount = maxCount; this.maxDamage = maxDamage; }

    /** getName */
    public class_2561 method_63680() { return class_2561.method_43470(name); }
    public int method_7882() { return maxCount; }
    public int maxDamage() { return maxDamage; }
    @Override public class_1792 method_8389() { return this; }
    @Override public String toString() { return class_7923.field_41178.method_10221(this).toString(); }
}
