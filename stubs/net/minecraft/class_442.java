// Stand-in for Minecraft's TitleScreen (class_442): a few buttons and the version line, so the mod's AFTER_INIT additions land on it.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(translatable("narrator.screen.title", "Title Screen")); }

    static class_2561 translatable(String key, String fallback) { return class_2561.translatable(key, fallback); }

    @Override protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 48;
        // Singleplayer is disabled and has an empty action here, unlike Minecraft, where it opens
        // the world list.
        class_4185 singleplayer = method_37063(class_4185.method_46430(translatable("menu.singleplayer", "Singleplayer"), b -> {}).dimensions(x, y, 200, 20).method_46431());
        singleplayer.field_22763 = false;
        method_37063(class_4185.method_46430(translatable("menu.multiplayer", "Multiplayer"), b -> field_22787.method_1507(new class_500(this))).dimensions(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(translatable("menu.quit", "Quit Game"), b -> field_22787.method_1592()).dimensions(x, y + 72, 200, 20).method_46431());
    }

    /** The title screen stays open on Escape. */
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean method_25421() { return false; }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A blank box stands where Minecraft draws its logo.
        context.placeholder(field_22789 / 2 - 128, 30, 256, 44);
        context.method_51433(field_22793, "Minecraft 1.21.11", 2, field_22790 - 10, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
