// Stand-in of Minecraft's PlayerListHud (class_355): the tab list's name for an entry.
package net.minecraft;

/**
 * This stub always gives the bare profile name, unlike Minecraft, which prefers the entry's
 * display name.
 */
public class class_355 {
    /** getPlayerName */
    public class_2561 method_1918(class_640 entry) { return class_2561.method_43470(entry.method_2966().name()); }
}
