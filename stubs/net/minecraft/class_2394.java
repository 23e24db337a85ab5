// Stand-in of Minecraft's ParticleEffect (class_2394).
package net.minecraft;

public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
