// Stand-in of Fabric API's KeyBindingHelper: adds a key binding to the options' key list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) { return standin.Keys.register(binding); }

    public static class_3675.class_306 getBoundKeyOf(class_304 binding) { return binding.boundKey(); }
}
