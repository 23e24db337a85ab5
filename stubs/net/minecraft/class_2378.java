// Stand-in of Minecraft's Registry (class_2378): ids to values, in registration order.
package net.minecraft;

import java.util.Set;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T> {
    /** getId */
    class_2960 method_10221(T value);
    /** getIds */
    Set<class_2960> method_10235();
    /** stream */
    Stream<T> method_10220();
    /** containsId */
    boolean method_10250(class_2960 id);
    /** get (the default value for unknown ids in a defaulted registry, else null) */
    T method_63535(class_2960 id);
}
