// Stand-in for Minecraft's atlas sprite text object (class_11723): a sprite drawn inline with text, here as a small box.
package net.minecraft;

public record class_11723(class_2960 atlas, class_2960 sprite) implements class_7417 {
    @Override public String string() { return ""; }
}
