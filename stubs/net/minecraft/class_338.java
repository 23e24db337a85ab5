// Stand-in of Minecraft's ChatHud (class_338): received messages.
package net.minecraft;

public class class_338 {
    /** clear: the stand-in keeps no received messages. */
    public void method_1808(boolean clearHistory) { }
}
