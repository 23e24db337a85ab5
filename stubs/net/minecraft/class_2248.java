// Stand-in of Minecraft's Block (class_2248): a name, a default state and its item.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    private final String name;
    private final class_2680 state = new class_2680(this);
    class_1792 item = class_1802.field_8162;

    public class_2248(String name) { this.name = name; }

    /** getName */
    public class_5250 method_9518() { return class_2561.method_43470(name); }
    /** getDefaultState */
    public class_2680 method_9564() { return state; }
    @Override public class_1792 method_8389() { return item; }
    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
