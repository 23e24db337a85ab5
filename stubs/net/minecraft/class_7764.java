// Stand-in for Minecraft's SpriteContents (class_7764): the sprite's id.
package net.minecraft;

public record class_7764(class_2960 id) {
    public class_2960 method_45816() { return id; }
}
