// Stand-in for Minecraft's ClickableWidget (class_339): bounds, message, active/visible/hovered/focused and left-button clicks.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068, class_8021, class_6379 {
    protected int field_22758, field_22759;
    public boolean field_22763 = true, field_22764 = true;
    protected boolean field_22762;
    private int x, y;
    private boolean focused;
    private class_2561 message;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** Draws only while visible; hovered is true when the mouse is over the active widget inside the current scissor. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = context.scissorContains(mouseX, mouseY) && method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);
    protected abstract void method_47399(class_6382 builder);
    /**
     * Appends nothing in this stub, whereas Minecraft's widget puts its title and, while active, a
     * usage hint into the builder.
     */
    protected void method_37021(class_6382 builder) {}

    public void method_25348(class_11909 click, boolean doubled) {}
    protected void method_25349(class_11909 click, double deltaX, double deltaY) {}
    public void onRelease(class_11909 click) {}
    /**
     * Empty in this stub, and the stub's mouse click never calls it; Minecraft's widget plays the
     * button click sound here when it is clicked.
     */
    public void method_25354(class_1144 soundManager) {}

    protected boolean isValidClickButton(class_11910 input) { return input.comp_4801() == 0; }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (!isValidClickButton(click.comp_4800()) || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        method_25348(click, doubled);
        return true;
    }

    @Override public boolean method_25406(class_11909 click) {
        if (!isValidClickButton(click.comp_4800())) return false;
        onRelease(click);
        return true;
    }

    @Override public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (!isValidClickButton(click.comp_4800())) return false;
        method_25349(click, deltaX, deltaY);
        return true;
    }

    /** Over the widget only while it is active and visible. */
    @Override public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override public void method_25365(boolean value) { focused = value; }
    @Override public boolean method_25370() { return focused; }
    public boolean method_49606() { return field_22762; }

    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 value) { message = value; }
    public void method_47400(class_7919 value) { tooltip = value; }
    public class_7919 tooltip() { return tooltip; }

    @Override public int method_46426() { return x; }
    @Override public int method_46427() { return y; }
    @Override public int method_25368() { return field_22758; }
    @Override public int method_25364() { return field_22759; }
    @Override public void method_46421(int value) { x = value; }
    @Override public void method_46419(int value) { y = value; }
    public int method_55442() { return x + field_22758; }
    public int method_55443() { return y + field_22759; }
}
