// Stand-in for Minecraft's key input record (class_11908): GLFW key, scancode and modifier bits.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) implements AbstractInput {
    public boolean method_74230() { return comp_4795 == 257 || comp_4795 == 335; }
    public boolean method_74231() { return comp_4795 == 256; }
    public boolean method_74232() { return comp_4795 == 263; }
    public boolean method_74233() { return comp_4795 == 262; }
    public boolean method_74234() { return comp_4795 == 265; }
    public boolean method_74235() { return comp_4795 == 264; }
    public boolean method_74239() { return hasShift(); }
    public boolean method_75377() { return hasCtrl(); }
}
