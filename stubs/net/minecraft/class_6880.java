// Stand-in of Minecraft's RegistryEntry (class_6880): a value with its registry key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();
    /** getKey */
    Optional<class_5321<T>> method_40230();

    static <T> class_6883<T> of(class_5321<T> key, T value) { return new class_6883<>(key, value); }

    /** Reference: an entry held by a registry under its key. */
    class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
    }
}
