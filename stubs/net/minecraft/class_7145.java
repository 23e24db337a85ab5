// Stand-in of Minecraft's WorldPreset (class_7145).
package net.minecraft;

public record class_7145(String name) {
    /** createDimensionsRegistryHolder */
    public class_7723 method_45546() { return new class_7723(name); }
}
