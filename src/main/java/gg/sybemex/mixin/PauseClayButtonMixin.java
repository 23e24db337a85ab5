/*
 * Replaces one button on class_433 with a SYBEMEX button that opens ClayScreen. The instance hook
 * on method_47900 matches class_2588 content whose method_11022 is menu.feedback and uses this
 * screen as the parent; the static hook on method_47899 matches menu.sendFeedback and uses its
 * parent argument.
 */
package gg.sybemex.mixin;

import gg.sybemex.ui.ClayScreen;

import java.net.URI;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_433.class)
public abstract class PauseClayButtonMixin {
    @Inject(method = "method_47900", at = @At("HEAD"), cancellable = true)
    private void clay$customPauseButton(class_2561 text, Supplier<class_437> parentScreen, CallbackInfoReturnable<class_4185> callback) {
        // Any other text falls through, so the original method builds its button as usual.
        if (text.method_10851() instanceof class_2588 content && content.method_11022().equals("menu.feedback")) {
            callback.setReturnValue(class_4185.method_46430(class_2561.method_43470("SYBEMEX"),
                    ignored -> class_310.method_1551().method_1507(new ClayScreen((class_437) (Object) this))).method_46432(98).method_46431());
        }
    }

    @Inject(method = "method_47899", at = @At("HEAD"), cancellable = true)
    private static void clay$pauseButton(class_437 parent, class_2561 text, URI feedbackUrl, CallbackInfoReturnable<class_4185> callback) {
        // The static hook has no this, which is why the new screen's parent comes from the parent
        // argument.
        if (!(text.method_10851() instanceof class_2588 content) || !content.method_11022().equals("menu.sendFeedback")) return;

        callback.setReturnValue(class_4185.method_46430(class_2561.method_43470("SYBEMEX"),
                ignored -> class_310.method_1551().method_1507(new ClayScreen(parent))).method_46432(98).method_46431());
    }
}
