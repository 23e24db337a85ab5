// Stand-in of Minecraft's ReporterEnvironment (class_7569).
package net.minecraft;

public record class_7569(String kind) {
    /** ofIntegratedServer */
    public static class_7569 method_44586() { return new class_7569("integrated"); }
}
