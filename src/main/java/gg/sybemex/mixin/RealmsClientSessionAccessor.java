/*
 * Gets and sets the static class_4341 instance stored in field_57916, so the held instance can be
 * read or swapped.
 */
package gg.sybemex.mixin;

import net.minecraft.class_4341;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4341.class)
public interface RealmsClientSessionAccessor {
    @Accessor("field_57916")
    static class_4341 clay$getInstance() {
        // Mixin replaces this body with a static field read, so the throw is reached only when the
        // Mixin is not applied.
        throw new AssertionError("Mixin not applied");
    }

    @Accessor("field_57916")
    static void clay$setInstance(class_4341 value) {
        throw new AssertionError("Mixin not applied");
    }
}
