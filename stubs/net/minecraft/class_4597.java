// Stand-in of Minecraft's VertexConsumerProvider (class_4597): only named by the mod.
package net.minecraft;

public class class_4597 {}
