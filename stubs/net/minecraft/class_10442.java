// Stand-in of Minecraft's item model manager (class_10442); no item rendering here, so it only exists for the mod's mixin to name.
package net.minecraft;

public class class_10442 {}
