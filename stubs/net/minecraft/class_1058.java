// Stand-in for Minecraft's Sprite (class_1058): a sprite id on an atlas; drawn as a placeholder box.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlas;
    private final class_7764 contents;

    public class_1058(class_2960 atlas, class_2960 id) {
        this.atlas = atlas;
        this.contents = new class_7764(id);
    }

    public class_7764 method_45851() { return contents; }
    public class_2960 method_45852() { return atlas; }
}
