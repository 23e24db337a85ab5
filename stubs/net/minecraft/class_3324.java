// Stand-in of Minecraft's PlayerManager (class_3324).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    final List<class_3222> players = new ArrayList<>();

    /** getPlayerList */
    public List<class_3222> method_14571() { return players; }
}
