// Stand-in of Minecraft's MessageHandler (class_7594).
package net.minecraft;

public class class_7594 {
    public class_7594(class_310 client) { }
}
