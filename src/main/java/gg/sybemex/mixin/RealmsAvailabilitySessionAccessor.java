/*
 * Reads and replaces the static CompletableFuture kept in field_45183 of class_8647, so other code
 * can swap or reset the pending result.
 */
package gg.sybemex.mixin;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_8647;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_8647.class)
public interface RealmsAvailabilitySessionAccessor {
    @Accessor("field_45183")
    static CompletableFuture<class_8647.class_8648> clay$getCurrentFuture() {
        // The body runs only if the Mixin is not applied; once applied, Mixin replaces it with a
        // static field read.
        throw new AssertionError("Mixin not applied");
    }

    @Accessor("field_45183")
    static void clay$setCurrentFuture(CompletableFuture<class_8647.class_8648> value) {
        throw new AssertionError("Mixin not applied");
    }
}
