// Stand-in of Minecraft's texture asset info (class_12079): an asset with its texture path.
package net.minecraft;

public final class class_12079 {
    private class_12079() {}

    public interface class_12081 {
        class_2960 comp_3627();
    }

    public record class_10726(class_2960 comp_3626, class_2960 comp_3627) implements class_12081 {}
}
