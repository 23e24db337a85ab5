// Stand-in of Minecraft's StatusEffect (class_1291).
package net.minecraft;

public class class_1291 {
    private final String name;

    public class_1291(String name) { this.name = name; }

    /** getName */
    public class_2561 method_5560() { return class_2561.method_43470(name); }
}
