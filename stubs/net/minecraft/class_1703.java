// Stand-in of Minecraft's ScreenHandler (class_1703); nothing to sync here.
package net.minecraft;

public class class_1703 {
    /** sendContentUpdates */
    public void method_7623() { }
}
