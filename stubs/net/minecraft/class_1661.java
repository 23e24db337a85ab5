// Stand-in of Minecraft's PlayerInventory (class_1661): 41 stored stacks (hotbar 0-8, main 9-35).
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
    /**
     * Slots 36-40 here are not tied to worn armour or the off hand.
     */
    private final class_1799[] stacks = new class_1799[41];
    public int field_7545;

    public class_1661() { Arrays.fill(stacks, class_1799.field_8037); }

    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    @Override public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < stacks.length) stacks[slot] = stack == null ? class_1799.field_8037 : stack; }
}
