// Stand-in of Minecraft's BlockHitResult (class_3965).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;

    /**
     * Unlike Minecraft, this stub keeps only the block position and drops pos, side and
     * insideBlock.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) { this.blockPos = blockPos; }

    /** getBlockPos */
    public class_2338 method_17777() { return blockPos; }
}
