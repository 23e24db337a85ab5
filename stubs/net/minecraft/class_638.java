// Stand-in of Minecraft's ClientWorld (class_638): the players the join command put in, one biome.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_742> players = new ArrayList<>();
    private final class_6880<class_1959> biome = class_6880.of(new class_5321<>(class_2960.method_60656("worldgen/biome"), class_2960.method_60656("plains")), new class_1959());

    public void add(class_742 player) { players.add(player); }

    /** getPlayers */
    public List<class_742> method_18456() { return players; }
    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) { return biome; }
}
