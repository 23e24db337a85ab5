// Stand-in of Minecraft's Blocks (class_2246): the blocks the mod names and a few more; most have an item of the same id.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = block("air", false);
    public static final class_2248 field_10340 = block("stone", true), field_10382 = block("water", false), field_10164 = block("lava", false),
            field_10343 = block("cobweb", true), field_10499 = block("barrier", true), field_10201 = block("diamond_block", true),
            field_10205 = block("crafting_table", true), field_10184 = block("red_wool", true), field_10570 = block("yellow_wool", true),
            field_10325 = block("lime_wool", true), field_10014 = block("light_blue_wool", true), field_10444 = block("magenta_wool", true),
            field_10219 = block("grass_block", true), field_10566 = block("dirt", true), field_10161 = block("oak_planks", true),
            field_10033 = block("glass", true), field_10102 = block("sand", true), field_10442 = block("diamond_ore", true);

    private static class_2248 block(String path, boolean item) {
        class_2960 id = class_2960.method_60656(path);
        class_2248 block = ((standin.Registry<class_2248>) class_7923.field_41175).register(id, new class_2248(class_1802.title(path)));
        // Unlike Minecraft, where Items registers block items, the block takes an item already
        // under its id, as barrier from class_1802, else registers one.
        if (item) block.item = class_7923.field_41178.method_10250(id) ? class_7923.field_41178.method_63535(id) : ((standin.Registry<class_1792>) class_7923.field_41178).register(id, new class_1792(class_1802.title(path), 0));
        return block;
    }
}
