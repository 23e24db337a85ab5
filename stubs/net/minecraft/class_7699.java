// Stand-in of Minecraft's FeatureSet (class_7699): only named by the mod.
package net.minecraft;

public class class_7699 {}
