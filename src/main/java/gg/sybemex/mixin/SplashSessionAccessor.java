/*
 * Reads and replaces the class_320 session held in field_18934 of class_4008.
 */
package gg.sybemex.mixin;

import net.minecraft.class_320;
import net.minecraft.class_4008;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4008.class)
public interface SplashSessionAccessor {
    @Accessor("field_18934")
    class_320 clay$getSession();

    @Mutable
    @Accessor("field_18934")
    void clay$setSession(class_320 session);
}
