// Stand-in of Minecraft's SocialInteractionsManager (class_5520): only named by the mod.
package net.minecraft;

public class class_5520 {}
