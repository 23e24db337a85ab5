// Stand-in of Minecraft's BlockModels (class_773): a block's particle sprite is block/<path> in the blocks atlas.
package net.minecraft;

public class class_773 {
    /** getModelParticleSprite */
    public class_1058 method_3339(class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return class_310.method_1551().method_72703().method_73030(new class_4730(class_2960.method_60656("textures/atlas/blocks.png"), class_2960.method_60655(id.method_12836(), "block/" + id.method_12832())));
    }
}
