// Stand-in for Minecraft's MultiplayerScreen (class_500): an empty server list and a back button to its parent.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_442.translatable("multiplayer.title", "Play Multiplayer"));
        this.parent = parent;
    }

    /**
     * Only Back is added here, unlike Minecraft's screen, which also lists servers and has join,
     * direct-connect and add buttons.
     */
    @Override protected void method_25426() {
        method_37063(class_4185.method_46430(class_442.translatable("gui.back", "Back"), b -> method_25419())
                .dimensions(field_22789 / 2 - 75, field_22790 - 28, 150, 20).method_46431());
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        String title = method_25440().getString();
        context.method_51433(field_22793, title, (field_22789 - field_22793.method_1727(title)) / 2, 20, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
