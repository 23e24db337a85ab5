// Stand-in of Minecraft's ObjectAllocator (class_9922): only named by the mod.
package net.minecraft;

public class class_9922 {}
