// Stand-in of Minecraft's RegistryWrapper (class_7225) and its lookup of registries (class_7874).
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        /** getOrThrow: the lookup of one registry */
        <T> class_7871<T> method_46762(class_5321<? extends class_2378<T>> registry);
    }
}
