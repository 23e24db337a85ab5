// Stand-in for Minecraft's TextContent (class_7417): the text a component holds itself.
package net.minecraft;

public interface class_7417 {
    String string();
}
