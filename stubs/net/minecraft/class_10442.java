// Stand-in of Minecraft's item model manager (class_10442): one layer per non-empty stack, glint from the stack.
package net.minecraft;

public class class_10442 {
    /** update the render state for a stack */
    public void method_65596(class_10444 state, class_1799 stack, class_811 context, class_1937 world, class_11566 holder, int seed) {
        if (stack.method_7960()) return;
        state.method_65601().method_65615(stack.method_7958() ? class_10444.class_10445.field_55342 : class_10444.class_10445.field_55341);
    }
}
