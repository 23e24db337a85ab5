// Stand-in of Minecraft's item holder type (class_11566): only named by the mod.
package net.minecraft;

public interface class_11566 {}
