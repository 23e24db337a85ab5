// Stand-in for Minecraft's ButtonWidget (class_4185): pressed by a left click or Enter/Space while focused; drawn as a plain box with its label.
package net.minecraft;

public class class_4185 extends class_339 {
    public interface class_4241 { void onPress(class_4185 button); }

    private final class_4241 action;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 action) { return new class_7840(message, action); }

    public void method_25306(AbstractInput input) { action.onPress(this); }

    @Override public void method_25348(class_11909 click, boolean doubled) { method_25306(click); }

    @Override public boolean method_25404(class_11908 key) {
        if (!field_22763 || !field_22764 || !method_25370() || !(key.method_74230() || key.comp_4795() == 32)) return false;
        method_25306(key);
        return true;
    }

    /**
     * Minecraft draws the button from its sprite textures and scrolls a label that does not fit;
     * this stub fills two rectangles and cuts the label at the width minus 4.
     */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        boolean lit = field_22763 && (field_22762 || method_25370());
        context.method_25294(x, y, x + field_22758, y + field_22759, lit ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, field_22763 ? 0xFF6F6F6F : 0xFF2E2E2E);
        class_327 font = class_310.method_1551().field_1772;
        String label = font.method_27523(method_25369().getString(), field_22758 - 4);
        context.method_51433(font, label, x + (field_22758 - font.method_1727(label)) / 2, y + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }

    public static final class class_7840 {
        private final class_2561 message;
        private final class_4241 action;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 action) {
            this.message = message;
            this.action = action;
        }

        public class_7840 method_46432(int value) { width = value; return this; }
        public class_7840 dimensions(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, action);
        }
    }
}
