// Stand-in of Minecraft's ItemStack (class_1799): an item, a count and damage.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);
    private final class_1792 item;
    private int count, damage;
    private boolean glint;

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = item == null ? null : item.method_8389(); this.count = count; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { this.count = count; }
    public int method_7936() { return method_7960() ? 0 : item.maxDamage(); }
    public boolean method_7963() { return method_7936() > 0; }
    public int method_7919() { return damage; }
    public void method_7974(int damage) { this.damage = Math.clamp(damage, 0, Math.max(0, method_7936())); }
    public boolean method_7958() { return glint; }
    public void glint(boolean glint) { this.glint = glint; }
    /** getName */
    public class_2561 method_7964() { return method_7909().method_63680(); }
    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
