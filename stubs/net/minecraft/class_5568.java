// Stand-in of Minecraft's EntityLike (class_5568).
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    UUID method_5667();
}
