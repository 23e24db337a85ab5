// Stand-in of Minecraft's dimension options holder (class_7723).
package net.minecraft;

public record class_7723(String preset) {}
