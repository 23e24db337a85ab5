// Stand-in for Minecraft's OrderedText (class_5481): one laid-out line of styled runs.
package net.minecraft;

import java.util.List;

public interface class_5481 {
    List<class_327.Run> runs();
}
