// Stand-in of Minecraft's player-shaped living entity base (class_11890).
package net.minecraft;

import java.util.UUID;

public abstract class class_11890 extends class_1309 {
    protected class_11890(UUID uuid) { super(uuid); }
}
