// Stand-in for Minecraft's GameMenuScreen (class_433): the pause menu with its buttons; Escape and "Back to Game" return to the game.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_442.translatable(showMenu ? "menu.game" : "menu.paused", showMenu ? "Game Menu" : "Game Paused"));
        this.showMenu = showMenu;
    }

    @Override protected void method_25426() {
        if (!showMenu) return;
        int x = field_22789 / 2 - 102, y = field_22790 / 4 + 8;
        method_37063(class_4185.method_46430(class_442.translatable("menu.returnToGame", "Back to Game"), b -> method_25419())
                .dimensions(x, y, 204, 20).method_46431());
        class_4185 feedback = method_37063(class_4185.method_46430(class_442.translatable("menu.feedback", "Give Feedback"), b -> {})
                .dimensions(x, y + 24, 98, 20).method_46431());
        feedback.field_22763 = false;
        // Disconnect is added inactive with an empty action in this stub, whereas Minecraft's
        // pause menu disconnects from the world.
        class_4185 disconnect = method_37063(class_4185.method_46430(class_442.translatable("menu.disconnect", "Disconnect"), b -> {})
                .dimensions(x, y + 96, 204, 20).method_46431());
        disconnect.field_22763 = false;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        String title = method_25440().getString();
        context.method_51433(field_22793, title, (field_22789 - field_22793.method_1727(title)) / 2, showMenu ? 40 : 10, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
