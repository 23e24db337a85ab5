// Stand-in of Minecraft's Pool (class_9920): an ObjectAllocator (class_9922), only named by the mod.
package net.minecraft;

public class class_9920 extends class_9922 {}
