// Stand-in of Minecraft's AbuseReportContext (class_7574): only named by the mod.
package net.minecraft;

public class class_7574 {}
