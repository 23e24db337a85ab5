// Stand-in of Minecraft's Items (class_1802): the items the mod names and a few more for the pickers.
package net.minecraft;

import java.util.Locale;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = item("air", 0);
    public static final class_1792 field_8077 = item("barrier", 0), field_8705 = item("water_bucket", 0), field_8187 = item("lava_bucket", 0),
            field_8477 = item("diamond", 0), field_8805 = item("diamond_helmet", 363), field_8058 = item("diamond_chestplate", 528),
            field_8348 = item("diamond_leggings", 495), field_8285 = item("diamond_boots", 429), field_8377 = item("diamond_pickaxe", 1561),
            field_8802 = item("diamond_sword", 1561), field_8255 = item("shield", 336), field_8229 = item("bread", 0),
            field_8543 = item("snowball", 0), field_8777 = item("slime_ball", 0), field_8102 = item("bow", 384), field_8107 = item("arrow", 0);

    static class_1792 item(String path, int maxDamage) {
        return ((standin.Registry<class_1792>) class_7923.field_41178).register(class_2960.method_60656(path), new class_1792(title(path), maxDamage));
    }

    /**
     * Display names are built from the id, light_blue_wool giving Light Blue Wool, where Minecraft
     * looks up a translation key.
     */
    static String title(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) name.append(name.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        return name.toString();
    }
}
