// Stand-in of Minecraft's GameRules (class_1928).
package net.minecraft;

public class class_1928 {
    public class_1928(class_7699 features) { }
}
