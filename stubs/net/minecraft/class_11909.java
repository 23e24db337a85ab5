// Stand-in for Minecraft's mouse click record (class_11909): position in GUI coordinates and the button.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) implements AbstractInput {
    public int method_74245() { return comp_4800.comp_4801(); }
    @Override public int comp_4797() { return comp_4800.modifiers(); }
}
