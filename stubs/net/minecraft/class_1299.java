// Stand-in of Minecraft's EntityType (class_1299).
package net.minecraft;

public final class class_1299<T> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player");
    private final String id;

    private class_1299(String id) { this.id = id; }

    @Override public String toString() { return "minecraft:" + id; }
}
