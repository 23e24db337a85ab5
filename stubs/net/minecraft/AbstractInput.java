// Stand-in for the common supertype of Minecraft's key and mouse inputs (the mod never names it): the modifier bits.
package net.minecraft;

public interface AbstractInput {
    int comp_4797();
    default boolean hasShift() { return (comp_4797() & 1) != 0; }
    default boolean hasCtrl() { return (comp_4797() & 2) != 0; }
}
