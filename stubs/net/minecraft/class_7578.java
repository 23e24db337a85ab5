// Stand-in of Minecraft's RealmsPeriodicCheckers (class_7578): only named by the mod.
package net.minecraft;

public class class_7578 {}
