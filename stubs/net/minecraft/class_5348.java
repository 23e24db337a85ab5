// Stand-in of Minecraft's StringVisitable (class_5348): what TextRenderer measures and wraps; Text (class_2561) is one.
package net.minecraft;

public interface class_5348 {}
