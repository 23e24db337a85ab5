// Stand-in of Minecraft's LivingEntity (class_1309): hurt time, status effects and equipment as stored values.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_1309 extends class_1297 implements class_9460 {
    public int field_6235, field_6254 = 10;
    public boolean gliding, usingItem;
    /**
     * Effects sit in a list, so one effect can be held twice, whereas Minecraft keys active
     * effects by type, one each.
     */
    public final List<class_1293> effects = new ArrayList<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(UUID uuid) { super(uuid); }

    public Collection<class_1293> method_6026() { return effects; }
    public boolean method_6059(class_6880<class_1291> effect) { return effects.stream().anyMatch(e -> e.method_5579().equals(effect)); }
    @Override public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    @Override public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack == null ? class_1799.field_8037 : stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    public boolean method_6115() { return usingItem; }
    public boolean method_6128() { return gliding; }
}
