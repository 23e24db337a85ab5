package gg.sybemex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import gg.sybemex.SybeMex;

import net.minecraft.class_7172;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_765.class)
public abstract class FullbrightMixin {
    /**
     * The lightmap's reads of option values pass through the modules, which raise the gamma read
     * while fullbright is on; the option itself keeps its value.
     */
    @WrapOperation(method = "method_3313", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object clay$fullbright(class_7172<?> option, Operation<Object> original) {
        SybeMex clay = SybeMex.instance();
        Object value = original.call(option);
        return clay != null && clay.modules() != null ? clay.modules().brightness(option, value) : value;
    }
}
