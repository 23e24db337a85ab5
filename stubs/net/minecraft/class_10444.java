// Stand-in of Minecraft's ItemRenderState (class_10444): layers with a glint and model keys; implements the mod's accessor as its mixin would.
package net.minecraft;

import gg.sybemex.mixin.ItemRenderStateAccessor;
import java.util.ArrayList;
import java.util.List;

public class class_10444 implements ItemRenderStateAccessor {
    int field_55339;
    class_10446[] field_55340 = new class_10446[16];
    public final List<Object> modelKeys = new ArrayList<>();

    /** addModelKey */
    public void method_70946(Object key) { modelKeys.add(key); }
    @Override public int clay$layerCount() { return field_55339; }
    @Override public class_10446[] clay$layers() { return field_55340; }

    public enum class_10445 { field_55341, field_55342, field_55343 }

    public static class class_10446 {
        class_10445 glint = class_10445.field_55341;

        /** setGlint */
        public void method_65615(class_10445 glint) { this.glint = glint; }
    }
}
