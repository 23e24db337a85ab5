// Stand-in of Minecraft's TelemetryManager (class_6628): only named by the mod.
package net.minecraft;

public class class_6628 {}
