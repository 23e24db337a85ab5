// Stand-in of Minecraft's GameRenderer (class_757): the camera, the fog renderer and the world frame.
package net.minecraft;

import gg.sybemex.modules.ColorSaturation;

public class class_757 {
    private final class_310 field_4015;
    private final class_9920 field_53066 = new class_9920();
    private final class_4184 camera = new class_4184();
    final class_758 fogRenderer = new class_758();

    public class_757(class_310 client) { field_4015 = client; }

    /** getCamera, following the client's camera entity. */
    public class_4184 method_19418() { camera.field_18711 = field_4015.method_1560(); return camera; }
    /** renderWorld: no world is drawn here; at its return it runs what the mod's ColorSaturationMixin injects there (the stand-in applies no injections). */
    public void method_3188() { ColorSaturation.render(field_4015, field_53066); }
}
