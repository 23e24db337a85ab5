// Stand-in of Minecraft's CommandManager (class_2170): commands run on the integrated server are printed.
package net.minecraft;

public class class_2170 {
    /** executeWithPrefix */
    public void method_44252(class_2168 source, String command) { standin.Log.out("[server command] /" + (command.startsWith("/") ? command.substring(1) : command)); }
}
